/*
 * Supplies German texts for seven exception keys; a ResourceBundle lookup for a German locale
 * picks this class by its _de suffix and reads the key-value pairs from getContents.
 */
package com.prinofen.factorycast.comm.res;

import java.util.ListResourceBundle;

/**
 * Defines the German locale for all FactoryCast Exception strings. 
 */
public class FCCExceptionStrBundle_de extends ListResourceBundle 
{	
	/**
	 * The Exception strings.
	 */
	private static final Object[][] strings = {
		{"InvalidSymbolTable", "Ung\ufffdltige Symboltabelle::::RELOAD"}, 
		{"UnsupportedDataType", "Datentyp unbekannt oder nicht unterst\ufffdtzt"}, 
		{"UnsupportedOperation", "Dienst nicht unterst\ufffdtzt"},
		{"BadDataType", "Ung\ufffdltiger Datentyp der Variable"},
		{"InvalidAddress", "Ung\ufffdltige Adresse"},
		{"NotFound", "Variable nicht gefunden"},
		{"InvalidAccess", "Ung\ufffdltiger Schreibzugriff auf Nur-Lese-Adresse"}
	};
	
	/**
	 * @see java.util.ListResourceBundle#getContents()
	 */
	public Object[][] getContents() {
		// Hands back the static array itself; ListResourceBundle copies the pairs into its own
		// lookup table on first use.
		return strings;
	}

}
