package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.XBFExceptionMessages;

/**
 * An exception that occurs when acknowledging an error of the diagnostic buffer is not possible for protocol XWAY.
 */
class ADBException extends UniteException
{
    ADBException()
    {
        super("AckDiagBuffer");
    }

    /**
     * The message is a key looked up in XBFExceptionMessages.
     */
    ADBException(String message)
    {
        super("AckDiagBuffer", XBFExceptionMessages.get(message));
    }
}
