/*
 * FCSException with an empty message, where the code alone says which range check failed; the
 * codes run from 110 to 113.
 */
package com.prinofen.vars;

import com.prinofen.util.FCSException;

public class ValRangeException extends FCSException
{
	static final int INVBEGADDR = 110;
	static final int INVENDADDR = 111;
	static final int BEGGTREND = 112;
	static final int DIFFADDRREGION=113;

	ValRangeException(int code)
	{
		super( code, "");
	}
}
