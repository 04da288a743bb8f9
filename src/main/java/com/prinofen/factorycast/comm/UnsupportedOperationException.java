package com.prinofen.factorycast.comm;

/**
 * The communication exception whose text is FCCExceptionMessages' "UnsupportedOperation".
 */
public class UnsupportedOperationException extends FCIOException
{
    public UnsupportedOperationException()
    {
        super(FCCExceptionMessages.get("UnsupportedOperation"));
    }
}
