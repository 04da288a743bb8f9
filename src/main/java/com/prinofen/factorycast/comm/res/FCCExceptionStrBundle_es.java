/*
 * Supplies Spanish texts for the exception message keys InvalidSymbolTable, UnsupportedDataType,
 * UnsupportedOperation, BadDataType, InvalidAddress, NotFound and InvalidAccess;
 * ListResourceBundle matches a requested key against the first element of each row in getContents
 * and returns the second.
 */
package com.prinofen.factorycast.comm.res;

import java.util.ListResourceBundle;

public class FCCExceptionStrBundle_es extends ListResourceBundle {
    private static final Object[][] strings = {
        {"InvalidSymbolTable",     "Tabla de símbolos no válida"},
        {"UnsupportedDataType",    "Tipo de datos desconocidos o incompatibles"},
	{"UnsupportedOperation",   "Operación no compatible"},
	{"BadDataType",            "Tipo de datos incorrectos para la variable"},
        {"InvalidAddress",         "Dirección no válida"},
        {"NotFound",               "No se encontró la variable"},
	{"InvalidAccess",          "Acceso de escritura a la dirección de sólo lectura no permitido"}
    };

    public Object[][] getContents() { return strings; }
}
