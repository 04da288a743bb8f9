/*
 * Exercises the bean layer against a PlcStandIn: CommBean connection and lifecycle, the Get, Set
 * and Monitor beans, access checking, symbol names and ValuesArray. A shared CommBean connects
 * once with symbols loaded. Each bean must be added to it as a server change listener before it
 * reads or writes. Tests set the PLC's memory arrays directly, or read them to check what a bean
 * sent.
 */
package com.prinofen.factorycast;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.BadDataTypeException;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.InvalidAccessException;
import com.prinofen.factorycast.comm.InvalidAddressException;
import com.prinofen.factorycast.comm.StatusMessages;
import com.prinofen.stubs.PlcStandIn;

class BeansTest
{
	@TempDir
	static File ftpHome;
	static PlcStandIn plc = new PlcStandIn();
	static CommBean comm;

	@BeforeAll
	static void start() throws Exception
	{
		plc.start(ftpHome);
		comm = new CommBean(Locale.ENGLISH);
		// The true argument loads the symbol table, which isSymbolTableOK confirms below and which
		// "Setpoint" needs.
		comm.connect("127.0.0.1", true);
	}

	@AfterAll
	static void stop() throws Exception
	{
		comm.disconnect();
		plc.stop();
	}

	/**
	 * Attaches b to the shared connection and returns it, so a bean can be created, attached and
	 * assigned in one expression.
	 */
	private static <T extends ServerChangeListener> T bean(T b)
	{
		comm.addServerChangeListener(b);
		return b;
	}

	@Test
	void commBeanAndConnectPlcConnectStartSuspendAndDisconnect() throws Exception
	{
		CommBean bean = new CommBean(Locale.ENGLISH);
		List<String> events = new ArrayList<>();
		// Records each property change as name=value, so the whole sequence can be compared at
		// once.
		bean.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
		bean.setPollingDelay(1);
		assertEquals(10, bean.getPollingDelay());
		bean.connect("127.0.0.1", true);
		assertTrue(bean.getServer().isSymbolTableOK());
		bean.start();
		bean.suspend();
		bean.resume();
		bean.stop();
		GetInt reader = new GetInt();
		bean.addServerChangeListener(reader);
		reader.setAddress("%MW1");
		plc.mw[1] = 11;
		// A single read still works after stop, while the bean remains connected.
		reader.readValues();
		assertEquals(11, reader.getValue());
		bean.disconnect();
		// Each lifecycle call fires one event in call order; suspend and resume toggle the same
		// property.
		assertEquals(List.of("connected=true", "started=true", "suspended=true", "suspended=false", "started=false",
				"connected=false"), events);

		// Once it is a listener, ConnectPLC drives the same CommBean and re-fires its setters and
		// the connection changes to its own listeners.
		ConnectPLC connect = new ConnectPLC();
		List<String> relayed = new ArrayList<>();
		connect.addPropertyChangeListener(e -> relayed.add(e.getPropertyName() + "=" + e.getNewValue()));
		bean.addServerChangeListener(connect);
		connect.setPLC("127.0.0.1");
		connect.setLoadSymbols(true);
		connect.connect();
		connect.start();
		assertTrue(connect.isConnected() && connect.isStarted());
		connect.disconnect();
		assertFalse(connect.isConnected());
		assertEquals(List.of("PLC=127.0.0.1", "loadSymbols=true", "connected=true", "started=true", "started=false",
				"connected=false"), relayed);
	}

	@Test
	void readBeansGiveTheValuesInTheirTypes() throws Exception
	{
		plc.mw[20] = 1;
		plc.mw[21] = -2;
		plc.mw[22] = 3;
		GetInt ints = bean(new GetInt());
		ints.setAddress("%MW20");
		ints.setQuantity((short) 3);
		ints.readValues();
		assertArrayEquals(new short[] { 1, -2, 3 }, ints.getValues());
		GetUInt uint = bean(new GetUInt());
		uint.setAddress("%MW21");
		uint.readValues();
		// The word -2 read unsigned gives 65536 minus 2, which is 65534.
		assertEquals(65534, uint.getValue());
		plc.m[4] = true;
		GetBool bool = bean(new GetBool());
		bool.setAddress("%M3");
		bool.setQuantity((short) 2);
		bool.readValues();
		// Two bits from %M3: %M3 is still false and %M4 was set true.
		assertArrayEquals(new boolean[] { false, true }, bool.getValues());
		// 2.5f has the bits 0x40200000, so the low word 0 goes into %MW30 and the high word 0x4020
		// into %MW31. Both %MF30 and %MD30 read this pair.
		plc.mw[30] = (short) Float.floatToIntBits(2.5f);
		plc.mw[31] = (short) (Float.floatToIntBits(2.5f) >> 16);
		GetReal real = bean(new GetReal());
		real.setAddress("%MF30");
		real.readValues();
		assertEquals(2.5f, real.getValue());
		GetDInt dint = bean(new GetDInt());
		dint.setAddress("%MD30");
		dint.readValues();
		assertEquals(Float.floatToIntBits(2.5f), dint.getValue());
		GetBits bits = bean(new GetBits());
		bits.setAddress("%MW22");
		bits.readValues();
		BitSet three = new BitSet();
		three.set(14, 16);
		// BitSet index 0 is the word's most significant bit, so the two lowest bits of 3 appear as
		// indices 14 and 15.
		assertEquals(three, bits.getValue());
		GetNumber number = bean(new GetNumber());
		number.setAddress("%MW21");
		number.readValues();
		assertEquals((short) -2, number.getValue());

		ints.setAddress("%MW9999");
		FCIOException e = assertThrows(FCIOException.class, ints::readValues);
		// An address outside the PLC's memory throws, and the exception text is the status message
		// for code 65536.
		assertEquals(StatusMessages.get(65536), e.getMessage());
	}

	@Test
	void shortUShortAndStringBeansAreRefusedByTheAddressRule() throws Exception
	{
		for (GetRef get : new GetRef[] { new GetShort(), new GetUShort(), new GetString() }) {
			bean(get).setAddress("%MW1");
			assertThrows(BadDataTypeException.class, get::readValues);
		}
	}

	@Test
	void writeBeansReachThePlcWithinTheWritableRanges() throws Exception
	{
		SetInt setInt = bean(new SetInt());
		setInt.setAddress("%MW40");
		setInt.setValues(new short[] { 7, -8 });
		setInt.sendValues();
		assertArrayEquals(new short[] { 7, -8 }, new short[] { plc.mw[40], plc.mw[41] });
		SetBool setBool = bean(new SetBool());
		setBool.setAddress("%M40");
		setBool.setValue(true);
		setBool.sendValues();
		assertTrue(plc.m[40]);
		SetReal setReal = bean(new SetReal());
		setReal.setAddress("%MF42");
		setReal.setValue(-1.25f);
		setReal.sendValues();
		// The low word comes first; it is masked to stop sign extension, and the high word is
		// shifted up 16.
		assertEquals(Float.floatToIntBits(-1.25f), (plc.mw[42] & 0xffff) | plc.mw[43] << 16);
		SetUDInt setUDInt = bean(new SetUDInt());
		setUDInt.setAddress("%MD44");
		setUDInt.setValue(3000000000L);
		setUDInt.sendValues();
		// 3000000000 is above Integer.MAX_VALUE, so both halves are masked into a long to recover
		// the unsigned value.
		assertEquals(3000000000L, (plc.mw[44] & 0xffffL) | (plc.mw[45] & 0xffffL) << 16);
		SetBits setBits = bean(new SetBits());
		setBits.setAddress("%MW46");
		setBits.setDatatype(DT.INT);
		BitSet high = new BitSet();
		high.set(0);
		setBits.setValue(high);
		setBits.sendValues();
		// Setting only BitSet index 0 writes 0x8000, the same most-significant-first order as
		// GetBits.
		assertEquals((short) 0x8000, plc.mw[46]);
		SetNumber setNumber = bean(new SetNumber());
		setNumber.setAddress("%MW47");
		setNumber.setDatatype(DT.INT);
		setNumber.setValue(Short.valueOf((short) 12));
		setNumber.sendValues();
		assertEquals(12, plc.mw[47]);

		SetInt checked = bean(new SetInt());
		// With checking on, each write is checked against the connection's variable lookup, which
		// admits %MW150 but not %MW48.
		checked.enableAccessChecking(comm.getVarLookup());
		checked.setAddress("%MW150");
		checked.setValue((short) 5);
		checked.sendValues();
		assertEquals(5, plc.mw[150]);
		checked.setAddress("%MW48");
		InvalidAccessException refused = assertThrows(InvalidAccessException.class, checked::sendValues);
		assertTrue(refused.getMessage().endsWith("%MW48"), refused.getMessage());
		// The refused write never reaches the PLC, so the word keeps its initial 0.
		assertEquals(0, plc.mw[48]);
	}

	@Test
	void aSymbolNameStandsForItsAddress() throws Exception
	{
		SetReal setpoint = bean(new SetReal());
		setpoint.setAddress("Setpoint");
		setpoint.setValue(4.5f);
		// "Setpoint" resolves to %MF20, so reading %MF20 shows the value written through the name.
		setpoint.sendValues();
		GetReal read = bean(new GetReal());
		read.setAddress("%MF20");
		read.readValues();
		assertEquals(4.5f, read.getValue());
		read.setAddress("Unknown");
		// A name missing from the symbol table is refused as an invalid address.
		assertThrows(InvalidAddressException.class, read::readValues);
	}

	@Test
	void monitorsFollowThePlcUntilDeregistered() throws Exception
	{
		// Started so that the monitor below receives updates, and stopped again at the end of this
		// test.
		comm.start();
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		MonitorInt monitor = new MonitorInt();
		monitor.setAddress("%MW60");
		monitor.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
		// The listener is added before registering, so the first value and status events are not
		// missed.
		bean(monitor);
		assertEquals("value=0", next(events, "value"));
		assertEquals("status=0", next(events, "status"));

		// The write comes through a second connection, so the monitor can only learn of it by
		// polling.
		CommBean other = new CommBean(Locale.ENGLISH);
		other.connect("127.0.0.1", false);
		SetInt writer = new SetInt();
		other.addServerChangeListener(writer);
		writer.setAddress("%MW60");
		writer.setValue((short) 33);
		writer.sendValues();
		assertEquals("value=33", next(events, "value"));

		MonitorBits bits = new MonitorBits();
		bits.setAddress("%MW60");
		BlockingQueue<Object> bitValues = new LinkedBlockingQueue<>();
		bits.addPropertyChangeListener(e -> bitValues.add(e.getNewValue()));
		MonitorAdapter adapter = new MonitorAdapter();
		monitor.addPropertyChangeListener(adapter);
		BlockingQueue<String> texts = new LinkedBlockingQueue<>();
		adapter.addPropertyChangeListener(e -> texts.add(e.getPropertyName() + "=" + e.getNewValue()));
		bean(bits);
		BitSet expected = new BitSet();
		expected.set(10);
		// 33 is binary 100001; with index 0 as the most significant bit, its set bits are indices
		// 10 and 15.
		expected.set(15);
		Object bitValue;
		// Skips any event that carries no BitSet, until a BitSet arrives or two seconds pass with
		// no event.
		do {
			bitValue = bitValues.poll(2, TimeUnit.SECONDS);
		} while (bitValue != null && !(bitValue instanceof BitSet));
		assertEquals(expected, bitValue);

		monitor.deregister();
		assertFalse(monitor.isRegistered());
		events.clear();
		writer.setValue((short) 34);
		writer.sendValues();
		// After deregistering, the write of 34 produces no event within half a second.
		assertNull(events.poll(500, TimeUnit.MILLISECONDS));
		assertTrue(texts.contains("registered=false"));
		other.disconnect();
		comm.stop();
	}

	@Test
	void valuesArrayTurnsTextIntoTheWriteBeansArrays()
	{
		ValuesArray values = new ValuesArray("1;2;3");
		assertEquals(3, values.getNUMBERS().length);
		assertArrayEquals(new short[] { 1, 2, 3 }, values.getINTS());
		assertArrayEquals(new long[] { 1, 2, 3 }, values.getUDINTS());
		assertArrayEquals(new boolean[] { true, true, true }, values.getBOOLS());
		// a word that is no number counts as 0
		assertArrayEquals(new short[] { 1, 0, 3 }, new ValuesArray("1;two;3").getINTS());
	}

	/**
	 * Returns the next event for the given property and skips events of other properties. A null
	 * result means two seconds passed with no event.
	 */
	private static String next(BlockingQueue<String> events, String property) throws InterruptedException
	{
		String e;
		do {
			e = events.poll(2, TimeUnit.SECONDS);
		} while (e != null && !e.startsWith(property + "="));
		return e;
	}
}
