package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.XBFExceptionMessages;

/**
 * An exception that occurs when reading the next error or a Fipio device is not possible for protocol XWAY.
 */
class RNEException extends UniteException
{
    RNEException()
    {
        super("ReadNextError");
    }

    /**
     * The message is a key looked up in XBFExceptionMessages.
     */
    RNEException(String message)
    {
        super("ReadNextError", XBFExceptionMessages.get(message));
    }
}
