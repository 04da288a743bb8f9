/*
 * Base for address validators. createValRange builds a subclass from a type code. getValRange
 * picks a validator from the address text: a leading "%" selects the valTeleType kind and anything
 * else the val984Type kind. It returns that validator only if the address is writeable.
 * verifyWriteableAddress is meant to fill retRegion and offAddress, and isReadOnly and
 * verifyWriteableRange read those shared fields right after each call. The base versions reject
 * every address and format to empty strings.
 */
package com.prinofen.vars;

import java.text.DecimalFormat;

public class ValRange
{
	ValRange(int valRangeType)
	{
		this.valRangeType = valRangeType;
	}

	/**
	 * Region prints as a plain integer; addresses are zero-padded to at least six digits, so 1
	 * becomes "000001".
	 */
	protected DecimalFormat regionFormat = new DecimalFormat("0");
	protected DecimalFormat addressFormat = new DecimalFormat("000000");

	protected String retRegion;
	protected Integer offAddress;

	public static final int val984Type = 1;
	public static final int valTeleType = 2;
	protected ValRange validateRange;
	private int valRangeType;

	/**
	 * Returns null for any type code other than val984Type or valTeleType.
	 */
	public static ValRange createValRange(int valLibType)
	{
		switch(valLibType)
		{
			case val984Type:
				return new ValRange984(65535, 65535, 65535, // 0, 1, and 3 bits
									   65535, 99999, 		// 4, 6 words
									   1, 65535, 			// writeable ranges for coils
									   1, 99999);			// writeable ranges for regs
			case valTeleType:
				// maxbits, maxqw, maxfw, maxbint, maxsint, maxstr
				return new ValRangeTele( 12151, 127, 31367, 255, 31366, 254);
		}
		return null; // unknown valRangeType specified for new ValRange(...)
	}

	public static ValRange getValRange(String address)
	{
		ValRange validateRange;

		if(address.startsWith("%"))
		{
			validateRange = ValRange.createValRange(ValRange.valTeleType);
			if(validateRange.verifyWriteableAddress(address))
				return validateRange;
			return null;
		}
		else
		{
			validateRange = ValRange.createValRange(ValRange.val984Type);

			if(validateRange.verifyWriteableAddress(address))
				return validateRange;
			return null;
		}
	}

	/**
	 * Returns false only when all three addresses verify, the address has the start's region
	 * (ignoring case), and both its first and last offsets lie within start..end. With the
	 * val984Type validator, start 400001, end 400100, address 400099 and length 2 give a last
	 * offset of 100, so the address is writeable; length 3 gives 101, so it is read-only. The
	 * end's region is not compared.
	 */
	public final boolean isReadOnly(String startAddress, String endAddress, String address, int length)
	{
		if(verifyWriteableAddress(startAddress) == false)
			return true; // just show it as read only

		// Copies are needed because the next verifyWriteableAddress call overwrites retRegion and
		// offAddress.
		String region1 = new String(retRegion);
		int offAddress1 = offAddress;

		if(verifyWriteableAddress(endAddress) == false)
			return true; // just show it as read only

		String region2 = new String(retRegion);
		int offAddress2 = offAddress;

		if(verifyWriteableAddress(address) == false)
			return true;

		String region3 = new String(retRegion);
		int offAddress3 = offAddress;

		if(region3.equalsIgnoreCase(region1) == true)
		{
			if(offAddress3 >= offAddress1 && offAddress3 <= offAddress2 &&
				(offAddress3 + length - 1) >= offAddress1 && (offAddress3 + length - 1) <= offAddress2)
				return false; // not readonly since this address is within the range
		}
		
		return true;
	}

	/**
	 * verifies the beggAddress and endAddress are valid, same region and
	 * that the offset addresses are 'correct'
	 */		
	public final boolean verifyWriteableRange(final String beggAddress, final String endAddress) throws ValRangeException
	{
		// Reports failure by throwing, never by returning false. The code says which check failed:
		// bad start, bad end, different regions, or start after end.
		boolean rtnVal;
		Integer offAddress1, offAddress2;
		String region1, region2;

		rtnVal = verifyWriteableAddress(beggAddress);
		// Copied at once, because checking the end address overwrites the shared fields.
		region1 = new String(retRegion);
		offAddress1 = offAddress;
	
		if(rtnVal == false)
			throw new ValRangeException(ValRangeException.INVBEGADDR);

		rtnVal = verifyWriteableAddress(endAddress);
		offAddress2 = offAddress;
		region2 = new String(retRegion);

		if(rtnVal == false)
			throw new ValRangeException(ValRangeException.INVENDADDR);

		// need to verify that the values are correct.
		if(region1.equalsIgnoreCase(region2) == false)
				throw new ValRangeException(ValRangeException.DIFFADDRREGION);

		if(offAddress1.longValue() > offAddress2.longValue())
				throw new ValRangeException(ValRangeException.BEGGTREND);

		return true;
	}

	/**
	 * The base keeps the address as given; ValRange984 substitutes a bound when the address is not
	 * writeable.
	 */
	public String clampStartAddress(String startAddress)
	{
		return startAddress; // no clamping
	}

	public String clampEndAddress(String endAddress)
	{
		return endAddress; // no clamping
	}

	/**
	 * isReadOnly and verifyWriteableRange read retRegion and offAddress after calling this, so an
	 * override has to set them.
	 */
	protected boolean verifyWriteableAddress(String address)
	{
		return false;
	}

	public int getType()
	{
		return valRangeType;
	}

	/**
	 * The base stubs return an empty string or zero.
	 */
	public String formatAddress(String address)
	{
		return new String("");
	}

	public String formatAddress(String region, int offset)
	{
		return new String("");
	}

	public String getAdrRegion(String address)
	{
		return new String("");
	}

	public int getAdrOffset(String address)
	{
		return 0;
	}
}
