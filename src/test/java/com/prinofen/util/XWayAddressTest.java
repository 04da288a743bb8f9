/*
 * Checks that XWayAddress, built with "1.2" and given destination 3.4, writes xway.txt with the
 * dest, source and scan lines into the folder that user.dir names.
 */
package com.prinofen.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XWayAddressTest
{
	@Test
	void writesTheLinesConfigurationXWAYReadsIntoTheFolder(@TempDir File folder) throws Exception
	{
		String dir = System.getProperty("user.dir");
		// writeFile puts the file under user.dir, so the property points at the test folder until
		// the finally block restores it.
		System.setProperty("user.dir", folder.getPath());
		try {
			XWayAddress address = new XWayAddress("1.2");
			address.setDestination("3.4");
			address.writeFile();
		}
		finally {
			System.setProperty("user.dir", dir);
		}
		assertEquals(List.of("dest = 3.4", "source = 3.63", "scan = 10"),
				Files.readAllLines(new File(folder, "xway.txt").toPath()));
	}
}
