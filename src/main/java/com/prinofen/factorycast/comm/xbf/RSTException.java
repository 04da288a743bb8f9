package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.XBFExceptionMessages;

/**
 * An exception that occurs when reading the status of a module is not possible for protocol XWAY.
 */
class RSTException extends UniteException
{
    RSTException()
    {
        super("ReadStatusModule");
    }

    /**
     * The message is a key looked up in XBFExceptionMessages.
     */
    RSTException(String message)
    {
        super("ReadStatusModule", XBFExceptionMessages.get(message));
    }
}
