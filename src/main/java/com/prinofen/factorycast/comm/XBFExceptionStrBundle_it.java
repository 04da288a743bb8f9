package com.prinofen.factorycast.comm;

import java.util.ListResourceBundle;

/**
 * <p>Title: XBFExceptionStrBundle_it Class</p>
 *
 *
 * <p>Description: Italian bundle of messages for XBF exception information</p>
 *
 *
 */
public class XBFExceptionStrBundle_it extends ListResourceBundle
{

    /**
     * Array of Object[][] containing the key-value pairs  
     */

    private static final Object[][] strings = {
        { "MBAP", "MBAP" },
        { "EOFMBAP", "Lettura EOF imprevista nell'intestazione MBAP" },
        { "IncompleteMBAP", "Intestazione MBAP incompleta" },
        { "XWAY", "XWAY" },
        { "CPUResource", "Risorse di processore minime" },
        { "AddressError", "Indirizzo non valido" },
        { "UNITE", "UNITE" },
        { "NegativeResponse", "Richiesta UNITE rifiutata" },
        { "BadResponse", "Risposta UNITE imprevista" },
        { "IncorrectNumberOfObjects", "Numero incorretto di oggetti nella risposta" } };

    /**
     * Returns the Object[][] containing the key-value pairs  
     * 
     * @return Object[][]
     */
    public Object[][] getContents()
    {
        // Italian texts for the ten base keys. Any key left out here resolves to the base English
        // text, and the protocol names stay unchanged.
        return strings;
    }
}
