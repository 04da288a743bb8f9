/*
 * XWAY address error whose message is the "AddressError" text, a space, then the given detail.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.XBFExceptionMessages;

class XWAYAddressException extends XWAYException
{
  XWAYAddressException(String str)
  {
    super(XBFExceptionMessages.get("AddressError") + " " + str);
  }
}
