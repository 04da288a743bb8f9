/*
 * Supplies French texts for the exception message keys InvalidSymbolTable, UnsupportedDataType,
 * UnsupportedOperation, BadDataType, InvalidAddress, NotFound and InvalidAccess;
 * ListResourceBundle matches a requested key against the first element of each row in getContents
 * and returns the second.
 */
package com.prinofen.factorycast.comm.res;

import java.util.ListResourceBundle;

public class FCCExceptionStrBundle_fr extends ListResourceBundle {
    private static final Object[][] strings = {
        {"InvalidSymbolTable",     "Tableau des symboles non valide"},
        {"UnsupportedDataType",    "Type de données inconnu ou non supporté"},
	{"UnsupportedOperation",   "Opération non supportée"},
	{"BadDataType",            "Type de données incorrect pour la variable"},
        {"InvalidAddress",         "Adresse non valide"},
        {"NotFound",               "Variable non trouvée"},
	{"InvalidAccess",          "Accès en écriture illégal à une adresse en lecture seule"}
    };

    public Object[][] getContents() { return strings; }
}
