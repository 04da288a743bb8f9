/*
 * Supplies French texts for the seven exception keys; a ResourceBundle lookup for a French locale
 * picks this class by its _fr suffix and falls back to other bundles only for keys missing here.
 */
package com.prinofen.factorycast.comm.res;

import java.util.ListResourceBundle;

/**
 * Defines the French locale for all FactoryCast Exception strings. 
 */
public class FCCExceptionStrBundle_fr extends ListResourceBundle 
{	
	/**
	 * The Exception strings.
	 */
	private static final Object[][] strings = {
		{"InvalidSymbolTable", "Tableau des symboles non valide::::RELOAD"}, 
		{"UnsupportedDataType", "Type de donn\ufffdes inconnu ou non support\ufffd"}, 
		{"UnsupportedOperation", "Op\ufffdration non support\ufffde"},
		{"BadDataType", "Type de donn\ufffdes incorrect pour la variable"},
		{"InvalidAddress", "Adresse non valide"},
		{"NotFound", "Variable non trouv\ufffde"},
		{"InvalidAccess", "Acc\ufffds en \ufffdcriture ill\ufffdgal \ufffd une adresse en lecture seule"}
	};
	
	/**
	 * @see java.util.ListResourceBundle#getContents()
	 */
	public Object[][] getContents() {
		// Hands back the static array itself, so every instance serves the same key-value pairs.
		return strings;
	}

}
