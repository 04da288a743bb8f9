package com.prinofen.factorycast.comm;

/**
 * The checked exception of the communication layer: every failure to reach, read or write the
 * device is one of these or a subclass.
 */
public class FCIOException extends Exception
{
    public FCIOException()
    {
        super();
    }

    public FCIOException(String message)
    {
        super(message);
    }
}
