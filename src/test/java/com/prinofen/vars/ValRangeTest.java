/*
 * Checks ValRange.isReadOnly for 984 and % addresses: a span is writable only when all of it lies
 * inside the range and within that range's region.
 */
package com.prinofen.vars;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ValRangeTest
{
	/**
	 * An address that getValRange can't parse, and so returns null for, counts as read only.
	 */
	private static boolean readOnly(String start, String end, String address, int length)
	{
		ValRange range = ValRange.getValRange(address);
		return range == null || range.isReadOnly(start, end, address, length);
	}

	@Test
	void aSpanIsWritableOnlyInsideOneRangeOfItsRegion()
	{
		// 984 addresses: holding registers 4xxxxx, coils 0xxxxx
		assertFalse(readOnly("400001", "400010", "400009", 2));
		// 400009 with length 3 ends at 400011, one past 400010.
		assertTrue(readOnly("400001", "400010", "400009", 3));
		assertFalse(readOnly("000001", "000100", "000005", 1));
		assertTrue(readOnly("400001", "400100", "000005", 1));
		assertTrue(readOnly("400001", "400100", "5", 1));
		assertTrue(readOnly("300001", "300100", "300005", 1));
		// % addresses
		assertFalse(readOnly("%MW100", "%MW199", "%MW150", 50));
		// %MW150 with 51 words ends at %MW200, one past %MW199.
		assertTrue(readOnly("%MW100", "%MW199", "%MW150", 51));
		assertTrue(readOnly("%MW100", "%MW199", "%MW99", 1));
		assertTrue(readOnly("%MW100", "%MW199", "%MD150", 1));
		assertFalse(readOnly("%M0", "%M99", "%M5", 1));
		assertNull(ValRange.getValRange("%KW1"));
		// an extended address past the maximum is clamped to the last extended address
		assertEquals("610000", new ValRange984(9999, 9999, 9999, 9999, 10000, 1, 9999, 1, 9999).clampEndAddress("610001"));
	}
}
