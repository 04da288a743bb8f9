/*
 * Maps each short type code from UNDEFINED (0) to BCD64 (20) to a display name, a byte size and a
 * numeric range, using parallel arrays indexed by the code. Every lookup sends codes outside the
 * arrays to 0, so bad input yields the UNDEFINED entry instead of an exception. toDT does the
 * reverse name lookup.
 */
package com.prinofen.dt;

public class DT
{
	/**
	 * Position in this array equals the code constant below. The same order must hold in the three
	 * arrays that follow, and adding a type means extending all four.
	 */
	public static final String[] typeNames = { "",		// UNDEFINED
												"BOOL",  	// BOOL
												"SHORT", 	// SHORT
												"USHORT",	// USHORT
												"INT", 		// INT
												"UINT", 	// UINT
												"DINT", 	// DINT
												"UDINT", 	// UDINT
												"REAL",		// REAL
												"STR", 		// STR
												"TIME",		// TIME
												"LONG", 	// LONG
												"ULONG",	// ULONG
												"LREAL", 	// LREAL
												"DATE", 	// DATE
												"TOD",	 	// TOD
												"DT", 		// DT
												"BCD8",		// BCD8
												"BCD16",	// BCD16
												"BCD32",	// BCD32
												"BCD64"	};	// BCD64
	/**
	 * Width in bytes per code, for example INT (4) takes 2 and DINT (6) takes 4. STR is listed as
	 * 1.
	 */
	private static final int[] typeSizes = { 0, 1, 1, 1, 2, 2, 4, 4, 4, 1, 4, 8, 8, 8, 4, 4, 4, 1, 2, 4, 8 };

	/**
	 * Lower bounds as doubles. SHORT gets -Byte.MAX_VALUE - 1 = -128. Unsigned, date, time and BCD
	 * codes start at 0. UNDEFINED gets the float range, so a clamped bad code still yields a wide
	 * bound.
	 */
	private static final double[] typeMinValues = { -Float.MAX_VALUE,
													0,
													-Byte.MAX_VALUE - 1,
													0,
													-Short.MAX_VALUE - 1,
													0,
													-Integer.MAX_VALUE - 1,
													0,
													-Float.MAX_VALUE,
													0,
													0,
													-Long.MAX_VALUE - 1,
													0,
													-Double.MAX_VALUE,
													0,
													0,
													0,
													0,
													0,
													0,
													0 };

	/**
	 * Upper bounds. 4294967295L is 2^32 - 1, the 32-bit unsigned ceiling. STR has both bounds 0.
	 */
	private static final double[] typeMaxValues = { Float.MAX_VALUE,
													1,
													Byte.MAX_VALUE,
													255,
													Short.MAX_VALUE,
													65535,
													Integer.MAX_VALUE,
													4294967295L,
													Float.MAX_VALUE,
													0,
													4294967295L,
													Long.MAX_VALUE,
													Long.MAX_VALUE,
													Double.MAX_VALUE,
													4294967295L,
													4294967295L,
													4294967295L,
													255,
													65535,
													4294967295L,
													Long.MAX_VALUE };

	public static final short UNDEFINED	= 0;
	public static final short BOOL		= 1;
	public static final short SHORT		= 2;
	public static final short USHORT	= 3;
	public static final short INT 		= 4;
	public static final short UINT		= 5;
	public static final short DINT		= 6;
	public static final short UDINT 	= 7;
	public static final short REAL 		= 8;
	public static final short STR 		= 9;
	public static final short TIME		= 10;
	public static final short LONG		= 11;
	public static final short ULONG 	= 12;
	public static final short LREAL 	= 13;
	public static final short DATE	 	= 14;
	public static final short TOD  		= 15;
	public static final short DT 		= 16;
	public static final short BCD8		= 17;
	public static final short BCD16		= 18;
	public static final short BCD32		= 19;
	public static final short BCD64		= 20;

	/**
	 * A bad code such as -3 is clamped to 0 and returns "".
	 */
	public static final String toName(short dt)
	{
		if(dt < 0 || dt >= typeNames.length)
			dt = 0;

		return typeNames[dt];
	}

	/**
	 * The loop starts at 1, so the empty UNDEFINED name is never matched. An unknown name returns
	 * 0, and a null name throws NullPointerException from equalsIgnoreCase.
	 */
	public static final short toDT(String name)
	{
		for(short i = 1; i < typeNames.length; i++)
			if(name.equalsIgnoreCase(typeNames[i]))
				return i;

		return 0;
	}

	public static final int getSize(short dt)
	{
		if(dt < 0 || dt >= typeSizes.length)
			dt = 0;

		return typeSizes[dt];
	}

	/**
	 * A code out of range falls back to -Float.MAX_VALUE here and to Float.MAX_VALUE in maxValue.
	 */
	public static final double minValue(short dt)
	{
		if(dt < 0 || dt >= typeMinValues.length)
			dt = 0;

		return typeMinValues[dt];
	}

	public static final double maxValue(short dt)
	{
		if(dt < 0 || dt >= typeMaxValues.length)
			dt = 0;

		return typeMaxValues[dt];
	}
}
