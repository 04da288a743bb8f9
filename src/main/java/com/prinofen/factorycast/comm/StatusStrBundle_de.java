/*
 * Supplies German texts for the status codes; ResourceBundle.getBundle picks it for locales whose
 * language is German. It uses the same decimal-string keys as the base bundle. Any key missing
 * here is looked up in the base bundle through the parent chain.
 */
package com.prinofen.factorycast.comm;

import java.util.ListResourceBundle;

public class StatusStrBundle_de extends ListResourceBundle
{

public StatusStrBundle_de()
{
}

public Object[][] getContents()
{
    return strings;
}

/**
 * Octal escapes keep the source plain ASCII. The default pattern keeps the {0} placeholder that
 * StatusMessages fills with the code, so a translated pattern must retain it.
 */
private static final Object strings[][] = {
    {
        "defStatusMsg", "Fehler {0}"
    }, {
        "1", "Objekt ist nur-Lesen"
    }, {
        "2", "Objekt ist au\337erhalb der Begrenzung"
    }, {
        "3", "Anzahl der zu lesenden Bit ist kein Vielfaches von 8"
    }, {
        "4", "Nicht existierendes PL7-Objekt"
    }, {
        "5", "Antwortpuffer\374berlauf"
    }, {
        "6", "Zu schreibender Wert ist ung\374ltig"
    }, {
        "7", "Unzul\344ssiger Objektzugriff"
    }, {
        "8", "Zugriff vor\374bergehend verweigert"
    }, {
        "9", "Kein Objekt angefordert"
    }, {
        "102", "Austauschfehler"
    }, {
        "104", "Unzug\344ngliches Objekt"
    }, {
        "106", "Unzug\344ngliches Objekt f\374r TOR-Modul"
    }, {
        "107", "Es l\344uft ein anderer Austausch ab"
    }, {
        "108", "Nicht existierendes Objekt"
    }, {
        "109", "Lesefehler"
    }, {
        "111", "SPEICHERN unbefugt"
    }, {
        "501", "Wenig Prozessor-Ressourcen"
    }, {
        "502", "Wenig Leitungsressourcen"
    }, {
        "504", "Leitungsfehler"
    }, {
        "505", "L\344ngenfehler"
    }, {
        "506", "Kommunikationskanalfehler"
    }, {
        "507", "Ung\374ltige Adresse"
    }, {
        "508", "Anwendungsfehler"
    }, {
        "511", "Systemressource abwesend"
    }, {
        "514", "Ziel abwesend"
    }, {
        "515", "Leitwegfehler oder nicht konfigurierter Kanal"
    }, {
        "517", "Nicht unterst\374tztes Adressenformat"
    }, {
        "518", "Wenig Zielressourcen"
    }, {
        "520", "Ung\374ltige Verbindung"
    }, {
        "521", "Wenig lokale Kanalressourcen"
    }, {
        "522", "Unbefugter Zugriff"
    }, {
        "523", "Fehlerhafte Netzwerkkonfiguration"
    }, {
        "0", "OK"
    }
};
}
