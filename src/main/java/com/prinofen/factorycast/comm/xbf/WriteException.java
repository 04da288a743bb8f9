/*
 * Reports a failed generic-object write as a UniteException tagged "WriteGenericObject", with its
 * text looked up either from a message key or from a status code.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.StatusMessages;
import com.prinofen.factorycast.comm.XBFExceptionMessages;

class WriteException extends UniteException
{

    WriteException(String message)
    {
        super("WriteGenericObject", XBFExceptionMessages.get(message));
    }

    WriteException(short status)
    {
        super("WriteGenericObject", StatusMessages.get(status));
    }



}
