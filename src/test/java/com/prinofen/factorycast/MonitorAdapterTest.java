/*
 * Registers one MonitorUInt per address on a German CommBean, each behind a MonitorAdapter, and
 * collects the adapters' text events until the queue stays empty for two seconds. The collected
 * set is then searched, because the order of events from the two monitors is not fixed.
 */
package com.prinofen.factorycast;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinofen.stubs.PlcStandIn;

class MonitorAdapterTest
{
	@Test
	void valuesAndStatusAreRefiredAsTextInTheBeansLanguage(@TempDir File ftpHome) throws Exception
	{
		PlcStandIn plc = new PlcStandIn();
		plc.start(ftpHome);
		try {
			CommBean comm = new CommBean(Locale.GERMAN);
			comm.connect("127.0.0.1", false);
			comm.start();
			BlockingQueue<String> texts = new LinkedBlockingQueue<>();
			for (String address : new String[] { "%MW3", "%MW9999" }) {
				MonitorUInt monitor = new MonitorUInt();
				monitor.setAddress(address);
				MonitorAdapter adapter = new MonitorAdapter();
				monitor.addPropertyChangeListener(adapter);
				adapter.addPropertyChangeListener(e -> texts.add(address + " " + e.getPropertyName() + "=" + e.getNewValue()));
				// The word -1 reads back unsigned as 65535.
				plc.mw[3] = -1;
				comm.addServerChangeListener(monitor);
			}
			String text;
			java.util.Set<String> seen = new java.util.HashSet<>();
			while ((text = texts.poll(2, TimeUnit.SECONDS)) != null)
				seen.add(text);
			assertTrue(seen.contains("%MW3 value=65535"), seen.toString());
			assertTrue(seen.contains("%MW3 status=OK"), seen.toString());
			// The message for the out-of-range address comes in German, the CommBean's locale, and
			// keeps its trailing space.
			assertTrue(seen.contains("%MW9999 status=Objekt ist au\u00dferhalb der Begrenzung "), seen.toString());
			comm.disconnect();
		}
		finally {
			// Runs even when an assertion fails, so the PLC is always stopped.
			plc.stop();
		}
	}
}
