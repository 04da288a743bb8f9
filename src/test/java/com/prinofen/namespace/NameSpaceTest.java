/*
 * Checks that ClientHandler, on connect, loads the symbol table that PlcStandIn wrote to its FTP
 * folder, and that it refuses a table written for another program version. The PLC's Modbus, HTTP
 * and FTP servers start once over a temporary folder and stop after all tests.
 */
package com.prinofen.namespace;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.xbf.ClientHandler;
import com.prinofen.stubs.PlcStandIn;
import com.prinofen.vars.VarInfo;

class NameSpaceTest
{
	@TempDir
	static File ftpHome;
	static PlcStandIn plc = new PlcStandIn();

	@BeforeAll
	static void start() throws Exception
	{
		plc.start(ftpHome);
	}

	@AfterAll
	static void stop() throws Exception
	{
		plc.stop();
	}

	@Test
	void theSymbolTableIsLoadedAtConnect() throws Exception
	{
		ClientHandler h = new ClientHandler(r -> { }, new NameSpace());
		h.connect("127.0.0.1", true);
		assertTrue(h.isSymbolTableOK());
		VarLookupInterface symbols = h.getVarLookup();
		VarInfo level = symbols.get("Level");
		assertEquals("%MW10", level.getAddress());
		assertEquals(4, level.getDataType());
		assertTrue(symbols.get("Limit").isReadOnly());
		assertNull(symbols.get("Nothing"));
		// The file makes only %MW100 to %MW199 writable: ten words from %MW150 fit, ten from
		// %MW195 run past %MW199, and %MW10 lies outside although its symbol Level is not marked
		// read only.
		assertFalse(symbols.isReadOnly("%MW150", 10));
		assertTrue(symbols.isReadOnly("%MW195", 10));
		assertTrue(symbols.isReadOnly("%MW10", 1));
		assertTrue(symbols.isReadOnly("%KW100", 1));
		TreeSet<String> names = new TreeSet<>();
		for (Object v : Collections.list(symbols.getSymbols())) {
			names.add(((VarInfo) v).getName());
		}
		assertEquals(new TreeSet<>(java.util.List.of("Level", "Limit", "Pump", "Setpoint")), names);
		h.disconnect();
	}

	@Test
	void aSymbolFileOfAnotherProgramIsNotUsed() throws Exception
	{
		// The file now names version 1.1 while the PLC reports 1.2. The handler keeps the file's
		// version info but marks the table as not OK, and the finally block restores 1.2 for the
		// other test.
		PlcStandIn.writeSymbolFile(ftpHome, "PLANT:1.1");
		try {
			ClientHandler h = new ClientHandler(r -> { }, new NameSpace());
			h.connect("127.0.0.1", true);
			assertFalse(h.isSymbolTableOK());
			assertEquals("PLANT:1.1", h.getVarLookup().getVerInfo().toString());
			plc.mw[11] = 42;
			// Without the table, a plain address is still read from PLC memory: the word set in
			// mw[11] comes back through %MW11.
			assertArrayEquals(new short[] { 42 }, (short[]) h.getRef(new GetRefRequest("%MW11", (short) 1, DT.UNDEFINED)).getValues());
			h.disconnect();
		}
		finally {
			PlcStandIn.writeSymbolFile(ftpHome, "PLANT:1.2");
		}
	}
}
