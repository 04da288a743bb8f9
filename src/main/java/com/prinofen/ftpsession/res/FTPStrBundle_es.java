/*
 * Holds the Spanish texts for FTP session messages under numeric string keys, chosen by getBundle
 * for Spanish-language locales such as es_ES or es_AR. Keys in the 500s cover failure replies such
 * as a bad command sequence or an unimplemented command. Keys 600 to 629, with none for 616, cover
 * local problems such as a failed connection, a data connection that cannot be opened or a failed
 * rename. A caller holding a code as an int must first turn it into its decimal string, so 530
 * becomes "530", before calling getString.
 */
package com.prinofen.ftpsession.res;

import java.util.ListResourceBundle;

/**
 * Implements the Bundle for the FTP exchanged status messages.
 */
public class FTPStrBundle_es extends ListResourceBundle {
    /**
    * Contents
    */

    static final Object[][] contents = {
    	    {"500","Error de sintaxis, comando desconocido"},
    	    {"501","Error de sintaxis en los par\ufffdmetros o argumentos "},
    	    {"502","Comando no implementado"},
    	    {"503","Secuencia incorrecta de comandos"},
    	    {"504","Comando no implementado para ese par\ufffdmetro"},
    	    {"530","No inici\ufffd la sesi\ufffdn"},
    	    {"532","Necesita una cuenta para guardar los archivos"},
    	    {"550","Acci\ufffdn solicitada no considerada"},
    	    {"551","Acci\ufffdn solicitada anulada: tipo de p\ufffdgina desconocido"},
    	    {"552","Acci\ufffdn de archivo solicitada anulada"},
    	    {"553","Acci\ufffdn solicitada no considerada"},
    	    {"600","Host desconocido"},
    	    {"601","La conexi\ufffdn a host fall\ufffd"},
    	    {"602","Instalaci\ufffdn del flujo de entrada o salida fall\ufffd"},
    	    {"603","Fall\ufffd el comando, no se puede leer desde el flujo de entrada"},
    	    {"604","Fall\ufffd el comando, formato de n\ufffdmero incorrecto"},
    	    {"605","Fall\ufffd el comando, el \ufffdndice de cadena excede los l\ufffdmites"},
    	    {"606","C\ufffddigo de respuesta no v\ufffdlido"},
    	    {"607","Deber\ufffd introducir un nombre de usuario "},
    	    {"608","Verifique el nombre de usuario"},
    	    {"609","Falla de comunicaci\ufffdn"},
    	    {"610","Fall\ufffd el comando PWD"},
    	    {"611","Fall\ufffd la lista de archivos borrados"},
    	    {"612","No se puede borrar el directorio"},
    	    {"613","No se puede crear el directorio"},
    	    {"614","No se puede cambiar el directorio"},
    	    {"615","No se puede cambiar el modo de transferencia"},
    	    {"617","No se puede borrar el archivo"},
    	    {"618","No se puede abrir la conexi\ufffdn de datos"},
    	    {"619","Fall\ufffd el comando del usuario"},
    	    {"620","Se espera recibir del servidor una respuesta sobre el cierre de la conexi\ufffdn de datos"},
    	    {"621","No se puede crear un flujo de entrada con b\ufffdfer"},
    	    {"622","No se puede crear un flujo de salida con b\ufffdfer"},
    	    {"623","Fall\ufffd el comando de eliminaci\ufffdn del archivo"},
    	    {"624","No se puede crear un z\ufffdcalo de servidor"},
    	    {"625","No se puede crear un lector de b\ufffdfer"},
    	    {"626","No se puede cerrar el z\ufffdcalo del servidor"},
    	    {"627","La solicitud de lectura expir\ufffd, verifique el hardware o las pilas de protocolos"},
    	    {"628","Fall\ufffd el comando literal"},
    	    {"629","No se puede cambiar el nombre al archivo"}
    };

    /**
     * ListResourceBundle loads these pairs on its first lookup. getString then returns the stored
     * text unchanged, including the trailing spaces on rows such as "501" and "607". It throws
     * MissingResourceException for a key that neither this bundle nor its parents hold.
     */
    public Object[][] getContents() {
        // Returns the class's static array itself.
        return contents;
    }

}
