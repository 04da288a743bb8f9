package com.prinofen.factorycast.comm;

/**
 * The communication exception whose text is FCCExceptionMessages' "BadDataType", followed by ": " and
 * the item in question when one is given.
 */
public class BadDataTypeException extends FCIOException
{
    public BadDataTypeException()
    {
        super(FCCExceptionMessages.get("BadDataType"));
    }

    public BadDataTypeException(String item)
    {
        super(FCCExceptionMessages.get("BadDataType") + ": " + item);
    }
}
