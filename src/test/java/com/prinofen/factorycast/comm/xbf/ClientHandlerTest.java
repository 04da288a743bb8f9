/*
 * Drives ClientHandler directly against a PlcStandIn. It covers connecting with different target
 * strings, reads and writes in each data type, grouping requests into frames, subscriptions, and
 * the status, diagnostic buffer, Fipio and object calls. Each handler passes asynchronous
 * responses to the values queue through the callback given to its constructor. JUnit creates a new
 * instance for each test method, so each test starts with an empty queue, while one PLC serves the
 * whole class.
 */
package com.prinofen.factorycast.comm.xbf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.GetRefResponse;
import com.prinofen.factorycast.comm.InvalidAddressException;
import com.prinofen.factorycast.comm.SetRefRequest;
import com.prinofen.namespace.NameSpace;
import com.prinofen.stubs.PlcStandIn;

class ClientHandlerTest
{
	/**
	 * The host comes first, then destination 1.1 after the colon and source 1.62 after the
	 * semicolon.
	 */
	static final String PLC = "127.0.0.1:1.1;1.62";
	@TempDir
	static File ftpHome;
	static PlcStandIn plc = new PlcStandIn();
	final BlockingQueue<GetRefResponse> values = new LinkedBlockingQueue<>();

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

	/**
	 * Connects with false as the second argument, so no symbols are loaded; these tests use plain
	 * addresses only.
	 */
	private ClientHandler connect(String target) throws Exception
	{
		ClientHandler handler = new ClientHandler(values::add, new NameSpace());
		handler.connect(target, false);
		return handler;
	}

	/**
	 * Fails on any nonzero error code, then returns the raw value array; its element type depends
	 * on the address and the type code passed.
	 */
	private static Object read(ClientHandler h, String address, int quantity, int type) throws Exception
	{
		GetRefResponse response = h.getRef(new GetRefRequest(address, (short) quantity, (short) type));
		assertEquals(0, response.getErrorCode(), address);
		return response.getValues();
	}

	@Test
	void connectsByXwayFileByDestinationAndByBothAddresses() throws Exception
	{
		// The bare host relies on the PLC's xway file, while the longer forms give the
		// destination, or both addresses, directly. Each target must reach the same program, PLANT
		// 1.2.
		for (String target : new String[] { "127.0.0.1", "127.0.0.1:1.1", PLC }) {
			ClientHandler h = new ClientHandler(values::add, new NameSpace());
			h.connect(target, true);
			assertEquals("PLANT:1.2", h.getProgramInfo().toString(), target);
			h.disconnect();
		}
		// a source the PLC does not answer
		ClientHandler h = new ClientHandler(values::add, new NameSpace());
		assertThrows(FCIOException.class, () -> h.connect("127.0.0.1:1.1;1.63", true));
		// tabs between keyword, '=' and value in xway.txt
		String file = plc.xwayFile;
		// The original text is saved first and restored after, so the other connections see the
		// usual file.
		plc.xwayFile = "DEST\t=\t1.1\r\nSOURCE\t=\t1.62\t\r\n";
		connect("127.0.0.1").disconnect();
		plc.xwayFile = file;
		// the source scan passes over the destination's own station
		plc.station = 63;
		connect("127.0.0.1:1.63").disconnect();
		plc.station = PlcStandIn.STATION;
	}

	@Test
	void writesAreReadBackInEveryType() throws Exception
	{
		ClientHandler h = connect(PLC);
		h.setRef(new SetRefRequest("%MW10", DT.INT, Short.valueOf((short) -1234)));
		assertArrayEquals(new short[] { -1234 }, (short[]) read(h, "%MW10", 1, 0));
		h.setRef(new SetRefRequest("%MW20", DT.INT, new Number[] { 1, 2, 3 }));
		assertArrayEquals(new short[] { 1, 2, 3 }, (short[]) read(h, "%MW20", 3, 4));
		boolean[] bits = { true, false, true, true, false, false, true, false };
		h.setRef(new SetRefRequest("%M8", bits));
		assertArrayEquals(bits, (boolean[]) read(h, "%M8", 8, 1));
		// Three bits from %M9 are entries 1 to 3 of the pattern written at %M8.
		assertArrayEquals(new boolean[] { false, true, true }, (boolean[]) read(h, "%M9", 3, 1));
		h.setRef(new SetRefRequest("%M3", true));
		assertArrayEquals(new boolean[] { true }, (boolean[]) read(h, "%M3", 1, 1));
		h.setRef(new SetRefRequest("%MD30", DT.DINT, 70000));
		assertArrayEquals(new int[] { 70000 }, (int[]) read(h, "%MD30", 1, 0));
		h.setRef(new SetRefRequest("%MF40", DT.REAL, 1.5f));
		assertArrayEquals(new float[] { 1.5f }, (float[]) read(h, "%MF40", 1, 8));
		h.setRef(new SetRefRequest("%MW50", DT.UINT, 65000));
		// UINT comes back as int[] and UDINT as long[], which are wide enough for the unsigned
		// ranges.
		assertArrayEquals(new int[] { 65000 }, (int[]) read(h, "%MW50", 1, 5));
		h.setRef(new SetRefRequest("%MD60", DT.UDINT, 4000000000L));
		assertArrayEquals(new long[] { 4000000000L }, (long[]) read(h, "%MD60", 1, 7));
		// The write reached the PLC's own memory too, not only the handler's read of it.
		assertEquals(-1234, plc.mw[10]);
		assertArrayEquals(new short[] { 102 }, (short[]) read(h, "%KW2", 1, 0));

		// A write to %KW is refused, and the word keeps its value.
		assertThrows(FCIOException.class, () -> h.setRef(new SetRefRequest("%KW2", DT.INT, 7)));
		assertEquals(102, plc.kw[2]);
		// An address outside memory raises no exception here: the response carries error code
		// 65536 and the status text as its string value. An unparseable address throws.
		GetRefResponse outside = h.getRef(new GetRefRequest("%MW9999", (short) 1, DT.UNDEFINED));
		assertEquals(65536, outside.getErrorCode());
		assertEquals("object is out of bounds ", outside.getStringValue());
		assertThrows(InvalidAddressException.class, () -> h.getRef(new GetRefRequest("%X1", (short) 1, DT.UNDEFINED)));
		h.disconnect();
	}

	@Test
	void createRequestsGroupsStandardAddressesUpToOneFrame() throws Exception
	{
		ClientHandler h = connect(PLC);
		// 40 word addresses, one IO address and one bad address give three groups. Groups one and
		// three hold 35 and 5 of the words, so the IO address is grouped apart from them.
		GetRefRequest[] requests = new GetRefRequest[42];
		for (int i = 0; i < 40; i++) {
			requests[i] = new GetRefRequest("%MW" + i, (short) 1, DT.UNDEFINED);
		}
		requests[40] = new GetRefRequest("%MW102.3.7", (short) 1, DT.UNDEFINED);
		requests[41] = new GetRefRequest("%Q1", (short) 1, DT.UNDEFINED);
		requests[41].setXactID(9);
		Vector groups = h.createRequests(requests);
		assertEquals(3, groups.size());
		assertEquals(35, ((UpdateRequestUnite) groups.get(0)).addresses.length);
		assertEquals(512, ((UpdateRequestUnite) groups.get(1)).access);
		assertEquals(5, ((UpdateRequestUnite) groups.get(2)).getRequests().length);
		// the bad address is answered at once, and left out
		GetRefResponse error = values.poll(1, TimeUnit.SECONDS);
		assertEquals(9, error.getXactID());
		assertEquals(65536, error.getErrorCode());
		h.disconnect();
	}

	@Test
	void subscriptionsFollowTheWordUntilUnsubscribed() throws Exception
	{
		// Both handlers feed the same queue, but only the watcher subscribes, so each response on
		// it comes from the watcher's polling.
		ClientHandler watcher = connect(PLC);
		ClientHandler writer = connect(PLC);
		watcher.setPollingDelay(10);
		GetRefRequest word = new GetRefRequest("%MW70", (short) 1, DT.UNDEFINED);
		word.setXactID(1);
		// subscribe answers at once with the current value; later changes arrive through the
		// callback.
		assertArrayEquals(new short[] { 0 }, (short[]) watcher.subscribe(word).getValues());
		GetRefRequest bit = new GetRefRequest("%M70", (short) 1, DT.UNDEFINED);
		bit.setXactID(2);
		GetRefRequest real = new GetRefRequest("%MF72", (short) 1, DT.UNDEFINED);
		real.setXactID(3);
		assertEquals(2, watcher.subscribeList(new GetRefRequest[] { bit, real }).length);

		writer.setRef(new SetRefRequest("%MW70", DT.INT, 5));
		GetRefResponse update = values.poll(2, TimeUnit.SECONDS);
		assertEquals(1, update.getXactID());
		assertArrayEquals(new short[] { 5 }, (short[]) update.getValues());

		watcher.suspend();
		writer.setRef(new SetRefRequest("%MW70", DT.INT, 6));
		// While suspended, the change to 6 produces nothing; after resume, polling picks it up.
		assertNull(values.poll(300, TimeUnit.MILLISECONDS));
		watcher.resume();
		assertArrayEquals(new short[] { 6 }, (short[]) values.poll(2, TimeUnit.SECONDS).getValues());

		assertTrue(watcher.unsubscribe(1));
		writer.setRef(new SetRefRequest("%MW70", DT.INT, 7));
		writer.setRef(new SetRefRequest("%M70", true));
		GetRefResponse other = values.poll(2, TimeUnit.SECONDS);
		assertEquals(2, other.getXactID());
		// After transaction 1 is unsubscribed, the write of 7 to %MW70 is not reported; only the
		// bit change arrives, under transaction 2.
		assertNull(values.poll(300, TimeUnit.MILLISECONDS));
		// A copy of a response created with quantity 0 also has quantity 0.
		assertEquals(0, new GetRefResponse(4, (short) 0, DT.INT).copy().getQuantity());
		watcher.disconnect();
		writer.disconnect();
	}

	@Test
	void premiumCallsGiveThePlcsState() throws Exception
	{
		ClientHandler h = connect(PLC);
		StatusCPU cpu = h.getStatusCPU();
		assertEquals("PLANT", cpu.getApplicationName());
		assertEquals(0x0102, cpu.getApplicationVersion());
		assertEquals(128, cpu.getCartridgeSize());
		assertEquals(StatusCPU.LED_ON, cpu.getLedState(StatusCPU.LED_RUN));
		h.stopApplication();
		// Stopping the application turns the RUN LED off, and running it turns the LED back on.
		assertEquals(StatusCPU.LED_OFF, h.getStatusCPU().getLedState(StatusCPU.LED_RUN));
		h.runApplication();
		assertEquals(StatusCPU.LED_ON, h.getStatusCPU().getLedState(StatusCPU.LED_RUN));

		StatusModule module = h.getStatusModule((short) 0, (short) 3);
		assertTrue(module.isPresent() && module.isConfigured());
		assertEquals(new ModuleKey(1, 2, 3, 4), module.getPresentModuleIdent());
		assertEquals("1.2", module.getVersion());
		// The call for position 0, 4 gets no answer and throws.
		assertThrows(FCIOException.class, () -> h.getStatusModule((short) 0, (short) 4));
		DigitalModuleImage image = h.getDigitalModuleImage((short) 0, (short) 3);
		assertEquals(8, image.getInputNumber());
		assertEquals(8, image.getOutputNumber());
		// The state array has one entry per input and output, 8 plus 8 giving 16.
		assertArrayEquals(new int[] { 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, image.getState());

		N_mmi session = new N_mmi();
		// Logon fills session with 0x80, which the read and logout calls then receive.
		assertEquals(0, h.logonDiagBuffer(new byte[] { 0, 0 }, session));
		assertEquals(0x80, session.getN_mmi());
		AlarmObject alarm = new AlarmObject();
		ResultReadNextError result = new ResultReadNextError();
		assertTrue(h.readNextErrorDiagBuffer(session, alarm, result));
		assertEquals(1, result.getResult());
		assertEquals(PlcStandIn.ALARM_INDEX, alarm.GetIndex_Number());
		assertEquals("Tank overflow", alarm.GetComment());
		assertEquals("tank.dfb", alarm.GetFileName());
		assertEquals("%M12", alarm.GetAddress_program());
		assertArrayEquals(new int[] { 0x81, 0x83, 0x89 }, new int[] { alarm.GetNumber(), alarm.GetFirst_status(), alarm.GetpStsHandle() });
		// The second read finds no further alarm, so the result drops to 0.
		h.readNextErrorDiagBuffer(session, new AlarmObject(), result);
		assertEquals(0, result.getResult());
		assertTrue(h.ackErrorDiagBuffer(PlcStandIn.ALARM_INDEX));
		// Acknowledging by the alarm's index clears the alarm in the PLC.
		assertFalse(plc.alarmPresent);
		assertEquals(0, h.logoutDiagBuffer(session));

		byte[] devices = new byte[4];
		h.getFipioPresentDevice(devices);
		// Only devices 2 and 5 are reported, and the remaining bytes stay 0.
		assertArrayEquals(new byte[] { 2, 5, 0, 0 }, devices);
		FipioIdentVariable ident = new FipioIdentVariable();
		h.getFipioIdentificationVariable((short) 2, ident);
		assertEquals("TBX TBXDMS1625", ident.getRefBase());
		assertEquals("TBXCOM", ident.getRefComm());
		assertEquals("TBX TBXEXT", ident.getRefExt());

		// 0x0201 puts 1 in the low byte and 2 in the high byte, and readObject returns 1 then 2,
		// so a word's low byte comes first.
		plc.mw[90] = 0x0201;
		plc.mw[96] = 1; // the top byte of the first four-byte counter
		ObjectValues object = h.readObject(90, 16);
		assertEquals(1, object.get(0));
		assertEquals(2, object.get(1));
		assertEquals(0x01000000, object.getRCVInterrupts());
		h.clearCounter();
		// clearCounter resets the PLC's request counter to 0.
		assertEquals(0, plc.requests);
		h.disconnect();
	}
}
