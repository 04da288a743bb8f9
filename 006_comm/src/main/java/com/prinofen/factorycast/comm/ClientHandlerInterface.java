/*
 * Contract a client uses to work with a device connection: connect and disconnect, read and write
 * references, manage subscriptions, polling and suspension, query the program version and
 * symbol-table state, and issue raw Modbus-style reads. ClientHandlerAdaptor implements the
 * connection, subscription and symbol-state members, while the protocol-specific reads are left to
 * its subclasses.
 */
package com.prinofen.factorycast.comm;

import com.prinofen.namespace.VarLookupInterface;
import com.prinofen.namespace.VerInfo;

import java.io.IOException;

public interface ClientHandlerInterface {
	
	public VerInfo getProgramInfo() throws Exception;
	public boolean isSymbolTableOK() throws Exception;
	public boolean isDebugModeEnabled() throws Exception;	
	public UtilInterface getUtil() throws Exception;	
	public boolean isUMASSupported() throws Exception;
	
	public VarLookupInterface getVarLookup () throws Exception;
	
	/**
	 * In ClientHandlerAdaptor a second call while connected does nothing, and subscription
	 * processing starts only after a successful connect.
	 */
	public void connect(String hostName, boolean useSymbols) throws Exception;
	public void disconnect() throws Exception;
	public SetRefResponse setRef(SetRefRequest srr) throws Exception;  
	public GetRefResponse getRef(GetRefRequest grr) throws Exception;
	public GetRefResponse subscribe(GetRefRequest req) throws Exception;
	public GetRefResponse[] subscribeList(GetRefRequest[] reqs) throws Exception;
	/**
	 * Returns the subscription list's result for the given id.
	 */
	public boolean unsubscribe(int id) throws Exception;
	public void resume() throws Exception;
	public void suspend() throws Exception;
	public void setPollingDelay(int nPollDelay) throws Exception;
	
	public Object getExtension(Class extensionClass) throws Exception;
	
	// returns true if the model is able to return the Data Dictionary
	public boolean isDataDictionaryEnabled();
	
	public Object getLokiService();
	
	/**
	 * ClientHandlerAdaptor.readModbusDiag calls this overload with function code 0x08.
	 */
	public byte[] readModbus(int functionCode, int address, int length, byte[] buffer)throws FCIOException, IOException, Exception;	
	/**
	 * Although declared to throw, the ClientHandlerAdaptor version catches everything and returns
	 * argBuffer.
	 */
	public byte[] readModbusDiag(int reqMem, int lengthToRead, byte[] argBuffer) throws FCIOException, IOException, Exception;
	public byte[] readDataModbus(int coilAddress,
			int coilCount,
			int refNumber,
			int registerNumber,
			short registerSize,
			byte[] buffer)
	throws FCIOException, IOException, Exception;
	public VerInfo readVersionAppli()throws Exception;
	public byte[] readAppliInfo(int first, 
			int second, 
			int third, 
			int fourth,
			byte[] readBuffer)
	throws FCIOException, IOException, Exception;
	/**
	 * Same as the four-argument readModbus, with an added subFunction before the address.
	 */
	public byte[] readModbus(int functionCode, int subFunction, int address, int length,byte[] buffer)
	throws FCIOException, IOException, Exception;	
	public byte[] readRegister(int address,int count)
	throws FCIOException, IOException, Exception;	
	public int getPlateform();
	
	public short readStatusLedModule(short ledType,short ressourceId);
	
}
