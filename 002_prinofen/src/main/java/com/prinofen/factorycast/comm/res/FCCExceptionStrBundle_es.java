/*
 * Supplies Spanish texts for the same seven exception keys; a ResourceBundle lookup for a Spanish
 * locale picks this class by its _es suffix. Only the InvalidSymbolTable text carries the trailing
 * "::::RELOAD" part.
 */
package com.prinofen.factorycast.comm.res;

import java.util.ListResourceBundle;

/**
 * Defines the Spanish locale for all FactoryCast Exception strings. 
 */
public class FCCExceptionStrBundle_es extends ListResourceBundle 
{	
	/**
	 * The Exception strings.
	 */
	private static final Object[][] strings = {
		{"InvalidSymbolTable", "Tabla de s\ufffdmbolos no v\ufffdlida::::RELOAD"}, 
		{"UnsupportedDataType", "Tipo de datos desconocidos o incompatibles"}, 
		{"UnsupportedOperation", "Operaci\ufffdn no compatible"},
		{"BadDataType", "Tipo de datos incorrectos para la variable"},
		{"InvalidAddress", "Direcci\ufffdn no v\ufffdlida"},
		{"NotFound", "No se encontr\ufffd la variable"},
		{"InvalidAccess", "Acceso de escritura a la direcci\ufffdn de s\ufffdlo lectura no permitido"}
	};
	
	/**
	 * @see java.util.ListResourceBundle#getContents()
	 */
	public Object[][] getContents() {
		// Hands back the shared static array, whose pairs ListResourceBundle loads into its lookup
		// table when first queried.
		return strings;
	}

}
