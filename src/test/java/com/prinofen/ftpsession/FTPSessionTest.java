package com.prinofen.ftpsession;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinofen.stubs.FtpStandIn;

class FTPSessionTest
{
	@TempDir
	static File home;
	static FtpStandIn server;

	@BeforeAll
	static void start() throws Exception
	{
		server = new FtpStandIn(home, "user", "secret");
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	private static FTPSession login() throws FtpSessionException
	{
		FTPSession ftp = new FTPSession(Locale.ENGLISH);
		ftp.connectHost("127.0.0.1");
		ftp.login("user", "secret");
		return ftp;
	}

	@Test
	void filesAndFoldersGoBackAndForth() throws Exception
	{
		FTPSession ftp = login();
		assertTrue(ftp.isConnected("127.0.0.1") && ftp.isLoggedIn());
		ftp.makeDIR("data");
		ftp.changeDir("data");
		assertEquals("/data", ftp.getPWD());
		byte[] bytes = "one file, two lines\nsecond line\n".getBytes(StandardCharsets.US_ASCII);
		// Binary mode keeps the newline bytes as they are, so the listed size and the bytes read
		// back both match bytes.length.
		ftp.setTransferMode(FTPSession.BINARY);
		BufferedOutputStream out = ftp.putFile("a.bin");
		out.write(bytes);
		out.flush();
		// Each upload is ended by writeComplete before the next command, as each download below is
		// ended by readComplete.
		ftp.writeComplete();
		// an upload the server refuses (501: no file name)
		assertEquals(618, assertThrows(FtpSessionException.class, () -> ftp.putFile("")).getCode());

		Vector list = ftp.getFileList();
		assertEquals(1, list.size());
		FileInfo info = (FileInfo) list.get(0);
		assertEquals("a.bin", info.getName());
		assertEquals(bytes.length, info.getSize());
		assertFalse(info.isDirectory());

		BufferedInputStream in = ftp.getFile("a.bin");
		assertArrayEquals(bytes, in.readAllBytes());
		ftp.readComplete();

		ftp.renameFile("a.bin", "b.bin");
		assertEquals("b.bin", ((FileInfo) ftp.getFileList().get(0)).getName());
		ftp.deleteFile("b.bin");
		assertTrue(ftp.getFileList().isEmpty());
		ftp.changeDir("/");
		FileInfo folder = (FileInfo) ftp.getFileList().get(0);
		assertEquals("data", folder.getName());
		assertTrue(folder.isDirectory());
		ftp.deleteDir("data");
		ftp.quit();
		assertFalse(ftp.isConnected());
		// After the deletes the served folder is empty on disk too.
		assertEquals(0, home.list().length);
	}

	@Test
	void deviceCommandsAndFolderPurge() throws Exception
	{
		FTPSession ftp = login();
		ftp.makeDIR("logs");
		for (String name : new String[] { "x.log", "y.log" }) {
			BufferedOutputStream out = ftp.putFile("logs/" + name);
			out.write(1);
			out.flush();
			ftp.writeComplete();
		}
		// The empty listing that follows is of /logs, where the session is after deleteFiles, so
		// the test changes back to / before FORMAT.
		assertTrue(ftp.deleteFiles("/logs"));
		assertTrue(ftp.getFileList().isEmpty());
		// The server answers FREE with the usable bytes of its folder, and the number comes back
		// from literalCommand as a string.
		assertTrue(Long.parseLong(ftp.literalCommand("free")) > 0);
		ftp.changeDir("/");
		// FORMAT erases everything in the served folder, including the emptied logs folder itself.
		ftp.literalCommand("format");
		assertEquals(0, home.list().length);
		ftp.quit();
	}

	@Test
	void wrongPasswordIsRefusedWithItsCode() throws Exception
	{
		FTPSession ftp = new FTPSession(Locale.ENGLISH);
		ftp.connectHost("127.0.0.1");
		FtpSessionException e = assertThrows(FtpSessionException.class, () -> ftp.login("user", "wrong"));
		// The refused password comes back as code 609, with its text in English, the locale the
		// session was built with.
		assertEquals(609, e.getCode());
		assertEquals("Communication failure", e.getMessage());
		ftp.quit();
	}
}
