package com.prinofen.factorycast.comm.xbf.res;

import java.util.ListResourceBundle;

/**
 * Implements the Bundle for the status object code encoding.
 */
public class StatusStrBundle_de extends ListResourceBundle {
    /**
    * Contents
    */

    static private final Object[][] strings = {
        {"defStatusMsg","Fehler {0}"},	
        {"1","Objekt ist nur-Lesen"},
        {"2","Objekt ist au\u00dferhalb der Begrenzung"},
        {"3","Anzahl der zu lesenden Bit ist kein Vielfaches von 8"},
        {"4","Nicht existierendes PLC-Objekt"},
        {"5","Antwortpuffer\u00fcberlauf"},
        {"6","Zu schreibender Wert ist ung\u00fcltig"},                      
        {"7","Unzul\u00e4ssiger Objektzugriff"},
        {"8","Zugriff vor\u00fcbergehend verweigert"},
        {"9","Kein Objekt angefordert"},

        {"102","Austauschfehler"},                            
        {"104","Unzug\u00e4ngliches Objekt"},
        {"106","Unzug\u00e4ngliches Objekt f\u00fcr TOR-Modul"},
        {"107","Es l\u00e4uft ein anderer Austausch ab"},
        {"108","Nicht existierendes Objekt"},
        {"109","Lesefehler"},
        {"111","SPEICHERN unbefugt"},

        {"501","Wenig Prozessor-Ressourcen"},
        {"502","Wenig Leitungsressourcen"},
        {"504","Leitungsfehler"},
        {"505","L\u00e4ngenfehler"},
        {"506","Kommunikationskanalfehler"},
        {"507","Ung\u00fcltige Adresse"},
        {"508","Anwendungsfehler"},

        {"511","Systemressource abwesend"},
        {"514","Ziel abwesend"},
        {"515","Leitwegfehler oder nicht konfigurierter Kanal"},

        {"517","Nicht unterst\u00fctztes Adressenformat"},
        {"518","Wenig Zielressourcen"},

        {"520","Ung\u00fcltige Verbindung"},
        {"521","Wenig lokale Kanalressourcen"},
        {"522","Unbefugter Zugriff"},
        {"523","Fehlerhafte Netzwerkkonfiguration"},

        {"0","OK"},
    };

    /**
     * The keys must match the base bundle's exactly. A key spelled differently here is just an
     * extra entry, and lookups of the intended key fall through to the base text.
     */
    @Override
	public Object[][] getContents() {
        return strings;
    }
}
