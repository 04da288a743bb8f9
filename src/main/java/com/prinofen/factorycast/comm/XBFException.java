package com.prinofen.factorycast.comm;

/**
 * A failure of the XBF protocols. The key names the category (XWAY, UNITE, MBAP) and its text
 * comes from XBFExceptionMessages; the second form appends a detail after ": ".
 */
public class XBFException extends FCIOException
{
    public XBFException(String key)
    {
        super(XBFExceptionMessages.get(key));
    }

    public XBFException(String key, String aux)
    {
        super(XBFExceptionMessages.get(key) + ": " + aux);
    }
}
