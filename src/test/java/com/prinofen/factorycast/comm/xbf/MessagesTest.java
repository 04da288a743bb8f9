/*
 * Checks that the exception classes of the XBF and FCC layers take their texts from message
 * bundles chosen by the locale each layer's messages class was given by init: German for XBF,
 * French for FCC.
 */
package com.prinofen.factorycast.comm.xbf;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.prinofen.factorycast.comm.BadDataTypeException;
import com.prinofen.factorycast.comm.FCCExceptionMessages;
import com.prinofen.factorycast.comm.InvalidAccessException;
import com.prinofen.factorycast.comm.XBFExceptionMessages;

class MessagesTest
{
	@Test
	void exceptionsTakeTheirTextsFromTheLocalesBundles()
	{
		XBFExceptionMessages.init(Locale.GERMAN);
		FCCExceptionMessages.init(Locale.FRENCH);

		// For these XBF exceptions the argument is the bundle key, and the text carries the
		// layer's prefix.
		assertEquals("UNITE: ReadObjectList Falsche Nummer des Objekts in der Antwort",
				new ROLException("IncorrectNumberOfObjects").getMessage());
		// a key that only the base bundle holds falls back to English
		assertEquals("UNITE: ReadNextError Reading the next error failed", new RNEException("ReadNextError").getMessage());
		assertEquals("MBAP: Unerwartetes EOF beim Lesen der MBAP-Kopfzeile", new MBAPReadException("EOFMBAP").getMessage());
		// For these FCC exceptions the argument is no key: it is appended to the localized text,
		// here a data type name and an address.
		assertEquals("Type de donn\u00e9es incorrect pour la variable: REAL", new BadDataTypeException("REAL").getMessage());
		assertEquals("Acc\u00e8s en \u00e9criture ill\u00e9gal \u00e0 une adresse en lecture seule: %KW1",
				new InvalidAccessException("%KW1").getMessage());
		// a key that no bundle holds is shown as it is
		assertEquals("NoSuchKey", FCCExceptionMessages.get("NoSuchKey"));
	}
}
