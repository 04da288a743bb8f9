/*
 * Maps numeric status codes, keyed as unpadded decimal strings such as "4" or "515", to English
 * messages. The "defStatusMsg" entry is a pattern whose {0} slot takes a code that has no row of
 * its own. As the base of its family, it is the final parent that ResourceBundle.getBundle places
 * behind each language bundle, so a key missing from a language bundle is resolved here.
 */
package com.prinofen.factorycast.comm.xbf.res;

import java.util.ListResourceBundle;

/**
 * Implements the Bundle for the status object code encoding.
 */
public class StatusStrBundle extends ListResourceBundle {
    /**
    * Contents
    */

    static private final Object[][] strings = {
        {"defStatusMsg","Error {0}"},	
        {"1","object is read only"},
        {"2","object is out of bounds"},
        {"3","Number of bits to read is no 8 multiple"},
        {"4","Non existent PLC object"},
        {"5","Response buffer overflow"},
        {"6","Invalid value to write"},                      
        {"7","Illegal object access"},
        {"8","Access denied temporarily"},
        {"9","Zero object request"},

        {"102","Exchange error"},                            
        {"104","Inaccessible object"},
        {"106","Inaccessible object fot TOR module"},
        {"107","An other exchange is in progress"},
        {"108","Non existent object"},
        {"109","Read error"},
        {"111","SAVE unauthorized"},

        {"501","Processor resources low"},
        {"502","Line resources low"},
        {"504","Line error"},
        {"505","Length error"},
        {"506","Communication channel fault"},
        {"507","Invalid address"},
        {"508","Application error"},

        {"511","System resource absent"},
        {"514","Destination absent"},
        {"515","Routing error or unconfigured channel"},

        {"517","Unsupported address format"},
        {"518","Destination resources low"},

        {"520","Invalid connection"},
        {"521","Local channel resources low"},
        {"522","Unauthorized access"},
        {"523","Bad network configuration"},

        {"0","OK"},
    };

    /**
     * ListResourceBundle calls this once, on the first lookup, and loads the pairs into a hash
     * table. A null key or value then throws NullPointerException.
     */
    @Override
	public Object[][] getContents() {
        // Returns the shared static array, not a copy.
        return strings;
    }
}
