package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.StatusMessages;
import com.prinofen.factorycast.comm.XBFExceptionMessages;

/**
 * An exception that occurs when a Read Object List is not possible for
 * protocol XWAY.
 *
 */
class ROLException
        extends UniteException
{
    /**
     * The message is a key looked up in XBFExceptionMessages, while the short form looks up a
     * status code in StatusMessages.
     */
    ROLException(String message)
    {
        super("ReadObjectList",XBFExceptionMessages.get(message));
    }
    ROLException(short statusCode)
    {
        super("ReadObjectList",StatusMessages.get(statusCode));
    }

}
