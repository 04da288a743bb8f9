/*
 * Supplies Italian texts for the exception message keys InvalidSymbolTable, UnsupportedDataType,
 * UnsupportedOperation, BadDataType, InvalidAddress, NotFound and InvalidAccess;
 * ListResourceBundle matches a requested key against the first element of each row in getContents
 * and returns the second.
 */
package com.prinofen.factorycast.comm.res;

import java.util.ListResourceBundle;

public class FCCExceptionStrBundle_it extends ListResourceBundle {
    private static final Object[][] strings = {
        {"InvalidSymbolTable",     "Tavola simboli non valida"},
        {"UnsupportedDataType",    "Tipo di dati sconosciuto o non supportato"},
	{"UnsupportedOperation",   "Operazione non supportata"},
	{"BadDataType",            "Tipo di dati incorretto per la variabile"},
        {"InvalidAddress",         "Indirizzo non valido"},
        {"NotFound",               "Variabile non trovata"},
	{"InvalidAccess",          "Accesso di scrittura non valido all\'indirizzo di sola lettura"}
    };

    public Object[][] getContents() { return strings; }
}
