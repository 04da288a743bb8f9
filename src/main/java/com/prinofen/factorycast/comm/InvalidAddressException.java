package com.prinofen.factorycast.comm;

/**
 * The communication exception whose text is FCCExceptionMessages' "InvalidAddress", followed by ": " and
 * the item in question when one is given.
 */
public class InvalidAddressException extends FCIOException
{
    public InvalidAddressException()
    {
        super(FCCExceptionMessages.get("InvalidAddress"));
    }

    public InvalidAddressException(String item)
    {
        super(FCCExceptionMessages.get("InvalidAddress") + ": " + item);
    }
}
