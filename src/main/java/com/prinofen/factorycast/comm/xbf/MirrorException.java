package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.XBFExceptionMessages;

/**
 * An exception that occurs when the mirror request is not possible for protocol XWAY.
 */
class MirrorException extends UniteException
{
    MirrorException()
    {
        super("Mirror");
    }

    /**
     * The message is a key looked up in XBFExceptionMessages.
     */
    MirrorException(String message)
    {
        super("Mirror", XBFExceptionMessages.get(message));
    }
}
