package com.prinofen.factorycast.comm;

/**
 * The communication exception whose text is FCCExceptionMessages' "UnsupportedDataType".
 */
public class UnsupportedDataTypeException extends FCIOException
{
    public UnsupportedDataTypeException()
    {
        super(FCCExceptionMessages.get("UnsupportedDataType"));
    }
}
