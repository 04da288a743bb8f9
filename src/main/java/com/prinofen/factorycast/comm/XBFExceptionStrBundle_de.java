package com.prinofen.factorycast.comm;

import java.util.ListResourceBundle;

/**
 * <p>Title: XBFExceptionStrBundle_de Class</p>
 *
 *
 * <p>Description: German bundle of messages for XBF exception information</p>
 *
 *
 */
public class XBFExceptionStrBundle_de extends ListResourceBundle
{

    /**
     * Array of Object[][] containing the key-value pairs  
     */
    private static final Object[][] strings = {
        { "MBAP", "MBAP" },
        { "EOFMBAP", "Unerwartetes EOF beim Lesen der MBAP-Kopfzeile" },
        { "IncompleteMBAP", "Unvollst\u00e4ndige MBAP-Kopfzeile" },
        { "XWAY", "XWAY" },
        { "CPUResource", "Wenig Prozessor-Ressourcen" },
        { "AddressError", "Ung\u00fcltige Adresse" },
        { "UNITE", "UNITE" },
        { "NegativeResponse", "UNITE-Anforderung wird abgelehnt" },
        { "BadResponse", "Unerwartete UNITE-Antwort" },
        { "IncorrectNumberOfObjects", "Falsche Nummer des Objekts in der Antwort" } };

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
