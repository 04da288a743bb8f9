/*
 * Gives the Spanish texts for the status codes, and maps code "0" to "Aceptar" where the other
 * bundles use "OK". getBundle selects it for Spanish-language locales such as es_ES or es_MX, with
 * the base bundle behind it as parent for keys absent here. Several values carry a leading or
 * trailing space, for example the rows for "106" and "501". getString returns values exactly as
 * stored, so any trimming is up to the caller.
 */
package com.prinofen.factorycast.comm.xbf.res;

import java.util.ListResourceBundle;

/**
 * Implements the Bundle for the status object code encoding.
 */
public class StatusStrBundle_es extends ListResourceBundle {
    /**
    * Contents
    */

    static private final Object[][] strings = {
        {"defStatusMsg","Error {0}"},	
        {"1","el objeto es de s\u00f3lo lectura"},
        {"2","el objeto est\u00e1 fuera de los l\u00edmites"},
        {"3","La cantidad de bits a leer no es un m\u00faltiplo de 8"},
        {"4","No existe el objeto PLC"},
        {"5","Se desbord\u00f3 el b\u00fafer de respuesta"},
        {"6","El valor a escribir no es v\u00e1lido "},                      
        {"7","Acceso de objeto no v\u00e1lido"},
        {"8","Acceso denegado temporalmente "},
        {"9","No se solicitaron objetos"},

        {"102","Error de intercambio"},                            
        {"104","Objeto inaccesible"},
        {"106"," Objeto inaccesible para el m\u00f3dulo TOR"},
        {"107","Otro intercambio est\u00e1 en curso"},
        {"108","No existe el objecto"},
        {"109","Error de lectura"},
        {"111","GUARDAR no autorizado"},

        {"501","Recursos de procesador bajos "},
        {"502","Recursos de l\u00ednea bajos"},
        {"504","Error de l\u00ednea"},
        {"505","Error de longitud"},
        {"506","Falla del canal de comunicaciones"},
        {"507","Direcci\u00f3n no v\u00e1lida"},
        {"508","Error de aplicaci\u00f3n"},

        {"511","No existen los recursos del sistema"},
        {"514","No existe un destino"},
        {"515","Error de encaminamiento o canal no configurado"},

        {"517","Formato de direcci\u00f3n no compatible"},
        {"518","Recursos de destino bajos"},

        {"520","Conexi\u00f3n no v\u00e1lida"},
        {"521","Recursos de canal local bajos"},
        {"522","Acceso no autorizado"},
        {"523","Configuraci\u00f3n de red incorrecta"},

        {"0","Aceptar"},
    };

    /**
     * Returns the class-wide table. Every key must be a String, because ListResourceBundle casts
     * each first column to String when it builds its lookup.
     */
    @Override
	public Object[][] getContents() {
        return strings;
    }
}
