package com.prinofen.factorycast.comm.res;

import java.util.ListResourceBundle;

/**
 * The base (English) texts for the exception message keys; the locale bundles beside it fall
 * back on it.
 */
public class FCCExceptionStrBundle extends ListResourceBundle {
    private static final Object[][] strings = {
        {"InvalidSymbolTable",     "Invalid symbol table"},
        {"UnsupportedDataType",    "Data type unknown or not supported"},
        {"UnsupportedOperation",   "Operation not supported"},
        {"BadDataType",            "Bad data type for the variable"},
        {"InvalidAddress",         "Invalid address"},
        {"NotFound",               "Variable not found"},
        {"InvalidAccess",          "Invalid write access to a read-only address"}
    };

    public Object[][] getContents() { return strings; }
}
