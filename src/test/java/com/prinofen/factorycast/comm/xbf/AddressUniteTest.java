/*
 * Checks how AddressUnite.parse fills its fields from address text or a GetRefRequest: type,
 * segment, reference, data type and access mode, plus rack, module and channel for IO and Fipio
 * forms. Bad text must raise InvalidAddressException. A requested data type that does not fit the
 * address must raise BadDataTypeException.
 */
package com.prinofen.factorycast.comm.xbf;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.BadDataTypeException;
import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.InvalidAddressException;

class AddressUniteTest
{
	/**
	 * Also requires STANDARD access, and requires toString to give back the exact input text.
	 */
	private static void assertUnite(String address, int type, int segment, int ref, int datatype) throws Exception
	{
		AddressUnite unite = AddressUnite.parse(address);
		assertEquals(type, unite.type, address);
		assertEquals(segment, unite.segment, address);
		assertEquals(ref, unite.ref, address);
		assertEquals(datatype, unite.getDatatype(), address);
		assertEquals(AddressUnite.STANDARD, unite.access, address);
		assertEquals(address, unite.toString());
	}

	@Test
	void standardAddressesGetTheirUniteTypeAndSegment() throws Exception
	{
		assertUnite("%M5", 5, 0x64, 5, AddressUnite.BOOL);
		assertUnite("%MW12", 7, 0x68, 12, AddressUnite.WORD);
		assertUnite("%MD4", 8, 0x68, 4, AddressUnite.DWORD);
		assertUnite("%MF6", 10, 0x68, 6, AddressUnite.FLOAT);
		assertUnite("%KW3", 7, 0x69, 3, AddressUnite.WORD);
		assertUnite("%S10", 6, 0x64, 10, AddressUnite.BOOL);
		assertUnite("%SW50", 7, 0x6A, 50, AddressUnite.WORD);
	}

	@Test
	void aRequestGivesQuantityAndACompatibleType() throws Exception
	{
		// A lower-case prefix is accepted. The quantity comes from the request, and an undefined
		// type takes the address's own type, WORD for %MW.
		AddressUnite array = AddressUnite.parse(new GetRefRequest("%mw10", (short) 4, DT.UNDEFINED), null);
		assertEquals(4, array.quantity);
		assertEquals(AddressUnite.WORD, array.getDatatype());
		assertEquals(AddressUnite.UWORD, AddressUnite.parse(new GetRefRequest("%MW10", (short) 1, DT.UINT), null).getDatatype());
		assertEquals(AddressUnite.UDWORD, AddressUnite.parse(new GetRefRequest("%MD10", (short) 1, DT.UDINT), null).getDatatype());
		// A REAL or USHORT request on a word address is refused while parsing.
		assertThrows(BadDataTypeException.class, () -> AddressUnite.parse(new GetRefRequest("%MW10", (short) 1, DT.REAL), null));
		assertThrows(BadDataTypeException.class, () -> AddressUnite.parse(new GetRefRequest("%MW10", (short) 1, DT.USHORT), null));
	}

	@Test
	void ioAndFipioAddressesKeepRackModuleAndChannel() throws Exception
	{
		// 102 splits into rack 1 and module 2, followed by channel 3 and reference 7.
		AddressUnite io = AddressUnite.parse("%MW102.3.7");
		assertEquals(AddressUnite.IO, io.access);
		assertArrayEquals(new int[] { 1, 2, 3, 7, 6 }, new int[] { io.rack, io.module, io.channel, io.ref, io.code });

		// From \102.2.3\4.5.6 the test expects rack 1, module 2, device 2, module in device 3,
		// channel in module 4, channel 5 and reference 6.
		AddressUnite fipio = AddressUnite.parse("%MW\\102.2.3\\4.5.6");
		assertTrue(fipio.isFipioAddress);
		assertArrayEquals(new int[] { 1, 2, 5, 2, 3, 4, 6 }, new int[] { fipio.rack, fipio.module, fipio.channel,
				fipio.device, fipio.moduleInDevice, fipio.channelInModule, fipio.ref });
		assertArrayEquals(new byte[] { 2, 3, 4, 5 }, fipio.accessPath);
	}

	@Test
	void badAddressesAreRefused()
	{
		for (String bad : new String[] { "%X1", "%KX", "%K5", "%MWx", "%MW1.2", "%M\\102.3.1\\1.2" }) {
			assertThrows(InvalidAddressException.class, () -> AddressUnite.parse(bad), bad);
		}
		// A request also needs the leading % and non-blank text.
		assertThrows(InvalidAddressException.class, () -> AddressUnite.parse(new GetRefRequest("MW1", (short) 1, DT.UNDEFINED), null));
		assertThrows(InvalidAddressException.class, () -> AddressUnite.parse(new GetRefRequest(" ", (short) 1, DT.UNDEFINED), null));
	}
}
