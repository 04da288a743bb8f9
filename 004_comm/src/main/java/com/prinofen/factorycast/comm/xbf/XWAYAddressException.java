/*
 * Reports an unparsable XWAY address, appending the offending text to the "AddressError" message.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.XBFExceptionMessages;

class XWAYAddressException extends XWAYException
{
	XWAYAddressException(String auxMsg)
	{
		super(XBFExceptionMessages.get("AddressError")+" "+auxMsg);
	}
}
