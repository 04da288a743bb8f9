/*
 * Declares what a device connection handler offers: connecting and disconnecting, single reads and
 * writes, subscription add, remove, suspend and resume, polling delay, extension lookup, and
 * symbol-table and program-version queries. Every method may throw.
 */
package com.prinofen.factorycast.comm;

import com.prinofen.namespace.VarLookupInterface;
import com.prinofen.namespace.VerInfo;

public interface ClientHandlerInterface {
	void connect(String host, boolean fuseSymbols) throws Exception;
	void disconnect() throws Exception;

	SetRefResponse setRef(SetRefRequest req) throws Exception;
	GetRefResponse getRef(GetRefRequest req) throws Exception;

	GetRefResponse[] subscribeList(GetRefRequest[] req) throws Exception;
	GetRefResponse subscribe(GetRefRequest req) throws Exception;
	boolean unsubscribe(int xid) throws Exception;
	void resume() throws Exception;
	void suspend() throws Exception;

	void setPollingDelay(int delay) throws Exception;
	Object getExtension(String extname) throws Exception;

	boolean isSymbolTableOK() throws Exception;
	VerInfo getProgramInfo() throws Exception;
	VarLookupInterface getVarLookup() throws Exception;
}
