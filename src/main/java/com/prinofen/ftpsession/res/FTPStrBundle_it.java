/*
 * Provides Italian messages for FTP session codes under decimal string keys, picked by getBundle
 * for Italian-language locales such as it_IT. Rows 500 to 553 describe failure replies, for
 * instance a syntax error in parameters or an aborted requested action. Rows 600 to 629 describe
 * local faults such as failing to open a data connection or to change transfer mode. Codes 550 and
 * 553 share the same text, so the message alone cannot tell them apart.
 */
package com.prinofen.ftpsession.res;

import java.util.ListResourceBundle;

/**
 * Implements the Bundle for the FTP exchanged status messages.
 */
public class FTPStrBundle_it extends ListResourceBundle {
    /**
    * Contents
    */

    static final Object[][] contents = {
    	    {"500","Errore di sintassi, comando sconosciuto"},
    	    {"501","Errore di sintassi nei parametri o negli argomenti"},
    	    {"502","Comando non implementato"},
    	    {"503","Sequenza di comandi non valida"},
    	    {"504","Comando non implementato per quel parametro"},
    	    {"530","Connessione non effettuata"},
    	    {"532","\ufffd necessario un conto per la memorizzazione di file"},
    	    {"550","Azione richiesta non effettuata"},
    	    {"551","Azione richiesta interrotta: tipo di pagina sconosciuto"},
    	    {"552","Azione di file richiesta interrotta"},
    	    {"553","Azione richiesta non effettuata"},
    	    {"600","Host sconosciuto"},
    	    {"601","Collegamento con l'host fallito"},
    	    {"602","Impostazione flusso di input o output fallita"},
    	    {"603","Comando fallito. Impossibile leggere dal flusso di input"},
    	    {"604","Comando fallito. Formato di numeri non valido"},
    	    {"605","Comando fallito. Indice di stringa vietato"},
    	    {"606","Codice di risposta non valido"},
    	    {"607","\ufffd necessario inserire un nome utente"},
    	    {"608","Verificare il nome utente"},
    	    {"609","Errore di comunicazione"},
    	    {"610","Comando PWD fallito"},
    	    {"611","Cancellazione fallita dell'elenco file "},
    	    {"612","Impossibile cancellare la directory"},
    	    {"613","Impossibile creare la directory"},
    	    {"614","Impossibile modificare la directory"},
    	    {"615","Impossibile cambiare la modalit\ufffd di trasferimento"},
    	    {"617","Impossibile cancellare il file"},
    	    {"618","Impossibile aprire collegamento dati"},
    	    {"619","Comando utente fallito"},
    	    {"620","Risposta di collegamento dati di chiusura attesa dal server"},
    	    {"621","Impossibile creare il Flusso di input memorizzato nel buffer"},
    	    {"622","Impossibile creare il Flusso di output memorizzato nel buffer"},
    	    {"623","Comando di Cancellazione file fallito"},
    	    {"624","Impossibile creare il socket del server"},
    	    {"625","Impossibile creare Lettore memorizzato nel buffer"},
    	    {"626","Impossibile chiudere il socket del server"},
    	    {"627","Tempo scaduto di richiesta di lettura, controllare l'hardware o gli stack di protocollo"},
    	    {"628","Comando letterale fallito"},
    	    {"629","Impossibile rinominare il file"}
    };

    /**
     * ListResourceBundle calls this lazily and copies the rows into a hash table, throwing
     * NullPointerException at that point if any key or value is null. After that, the row order
     * here has no effect.
     */
    public Object[][] getContents() {
        // Returns the shared static table.
        return contents;
    }

}
