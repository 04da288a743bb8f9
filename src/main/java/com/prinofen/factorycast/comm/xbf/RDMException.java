package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.XBFExceptionMessages;

/**
 * An exception that occurs when reading a digital module image or an object is not possible for protocol XWAY.
 */
class RDMException extends UniteException
{
    RDMException()
    {
        super("ReadDigitalModule");
    }

    /**
     * The message is a key looked up in XBFExceptionMessages.
     */
    RDMException(String message)
    {
        super("ReadDigitalModule", XBFExceptionMessages.get(message));
    }
}
