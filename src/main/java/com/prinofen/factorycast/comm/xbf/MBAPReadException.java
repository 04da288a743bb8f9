package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.XBFException;
import com.prinofen.factorycast.comm.XBFExceptionMessages;

/**
 * An exception that occurs when the MBAP header of a response cannot be read.
 */
class MBAPReadException extends XBFException
{
    /**
     * The message is a key looked up in XBFExceptionMessages.
     */
    MBAPReadException(String message)
    {
        super("MBAP", XBFExceptionMessages.get(message));
    }
}
