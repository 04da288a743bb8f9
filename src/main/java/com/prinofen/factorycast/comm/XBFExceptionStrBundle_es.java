package com.prinofen.factorycast.comm;

import java.util.ListResourceBundle;

/**
 * <p>Title: XBFExceptionStrBundle_es Class</p>
 *
 *
 * <p>Description: Spanish bundle of messages for XBF exception information</p>
 *
 *
 */
public class XBFExceptionStrBundle_es extends ListResourceBundle
{

    /**
     * Array of Object[][] containing the key-value pairs  
     */

    private static final Object[][] strings = {
        { "MBAP", "MBAP" },
        { "EOFMBAP", "Fin de archivo inesperado al leer el encabezado MBAP" },
        { "IncompleteMBAP", "Encabezado MBAP incompleto" },
        { "XWAY", "XWAY" },
        { "CPUResource", "Recursos bajos del procesador" },
        { "AddressError", "Direcci\u00f3n no v\u00e1lida" },
        { "UNITE", "UNITE" },
        { "NegativeResponse", "Se rechaz\u00f3 la solicitud de UNITE" },
        { "BadResponse", "Respuesta inesperada de UNITE" },
        { "IncorrectNumberOfObjects", "Cantidad incorrecta de objetos en la respuesta" } };

    /**
     * Returns the Object[][] containing the key-value pairs  
     * 
     * @return Object[][]
     */
    public Object[][] getContents()
    {
        return strings;
    }
}
