/*
 * Loads a page into a PageHost, served by a PlcStandIn whose memory the tests change directly. The
 * page holds a manager applet, three LiveLabelApplet instances and a DummyApplet. The tests run in
 * a fixed order because they share one host: the first waits for labels to follow the PLC, the
 * second reads the lifecycle lines printed so far, and the third closes the host.
 */
package com.prinofen.factorycast;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Label;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.prinofen.stubs.PageHost;
import com.prinofen.stubs.PlcStandIn;

/** The applets on a page in the page host, against the PLC stand-in (needs a display). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppletsTest
{
	@TempDir
	static File folder;
	static PlcStandIn plc = new PlcStandIn();
	static PageHost host;
	/**
	 * Collects everything printed while the host runs; stdout keeps the original stream so that
	 * stop can restore it.
	 */
	static ByteArrayOutputStream out = new ByteArrayOutputStream();
	static PrintStream stdout = System.out;

	@BeforeAll
	static void start() throws Exception
	{
		plc.start(folder);
		// With GAIN 0.5 and BIAS 2 on the Level label, this word shows as 20 times 0.5 plus 2,
		// which is 12.0.
		plc.mw[10] = 20;
		File page = new File(folder, "page.html");
		Files.writeString(page.toPath(), "<html><body>"
				+ "<applet code=com.prinofen.factorycast.LiveLabelMgrApplet.class width=1 height=1>"
				+ "<param name=POLLING_DELAY value=50></applet>"
				+ "<applet code=\"com.prinofen.factorycast.LiveLabelApplet\" width=\"300\" height=\"30\">"
				+ "<param name=ADDRESS value=\"%MW10\"><param name=LABEL value=Level><param name=UNITS value=cm>"
				+ "<param name=GAIN value=0.5><param name=BIAS value=2></applet>"
				+ "<applet code=com.prinofen.factorycast.LiveLabelApplet width=300 height=30>"
				+ "<param name=ADDRESS value=%M3><param name=LABEL value=Pump><param name=FORMAT value=BOOL>"
				+ "<param name=ON_WORD value=running><param name=OFF_WORD value=stopped></applet>"
				+ "<applet code=com.prinofen.factorycast.LiveLabelApplet width=300 height=30>"
				+ "<param name=ADDRESS value=%MW9999><param name=ERROR_COLOR value=red></applet>"
				+ "<applet code=com.prinofen.factorycast.comm.xbf.DummyApplet width=10 height=10></applet>"
				+ "</body></html>");
		// Must come before the host is built, because the DummyApplet's init and start lines are
		// expected in the buffer without any further action.
		System.setOut(new PrintStream(out, true));
		host = new PageHost(page, new URL("http://127.0.0.1/"));
	}

	@AfterAll
	static void stop() throws Exception
	{
		System.setOut(stdout);
		plc.stop();
	}

	/**
	 * Applet index follows the page order: 0 is the manager and 3 the label on %MW9999. Part 0 is
	 * the label text, 1 the value and 2 the units.
	 */
	private static Label label(int applet, int part)
	{
		return (Label) host.applets.get(applet).getComponent(part);
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, because the applets update from their
	 * own polling. The final assertEquals reports the last value seen.
	 */
	private static <T> void await(T expected, Supplier<T> actual) throws InterruptedException
	{
		for (int i = 0; i < 100 && !expected.equals(actual.get()); i++)
			Thread.sleep(50);
		assertEquals(expected, actual.get());
	}

	@Test
	@Order(1)
	void aLiveLabelShowsItsValueFormattedAndFollowsThePlc() throws Exception
	{
		assertEquals("Level", label(1, 0).getText());
		assertEquals("cm", label(1, 2).getText());
		assertTrue(label(1, 0).getWidth() > 0 && label(1, 2).getWidth() > 0, "label and units are laid out");
		await("12.0", () -> label(1, 1).getText());
		// %M3 starts false, so the Pump label shows its OFF_WORD.
		await("stopped", () -> label(2, 1).getText());
		plc.mw[10] = 40;
		plc.m[3] = true;
		// The new word 40 gives 40 times 0.5 plus 2, which is 22.0.
		await("22.0", () -> label(1, 1).getText());
		await("running", () -> label(2, 1).getText());
		// %MW9999 cannot be read, so that label takes its ERROR_COLOR.
		await(Color.red, () -> label(3, 1).getForeground());
	}

	@Test
	@Order(2)
	void theDummyAppletPrintsItsLifeCycle()
	{
		String printed = out.toString();
		assertTrue(printed.contains("DummyApplet: init")
				&& printed.indexOf("DummyApplet: init") < printed.indexOf("DummyApplet: start"), printed);
	}

	@Test
	@Order(3)
	void theManagerConnectsWithSymbolsAndDisconnectsOnDestroy() throws Exception
	{
		CommBean comm = ((LiveLabelMgrApplet) host.applets.get(0)).getCommBean();
		assertTrue(comm.isConnected());
		assertTrue(comm.isStarted());
		assertTrue(comm.getServer().isSymbolTableOK());
		// Closing the host must disconnect the manager's CommBean and deregister each label's
		// monitor, as the assertions below check.
		host.close();
		assertFalse(comm.isConnected());
		Field monitor = LiveLabelApplet.class.getDeclaredField("monitor");
		monitor.setAccessible(true);
		assertFalse(((MonitorNumber) monitor.get(host.applets.get(1))).isRegistered(), "destroy deregisters");
		String printed = out.toString();
		assertTrue(printed.indexOf("DummyApplet: start") < printed.indexOf("DummyApplet: stop")
				&& printed.indexOf("DummyApplet: stop") < printed.indexOf("DummyApplet: destroy"), printed);
	}
}
