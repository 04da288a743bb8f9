package com.prinofen.namespace;

import com.prinofen.ftpsession.FTPSession;
import com.prinofen.misc.GlobalConfig;
import com.prinofen.vars.RegisterItem;
import com.prinofen.vars.ValRange;
import com.prinofen.vars.VarInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The symbol table of a device, loaded over FTP from the file that GlobalConfig names. The file
 * holds, one item a line as their writeData methods write them: the VerInfo, the number of
 * writable ranges, each RegisterItem, then every VarInfo up to the end.
 */
public class NameSpace implements VarLookupInterface
{
	private VerInfo verInfo;
	private Vector ranges = new Vector();
	private Hashtable symbols = new Hashtable();

	public NameSpace()
	{
	}

	/**
	 * Fetches the symbol file from the device and reads it. Any failure throws, and leaves the
	 * table empty.
	 */
	public void init(InetAddress ipaddr) throws Exception
	{
		verInfo = null;
		ranges = new Vector();
		symbols = new Hashtable();

		FTPSession ftp = new FTPSession();
		ftp.connectHost(ipaddr.getHostAddress());
		try {
			ftp.login(GlobalConfig.getFtpUser(), GlobalConfig.getFtpPassword());
			ftp.setTransferMode(FTPSession.ASCII);
			BufferedReader in = new BufferedReader(new InputStreamReader(ftp.getFile(GlobalConfig.getNamespaceFile())));
			read(in);
			ftp.readComplete();
		}
		finally {
			ftp.quit();
		}
	}

	private void read(BufferedReader in) throws IOException
	{
		VerInfo ver = new VerInfo();
		if (!ver.readData(in))
			throw new IOException("Empty symbol file");
		int count = Integer.parseInt(in.readLine().trim());
		Vector readRanges = new Vector();
		for (int i = 0; i < count; i++) {
			RegisterItem item = new RegisterItem();
			if (!item.readData(in))
				throw new IOException("Symbol file ends in its writable ranges");
			readRanges.addElement(item);
		}
		Hashtable readSymbols = new Hashtable();
		VarInfo var = new VarInfo();
		while (var.readData(in)) {
			readSymbols.put(var.getName(), var);
			var = new VarInfo();
		}
		verInfo = ver;
		ranges = readRanges;
		symbols = readSymbols;
	}

	public VerInfo getVerInfo()
	{
		return verInfo;
	}

	/**
	 * @return the symbol, or null for a name the table does not hold
	 */
	public VarInfo get(String name)
	{
		return (VarInfo) symbols.get(name);
	}

	/**
	 * False only when one writable range holds the whole span of length items from startAddress.
	 */
	public boolean isReadOnly(String startAddress, int length)
	{
		ValRange range = ValRange.getValRange(startAddress);
		if (range == null)
			return true;
		for (int i = 0; i < ranges.size(); i++) {
			RegisterItem item = (RegisterItem) ranges.elementAt(i);
			if (!range.isReadOnly(item.getRangeStart(), item.getRangeEnd(), startAddress, length))
				return false;
		}
		return true;
	}

	/**
	 * @return the VarInfo of every symbol
	 */
	public Enumeration getSymbols()
	{
		return symbols.elements();
	}
}
