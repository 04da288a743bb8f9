/*
 * Supplies Spanish texts for the status codes; ResourceBundle.getBundle picks it for locales whose
 * language is Spanish. It uses the same decimal-string keys as the base bundle. Any key missing
 * here is looked up in the base bundle through the parent chain.
 */
package com.prinofen.factorycast.comm;

import java.util.ListResourceBundle;

public class StatusStrBundle_es extends ListResourceBundle
{

public StatusStrBundle_es()
{
}

public Object[][] getContents()
{
    return strings;
}

/**
 * Octal escapes keep the source plain ASCII. The default pattern keeps the {0} placeholder that
 * StatusMessages fills with the code. Code 0 has its own text here rather than the base bundle's.
 */
private static final Object strings[][] = {
    {
        "defStatusMsg", "Error {0}"
    }, {
        "1", "el objeto es de s\363lo lectura"
    }, {
        "2", "el objeto est\341 fuera de los l\355mites"
    }, {
        "3", "La cantidad de bits a leer no es un m\372ltiplo de 8"
    }, {
        "4", "No existe el objeto PL7"
    }, {
        "5", "Se desbord\363 el b\372fer de respuesta"
    }, {
        "6", "El valor a escribir no es v\341lido "
    }, {
        "7", "Acceso de objeto no v\341lido"
    }, {
        "8", "Acceso denegado temporalmente "
    }, {
        "9", "No se solicitaron objetos"
    }, {
        "102", "Error de intercambio"
    }, {
        "104", "Objeto inaccesible"
    }, {
        "106", " Objeto inaccesible para el m\363dulo TOR"
    }, {
        "107", "Otro intercambio est\341 en curso"
    }, {
        "108", "No existe el objecto"
    }, {
        "109", "Error de lectura"
    }, {
        "111", "GUARDAR no autorizado"
    }, {
        "501", "Recursos de procesador bajos "
    }, {
        "502", "Recursos de l\355nea bajos"
    }, {
        "504", "Error de l\355nea"
    }, {
        "505", "Error de longitud"
    }, {
        "506", "Falla del canal de comunicaciones"
    }, {
        "507", "Direcci\363n no v\341lida"
    }, {
        "508", "Error de aplicaci\363n"
    }, {
        "511", "No existen los recursos del sistema"
    }, {
        "514", "No existe un destino"
    }, {
        "515", "Error de encaminamiento o canal no configurado"
    }, {
        "517", "Formato de direcci\363n no compatible"
    }, {
        "518", "Recursos de destino bajos"
    }, {
        "520", "Conexi\363n no v\341lida"
    }, {
        "521", "Recursos de canal local bajos"
    }, {
        "522", "Acceso no autorizado"
    }, {
        "523", "Configuraci\363n de red incorrecta"
    }, {
        "0", "Aceptar"
    }
};
}
