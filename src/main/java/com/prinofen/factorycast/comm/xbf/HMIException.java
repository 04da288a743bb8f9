package com.prinofen.factorycast.comm.xbf;

/**
 * This exception is launched by the HMI interface, in the communication XBF
 * server.
 */

public class HMIException extends Exception
{
	/**
	 * Constructor.
	 */
	public HMIException()
	{
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param s
	 *            the error text.
	 */
	public HMIException(String s)
	{
		// Carries only a message and no cause. connect prints the underlying exception separately.
		super(s);
	}
}
