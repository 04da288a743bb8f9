package com.prinofen.factorycast.comm;

import java.util.ListResourceBundle;

/**
 * <p>Title: XBFExceptionStrBundle_fr Class</p>
 *
 *
 * <p>Description: French bundle of messages for XBF exception information</p>
 *
 *
 */
public class XBFExceptionStrBundle_fr extends ListResourceBundle
{

    /**
     * Array of Object[][] containing the key-value pairs  
     */
    private static final Object[][] strings = {
        { "MBAP", "MBAP" },
        { "EOFMBAP", "Fin de fichier inattendue pendant la lecture de l'en-t\u00eate MBAP" },
        { "IncompleteMBAP", "En-t\u00eate MBAP incompl\u00e8te" },
        { "XWAY", "XWAY" },
        { "CPUResource", "Ressources du processeur insuffisantes " },
        { "AddressError", "Adresse non valide" },
        { "UNITE", "UNITE" },
        { "NegativeResponse", "Demande UNITE refus\u00e9e" },
        { "BadResponse", "R\u00e9ponse UNITE inattendue" },
        { "IncorrectNumberOfObjects", "Le nombre d'objets de la r\u00e9ponse est incorrect" } };

    /**
     * Returns the Object[][] containing the key-value pairs  
     * 
     * @return Object[][]
     */
    public Object[][] getContents()
    {
        return strings;
    }
}
