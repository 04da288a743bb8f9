/*
 * Provides the Italian messages for the status codes, with "Errore {0}" as the "defStatusMsg"
 * pattern. Formatted by java.text.MessageFormat with the argument 42, it yields "Errore 42".
 * getBundle uses it for Italian-language locales such as it_IT or it_CH and falls back to the base
 * bundle for keys not listed. Rows are grouped by code range (1 to 9, 102 to 111, 501 to 523, then
 * "0"), but order has no effect on lookup.
 */
package com.prinofen.factorycast.comm.xbf.res;

import java.util.ListResourceBundle;

/**
 * Implements the Bundle for the status object code encoding.
 */
public class StatusStrBundle_it extends ListResourceBundle {
    /**
    * Contents
    */

    static private final Object[][] strings = {
        {"defStatusMsg","Errore {0}"},	
        {"1","oggetto per sola lettura"},
        {"2","oggetto vietato"},
        {"3","Numero di bit da leggere non un multiplo di 8"},
        {"4","Oggetto PLC non esistente"},
        {"5","Sovraccarico del buffer di risposta"},
        {"6","Valore non valido per la scrittura"},                      
        {"7","Accesso all'oggetto non valido"},
        {"8","Accesso temporaneamente rifiutato"},
        {"9","Nessun oggetto richiesto"},

        {"102","Errore di scambio"},                            
        {"104","Oggetto inaccessibile"},
        {"106","Oggetto inaccessibile per modulo TOR"},
        {"107","Altro scambio in corso"},
        {"108","Oggetto non esistente"},
        {"109","Errore di lettura"},
        {"111","SALVA non autorizzato"},

        {"501","Risorse di processore minime"},
        {"502","Risorse di linea minime"},
        {"504","Errore di linea"},
        {"505","Errore di lunghezza"},
        {"506","Errore del canale di comunicazione"},
        {"507","Indirizzo non valido"},
        {"508","Errore di applicazione"},

        {"511","Assenza di risorse sistema"},
        {"514","Destinazione assente"},
        {"515","Errore di routing o canale non configurato"},

        {"517","Formato indirizzo non sopportato"},
        {"518","Risorse di destinazione minime"},

        {"520","Collegamento non valido"},
        {"521","Risorse canale locale minime"},
        {"522","Accesso non autorizzato"},
        {"523","Configurazione di rete non valida"},

        {"0","OK"},
    };

    /**
     * Called by ListResourceBundle to build its key table. Duplicate keys are not checked; a later
     * row simply replaces an earlier one.
     */
    @Override
	public Object[][] getContents() {
        return strings;
    }
}
