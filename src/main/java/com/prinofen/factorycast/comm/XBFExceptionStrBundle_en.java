package com.prinofen.factorycast.comm;

import java.util.ListResourceBundle;

/**
 * <p>Title: XBFExceptionStrBundle_en Class</p>
 *
 *
 * <p>Description: English bundle of messages for XBF exception information</p>
 *
 *
 */
public class XBFExceptionStrBundle_en extends ListResourceBundle
{

    /**
     * Array of Object[][] containing the key-value pairs  
     */

    private static final Object[][] strings = {
        { "MBAP", "MBAP" },
        { "EOFMBAP", "Unexpected EOF reading MBAP header" },
        { "IncompleteMBAP", "Incomplete MBAP header" },
        { "XWAY", "XWAY" },
        { "CPUResource", "Processor resources low" },
        { "AddressError", "Invalid address" },
        { "UNITE", "UNITE" },
        { "NegativeResponse", "UNITE request is refused" },
        { "BadResponse", "Unexpected UNITE response" },
        { "IncorrectNumberOfObjects", "Incorrect number of object in response" } };

    /**
     * Returns the Object[][] containing the key-value pairs  
     * 
     * @return Object[][]
     */
    public Object[][] getContents()
    {
        // This text matches the base bundle entry for entry. Both must change together, or English
        // users see different wording than the default locale fallback.
        return strings;
    }
}
