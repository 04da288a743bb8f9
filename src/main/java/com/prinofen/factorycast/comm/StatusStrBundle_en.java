/*
 * Supplies English texts for the status codes, picked for English locales. Its entries match the
 * base bundle, so English users see the same text either way.
 */
package com.prinofen.factorycast.comm;

import java.util.ListResourceBundle;

public class StatusStrBundle_en extends ListResourceBundle
{

public StatusStrBundle_en()
{
}

public Object[][] getContents()
{
    return strings;
}

/**
 * The same decimal-string keys as the other variants. A code missing here still resolves through
 * the parent chain to the base bundle's text.
 */
private static final Object strings[][] = {
    {
        "defStatusMsg", "Error {0}"
    }, {
        "1", "object is read only"
    }, {
        "2", "object is out of bounds"
    }, {
        "3", "Number of bits to read is no 8 multiple"
    }, {
        "4", "Non existent PL7 object"
    }, {
        "5", "Response buffer overflow"
    }, {
        "6", "Invalid value to write"
    }, {
        "7", "Illegal object access"
    }, {
        "8", "Access denied temporarily"
    }, {
        "9", "Zero object request"
    }, {
        "102", "Exchange error"
    }, {
        "104", "Inaccessible object"
    }, {
        "106", "Inaccessible object fot TOR module"
    }, {
        "107", "An other exchange is in progress"
    }, {
        "108", "Non existent object"
    }, {
        "109", "Read error"
    }, {
        "111", "SAVE unauthorized"
    }, {
        "501", "Processor resources low"
    }, {
        "502", "Line resources low"
    }, {
        "504", "Line error"
    }, {
        "505", "Length error"
    }, {
        "506", "Communication channel fault"
    }, {
        "507", "Invalid address"
    }, {
        "508", "Application error"
    }, {
        "511", "System resource absent"
    }, {
        "514", "Destination absent"
    }, {
        "515", "Routing error or unconfigured channel"
    }, {
        "517", "Unsupported address format"
    }, {
        "518", "Destination resources low"
    }, {
        "520", "Invalid connection"
    }, {
        "521", "Local channel resources low"
    }, {
        "522", "Unauthorized access"
    }, {
        "523", "Bad network configuration"
    }, {
        "0", "OK"
    }
};
}
