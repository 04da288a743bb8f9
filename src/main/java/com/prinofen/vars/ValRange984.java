/*
 * Validates numeric addresses of the form region*100000 + offset, with per-region maximum offsets
 * set by the constructor. ParseAddress splits the decimal text into region and offset and stores
 * them in tempRegion, retRegion and offAddress, which the other methods read after calling it.
 * verifyWriteableAddress accepts only regions 0, 4 and 6 within their writeable limits. On failure
 * it records clamp bounds, which clampStartAddress and clampEndAddress then return.
 */
package com.prinofen.vars;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public class ValRange984 extends ValRange
{
	private int m_maxCoils;
	private int m_maxInputBits;
	private int m_maxInputRegs;
	private int m_maxHolds;
	private int m_maxExtended;

	private int m_minWriteableCoils;
	private int m_maxWriteableCoils;
	private int m_minWriteableHolds;
	private int m_maxWriteableHolds;

	private String clampEndValue;
	private String clampStartValue;

	private int tempRegion; // region read in by ParseAddress()

	ValRange984()
	{
		super(val984Type);
	}

	/**
	 * createValRange passes 65535 for every maximum except extended (99999), writeable coils
	 * 1..65535, and writeable holds 1..99999.
	 */
	public ValRange984( int maxCoils, int maxInputBits, int maxInputRegs,
						int maxHolds, int maxExtended, int minWriteableCoils,
						int maxWriteableCoils, int minWriteableHolds,
						int maxWriteableHolds)
	{
		super(val984Type);

		m_maxCoils = maxCoils;
		m_maxHolds = maxHolds;
		m_maxInputBits = maxInputBits;
		m_maxInputRegs = maxInputRegs;
		m_maxExtended = maxExtended;

		m_minWriteableCoils = minWriteableCoils;
		m_maxWriteableCoils = maxWriteableCoils;
		m_minWriteableHolds = minWriteableHolds;
		m_maxWriteableHolds = maxWriteableHolds;
	}

	/**
	 * Offset 0 is rejected in every region. When region 0 or 4 fails, the clamp values become the
	 * formatted writeable min and max; for region 4 with min 1 that is "400001". Region 6 uses its
	 * maximum for both values, and other regions set them to null.
	 */
	public boolean verifyWriteableAddress(int region, int offset)
	{
		if(offset == 0) 
			return false;

		switch(region)
		{
			case 0:
				// A coil must fit both the overall coil maximum and the writeable window.
				if(offset <= m_maxCoils &&
					offset >= m_minWriteableCoils && offset <= m_maxWriteableCoils)
					return true;
				clampStartValue = formatAddress("00", m_minWriteableCoils);
				clampEndValue = formatAddress("00", m_maxWriteableCoils);
				return false;
			case 4:
				if(offset <= m_maxHolds &&
					offset >= m_minWriteableHolds && offset <= m_maxWriteableHolds)
					return true;
				clampStartValue = formatAddress("4", m_minWriteableHolds);
				clampEndValue = formatAddress("4", m_maxWriteableHolds);
				return false;
			case 6:
				if(offset <= m_maxExtended)
					return true;
				clampStartValue = formatAddress("06", m_maxExtended);
				clampEndValue = formatAddress("06", m_maxExtended);
				return false;
			default:
				clampStartValue = null;
				clampEndValue = null;
				return false; // invalid region specified
		}
	}

	public boolean verifyAddressRange(int region, int offset)
	{
		if(offset == 0) 
			return false;

		switch(region)
		{
			case 0:
				if(offset <= m_maxCoils)
					return true;
				return false;
			case 1:
				if(offset <= m_maxInputBits)
					return true;
				return false;
			case 3:
				if(offset <= m_maxInputRegs)
					return true;
				return false;
			case 4:
				if(offset <= m_maxHolds)
					return true;
				return false;
			case 6:
				if(offset <= m_maxExtended)
					return true;
				return false;
			default:
				return false; // invalid region specified
		}
	}

	/**
	 * The leading-zero test separates region 0 from the others. "000001" parses to region 0 and
	 * passes as a coil. "1" also parses to region 0 but lacks the zero, so it is rejected.
	 * "0400001" has the zero but parses to region 4, so it is rejected too.
	 */
	public boolean verifyWriteableAddress(String address)
	{
		int bType;
		bType = 0; //bitType
		if(address.startsWith("0"))
			bType = 1;
		if( ParseAddress(address) )
		{
			if(bType == 0 && tempRegion == 0) 
				return false; // if 0x, must be bit
			if(bType != 0 && tempRegion != 0) 
				return false; // if 0hex, must be 00/01
			else
				return( verifyWriteableAddress(tempRegion, offAddress.intValue()) );
		}
		return false;
	}

	/**
	 * Parses only the leading number and pads it to six digits, so "5x" gives "000005". Unparsable
	 * text makes parse return null, and the resulting exception yields "InvalidAddress".
	 */
	public String formatAddress(String inVal)
	{
		int tempVal;
		ParsePosition testPos;
		DecimalFormat df;

		testPos = new ParsePosition(0);
		df = new DecimalFormat();

		try {
			tempVal = df.parse(inVal, testPos).intValue();
		} catch (Throwable t) {
			return new String("InvalidAddress");
		}

		return addressFormat.format(tempVal);
	}

	/**
	 * Region "4" with offset 1 gives "400001", and region "00" parses to 0. A non-integer region
	 * throws NumberFormatException.
	 */
	public String formatAddress(String region, int offset)
	{
		int region2, offset2, jval;
		region2 = java.lang.Integer.parseInt(region);
		offset2 = offset;
		jval = region2*100000 + offset2;
		return addressFormat.format(jval);
	}

	/**
	 * Returns the region only for a writeable address, so "400001" gives "4"; anything else gives
	 * an empty string.
	 */
	public String getAdrRegion(String address)
	{
		if( verifyWriteableAddress(address) )
			return regionFormat.format(tempRegion);

		return new String("");
	}

	/**
	 * Returns the offset of any parsable address, writeable or not. The value 0 also marks
	 * failure, so a failure looks the same as a real offset of 0 such as "400000".
	 */
	public int getAdrOffset(String address)
	{
		int offset;
		offset = 0; //invalid address
		if( ParseAddress(address) )
			offset = offAddress.intValue();
		return offset;
	}

	public boolean ParseAddress(String address)
	{
		int lvInt;
		ParsePosition testPos;
		DecimalFormat df;

		// Reset first so that a failed parse leaves region 0 and offset 0 rather than the previous
		// address's values.
		tempRegion =0;
		retRegion = java.lang.Integer.toString(tempRegion);
		offAddress = new Integer(0);
		testPos = new ParsePosition(0);
		df = new DecimalFormat();

		try {
			// Unparsable text makes parse return null, and the exception from intValue is caught
			// and reported as false.
			lvInt = df.parse(address, testPos).intValue();
		} catch (Throwable t) {
			return false;
		}

		if(lvInt < 0 )
			return false;

		// Rejects trailing characters: "400001x" fails because parsing stops before the x.
		if( testPos.getIndex() != address.length() )
			return false;

		// 400123 gives region 4 and offset 123; any number under 100000, such as 123, gives region
		// 0.
		tempRegion = lvInt/100000;
		retRegion = java.lang.Integer.toString(tempRegion);
		offAddress = new Integer(lvInt - tempRegion*100000);
		return true;
	}

	/**
	 * The value returned depends on verifyWriteableAddress having set clampStartValue in this same
	 * call. If the address fails to parse, has offset 0, or breaks the leading-zero rule, the
	 * field still holds an earlier call's value or null.
	 */
	public String clampStartAddress(String startAddress)
	{
		if(verifyWriteableAddress(startAddress) != true)
		{
			// return the address to clamp it to
			return clampStartValue;
		}
		else
			return startAddress; 
	}

	public String clampEndAddress(String endAddress)
	{
		if(verifyWriteableAddress(endAddress) != true)
		{
			// return the address to clamp it to
			return clampEndValue;
		}
		else
			return endAddress; 
	}
}
