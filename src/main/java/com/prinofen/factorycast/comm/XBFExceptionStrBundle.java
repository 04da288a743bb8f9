package com.prinofen.factorycast.comm;

import java.util.ListResourceBundle;

/**
 * <p>Title: <i>XBFExceptionStrBundle</i> Class</p>
 *
 *
 * <p>Description: This is the default bundle of messages for XBF exception information
 * messages.</p>
 *
 */
public class XBFExceptionStrBundle extends ListResourceBundle
{
    /**
     * Array of Object[][] containing the key-value pairs  
     */

    private static final Object[][] strings = {
        { "MBAP", "MBAP" },
        { "EOFMBAP", "Unexpected EOF reading MBAP header" },
        { "IncompleteMBAP", "Incomplete MBAP header" }, // required length < data available
        { "XWAY", "XWAY" },
        { "CPUResource", "Processor resources low" }, //  CPU has no resources to accept request
        { "AddressError", "Invalid address" }, // requested objects not available at current address
        { "UNITE", "UNITE" },
        { "NegativeResponse", "UNITE request is refused" },
        { "BadResponse", "Unexpected UNITE response" }, // data block is not valid or usable
        { "IncorrectNumberOfObjects", "Incorrect number of object in response" }, // response contains wrong number of objects for request
        { "AckDiagBuffer", "Acknowledging the diagnostic buffer error failed" },
        { "LogonDiagBuffer", "Logon to the diagnostic buffer failed" },
        { "LogoutDiagBuffer", "Logout from the diagnostic buffer failed" },
        { "ReadNextError", "Reading the next error failed" },
        { "FipioIdentificationVariableUnMap", "Reading the Fipio identification variable failed" }};

    /**
     * Returns the Object[][] containing the key-value pairs 
     * 
     * @return Object[][]
     */
    public Object[][] getContents()
    {
        // The array itself is returned, not a copy. Every locale bundle uses the first ten keys,
        // and through the ResourceBundle parent chain a key missing from a locale falls back to
        // this English text.
        return strings;
    }
}
