package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.StatusMessages;
import com.prinofen.factorycast.comm.XBFExceptionMessages;

/**
 * An exception that occurs when reading an IO object is not possible for protocol XWAY.
 */
class RIOException extends UniteException
{
    /**
     * The message is a key looked up in XBFExceptionMessages.
     */
    RIOException(String message)
    {
        super("ReadIO", XBFExceptionMessages.get(message));
    }

    RIOException(short statusCode)
    {
        super("ReadIO", StatusMessages.get(statusCode));
    }
}
