package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.StatusMessages;
import com.prinofen.factorycast.comm.XBFException;

/**
 * Excessão ocorrida em uma rede XWAY. Encapsula a mensagem de erro.
 *
 */
class XWAYException extends XBFException
{
	XWAYException()
	{
		super("XWAY");
	}
	/**
	 * Status codes are offset by 500 into StatusMessages, e.g. status 3 looks up 503.
	 */
	XWAYException(short status)
	{
		super("XWAY",StatusMessages.get(500+status));
	}
	XWAYException(String auxMsgKey)
	{
		super("XWAY",auxMsgKey);
	}
}
