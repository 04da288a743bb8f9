package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.XBFExceptionMessages;

/**
 * An exception that occurs when logging on or out of the diagnostic buffer is not possible for protocol XWAY.
 */
class LonDBException extends UniteException
{
    LonDBException()
    {
        super("DiagBuffer");
    }

    /**
     * The message is a key looked up in XBFExceptionMessages.
     */
    LonDBException(String message)
    {
        super("DiagBuffer", XBFExceptionMessages.get(message));
    }
}
