/*
 * Checks the formatting and parsing of values across several formats and data types, then the data
 * type names, sizes and ranges. The expected strings show that a word is formatted as 16 bits: -5
 * gives FFFB in HEX and sixteen digits in BIN, and 0x4142 gives the two ASCII characters AB.
 */
package com.prinofen.dt;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormatsTest
{
	@Test
	void theLabelsFormatsAndTheirParsing()
	{
		assertEquals("1", FT.formatValue(1, FT.BOOL, DT.BOOL));
		assertEquals("-5", FT.formatValue((short) -5, FT.DEC, DT.INT));
		assertEquals("FFFB", FT.formatValue((short) -5, FT.HEX, DT.INT));
		assertEquals("1111111111111011", FT.formatValue((short) -5, FT.BIN, DT.INT));
		assertEquals("FFFEEE90", FT.formatValue(-70000, FT.HEX, DT.DINT));
		assertEquals("AB", FT.formatValue(0x4142, FT.ASCII, DT.INT));
		assertEquals("12.5", FT.formatValue(12.5f, FT.DEC, DT.REAL));
		// 61500 ms is one minute, one second and 500 ms, joined by underscores.
		assertEquals("1m_1s_500ms", FT.formatValue(61500, FT.TIME, DT.TIME));

		assertEquals(-5, FT.parseValue("-5", FT.DEC, DT.INT).intValue());
		// HEX and BIN are read back unsigned
		assertEquals(65531, FT.parseValue("FFFB", FT.HEX, DT.INT).intValue());
		assertEquals(16706, FT.parseValue("AB", FT.ASCII, DT.INT).intValue());
		assertEquals(61500, FT.parseValue("1m_1s_500ms", FT.TIME, DT.TIME).intValue());
		assertEquals(12.5f, FT.parseValue("12.5", FT.REAL, DT.REAL).floatValue());
		// 70000 lies outside the INT range, so the parse throws instead of wrapping.
		assertThrows(NumberFormatException.class, () -> FT.parseValue("70000", FT.DEC, DT.INT));

		assertEquals(DT.UDINT, DT.toDT("udint"));
		assertEquals("UDINT", DT.toName(DT.UDINT));
		assertEquals(4, DT.getSize(DT.UDINT));
		assertEquals(65535, DT.maxValue(DT.UINT));
		assertEquals(-32768, DT.minValue(DT.INT));
	}
}
