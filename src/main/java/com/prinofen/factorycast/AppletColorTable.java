package com.prinofen.factorycast;

import java.awt.Color;
import java.util.Hashtable;

/**
 * The colours an applet parameter may name: the AWT colour names in any case (red, darkGray,
 * ...), or an HTML value such as #FF8000.
 */
public class AppletColorTable {
	private static final Hashtable colors = new Hashtable();

	static {
		Object[][] table = { { "black", Color.black }, { "blue", Color.blue }, { "cyan", Color.cyan },
				{ "darkgray", Color.darkGray }, { "gray", Color.gray }, { "green", Color.green },
				{ "lightgray", Color.lightGray }, { "magenta", Color.magenta }, { "orange", Color.orange },
				{ "pink", Color.pink }, { "red", Color.red }, { "white", Color.white }, { "yellow", Color.yellow } };
		for (int i = 0; i < table.length; i++)
			colors.put(table[i][0], table[i][1]);
	}

	/**
	 * @return the colour, or null for a name it does not know
	 */
	public static Color lookupColor(String name) {
		String key = name.trim().toLowerCase();
		if (key.startsWith("#")) {
			try {
				return Color.decode(key);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return (Color) colors.get(key);
	}
}
