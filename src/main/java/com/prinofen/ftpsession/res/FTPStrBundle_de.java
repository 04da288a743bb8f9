/*
 * Maps FTP session codes, keyed as three-digit strings, to German messages, and getBundle resolves
 * it for German-language locales. Keys 500 to 553 hold texts for failure replies such as a syntax
 * error or not being logged in. Keys 600 to 629 describe failures on the local side, like an
 * unknown host, a socket that cannot be created or a read that timed out. There is no row for 616,
 * so that key, like any other absent one, is looked for in the parent chain and ends in
 * MissingResourceException if no bundle holds it.
 */
package com.prinofen.ftpsession.res;

import java.util.ListResourceBundle;

/**
 * Implements the Bundle for the FTP exchanged status messages.
 */
public class FTPStrBundle_de extends ListResourceBundle {
    /**
    * Contents
    */

    static final Object[][] contents = {
    	    {"500","Syntaxfehler, unbekannter Befehl"},
    	    {"501","Syntaxfehler in Parameter oder Argument"},
    	    {"502","Befehl nicht implementiert"},
    	    {"503","Fehlerhafte Befehlssequenz"},
    	    {"504","Befehl f\ufffdr diesen Parameter nicht implementiert"},
    	    {"530","Nicht angemeldet"},
    	    {"532","Konto zum Aufbewahren von Dateien erforderlich"},
    	    {"550","Angeforderter Dienst nicht ausgef\ufffdhrt"},
    	    {"551","Angeforderter Dienst abgebrochen: Seitentyp unbekannt"},
    	    {"552","Angeforderte Dateifunktion abgebrochen"},
    	    {"553","Angeforderter Dienst nicht ausgef\ufffdhrt"},
    	    {"600","Unbekannter Host"},
    	    {"601","Verbindung mit Host fehlgeschlagen"},
    	    {"602","Einstellung des Data-Streams f\ufffdr Ein- bzw. Ausgabe fehlgeschlagen"},
    	    {"603","Befehl fehlgeschlagen, kann nicht aus Input-Stream lesen"},
    	    {"604","Befehl fehlgeschlagen, fehlerhaftes Nummernformat"},
    	    {"605","Befehl fehlgeschlagen, String-Index au\ufffderhalb der Begrenzung"},
    	    {"606","Ung\ufffdltige Antwort"},
    	    {"607","Es mu\ufffd ein Benutzername eingegeben werden"},
    	    {"608","Benutzernamen \ufffdberpr\ufffdfen "},
    	    {"609","Kommunikationsfehler"},
    	    {"610","PWD-Befehl fehlgeschlagen"},
    	    {"611","L\ufffdschen der Dateiliste fehlgeschlagen"},
    	    {"612","Kann Verzeichnis nicht l\ufffdschen"},
    	    {"613","Kann Verzeichnis nicht erstellen"},
    	    {"614","Kann Verzeichnis nicht wechseln"},
    	    {"615","Konnte \ufffdbertragungsmodus nicht \ufffdndern"},
    	    {"617","Kann Datei nicht l\ufffdschen"},
    	    {"618","Kann Datenverbindung nicht \ufffdffnen"},
    	    {"619","Benutzerbefehl fehlgeschlagen"},
    	    {"620","Erwarte Anwort vom Server auf Verbindungsabbau-Telegramm"},
    	    {"621","Kann keinen 'Buffered Input Stream' erstellen"},
    	    {"622","Kann keinen 'Buffered Output Stream' erstellen"},
    	    {"623","Befehl zum L\ufffdschen der Datei fehlgeschlagen"},
    	    {"624","Kann kein Server-Socket erstellen"},
    	    {"625","Kann keinen Buffered Reader erstellen"},
    	    {"626","Kann Server-Socket nicht schlie\ufffden"},
    	    {"627","Zeit\ufffdberschreitung bei Leseanforderung, Hardware oder Protokollstapel \ufffdberpr\ufffdfen"},
    	    {"628","Literalbefehl fehlgeschlagen"},
    	    {"629","Kann Datei nicht umbenennen"}
    };

    /**
     * Unlike the status bundles, the table here is package-private rather than private, so other
     * classes in this package can reference it directly.
     */
    public Object[][] getContents() {
        // Returns that same array, not a copy.
        return contents;
    }

}
