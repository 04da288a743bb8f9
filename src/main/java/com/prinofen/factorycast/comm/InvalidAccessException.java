package com.prinofen.factorycast.comm;

/**
 * The communication exception whose text is FCCExceptionMessages' "InvalidAccess", followed by ": " and
 * the item in question when one is given.
 */
public class InvalidAccessException extends FCIOException
{
    public InvalidAccessException(String item)
    {
        super(FCCExceptionMessages.get("InvalidAccess") + ": " + item);
    }
}
