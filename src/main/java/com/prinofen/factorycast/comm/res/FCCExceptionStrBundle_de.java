/*
 * Supplies German texts for the exception message keys InvalidSymbolTable, UnsupportedDataType,
 * UnsupportedOperation, BadDataType, InvalidAddress, NotFound and InvalidAccess;
 * ListResourceBundle matches a key against the first element of each row in getContents and
 * returns the second.
 */
package com.prinofen.factorycast.comm.res;

import java.util.ListResourceBundle;

public class FCCExceptionStrBundle_de extends ListResourceBundle {
    private static final Object[][] strings = {
        {"InvalidSymbolTable",     "Ungültige Symboltabelle"},
        {"UnsupportedDataType",    "Datentyp unbekannt oder nicht unterstützt"},
	{"UnsupportedOperation",   "Dienst nicht unterstützt"},
	{"BadDataType",            "Ungültiger Datentyp der Variable"},
        {"InvalidAddress",         "Ungültige Adresse"},
        {"NotFound",               "Variable nicht gefunden"},
	{"InvalidAccess",          "Ungültiger Schreibzugriff auf Nur-Lese-Adresse"}
    };

    public Object[][] getContents() { return strings; }
}
