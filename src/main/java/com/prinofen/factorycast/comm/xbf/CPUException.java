package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.XBFExceptionMessages;

/**
 * An exception that occurs when reading the CPU status is not possible for protocol XWAY.
 */
class CPUException extends UniteException
{
    CPUException()
    {
        super("ReadCPU");
    }

    /**
     * The message is a key looked up in XBFExceptionMessages.
     */
    CPUException(String message)
    {
        super("ReadCPU", XBFExceptionMessages.get(message));
    }
}
