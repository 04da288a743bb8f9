/*
 * Declares a lookup service, set up with an IP address, that resolves variables by name, reports a
 * VerInfo, checks address spans for read-only, and enumerates symbols.
 */
package com.prinofen.namespace;

import com.prinofen.vars.VarInfo;

import java.net.InetAddress;
import java.util.Enumeration;

public interface VarLookupInterface
{
    public void init( InetAddress ipaddr) throws Exception;
	public VerInfo getVerInfo() throws Exception;
	public VarInfo get( String name) throws Exception;
	public boolean isReadOnly( String startAddress, int length) throws Exception;
    public Enumeration getSymbols();
}
