package com.prinofen.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import com.prinofen.misc.GlobalConfig;
import com.prinofen.namespace.VerInfo;
import com.prinofen.vars.RegisterItem;
import com.prinofen.vars.VarInfo;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the PLC (not the project's code, and no model of a real device): a plain device
 * with a memory image, answering on 127.0.0.1 the requests that comm/xbf/ClientHandler sends.
 * <ul>
 * <li>port 502: Modbus TCP frames carrying XWAY/UNITE requests; the stand-in is XWAY station 1.1
 * and answers the source station 1.62 only, anything else gets the negative answer 0xFD;</li>
 * <li>port 80: /conf/xway.txt with the DEST, SOURCE and SCAN lines;</li>
 * <li>port 21: FTP (Apache FtpServer, see FtpStandIn) with the login and the symbol file that
 * GlobalConfig names; the file is written with the project's own writeData methods.</li>
 * </ul>
 * Memory: %M (bits), %MW (words; %MD and %MF are two words from the same index), %KW (read only),
 * %S and %SW. What is written stays, so a later read, another client or a poll sees it. It also
 * holds the CPU state (application name and version, run/stop), one digital module at rack 0
 * slot 3, two Fipio devices, and one alarm in the diagnostic buffer.
 */
public class PlcStandIn
{
	public static final String APP_NAME = "PLANT";
	/** Shown as 1.2 in the program info. */
	public static final int APP_VERSION = 0x0102;
	public static final int NET = 1, STATION = 1, SOURCE_STATION = 62;
	/** The station it answers as, and the /conf/xway.txt it serves. */
	public int station = STATION;
	public String xwayFile = "DEST = " + NET + "." + STATION + "\r\nSOURCE = " + NET + "." + SOURCE_STATION
			+ "\r\nSCAN = 10\r\n";

	public final boolean[] m = new boolean[512];
	public final short[] mw = new short[512];
	public final short[] kw = new short[64];
	public final boolean[] s = new boolean[128];
	public final short[] sw = new short[128];
	public boolean running = true;
	/** Requests served since the last clear counter request. */
	public int requests;

	/** The alarm in the diagnostic buffer, until acknowledged. */
	public boolean alarmPresent = true;
	public static final int ALARM_INDEX = 7;
	private final byte[] alarmDate = packDate(Calendar.getInstance());
	private boolean alarmRead;
	/** Session ids handed out at logon; the first is 0x80. */
	private int session = 0x7F;

	/** The digital module at rack 0, slot 3: 8 inputs then 8 outputs, and which are on. */
	public final boolean[] channelOn = new boolean[16];
	public static final int[] FIPIO_DEVICES = { 2, 5 };

	private ServerSocket modbus;
	private HttpServer http;
	private FtpStandIn ftp;

	public PlcStandIn()
	{
		for (int i = 0; i < kw.length; i++) {
			kw[i] = (short) (100 + i);
		}
		channelOn[1] = channelOn[9] = true;
	}

	public static void main(String[] args) throws Exception
	{
		new PlcStandIn().start(Files.createTempDirectory("plc-stand-in").toFile());
		System.out.println("PLC stand-in on 127.0.0.1: Modbus TCP 502, HTTP 80, FTP 21");
		Thread.currentThread().join();
	}

	/**
	 * Starts the three servers; the FTP server serves the folder, where the symbol file is written.
	 */
	public void start(File ftpHome) throws Exception
	{
		InetAddress local = InetAddress.getByName("127.0.0.1");
		modbus = new ServerSocket();
		modbus.setReuseAddress(true);
		modbus.bind(new InetSocketAddress(local, 502));
		Thread accept = new Thread(this::acceptLoop, "PLC stand-in");
		accept.setDaemon(true);
		accept.start();

		http = HttpServer.create(new InetSocketAddress(local, 80), 0);
		http.createContext("/conf/xway.txt", exchange -> {
			byte[] body = xwayFile.getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();

		writeSymbolFile(ftpHome, APP_NAME + ":" + (APP_VERSION >> 8) + "." + (APP_VERSION & 0xff));
		ftp = new FtpStandIn(ftpHome, GlobalConfig.getFtpUser(), GlobalConfig.getFtpPassword());
	}

	/**
	 * The symbol file of the program that version names: the symbols Level (%MW10, INT), Pump (%M3,
	 * BOOL), Setpoint (%MF20, REAL) and Limit (%KW2, INT, read only), and the writable range
	 * %MW100 to %MW199.
	 */
	public static void writeSymbolFile(File ftpHome, String version) throws IOException
	{
		File file = new File(ftpHome, GlobalConfig.getNamespaceFile());
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			new VerInfo(version).writeData(out);
			out.println(1);
			new RegisterItem("%MW100", "%MW199").writeData(out);
			new VarInfo("Level", "%MW10", 1, 0, (short) 4, (short) 0, (short) 0, false).writeData(out);
			new VarInfo("Pump", "%M3", 2, 0, (short) 1, (short) 0, (short) 0, false).writeData(out);
			new VarInfo("Setpoint", "%MF20", 3, 0, (short) 8, (short) 0, (short) 0, false).writeData(out);
			new VarInfo("Limit", "%KW2", 4, 0, (short) 4, (short) 0, (short) 0, true).writeData(out);
		}
	}

	public void stop() throws IOException
	{
		modbus.close();
		http.stop(0);
		ftp.stop();
	}

	private void acceptLoop()
	{
		while (!modbus.isClosed()) {
			try {
				Socket socket = modbus.accept();
				Thread t = new Thread(() -> serve(socket), "PLC stand-in client");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e) {
				// closed
			}
		}
	}

	/** One connection: an MBAP header, then the XWAY frame; the answer goes back the same way. */
	private void serve(Socket socket)
	{
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] mbap = new byte[7];
			while (true) {
				in.readFully(mbap);
				byte[] frame = new byte[(((mbap[4] & 0xff) << 8) | (mbap[5] & 0xff)) - 1];
				in.readFully(frame);
				byte[] answer = answer(frame);
				mbap[4] = (byte) ((answer.length + 1) >> 8);
				mbap[5] = (byte) (answer.length + 1);
				out.write(mbap);
				out.write(answer);
				out.flush();
			}
		}
		catch (IOException e) {
			// the client went away
		}
	}

	/** The XWAY header with source and destination swapped, then the UNITE answer. */
	byte[] answer(byte[] frame)
	{
		ByteArrayOutputStream rsp = new ByteArrayOutputStream();
		rsp.write(0xF0);
		rsp.write(frame[3]);
		rsp.write(frame[4]);
		rsp.write(frame[1]);
		rsp.write(frame[2]);
		boolean addressed = frame[0] == (byte) 0xF0 && (frame[2] & 0xff) >> 4 == NET && frame[1] == SOURCE_STATION
				&& (frame[4] & 0xff) >> 4 == NET && frame[3] == station;
		synchronized (this) {
			requests++;
			rsp.writeBytes(addressed ? unite(frame, 5) : new byte[] { (byte) 0xFD });
		}
		return rsp.toByteArray();
	}

	private byte[] unite(byte[] q, int p)
	{
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		switch (q[p] & 0xff) {
			case 0xFA: // mirror
				r.write(0xFB);
				r.write(q, p + 2, q[p + 2] + 1);
				break;
			case 0x4F:
				r.writeBytes(cpu());
				break;
			case 0x38:
				readObjects(q, p, r);
				break;
			case 0x83:
				if ((q[p + 2] & 0xff) == 0x84) {
					diagBuffer(q, p, r);
				}
				else {
					write(q, p, r);
				}
				break;
			case 0x82:
				if ((q[p + 2] & 0xff) == 0x84) {
					readNextError(r);
				}
				else if ((q[p + 8] & 0xff) == 0x90) {
					fipioDevices(r);
				}
				else {
					fipioIdentification(q[p + 7], r);
				}
				break;
			case 0x49:
				digitalModuleImage(q[p + 4], q[p + 5], r);
				break;
			case 0x44:
				moduleStatus(q[p + 3], q[p + 4], r);
				break;
			case 0x24:
			case 0x25:
				running = (q[p] & 0xff) == 0x24;
				r.write(0xFE);
				break;
			case 0x36: // read object: bytes of the word image
				int index = (q[p + 4] & 0xff) | (q[p + 5] & 0xff) << 8;
				int length = (q[p + 6] & 0xff) | (q[p + 7] & 0xff) << 8;
				r.write(0x66);
				r.write(0);
				for (int i = 0; i < length; i++) {
					short word = mw[index + i / 2];
					r.write(i % 2 == 0 ? word : word >> 8);
				}
				break;
			case 0xA4:
				requests = 0;
				r.write(0xFE);
				break;
			default:
				r.write(0xFD);
		}
		return r.toByteArray();
	}

	private byte[] cpu()
	{
		byte[] c = new byte[73];
		c[0] = 0x7F;
		c[2] = (byte) (running ? 2 : 0); // RUN led on or off, the others off
		c[25] = 0x00; // RAM size 512
		c[26] = 0x02;
		c[31] = 16; // cartridge size 128
		c[32] = 0x38; // battery OK, cartridge OK
		c[33] = 9;
		byte[] name = APP_NAME.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(name, 0, c, 34, name.length);
		c[43] = (byte) APP_VERSION;
		c[44] = (byte) (APP_VERSION >> 8);
		c[61] = (byte) (running ? 1 : 0);
		c[62] = 0x01; // checksum OK
		c[67] = NET;
		c[68] = NET;
		c[69] = (byte) station;
		c[71] = 4;
		return c;
	}

	/** The memory that a segment and type name; null for none. */
	private Object memory(int segment, int type)
	{
		switch (segment) {
			case 0x64:
				return type == 5 ? m : type == 6 ? s : null;
			case 0x68:
				return mw;
			case 0x69:
				return kw;
			case 0x6A:
				return sw;
			default:
				return null;
		}
	}

	private void readObjects(byte[] q, int p, ByteArrayOutputStream r)
	{
		int n = q[p + 3] & 0xff;
		r.write(0x68);
		r.write(0x07);
		r.write(0);
		r.write(n);
		for (int k = 0, o = p + 4; k < n; k++, o += 7) {
			int type = q[o + 1];
			int ref = (q[o + 2] & 0xff) | (q[o + 3] & 0xff) << 8;
			int qty = (q[o + 5] & 0xff) | (q[o + 6] & 0xff) << 8;
			int units = qty * (type == 8 ? 2 : 1); // bits, or words: a dword is two
			Object mem = memory(q[o] & 0xff, type);
			if (mem == null) {
				r.write(4); // non existent object
			}
			else if (ref < 0 || ref + units > java.lang.reflect.Array.getLength(mem)) {
				r.write(2); // out of bounds
			}
			else if (mem instanceof boolean[]) {
				r.write(0);
				boolean[] bits = (boolean[]) mem;
				int bytes = (qty + 7) / 8;
				for (int b = 0; b < bytes; b++) {
					int v = 0;
					for (int i = 0; i < 8 && b * 8 + i < qty; i++) {
						v |= bits[ref + b * 8 + i] ? 1 << i : 0;
					}
					r.write(v);
				}
				if (type == 5) {
					r.writeBytes(new byte[bytes]); // forcing bits of %M: none forced
				}
			}
			else {
				r.write(0);
				short[] words = (short[]) mem;
				for (int i = 0; i < units; i++) {
					r.write(words[ref + i]);
					r.write(words[ref + i] >> 8);
				}
			}
		}
	}

	private void write(byte[] q, int p, ByteArrayOutputStream r)
	{
		int segment = q[p + 2] & 0xff, type = q[p + 3];
		int ref = (q[p + 4] & 0xff) | (q[p + 5] & 0xff) << 8;
		int qty = (q[p + 7] & 0xff) | (q[p + 8] & 0xff) << 8;
		int units = qty * (type == 8 ? 2 : 1); // bits, or words: a dword is two
		Object mem = memory(segment, type);
		int status = 0;
		if (mem == null) {
			status = 4;
		}
		else if (mem == kw) {
			status = 1; // read only
		}
		else if (ref + units > java.lang.reflect.Array.getLength(mem)) {
			status = 2;
		}
		else if (mem instanceof boolean[]) {
			for (int i = 0; i < qty; i++) {
				((boolean[]) mem)[ref + i] = (q[p + 9 + i / 8] & (1 << (i % 8))) != 0;
			}
		}
		else {
			for (int i = 0; i < units; i++) {
				((short[]) mem)[ref + i] = (short) ((q[p + 9 + 2 * i] & 0xff) | (q[p + 10 + 2 * i] & 0xff) << 8);
			}
		}
		r.writeBytes(new byte[] { (byte) 0xB3, 0, 0, 0, 0, 0, 0, (byte) status });
	}

	/** Logon (a new session id), logout, and acknowledge of an alarm by its index. */
	private void diagBuffer(byte[] q, int p, ByteArrayOutputStream r)
	{
		int value = (q[p + 4] & 0xff) | (q[p + 5] & 0xff) << 8;
		int status = 0;
		if (q[p + 3] == 1) {
			if (value == ALARM_INDEX && alarmPresent) {
				alarmPresent = false;
			}
			else {
				status = 1;
			}
		}
		else if (q[p + 9] == 0) {
			value = ++session;
			alarmRead = false;
		}
		else {
			value = 0;
		}
		r.writeBytes(new byte[] { (byte) 0xB3, 0, 0, (byte) value, (byte) (value >> 8), 0, 0, (byte) status });
	}

	/** The held alarm once a session, then the answer that no error follows. */
	private void readNextError(ByteArrayOutputStream r)
	{
		r.writeBytes(new byte[] { (byte) 0xB2, 0, 0, 0, 0, 0, 0, 0 });
		if (!alarmPresent || alarmRead) {
			r.write(0);
			return;
		}
		alarmRead = true;
		r.write(1);
		r.writeBytes(new byte[] { (byte) 0x81, 0, ALARM_INDEX, 0, 0, 0x40 }); // number, index, class
		r.writeBytes(new byte[] { (byte) 0x83, 0, 0, 0, (byte) 0x89, 0, 0, 0 }); // first status, handle
		r.writeBytes(alarmDate);
		r.writeBytes(alarmDate);
		r.writeBytes(new byte[] { 2, 0 }); // status: not acknowledged (AlarmObject.NOACKALARM), zone
		lengthAndText(r, "Tank overflow");
		lengthAndText(r, "TANK_1");
		lengthAndText(r, "tank.dfb");
		lengthAndText(r, "%M12");
	}

	private static void lengthAndText(ByteArrayOutputStream r, String text)
	{
		r.write(text.length());
		r.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
	}

	/** Seconds, minutes, hours, day, month and years since 1997 packed in four bytes. */
	private static byte[] packDate(Calendar c)
	{
		int sec = c.get(Calendar.SECOND), min = c.get(Calendar.MINUTE), hour = c.get(Calendar.HOUR_OF_DAY);
		int day = c.get(Calendar.DAY_OF_MONTH), month = c.get(Calendar.MONTH) + 1, year = c.get(Calendar.YEAR) - 1997;
		return new byte[] { (byte) (sec | (min & 3) << 6), (byte) (min >> 2 | (hour & 0xf) << 4),
				(byte) (hour >> 4 | day << 1 | (month & 3) << 6), (byte) (month >> 2 | year << 2) };
	}

	private void fipioDevices(ByteArrayOutputStream r)
	{
		r.writeBytes(new byte[] { (byte) 0xB2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0x80, (byte) FIPIO_DEVICES.length });
		for (int id : FIPIO_DEVICES) {
			r.write(id);
		}
	}

	/**
	 * The identification of Fipio device 2: model, then its references in the blocks that the
	 * handler reads. The handler reads the end of the blocks as an offset in the whole frame, so
	 * they are laid out from that offset on (5 bytes of XWAY header before this answer).
	 */
	private void fipioIdentification(int slot, ByteArrayOutputStream r)
	{
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		for (int i = 0; i < 5; i++) {
			f.write(0); // the XWAY header's place
		}
		f.writeBytes(new byte[] { (byte) 0xB2, 0, 0, 0, 0, (byte) slot, 0, 0, 0, 0, 0 });
		if (slot == FIPIO_DEVICES[0]) {
			lengthAndBlock(f, 0x81, "TBX");
			int c1 = f.size();
			f.writeBytes(new byte[] { (byte) 0xC1, 0, 5, 0, 0, 0, 0, 0 }); // length set below
			f.writeBytes(new byte[] { 11, 0, 0, 0, 0x20, 1, 0, 0, 0, 0, 0x12, 0x34 });
			f.write(0x82); // a block of 100 bytes, so that the answer runs past 127 bytes
			f.write(100);
			f.writeBytes(new byte[100]);
			f.write(0x83);
			f.write(23);
			f.writeBytes(padded("TBXDMS1625", 12));
			f.writeBytes(padded("TBXCOM", 11));
			f.write(0x84);
			f.write(12);
			f.write(0);
			f.writeBytes(padded("TBXEXT", 11));
			byte[] b = f.toByteArray();
			b[c1 + 1] = (byte) (b.length - (c1 + 2));
			b[15] = (byte) b.length; // the end, read at the device node
			r.write(b, 5, b.length - 5);
		}
		else {
			r.write(f.toByteArray(), 5, f.size() - 5);
		}
	}

	private static void lengthAndBlock(ByteArrayOutputStream f, int tag, String text)
	{
		f.write(tag);
		lengthAndText(f, text);
	}

	private static byte[] padded(String text, int length)
	{
		byte[] b = new byte[length];
		System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, b, 0, text.length());
		return b;
	}

	/** The image of module 0.3, in the short form: structure bits, then the ON state bits. */
	private void digitalModuleImage(int rack, int module, ByteArrayOutputStream r)
	{
		r.write(0x79);
		if (rack != 0 || module != 3) {
			r.writeBytes(new byte[] { 1, 0 });
			return;
		}
		r.writeBytes(new byte[] { 0, 0, 0, 1, 1, 0, 16, 0, (byte) 0xFF, 16 });
		int on = 0;
		for (int i = 0; i < 16; i++) {
			on |= channelOn[i] ? 1 << i : 0;
		}
		r.write(on);
		r.write(on >> 8);
	}

	/** Module 0.3 is present and configured; any other module is refused. */
	private void moduleStatus(int rack, int module, ByteArrayOutputStream r)
	{
		r.write(0x74);
		if (rack != 0 || module != 3) {
			r.write(0x02);
			return;
		}
		r.writeBytes(new byte[] { 0, 3, 1, 2, 3, 4, 1, 2, 3, 4, 0, 0, 0x12, 0x01, 0 });
	}
}
