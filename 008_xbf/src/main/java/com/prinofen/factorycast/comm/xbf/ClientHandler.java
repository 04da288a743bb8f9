/*
 * Drives a PLC over Modbus TCP by building MBAP-framed requests in shared byte buffers, writing
 * them to the inherited output stream and parsing the replies read from the input stream.
 * createRequests sorts GetRefRequests by reference type into UpdateRequest984 batches. getRefs
 * reads each batch through GetRefs984, which fetches registers or bits in chunks into totalResp
 * and then unpacks each request's values, or through GetVars984 for symbolic variables (reference
 * type 9), which use function 42 and the cookie from the device version info. Every Modbus
 * transaction goes through PackRequestHeader, which increments xactID, and ProcessXact, which
 * checks the echoed ID and maps exception replies to error codes. A separate path builds raw UMAS
 * requests in reqData with startRequest or prepareRequestVariable and sends them with
 * processRequest; on any transport or framing error both paths reset the connection and rethrow.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.dt.DT;
import com.prinofen.dt.FT;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.GetRefResponse;
import com.prinofen.factorycast.comm.InvalidSymbolTableException;
import com.prinofen.factorycast.comm.SetRefRequest;
import com.prinofen.factorycast.comm.SetRefResponse;
import com.prinofen.factorycast.comm.SpecificInteger;
import com.prinofen.factorycast.comm.StatusMessages;
import com.prinofen.factorycast.comm.UnsupportedDataTypeException;
import com.prinofen.namespace.VerInfo;

import java.io.IOException;
import java.util.Arrays;

/**
 * Client handler for 984 style PLCs reached over Modbus TCP (MBAP). It also provides
 * helpers to send raw UMAS requests to the device.
 */
public class ClientHandler extends com.prinofen.factorycast.comm.ClientHandlerAdaptor implements ENetStatistics, com.prinofen.factorycast.comm.DiagnosticBufferHandlerInterface
{
	/**
	 * Size of the MBAP header as read back from the device, without the unit ID; the unit ID
	 * arrives as the first byte of respData.
	 */
	private static final int MBAP_HDRSIZE = 6;
	/**
	 * Upper bound on the Modbus part of a frame (unit ID, function code and data), used to size
	 * the send and receive buffers.
	 */
	private static final int MAX_MBP_MSGSIZE = 256;
	private static final int MBAP_PORT   = 502; // Well known, mapped to MODBUS port
	/**
	 * Outgoing Modbus frame: 6 header bytes plus up to 256 bytes of unit ID, function and data;
	 * msglen is the write cursor into it.
	 */
	private byte[] request = new byte[MAX_MBP_MSGSIZE + MBAP_HDRSIZE];
	private byte[] respHdr = new byte[MBAP_HDRSIZE];
	/**
	 * Receives the Modbus part of each reply: index 0 is the unit ID, index 1 the function code
	 * and index 2 either the byte count or the exception code.
	 */
	private byte[] respData = new byte[MAX_MBP_MSGSIZE];
	/**
	 * Accumulates the data of every chunk GetRefs984 reads, so a batch whose span exceeds one
	 * Modbus request can be decoded as one contiguous register image.
	 */
	private byte[] totalResp = new byte[65534 * 2];
	/**
	 * Incremented by PackRequestHeader before each request; ProcessXact rejects any reply whose
	 * transaction ID differs, and the short wraps around after 32767.
	 */
	private short xactID; // Outgoing value is xactID++ and XBF expects rsp to match
	/**
	 * Written as the unit ID of every Modbus request; it is set to 0 only in connect.
	 */
	private byte destID;
	private int msglen; // # of bytes in msg
	
	/**
	 * Full MBAP header including the unit ID, so the UMAS path reads 7 header bytes while the
	 * Modbus path reads 6.
	 */
	static final int MBAP_HEADER_SIZE = 7; // Modbus Application Protocol Header Size
	private byte[] mbapHdr = new byte[MBAP_HEADER_SIZE];
	
	
	// UMAS request and response buffers
	private byte[] reqData = new byte[MBAP_HEADER_SIZE + 1024];
    private byte[] rspData = new byte[MBAP_HEADER_SIZE + 1024];

	/**
	 * Write cursor into reqData while a UMAS request is built; after processRequest it is reused
	 * as the read cursor into rspData, so each request must be rebuilt from startRequest or
	 * prepareRequestVariable.
	 */
	private int reqOffset;
    /**
     * After processRequest, holds the MBAP length field of the last UMAS reply, which counts the
     * unit ID.
     */
    private int rspOffset;
    private int rspLen;
    
    private static final byte UMAS_DD_DICTIONARYINFOS = 0x00;
    private static final byte umasDDVARIABLESINFOS = 0x01;
    private static final byte puddDATADICTTopologicalAddressKey = 0x03;
    
    /**
     * Bases that keep the three error families apart in one int: Modbus exception codes stay as
     * they are, program errors start at 0x100 and IEC errors at 0x200.
     */
    private static final int MBUS_ERR_BASE = 0;
    private static final int PGM_ERR_BASE  = 0x100;
    private static final int IEC_ERR_BASE  = 0x200;
    
    public ClientHandler(com.prinofen.factorycast.comm.ServerHandlerInterface serverHandler, com.prinofen.namespace.VarLookupInterface lookup)
	{
		super(serverHandler,lookup);
	}
    
    /**
     * Resets the destID to 0 and connects.
     */
	public void connect(String hostname, boolean downloadSymbols) throws Exception {
		// destID is the unit ID placed in every Modbus header, so it must be reset before the base
		// class opens the connection and possibly downloads symbols.
		destID = 0;
		super.connect(hostname, downloadSymbols);
	}
    
    /**
     *  Returns this handler for the ENetStatistics extension, null for any other extension.
     */
    @Override
	public Object getExtension(@SuppressWarnings("rawtypes") Class extensionClass) { 
		// Compares class names as strings, so only a Class whose name is exactly the
		// ENetStatistics interface gets this handler.
		return ((extensionClass.getName().equals("com.prinofen.factorycast.comm.xbf.ENetStatistics")) ? this : null);
	}
	
	/**
	 * Returns the network port number
	 */
	protected int getPort()
    {
        return MBAP_PORT;
    }
	
	/**
	 * Returns the protocol ID. Returns 0 because MBAP is the protocol used by default.
	 */
	protected int getProtocolId()
    {
        return 0;
    }
	
	 /**
     * Reads the program version information of the device and parses it.
     * Returns null if the device rejects the request with Modbus error 1.
     */
    protected synchronized Object readVerInfo() throws Exception
    {
    	// Despite its name, this value is passed as the MBAP length: unit ID, function code and
    	// the two following bytes make 4.
    	int xactID = 4;
        int functionCode = 42;	
                	
        PackRequestHeader((short) xactID, (byte) functionCode);
        
        // Two bytes of sub-function data; the retry below sends the same frame with the second
        // byte set to 0x04.
        request[msglen++] = 0x01;
        request[msglen++] = 0x01;
        
        // Modbus exception 1 maps to code 1; it is treated as "no version info available" rather
        // than as a failure.
        int rspCode = ProcessXact();
        if ( rspCode == getModbusError(1) ) {
            return null;
        } else {
            // true if we need to retry with sub-function 0x04 after IEC error 1
            boolean iecRetry = false;
            // An IEC error 1 (code 0x201) triggers one retry with the alternate sub-function; its
            // result replaces rspCode, and any non-zero code after that is thrown.
            if ( rspCode == getIECError(1) ) {
                iecRetry = true;
                PackRequestHeader((short) xactID, (byte) functionCode);
                request[msglen++] = 0x01;
                request[msglen++] = 0x04;
                rspCode = ProcessXact();
            }
            if ( rspCode != 0 ) {
                throw new com.prinofen.factorycast.comm.FCIOException( StatusMessages.get(rspCode) );
            }
            // The two sub-functions return tables of different sizes: 39 bytes normally and 15
            // after the retry.
            byte [] table;
            if ( iecRetry ) {
                table = new byte[15];
            } else {
                table = new byte[39];
            }
            // The byte count at respData[2] must equal the table length plus 3, for example 42 for
            // the 39-byte table, or the reply is rejected.
            if ( (respData[2] & 0xFF) != table.length + 3 ) {
                throw new MBAPReadException("InvalidLen");
            }
            // The table starts at respData[6], after unit ID, function, byte count and three
            // further header bytes.
            System.arraycopy ( respData, 6, table, 0, table.length );
            return ProgInfo984.parse( table );
        }
    }
	
	public com.prinofen.factorycast.comm.UtilInterface getUtil()
    {
    	return new Util();
    }
	
    /*
     * Parses the address of the setRef request (using the variable lookup object if the symbol table is valid),
     * writes the values to the device and returns the response packet.
     */
	public SetRefResponse setRef(SetRefRequest p) throws Exception {
		// Without a valid symbol table the parser gets no lookup, so symbolic names cannot be
		// resolved.
		Address984 address = Address984.parse(p, isSymbolTableOK() ? varLookup : null);
		SetRefResponse rsp = new SetRefResponse(p.getXactID());
		int errorCode;
		// Reference type 9 marks a symbolic variable and goes through the function 42 write; all
		// other types use the register and bit writes of SetRef984.
		if (address.idRefType == 9) {
			errorCode = SetVar984(address.idSymbol, address.offset, p.getDatatype(), p.getValues());
		} else {
			errorCode = SetRef984(address.idRefType, address.idSymbol, address.offset, p.getQuantity(), p.getDatatype(), p.getValues());
		}
		rsp.setErrorCode(errorCode);
		return rsp;
	}
	
    /*
     * Parses the address of the getRef request (using the variable lookup object if the symbol table is valid),
     * reads the values from the device and returns the response packet.
     */
	public GetRefResponse getRef(GetRefRequest request) throws Exception {
		return getRef(request, Address984.parse(request, isSymbolTableOK() ? varLookup : null));
	}
    
    /*
     * Iterates through each getRef request and creates an address object for each. The address object is then added to 
     * an optimizer based on the type of data in the address, the optimizer for the specific type is then optimized and  each resulting 
     * UpdateRequest is added to the list and returned.
     */
	public java.util.Vector createRequests(GetRefRequest p[]) throws Exception {
		// Unoptimized requests are appended here first, in input order, and the output of each
		// optimizer follows in index order 0 to 4.
		java.util.Vector requests = new java.util.Vector();
		// CC25 devices address variables absolutely, so the variable optimizer is told which
		// addressing form the connected device uses.
		boolean cc25 = false;
		VerInfo myInfo = getVerInfo();
		if (myInfo != null && myInfo instanceof ProgInfo984) {
			cc25 = ((ProgInfo984) myInfo).isCC25();
		}
		
		// One optimizer per batchable reference type: index 0 for variables (type 9), 1 for coils
		// (type 0), 2 for inputs (type 1), 3 for type 3 and 4 for type 4.
		com.prinofen.factorycast.comm.xbf.UpdateOptimizer optimizers[] = new com.prinofen.factorycast.comm.xbf.UpdateOptimizer[5];
		optimizers[0] = new com.prinofen.factorycast.comm.xbf.UpdateOptimizerVars(cc25);
		optimizers[1] = new com.prinofen.factorycast.comm.xbf.UpdateOptimizer984();
		optimizers[2] = new com.prinofen.factorycast.comm.xbf.UpdateOptimizer984();
		optimizers[3] = new com.prinofen.factorycast.comm.xbf.UpdateOptimizer984();
		optimizers[4] = new com.prinofen.factorycast.comm.xbf.UpdateOptimizer984();

		// Now process list and create address objects for each, place
		// in specific lists for optimization
		com.prinofen.namespace.NameSpace myVarLookup = (isSymbolTableOK() ? varLookup : null);
		
		// Each request that fails to parse or check is reported to the client as an error response
		// carrying 65536 and skipped, so one bad request does not block the others.
		for (int i=0; i<p.length; i++) {
			Address984 address;
			try {
				address = Address984.parse(p[i], myVarLookup);
				// A data type of 0 means the parser found no usable type; it is rejected before
				// any device traffic.
				if (address.idDataType == 0) {
					throw new UnsupportedDataTypeException();
				}
				// Variables are exempt from checkRefType because their type is not bound to a bit
				// or register table.
				if (address.idRefType != 9) {
					com.prinofen.factorycast.comm.xbf.ClientHandler.checkRefType(address.idRefType, address.idDataType);
				}
			} catch (com.prinofen.factorycast.comm.FCIOException ce) {
				// Report the error to the client and skip this request
				client.valueChanged(com.prinofen.factorycast.comm.SubscriptionList.createErrorResponse(p[i].getXactID(), ce.getMessage(), 65536));
				continue;
			}
			
			// Pairs the original request with its parsed address; the optimizers merge these into
			// batches that getRefs later reads.
			UpdateRequest984 req = new UpdateRequest984(p[i], address);
			// Types 6 and 8, and any other type, bypass the optimizers and become single-request
			// updates.
			switch (address.idRefType) {
				case 0: {
					optimizers[1].addElement(req);
					break;
				}
				case 1: {
					optimizers[2].addElement(req);
					break;
				}
				case 3: {
					optimizers[3].addElement(req);
					break;
				}
				case 4: {
					optimizers[4].addElement(req);
					break;
				}
				case 9:	{
					optimizers[0].addElement(req);
					break;
				}
				case 6:
				case 8:
				default: {
					requests.addElement( req );
					break;
				}
			}
		}
		
		
		// Optimizers that received no requests are skipped; the rest return their merged
		// UpdateRequests, which are appended in index order.
		for (int i=0; i<optimizers.length; i++) {
			if (optimizers[i].size() > 0) {
				java.util.Vector addresses = optimizers[i].optimize();
				for (int t=0; t<addresses.size(); t++) {
					requests.addElement( addresses.elementAt(t) );
				}
			}
		}
		
		return requests;
	}
    
    /*
     * Reads all requests grouped in the update request. A single request is read on its own; otherwise one response
     * is set up per request, the get refs / vars request is sent to the device and the resulting error code is set
     * in every response.
     */
	public com.prinofen.factorycast.comm.GetRefResponse[] getRefs(com.prinofen.factorycast.comm.UpdateRequest r) throws Exception {
		// The cast assumes the UpdateRequest came from createRequests; requests and addresses are
		// parallel arrays.
		UpdateRequest984 req = (UpdateRequest984) r;
		com.prinofen.factorycast.comm.GetRefRequest[] requests = req.getRequests();
		Address984[] addresses = req.addresses;

		// A single request is read through the private getRef, which builds its own response.
		if (requests.length == 1) {
			return new com.prinofen.factorycast.comm.GetRefResponse[]{ getRef(requests[0],addresses[0]) };
		}
		// Each response owns a value array sized from its quantity and data type; the read methods
		// fill these arrays in place through the values array.
		GetRefResponse[] response = new GetRefResponse[requests.length];
		Object[] values = new Object[requests.length];
		for (int i=0; i<response.length; i++) {
			response[i] = new GetRefResponse(requests[i].getXactID(), requests[i].getQuantity(), addresses[i].idDataType);
			values[i] = response[i].getValues();
		}
		int errorCode;
		// The first address decides the path for the whole batch; all requests then share the
		// single resulting error code.
		if (addresses[0].idRefType == 9) {
			errorCode = GetVars984(requests, addresses, values);
		} else {
			errorCode = GetRefs984(requests, addresses, values);
		}
		for (int i=0; i<response.length; i++) {
			response[i].setErrorCode(errorCode);
		}
		return response;
	}
	
	
	/**
	 * Reads the Ethernet network statistics of the device.
	 */
	public synchronized ENetStats getNetworkStatistics() throws Exception
    {

	    // Send request
        PackRequestHeader( (short) 6, (byte) 8);
        // Function 8 with these four data bytes; the fourth byte is 0x03 here and 0x04 in
        // clearNetworkStatistics, the only difference between the two frames.
        request[msglen++] = 0x00;
        request[msglen++] = 0x15;
        request[msglen++] = 0x00;
        request[msglen++] = 0x03;
        // A Modbus exception reply, such as an unsupported function, becomes an FCIOException with
        // its status text.
        int rspCode = ProcessXact();
        
        // Process response
        if ( rspCode != 0 ) {
            throw new FCIOException( StatusMessages.get(rspCode) );
        }
        // The statistics are parsed from respData starting at index 7.
        return new ENetStats( respData, 7 );
    }
	
	/**
	 * Clears the Ethernet network statistics of the device.
	 */
	public synchronized void clearNetworkStatistics() throws Exception
    {
		
		// Send request
    PackRequestHeader( (short) 6, (byte) 8);
    // Same frame as getNetworkStatistics except for the last data byte.
    request[msglen++] = 0x00;
    request[msglen++] = 0x15;
    request[msglen++] = 0x00;
    request[msglen++] = 0x04;
    int rspCode = ProcessXact();
    // Process response
    if ( rspCode != 0 ) {
        throw new FCIOException( StatusMessages.get(rspCode) );
    }
    }
	
	/**
	 * Logon to diagnostic buffer
	 */
	public short logonDiagBuffer( byte[] pswd, com.prinofen.factorycast.comm.N_mmi nmmi ) throws Exception
	{
		return 1;
	}
	

	/**
	 * Logout from diagnostic buffer
	 */
	public short logoutDiagBuffer( com.prinofen.factorycast.comm.N_mmi nmmi ) throws Exception
	{
		return 1;
	}
	

	/**
	 * Reads entries from diagnostic buffer
	 */
	public boolean  readNextErrorDiagBuffer( com.prinofen.factorycast.comm.N_mmi nmmi, com.prinofen.factorycast.comm.AlarmObject alarmObject, com.prinofen.factorycast.comm.ResultReadNextError resultReadNextError ) throws Exception
	{
		return true;
	}
	
	/**
	 * Acknowledge diagnostic error
	 */
	public boolean ackErrorDiagBuffer( com.prinofen.factorycast.comm.N_mmi nmmi, int ackErr ) throws Exception
	{
		return true;
	}
	
	/**
	 * Reads the values for 984 and symbol name.
	 */
	private GetRefResponse getRef(GetRefRequest req, Address984 address) throws java.io.IOException, com.prinofen.factorycast.comm.FCIOException {
		// Wraps the single request and address in one-element arrays so the same batch readers
		// serve both single and grouped reads.
		GetRefResponse rsp = new GetRefResponse(req.getXactID(), req.getQuantity(), address.idDataType);
		GetRefRequest[] requests = new GetRefRequest[1];
		requests[0] = req;
		Address984[] addresses = new Address984[1];
		addresses[0] = address;
		Object[] values = new Object[1];
		values[0] = rsp.getValues();
		int errorCode;
		// Type 9 selects the symbolic-variable read; any other type uses the register and bit
		// read.
		if (address.idRefType == 9) {
			errorCode = GetVars984(requests, addresses, values);
		} else {
			errorCode = GetRefs984(requests, addresses, values);
		}
		rsp.setErrorCode(errorCode);
		return rsp;
	}

	private synchronized int GetVars984(GetRefRequest[] req, Address984[] address, Object[] values) throws java.io.IOException, com.prinofen.factorycast.comm.FCIOException {

		// Symbol IDs are meaningful only against a loaded symbol table, so the read is refused
		// without one.
		if (!isSymbolTableOK()) {
			throw new InvalidSymbolTableException();
		}

		// The cast assumes readVerInfo produced a ProgInfo984; its cookie is sent in every
		// variable request.
		ProgInfo984 info = (ProgInfo984) getVerInfo();
		byte[] cookie = info.cookie;
		int nbreq = req.length;
		// MBAP length: unit ID and function (2), length byte (1), sub-code (1), cookie, count (2)
		// and 6 bytes per variable; with a 4-byte cookie and 3 variables it is 6 + 4 + 18 = 28.
		byte request_len = (byte) (5 + 1 + cookie.length + 6*nbreq);
		
		// Send request
        PackRequestHeader(request_len, (byte) 42);
        // This byte is the MBAP length minus 3, that is the byte count following it.
        request[msglen++] = (byte)(request_len - 3);
        // CC25 devices use sub-code 5 with absolute addresses, others sub-code 2 with
        // symbol-relative addresses.
        request[msglen++] = (byte) (info.isCC25() ? 5 : 2);

        // The cookie goes between the sub-code and the little-endian variable count.
        System.arraycopy(cookie,0,request,msglen,cookie.length); msglen+=cookie.length;
		request[msglen++] = (byte) nbreq;
		request[msglen++] = (byte) (nbreq>>8);
		// Each variable entry is 6 bytes, so the request grows linearly with the number of
		// variables.
		for (int i=0; i<nbreq; i++) {
			int symbolID = address[i].idSymbol;
			int offset = address[i].offset;
			int len;
			// Byte size of each variable: 1 for types 1 to 3, 2 for types 4 and 5, 4 for types 6,
			// 7, 8 and 10; type 9 and unknown types are refused before any traffic.
			switch(address[i].idDataType) {
				case 1 : 
				case 2 : 
				case 3 : len = 1; break;
				case 4 : 
				case 5 : len = 2; break;
				case 6 : 
				case 7 : 
				case 8 : 
				case 10 : len = 4; break;
				case 9 : throw new UnsupportedDataTypeException(DT.toName((short) 9));
				default : throw new UnsupportedDataTypeException(); 
			}

			// CC25 devices take an absolute address, others the offset, length and symbol ID
			if (info.isCC25()) {
				// CC25 entry: 16-bit length then a 32-bit absolute address, all little endian;
				// symbol 0x1000 with offset 4 gives address 0x1004.
				int adress = symbolID + offset;
				request[msglen++] = (byte) len;
				request[msglen++] = (byte) (len>>8);
				request[msglen++] = (byte) adress;
				request[msglen++] = (byte) (adress>>8);
				request[msglen++] = (byte) (adress>>16);
				request[msglen++] = (byte) (adress>>24);
			} else {
				// Non-CC25 entry: 16-bit offset, 16-bit length and 16-bit symbol ID, each little
				// endian.
				request[msglen++] =  (byte) offset;
				request[msglen++] = (byte) (offset>>8);
				request[msglen++] = (byte) len;
				request[msglen++] = (byte) (len>>8);
				request[msglen++] = (byte) symbolID;
				request[msglen++] = (byte) (symbolID>>8);
			}
		}
        // On a non-zero code the values are left unfilled and the code becomes the error of every
        // response.
        int rspCode = ProcessXact();
        // Process response
        if ( rspCode != 0 ) {
            return rspCode;
        }
		// Variable data follows the 6-byte reply header and is packed in request order with no
		// padding, so pos advances exactly by each variable's size.
		int pos = 6;
		for (int i=0; i<nbreq; i++) {
			int j=0;
			switch(address[i].idDataType) {
				// Only element 0 of each value array is filled, one value per variable.
				case 1 : ((boolean[])values[i])[j++] = (respData[pos++] != 0); break;
				case 2 : ((byte[])values[i])[j++] = respData[pos++]; break;
				case 3 : ((short[])values[i])[j++] = (short)(respData[pos++] & 0xFF); break;
				case 4 : 
								   // Little endian with the high byte left signed, so bytes 0x34
								   // 0x12 give 0x1234 and 0xFE 0xFF give -2.
								   int data0 = respData[pos++] & 0xFF;
								   int data1 = respData[pos++];
								   ((short[])values[i])[j++] =(short)((data1 << 8) | data0);
								   break;
				case 5 : 
								   // Both bytes are masked, so the 16-bit value is unsigned in an
								   // int: 0xFE 0xFF gives 65534.
								   int tmp0 = respData[pos++] & 0xFF;
								   int tmp1 = respData[pos++] & 0xFF;
					
								   ((int[])values[i])[j++] = ( (tmp1 << 8) | tmp0);
								   break;
				
				// Little-endian 32-bit signed value; the top byte is left signed to carry the
				// sign.
				case 6 : 
								   ((int[])values[i])[j++] = ((respData[pos+3]<< 24)
				           								   | ((respData[pos+2]&0xff) << 16)
				           								   | ((respData[pos+1]&0xff) << 8)
				           								   |  (respData[pos+0]&0xff)
		           										 );
								   pos += 4;
								   break;
				
				// Every byte is masked as a long, so the 32-bit value arrives unsigned: all four
				// bytes 0xFF give 4294967295.
				case 7 : 
				case 10 : 
									((long[])values[i])[j++] = ((respData[pos+3]&0xFFL)<<24)
								                             | ((respData[pos+2]&0xFFL)<<16)
								                             | ((respData[pos+1]&0xFFL)<<8)
								                             | (respData[pos+0]&0xFFL);
									pos += 4;
									break;
				
				// The four little-endian bytes are reassembled into the IEEE 754 bit pattern of
				// the float.
				case 8 :  
								 ((float[])values[i])[j++] = Float.intBitsToFloat((respData[pos+3]<<24)
										 						|((respData[pos+2]&0xFF)<<16)
										 						|((respData[pos+1]&0xFF)<<8)
										 						| (respData[pos]&0xFF));
				                 pos += 4;
				                 break;
			}
		}
		return 0;
	}
	
	private synchronized int SetVar984(int symbolID, int offset, short datatype, Object values) throws java.io.IOException, com.prinofen.factorycast.comm.FCIOException {
		// The symbol ID and offset are only meaningful with a loaded symbol table.
		if (!isSymbolTableOK()) {
			throw new InvalidSymbolTableException();
		}
		// Same size table as GetVars984; type 9 and unknown types fail before any request is
		// built.
		int len;
		switch(datatype) {
			case 1 : 
			case 2 : 
			case 3 : len = 1; break;
			case 4 : 
			case 5 : len = 2; break;
			case 6 : 
			case 7 : 
			case 8 : 
			case 10 : len = 4; break;
			case 9 : throw new UnsupportedDataTypeException(DT.toName((short) 9));
			default : throw new UnsupportedDataTypeException(); 
		}
		// The cookie from the device version info goes into the write request as it does for
		// reads.
		ProgInfo984 info = (ProgInfo984) getVerInfo();
		byte[] cookie = info.cookie;
		int nbreq=1; 
		// MBAP length: 2 for unit ID and function, 1 length byte, 1 sub-code, cookie, 2 count
		// bytes, 6 address bytes and the data; a 4-byte value with a 4-byte cookie gives 6 + 6 + 4
		// + 4 = 20.
		byte request_len = (byte) (6 + 6 + cookie.length + len * nbreq);
		
		// Send request
        PackRequestHeader(request_len, (byte) 42);
        
        // Byte count following this byte, that is the MBAP length minus 3.
        request[msglen++] = (byte)(request_len - 3);
        // Write sub-codes: 6 for CC25 devices, 3 otherwise.
        request[msglen++] = (byte) (info.isCC25() ? 6 : 3);

        System.arraycopy(cookie,0,request,msglen,cookie.length); msglen+=cookie.length;
		// Always exactly one variable per write, as a little-endian count.
		request[msglen++] = (byte) nbreq;
		request[msglen++] = (byte) (nbreq>>8);
		
		// Same two address layouts as in GetVars984.
		if (info.isCC25()) {
			int adress = symbolID + offset;
			request[msglen++] = (byte) len;
			request[msglen++] = (byte) (len>>8);
			request[msglen++] = (byte) adress;
			request[msglen++] = (byte) (adress>>8);
			request[msglen++] = (byte) (adress>>16);
			request[msglen++] = (byte) (adress>>24);
		} else {
			request[msglen++] = (byte) offset;
			request[msglen++] = (byte) (offset>>8);
			request[msglen++] = (byte) len;
			request[msglen++] = (byte) (len>>8);
			request[msglen++] = (byte) symbolID;
			request[msglen++] = (byte) (symbolID>>8);
		}
		
		// Value bytes follow in little-endian order, and only element 0 of the value array is
		// written.
		int i=0;
		switch(datatype) {
		// A boolean is sent as a single byte of 1 or 0.
		case 1 : boolean b = ((boolean[])values)[i++]; request[msglen++] = (byte) (b ? 1 : 0); break;
		case 2 : byte by = ((byte[])values)[i++]; request[msglen++] = by; break;
		// Unsigned 8-bit values are held in a short; only the low byte is sent.
		case 3 : byte val = (byte) ((short[])values)[i++]; request[msglen++] = val; break;
		case 4 : short k = ((short[])values)[i++]; request[msglen++] = (byte)(k); request[msglen++] = (byte)(k>>8); break;
		case 5 : int l = ((int[])values)[i++]; request[msglen++] = (byte)(l); request[msglen++] = (byte)(l>>8); break;
		// A 32-bit int 0x12345678 goes out as 78 56 34 12.
		case 6 : int m = ((int[])values)[i++]; request[msglen++] = (byte)(m); request[msglen++] = (byte)(m>>8); request[msglen++] = (byte)(m>>16); request[msglen++] = (byte)(m>>24); break;
		
		case 7 : 
		case 10 : 
							// Types 7 and 10 are held as longs; only the low 32 bits are sent.
							int n = (int) (((long[])values)[i++]); request[msglen++] = (byte)(n); request[msglen++] = (byte)(n>>8); request[msglen++] = (byte)(n>>16); request[msglen++] = (byte)(n>>24); break;
		
		case 8 : 
						   float p = ((float[])values)[i++];
						   // The float is sent as its raw IEEE 754 bits, little endian.
						   int pos = Float.floatToIntBits(p);
						   request[msglen++] = (byte)pos;
						   request[msglen++] = (byte)(pos>>8);
						   request[msglen++] = (byte)(pos>>16);
						   request[msglen++] = (byte)(pos>>24);
		                 break;
		}
		
		
		// The device status becomes the response error code; 0 means the write was accepted.
		return ProcessXact();
	}
	

	private synchronized int GetRefs984(GetRefRequest[] req, Address984[] address, Object[] values) throws java.io.IOException, com.prinofen.factorycast.comm.FCIOException {

		// The batch shares the reference type and symbol of its first address; every address is
		// checked against that type below.
		byte idRefType = address[0].idRefType;
		int symbolID = address[0].idSymbol;

		// first is the lowest offset, which assumes the batch is ordered by offset; last becomes
		// the highest register or bit the batch touches.
		int first = address[0].offset;
		int last = 0;
		// Converts each request's quantity into a count of 16-bit registers (or bits for BOOL) to
		// find how far the read must reach.
		for (int i=0; i<req.length; i++) {
			short dataType = address[i].idDataType;
			boolean addresShifted = false;
			com.prinofen.factorycast.comm.xbf.ClientHandler.checkRefType(idRefType, dataType);
			// A non-zero symbol outside type 8 marks a value that starts at the high byte of a
			// register, so it spills one register further.
			addresShifted = ((address[i].idSymbol != 0) && (address[i].idRefType != 8));
			short quantity = req[i].getQuantity();
			// Register counts: BOOL counts bits; 8-bit types and strings pack two per register;
			// 16-bit types take one; 32-bit types take two. Example: 5 bytes need (5+1)/2 = 3
			// registers, and 4 shifted bytes need (5+1)/2 = 3.
			switch(dataType) {
				case 1 : break;
				case 2 : 
				case 3 : 
				case 9 :
					if( addresShifted )
				    	quantity++;
					quantity = (short) ((quantity +1) / 2);  break;
				case 4 : 
				case 5 : if( addresShifted )
							   			quantity++; break;
				case 6 : 
				case 7 : 
				case 8 : 
				case 10 : 
					// Three 32-bit values need 6 registers, or 7 when shifted.
					quantity*=2;
					if( addresShifted )
				    	quantity++;
				break;
				default : throw new UnsupportedDataTypeException(); 
			}
			// Offset 100 with 7 registers reaches register 106.
			int final_address = address[i].offset + quantity -1;
			if (final_address > last) {
				last = final_address;
			}
		}

		int block = 0;
		int maxnb;
		int address_rel;
		int request_len;
		int servID;

		// Type 0 uses function 1 (read coils), 1 uses function 2 (read discrete inputs), 3 uses 4
		// (read input registers) and 4 uses 3 (read holding registers), each converting the
		// 1-based offset to a 0-based address.
		switch(idRefType) {
			case 0 : request_len = 6; servID = 1; maxnb = 2000; address_rel = first - 1;break;
			case 1 : request_len = 6; servID = 2; maxnb = 2000; address_rel = first - 1; break;
			case 3 : request_len = 6; servID = 4; maxnb =  124; address_rel = (first - 1); break;
			case 4 : request_len = 6; servID = 3; maxnb =  124; address_rel = (first - 1); break;
			// Type 6 uses function 20 (read file record): offset 12345 gives record 2345 in file
			// 12345 / 10000 + 1 = 2.
			case 6 : request_len = 10; servID = 20; maxnb =  124; address_rel = (first % 10000); block = first / 10000 + 1; break;
			// Type 8 uses function 126 with the offset sent unchanged and at most 123 registers
			// per request.
			case 8 : request_len = 8; servID = 126; maxnb = 123; address_rel = (first); break;
			default: throw new IllegalReferenceTypeException("UnknownType");
		}
		short remaining;
		int pos = 0;
		// remaining counts registers or bits still to read; chunks of at most maxnb are read in
		// turn, each appended to totalResp.
		remaining = (short) (last - first + 1);
		while (remaining > 0) {
			// Reading coils 1 to 2500 gives chunks of 2000 and 500, at addresses 0 and 2000.
			short chunk = (remaining > maxnb)?((short)maxnb):remaining;
			// request_len is the fixed MBAP length of each read: 6 for plain reads, 10 for file
			// records and 8 for function 126.
			PackRequestHeader((short)request_len, (byte) servID);

			int firstData=0;
			int size=0;

			// Each case also records where the data starts in respData and how many data bytes
			// this chunk contributes.
			switch (idRefType) {
				case 0 : // Coil status
				case 1 : // Input status    
					request[msglen++] = (byte) (address_rel >> 8);
		            request[msglen++] = (byte) address_rel;
		            request[msglen++] = (byte) (chunk >> 8);
		            request[msglen++] = (byte) chunk ;
					firstData=3;
					// Bits arrive packed eight per byte, so 2000 bits take 250 bytes and 10 bits
					// take 2.
					size = (chunk + 7)/8;				
					break;
				case 3 : //Input register
				case 4 : //Holding register  
					request[msglen++] = (byte) (address_rel >> 8);
		            request[msglen++] = (byte) address_rel;
		            request[msglen++] = (byte) (chunk >> 8);
		            request[msglen++] = (byte) chunk ;
					firstData=3;
					size= 2*chunk;
					break;
				case 6 : // File Ref
		            // Sub-request of a file record read: byte count 7, reference type 6, file,
		            // record and length, all big endian.
		            request[msglen++] = 0x07;
		            request[msglen++] = 0x06;
		            request[msglen++] = (byte) (block >> 8);
		            request[msglen++] = (byte) block;
				    request[msglen++] = (byte) (address_rel >> 8);
		            request[msglen++] = (byte) address_rel;
					request[msglen++] = (byte) (chunk >> 8);
		            request[msglen++] = (byte) chunk;

					// Data follows unit ID, function, response length, sub-response length and
					// reference type.
					firstData=5;
					size=2*chunk;
					break;
				case 8 :
					// Fixed bytes, count, symbol ID and a big-endian address; the data starts at
					// respData[8].
					request[msglen++] = 0x05;
		            request[msglen++] = 0x03;
		            request[msglen++] = (byte) chunk;
		            request[msglen++] = (byte) symbolID;
				    request[msglen++] = (byte) (address_rel >> 8);
		            request[msglen++] = (byte) address_rel;
					firstData=8;
					size= 2*chunk;
					break;
				default :
					break;
			}

			// process the request
			int rspCode = ProcessXact();
			// The first failing chunk aborts the read, and values from earlier chunks are not
			// copied to the responses.
			if ( rspCode != 0 ) {
				return rspCode;
			}
			// copy data from response buffer to intermediary response
			System.arraycopy( respData, firstData, totalResp, pos, size );
			pos += size;
			remaining -= chunk;
			// The device address advances by the chunk, while pos advances by bytes copied.
			address_rel += chunk;
		}



		// Process the response in pieces of read
		for (int i=0; i<req.length; i++) {
			// Index of the request's first register or bit within totalResp, counted from the
			// batch start.
			int startRelative = address[i].offset - first;
			switch (idRefType) {
				case 0 : // Coil status
				case 1 : // Input status
					// Bit n of the batch lies in byte n / 8 at bit n % 8, least significant bit
					// first.
					boolean[] boolvalues = ((boolean[])values[i]);
					for (int k=0; k<boolvalues.length; k++) {
						// startRelative 10 reads byte 1 with mask 0x04.
						int kbis = startRelative / 8;
						int intra_ofs = (startRelative % 8);
						int mask = 0x1 << intra_ofs;
						boolvalues[k] = ((totalResp[kbis] & mask) != 0);
						startRelative++;
					}
					break;
				case 3	: // Input register
				case 4	: // Holding register
				case 6	: // File ref
				case 8  : { 
					// Same rule as above: a non-zero symbol outside type 8 means the value starts
					// at a register's high byte.
					boolean addressShifted = ((address[i].idSymbol != 0) && (address[i].idRefType != 8));
					
					// Registers are two bytes each in totalResp, big endian as received.
					int address0 = startRelative*2;
					switch(address[i].idDataType) {
						case 2 : 
							// Bytes are taken low byte then high byte of each register; unshifted
							// starts at the low byte of the first register, shifted at its high
							// byte and then continues with the next register.
							int bi = addressShifted?0:1;
							byte[] bytes = ((byte[])values[i]);
							for (int k=0; k<bytes.length; k++) {
								bytes[k] = totalResp[address0+bi];
								bi = (bi == 0)?1:0;
								if (bi==1) address0+=2;
							}
						break;
						// Same byte order as type 2, but each byte is stored as an unsigned value
						// in a short.
						case 3 : int si = addressShifted?0:1;
										   short[] unsigned = ((short[])values[i]);
										   for (int k=0; k<unsigned.length; k++) {
											   unsigned[k] = (short)(totalResp[address0+si]&0xFF);
											   si = (si==0)?1:0;
											   if (si==1) address0+=2;
										   }
										   break;
						// Unshifted, each register is one big-endian value with a signed high
						// byte; shifted, the high byte of one register is the low half and the low
						// byte of the next register is the high half.
						case 4 : short[] signed = ((short[])values[i]);
										   for (int k=0; k<signed.length; k++) {
											   if( addressShifted )
														signed[k] =(short)((totalResp[address0+3] << 8) | totalResp[address0]&0xff);
											   else
													 	signed[k] = (short)((totalResp[address0] << 8) | totalResp[address0+1]&0xff);
													  address0+=2;
										   }
										   break;
						// Same layout as type 4 with both bytes masked, giving 0 to 65535.
						case 5 : int[] words = ((int[])values[i]);
										   for (int k=0; k<words.length; k++) {
											   if( addressShifted )
														words[k] = ((totalResp[address0+3]&0xff) << 8) | totalResp[address0]&0xff;
											   else
													 	words[k] = ((totalResp[address0]&0xff) << 8) | totalResp[address0+1]&0xff;
											   address0+=2;
										   }
										   break;
						case 7 : 
						// The first register holds the low word and the second the high word;
						// registers 0x5678 and 0x1234 give 0x12345678. Shifted values begin at the
						// high byte of the first register and span three registers.
						case 10 : long[] huge = ((long[])values[i]);
										   final long usInt = 0xFF;
										   for (int k=0; k<huge.length; k++) {
											   if( addressShifted )
														huge[k] = ((totalResp[address0+2+3]&usInt)<<24)
													                     | ((totalResp[address0+2]&usInt)<<16)
													                     | ((totalResp[address0+3]&usInt)<<8)
													                     | (totalResp[address0]&usInt);
											   else
													   	huge[k] = ((totalResp[address0+2]&usInt)<<24)
											            				   | ((totalResp[address0+3]&usInt)<<16)
											            				   | ((totalResp[address0]&usInt)<<8)
											            				   |  (totalResp[address0+1]&usInt);
											   address0+=4;
										   }
										   break;
										   
						// Same word order as types 7 and 10, with the top byte left signed.
						case 6  : int[] integers = ((int[])values[i]);
											for (int k=0; k<integers.length; k++) {
											   if( addressShifted )
													integers[k] = (totalResp[address0+2+3]<<24)
									           							   | ((totalResp[address0+2]&0xff) << 16)
									           							   | ((totalResp[address0+3]&0xff) << 8)
									           							   |  (totalResp[address0]&0xff);
											   else
													integers[k] = ((totalResp[address0+2]<<24)
           							   										| (totalResp[address0+3]&0xff) << 16
           							   										| (totalResp[address0]&0xff) << 8
           							   										|  (totalResp[address0+1]&0xff));
											   address0+=4;
											}
											break;
			            // Same word order, with the four bytes reassembled as IEEE 754 float bits.
			            case 8 : float[] floats = ((float[])values[i]);
										   for (int k=0; k<floats.length; k++) {
											   if( addressShifted )
													floats[k] = Float.intBitsToFloat((totalResp[address0+2+3]<<24)
											 												|((totalResp[address0+2]&0xFF)<<16)
											 												|((totalResp[address0+3]&0xFF)<<8)
											 												| (totalResp[address0]&0xFF));
											   else
													floats[k] = Float.intBitsToFloat((totalResp[address0+2]<<24)
											 											|((totalResp[address0+3]&0xFF)<<16)
											 											|((totalResp[address0]&0xFF)<<8)
											 											| (totalResp[address0+1]&0xFF));
											   address0+=4;
										   }
				                 		break;
					    // Strings are copied as raw register bytes in wire order; a shifted string
					    // starts one byte later.
					    case 9 : if( addressShifted )
										  			address0++;
					             		   byte[] strBytes = ((byte[])values[i]);
					             		   // The copy length is the size of the value array that
					             		   // the response allocated.
					             		   System.arraycopy(totalResp, address0, strBytes, 0, strBytes.length);
					             		   break;
					    default :
					    	break;
						}
					}
					break;
				default:
					break;
			}
		}
		return 0;

	}

	
	private synchronized int SetRef984(byte idRefType, int symbolID, int offset, short quantity, short dataType, Object values) throws java.io.IOException, com.prinofen.factorycast.comm.FCIOException {
		// Bit references accept only BOOL and register references refuse BOOL, before any data is
		// sent.
		com.prinofen.factorycast.comm.xbf.ClientHandler.checkRefType(idRefType, dataType);
		boolean addressShifted;
		// Shifted means the value starts at a register's high byte; only single 8-bit writes
		// support that.
		addressShifted = ((symbolID != 0) && (idRefType != 8));
		// A single 8-bit value is written with one masked register write so the other byte of the
		// register is kept.
		if ((quantity == 1) && ((dataType == 2) || (dataType == 3))) {
			return SetByteRef984(idRefType, addressShifted, offset, dataType, values);
		}
		// Every other shifted write is refused because whole-register writes would overwrite the
		// neighbouring byte.
		if (addressShifted) {
			throw new UnsupportedAddressException("OffsetAddress");
		}
		int maxnb;
		int address_rel;
		int servID;
		int block=0;
		// Type 0 writes with function 15 (write multiple coils, up to 800), type 4 with function
		// 16 (write multiple registers, up to 100), type 6 with function 21 (write file record, up
		// to 120); types 1, 3 and 8 cannot be written here.
		switch(idRefType) {
			case 0 : servID = (1 + 14); maxnb = 800; address_rel = offset - 1; break;
			case 4 : servID = (1 + 15); maxnb = 100; address_rel = (offset - 1); break;
			// Offset 12345 writes record 2345 of file 2.
			case 6 : servID = (1 + 20); maxnb = 120; address_rel = (offset % 10000); block = offset/10000 + 1; break;
			case 8 : throw new com.prinofen.factorycast.comm.UnsupportedOperationException();
			case 1 :
			case 3 : throw new IllegalReferenceTypeException("IllegalWrite");
			default: throw new IllegalReferenceTypeException("UnknownType");
		}
		short remaining;
		// remaining is in coils for BOOL and in registers otherwise; 32-bit types take two
		// registers and 8-bit types and strings pack two per register.
		switch (dataType) {
			case 1 :
			case 4 :
			case 5 : remaining = quantity; break;
			case 2 :
			case 3 :
			// Five bytes need (5+1)/2 = 3 registers.
			case 9 : remaining = (short)((quantity + 1) / 2); break;
			case 6 :
			case 7 :
			case 8 :
			case 10 : remaining = (short)(2 * quantity); break;
			default : throw new UnsupportedDataTypeException(); 
		}
		int i=0;
		

		// i indexes the value array across chunks so each chunk continues where the last stopped.
		while (remaining > 0) {
			int bi;
			short chunk = (remaining > maxnb)?((short)maxnb):remaining;
			short request_len;
			int nbBytes;
			switch (idRefType) {
				// MBAP length for function 15 is 7 plus the packed coil bytes: 10 coils give 7 + 2
				// = 9.
				case 0 : request_len = ((short)(7 + ((chunk + 7) / 8))); break;
				case 4 : request_len = ((short)(7 + (chunk * 2))); break;
				// File record writes add byte count, reference type, file and record: 10 plus two
				// bytes per register.
				case 6 : request_len = ((short)(10 + (chunk * 2))); break;
				default : request_len = 0; break; 
			}
			
			PackRequestHeader( request_len, (byte) servID);
			// File record header: byte count, reference type 6 and the file number; record and
			// length follow in the shared fields below.
			if (idRefType == 6) {
			       request[msglen++] = (byte) (request_len-3);
			       request[msglen++] = 0x06;
			       request[msglen++] = (byte)(block >> 8);
			       request[msglen++] = (byte)block;
			}
			// Start address and count, big endian, shared by all three write functions.
			request[msglen++] = (byte)(address_rel >> 8);
			request[msglen++] = (byte)address_rel;
			request[msglen++] = (byte)(chunk >> 8);
			request[msglen++] = (byte)chunk;
			
			switch (idRefType) {
				case 0 :
					// Byte count of the coil data, which is the MBAP length minus 7.
					request[msglen++] = (byte)(request_len - 7);
					// Whole bytes pack eight coils each, least significant bit first; the
					// remaining coils fill a last partial byte, so 10 coils give one full byte and
					// 2 bits.
					nbBytes = chunk / 8;
					bi = chunk % 8;
					boolean[] boolvalues = ((boolean[])values);
					for (int k=0; k<nbBytes; k++) {
						request[msglen] = 0;
						if (boolvalues[i++]) {
							request[msglen] |= 0x01;
						}
						if (boolvalues[i++]) {
							request[msglen] |= 0x02;
						}
						if (boolvalues[i++]) {
							request[msglen] |= 0x04;
						}
						if (boolvalues[i++]) {
							request[msglen] |= 0x08;
						}
						if (boolvalues[i++]) {
							request[msglen] |= 0x10;
						}
						if (boolvalues[i++]) {
							request[msglen] |= 0x20;
						}
						if (boolvalues[i++]) {
							request[msglen] |= 0x40;
						}
						if (boolvalues[i++]) {
							request[msglen] |= 0x80;
						}
						msglen++;
					}
					if (bi > 0) {
						request[msglen] = 0;
						boolean b = false;
						for (int k=0; k<bi; k++) {
							b = boolvalues[i++];
							if (b) {
								request[msglen] |= (0x1 << k);
							}
						}
						msglen++;
					}
					break;
				case 4 :
					// Holding register writes need a byte count here; file record writes carry
					// theirs at the start of the frame.
					request[msglen++] = (byte) (request_len - 7);
					// Fallthrough
				case 6: {
					switch (dataType) {
							// Two bytes per register, the first value in the low byte and the next
							// in the high byte; an odd final byte gets a zero high byte.
							case 2 : {
								short length = chunk;
								byte[] bP = ((byte[])values);
								for (int k=0; k<length; k++) {
									// Bytes 0x11, 0x22 and 0x33 give registers 0x2211 and 0x0033.
									request[msglen + 1] = bP[i++];
									if (i < quantity) {
										request[msglen] = bP[i++];
									} else {
										request[msglen] = 0;
									}
									msglen += 2;
								}
								break;
							}
							case 3 : {
								short length = chunk;
								short[] sP = ((short[])values);
								for (int k=0; k<length; k++) {
									request[msglen + 1] = (byte) sP[i++];
									if (i < quantity) {
										request[msglen] = (byte) sP[i++];
									} else {
										request[msglen] = 0;
									}
									msglen += 2;
								}
								break;
							}
							// Each 16-bit value is sent as one big-endian register.
							case 4 : {
								short[] sP = ((short[])values);
								for (int k=0; k<chunk; k++) {
									short sb = sP[i++];
									request[msglen++] = (byte)(sb >> 8);
									request[msglen++] = (byte)sb;
								}
								break;
							}
							case 5 : {
								int[] uP = ((int[])values);
								for (int k=0; k<chunk; k++) {
									int sb = uP[i++];
									request[msglen++] = (byte)(sb >> 8);
									request[msglen++] = (byte)sb;
								}
								break;
							}
							// Each 32-bit value takes two registers, low word first: 0x12345678 is
							// sent as 56 78 12 34.
							case 6 : {
								int size = chunk/2;
								int[] iP = ((int[])values);
								for (int k=0; k<size; k++) {
									// size counts values, which is half the registers in the
									// chunk.
									int bb = iP[i++];
									request[msglen++] = (byte)(bb >> 8);
									request[msglen++] = (byte)(bb);
									request[msglen++] = (byte)(bb >> 24);
									request[msglen++] = (byte)(bb >> 16);
								}
								break;
							}
							case 7 :
							case 10 : {
								int size = chunk/2;
								long[] lP = ((long[])values);
								for (int k=0; k<size; k++) {
									int bb = (int) lP[i++];
									request[msglen++] = (byte)(bb >> 8);
									request[msglen++] = (byte)(bb);
									request[msglen++] = (byte)(bb >> 24);
									request[msglen++] = (byte)(bb >> 16);
								}
								break;
							}
							case 8 : {
								int size = chunk/2;
								float[] fP = ((float[])values);
								for (int k=0; k<size; k++) {
									int bb = Float.floatToIntBits(fP[i++]);
									request[msglen++] = (byte)(bb >> 8);
									request[msglen++] = (byte)(bb);
									request[msglen++] = (byte)(bb >> 24);
									request[msglen++] = (byte)(bb >> 16);
								}
								break;
							}
							case 9 : {
								// A string is sent as raw bytes in order, two per register.
								int count = chunk * 2;
								byte[] strP = ((byte[])values);
								// An odd string length leaves the last byte of the chunk to be padded
								boolean pad = i + count > quantity;
								// With 5 bytes and 3 registers, 5 bytes are copied and the sixth
								// is zeroed.
								if (pad) {
									count--;
								}
								System.arraycopy(strP, i, request, msglen, count);
								// msglen always advances by the full chunk so the frame matches
								// request_len even when the last byte is padding.
								msglen += chunk * 2;
								if (pad) {
									request[msglen - 1] = 0;
								}
								i += count;
								break;
							}
							default :
								break;
						}
					break;
				}	
				default :
					break;
			
			}
			// A failing chunk stops the write; chunks already sent stay written on the device.
			int rspCode = ProcessXact();
			if ( rspCode != 0 ) {
			    return rspCode;
			}
			
			// The device address advances by the chunk of coils or registers just written.
			remaining -= chunk;
			address_rel += chunk;
		}
		
		return 0;
	}
	
	
	
	private synchronized int SetByteRef984(byte idRefType, boolean shifted, int offset, short dataType, Object values) throws java.io.IOException, com.prinofen.factorycast.comm.FCIOException {
		// Only holding registers (type 4) can be written with function 22 (mask write register).
		if (idRefType != 4) {
			throw new IllegalReferenceTypeException("IllegalWrite");
		}
		// Despite its name this is the 0-based register address.
		int len = offset - 1;
		int servID = 22;
		int request_len = 8;
		int data = 0;
		// The byte is masked to 8 bits whichever type carries it.
		switch (dataType) {
			case 2: data = (((byte[])values)[0] & 0x0FF); break;
			case 3 : data = (((short[])values)[0] & 0x0FF); break;
		}
		// Shifted values go into the high byte, unshifted ones into the low byte.
		if (shifted) {
			data = data << 8;
		}
		// Function 22 keeps the bits set in the AND mask: 0x00FF keeps the low byte when the high
		// byte is written, and 0xFF00 keeps the high byte otherwise.
		int mask = shifted?0xff:0xff00;
		// MBAP length 8: unit ID, function, address, AND mask and OR mask.
		PackRequestHeader((short)request_len, (byte) servID);
		request[msglen++] = (byte)(len >> 8);
       request[msglen++] = (byte)len;
       request[msglen++] = (byte)(mask >> 8);
       request[msglen++] = (byte)mask;
		request[msglen++] = (byte)(data >> 8);
		request[msglen++] = (byte)data;

		return ProcessXact();
	}
	
	private void PackRequestHeader(short request_len, byte servID) {
        // Incremented before use so the ID sent matches the xactID that ProcessXact compares with
        // the reply.
        ++xactID;
        // Resets the write cursor; callers append their data after the 8 header bytes written
        // here.
        msglen = 0;
        request[msglen++] =  (byte) (xactID >> 8);
        request[msglen++] =  (byte) xactID;
        request[msglen++] =  0;
        request[msglen++] = 0;
        request[msglen++] = (byte) (request_len >> 8);
        request[msglen++] = (byte) request_len;
        // Unit ID, then the function code; request_len must count both plus all data the caller
        // appends.
        request[msglen++] = destID;
        request[msglen++] = servID;
	}
	
	/**
	 * Sends the Modbus request in the request buffer and reads the response into respData.
	 * Returns 0 on success, otherwise the mapped Modbus, program or IEC error code.
	 * The connection is reset on any transmission error.
	 */
	private int ProcessXact() throws IOException, FCIOException {
        try {
            // Sends exactly the msglen bytes built since the last PackRequestHeader.
            output.write( request, 0, msglen );
            // Reads the 6-byte header first; a short read is treated as a framing error, not
            // retried.
            int mbapRet = input.read( respHdr );
            if ( mbapRet != respHdr.length ) {
                if ( mbapRet == -1 ) {
                    throw new MBAPReadException("EOFMBAP");
                } else {
                    throw new MBAPReadException("IncompleteMBAP");
                }
            }
            // The transaction ID must echo the one just sent, which rules out stale replies from
            // an earlier request.
            short rspXactID = (short) ((respHdr[0] << 8) | respHdr[1] & 0xff);
            int len = ((respHdr[4] << 8) | respHdr[5] & 0xff) & 0xFFFF;
            if ( xactID != rspXactID ) {
                throw new MBAPReadException("BadMBAP");
            }
            // The length field counts unit ID, function and data, and must fit the 256-byte
            // receive buffer.
            if ( len > respData.length ) {
                throw new MBAPReadException("InvalidLen");
            }
            // A single read must return the whole body; fewer bytes raise an exception and reset
            // the connection.
            int modbusRet = input.read( respData, 0, len );
            if ( modbusRet != len ) {
                if ( modbusRet == -1 ) {
                    throw new MBAPReadException("EOFMBUS");
                } else {
                    throw new MBAPReadException("IncompleteMBUS");
                }
            }
        } catch (java.io.IOException ioe) {
            System.out.println("IOException processing Modbus transaction: " + ioe.getMessage());
            System.out.println("Resetting connection to PLC!");
            // The stream position is uncertain after a failure, so the connection is reset before
            // the exception propagates.
            reset();
            throw ioe;
        } catch (FCIOException fcioe) {
            System.out.println("FCIOException processing Modbus transaction: " + fcioe.getMessage());
            System.out.println("Resetting connection to PLC!");
            reset();
            throw fcioe;
        }
        // Modbus exception response
        if ( (respData[1] & 0x80) != 0 ) {
            // A set high bit on the function code marks a Modbus exception reply; exception code 2
            // becomes 2.
            return getModbusError(respData[2] & 0xFF);
        }
        // Program (function 126) error
        if ( respData[1] == 126 && (respData[3] & 0x80) != 0 ) {
            // For function 126 a high bit in respData[3] marks a program error; code 5 in
            // respData[4] becomes 0x105.
            return getProgramError(respData[4] & 0xFF);
        }
        // IEC (function 42) error, little endian
        if ( respData[1] == 42 && (respData[4] != 0 || respData[5] != 0) ) {
            // For function 42 a non-zero little-endian status at respData[4..5] is an IEC error;
            // bytes 01 00 give 0x201.
            return getIECError(((respData[5] & 0xFF) << 8) | respData[4] & 0xFF);
        }
        // 0 means success; the caller reads the data from respData.
        return 0;
	}
	
	// Bit references (0 and 1) only accept BOOL data and BOOL data only fits bit references
	private static final void checkRefType(byte idRefType, short dataType) throws IllegalReferenceTypeException {
		// Example: type 4 with BOOL data, or type 0 with an INT, fails with MismatchDT.
		boolean bitRef = (idRefType == 0 || idRefType == 1);
		if ((bitRef && dataType != 1) || (!bitRef && dataType == 1)) {
			throw new IllegalReferenceTypeException("MismatchDT");
		}
	}
	
	/**
	 * Modbus exception codes keep their value because the base is 0.
	 */
	private static final int getModbusError(int code) {
		return code + MBUS_ERR_BASE;
	}
	
	private static final int getProgramError(int code) {
		return code + PGM_ERR_BASE;
	}
	
	private static final int getIECError(int code) {
		return code + IEC_ERR_BASE;
	}
	
	/**
     * Transmits the current contents of the reqData UMAS request and receives
     * the response in rspData. The connection is reset on any transmission error.
     *
     * @return 0 on success, or the negated UMAS error code
     */
    synchronized int processRequest() throws IOException, FCIOException {
        // set the length field of the MBAP header
        int len = reqOffset - MBAP_HEADER_SIZE + 1;
        // Big-endian length counting the unit ID and everything after it: a 10-byte request gives
        // 10 - 7 + 1 = 4.
        reqData[4] = (byte) (len >> 8);
        reqData[5] = (byte) len;
        try {
            dumpReq("SendReq: ",reqData);
            output.write( reqData, 0, reqOffset );
            // The UMAS path reads the unit ID with the header, so it reads 7 bytes where the
            // Modbus path reads 6.
            int mbapRet = input.read( mbapHdr );
            dumpReq("Response mbapHrd: ", mbapHdr);
            if ( mbapRet != mbapHdr.length ) {
                if ( mbapRet == -1 ) {
                    throw new MBAPReadException("EOFMBAP");
                } else {
                    throw new MBAPReadException("IncompleteMBAP");
                }
            }

            // This length includes the unit ID that was already read.
            rspOffset = ((mbapHdr[4] << 8) | mbapHdr[5] & 0xff) & 0xFFFF;
            if ( rspOffset > rspData.length ) {
                throw new MBAPReadException("InvalidLen");
            }
            
            // Read the UMAS payload; the unit ID was already read with the header
            int modbusRet = input.read( rspData, 0, rspOffset );
            // Adding one counts the unit ID byte taken with the header, so a payload of rspOffset
            // - 1 bytes matches the length field.
            if ( modbusRet != -1 ) {
                modbusRet++;
            }
            dumpReq("Response: ", rspData);
            if ( modbusRet != rspOffset ) {
                if ( modbusRet == -1 ) {
                    throw new MBAPReadException("EOFUMAS");
                } else {
                    throw new MBAPReadException("IncompleteUMAS");
                }
            }
        } catch (java.io.IOException ioe) {
            System.out.println("IOException processing UMAS transaction: " + ioe.getMessage());
            System.out.println("Resetting connection to PLC!");
            reset();
            // Re-throw to caller
            throw ioe;
        } catch (FCIOException fcioe) {
            System.out.println("FCIOException processing UMAS transaction: " + fcioe.getMessage());
            System.out.println("Resetting connection to PLC!");
            reset();
            // Re-throw to caller
            throw fcioe;
        }
        // reqOffset becomes the read cursor into rspData; without XWAY the status code is taken
        // from index 2.
        reqOffset = 1;
        if (getProtocolId() == 1) {
            // Taken only when getProtocolId reports 1, which this class never does; the XWAY
            // addressing is skipped along with two more bytes.
            reqOffset = unmapXWAY( rspData, reqOffset );
            reqOffset += 2;
        }
        // The status index must lie inside the received length or the reply counts as incomplete.
        reqOffset++;
        // Range check the return functionCode
        if ( reqOffset >= rspOffset ) {
            // Exception with special return message for parsing
            throw new MBAPReadException("IncompleteUMAS");
        }
        // 0xFE marks success; 0xFD is followed by an error byte, and any other value is refused.
        int functionCode = rspData[reqOffset++] & 0xFF;
        if ( functionCode == 0xFD ) {
            byte err = rspData[reqOffset++];
            if ( err == 0 ) {
                throw new FCIOException("Illegal UMAS error code of zero received");
            }
            // The error byte is returned negated, so error 0x12 gives -18; zero is refused so a
            // failure can never read as success.
            return -(err & 0xFF);
        } else if ( functionCode != 0xFE ) {
            // On success reqOffset points just past the status, where callers can start reading
            // the reply data.
            throw new FCIOException("Illegal UMAS response code " + functionCode + " received");
        }
        return 0;
    }
    
    /**
     * Zeroes the whole UMAS request buffer so stale bytes from a longer earlier request cannot
     * follow the new one.
     */
    protected void ClearBuf(){
        int k = 0;
        for(k=0; k < reqData.length; k++){
            reqData[k] = 0;
        }
    }
    
    /**
     * Builds the MBAP header and a UMAS variable request with a 16-bit length field left at zero;
     * the positions of its two bytes are handed back so the caller can fill them in after
     * appending data.
     */
    protected void prepareRequestVariable(byte cmdCode,
            byte varCode, byte subFuncCode, SpecificInteger lenLSB,
            SpecificInteger lenMSB) {
            // Reset the request offset
            reqOffset = 0;
            // Request the MBAP header
            reqData[reqOffset++] = 0;                 // XID MSB   (dummy)
            reqData[reqOffset++] = 0;                 // XID LSB   (dummy)
            reqData[reqOffset++] = 0;                 // Proto MSB (dummy)
            reqData[reqOffset++] = (byte) getProtocolId(); // Proto ID  (XWAY == 1)
            reqData[reqOffset++] = 0;                 // Len MSB   (set in processRequest)
            reqData[reqOffset++] = 0;                 // Len LSB   (set in processRequest)
            // The length bytes stay zero here; processRequest fills them in from reqOffset when
            // sending.
            reqData[reqOffset++] = 0;                 // Unit ID
            // XWAY devices need the XWAY addressing data
            if ( getProtocolId() == 1 ) {
                // Only for XWAY: addressing bytes, then 0xF9 and 0.
                reqOffset += mapXWAY( reqData, reqOffset );
                reqData[reqOffset++] = (byte) 0xF9; 
                reqData[reqOffset++] = 0; 
                
            }
            // Add the UMAS parameters
            reqData[reqOffset++] = cmdCode;
            // Fixed bytes around varCode as the request layout requires.
            reqData[reqOffset++] = 0; 
            reqData[reqOffset++] = varCode;
            reqData[reqOffset++] = 1;
            lenLSB.setValue( reqOffset ); //give position of the length LSB to reference passed in
            reqData[reqOffset++] = 0;
            lenMSB.setValue( reqOffset ); //give position of the length MSB to reference passed in
            reqData[reqOffset++] = 0;
            // Reserved zero byte, then the sub-function code as the last byte of the fixed part.
            reqData[reqOffset++] = 0;
            reqData[reqOffset++] = subFuncCode;
        }
    
    /**
     * Sends a short UMAS request of function code, zero, sub-function and one zero data byte;
     * varCode and data do not take part in the frame.
     */
    public synchronized byte [] readModbus(int cmdCode, int varCode, int subFuncCode, byte [] data) throws FCIOException, IOException, Exception{
        try {      
            startRequest((byte)cmdCode, (byte)subFuncCode);
            // One zero byte of request data after the sub-function.
            mapByte ((short) 0);
            processRequest();
        } catch ( Exception e ) {
            System.out.println("IOException Read modbus request: " + e.getMessage());
            throw e;
        }
        // Returns a copy of the whole 1031-byte response buffer, not only the bytes received; the
        // status from processRequest is not examined here.
        return Arrays.copyOf(rspData, rspData.length);
        
        
    }
    
    /**
     * Builds a variable request, appends caller data up to a CR LF terminator, fills in the length
     * field and returns the raw response buffer.
     */
    public synchronized byte [] readDataModbus(int cmdCode, int varCode, int subFuncCode, int lenCmdCode, short lenCmdSubFuncCode, byte [] data) throws Exception {
        try {
            // The length field sent is 254 minus the number of data bytes copied.
            final int maxLenData = 254;
            int len1 = 0;
            SpecificInteger lenLSB = new SpecificInteger(0);
            SpecificInteger lenMSB = new SpecificInteger(0);
            ClearBuf();
            // Note the arguments: subFuncCode fills the variable code slot and lenCmdSubFuncCode
            // the sub-function slot, while varCode and lenCmdCode are not used.
            prepareRequestVariable((byte)cmdCode, (byte)subFuncCode, (byte)lenCmdSubFuncCode, lenLSB, lenMSB);
            
            dumpReq("Avant SendReq param : ",reqData);
            
            // copy the data up to a CR LF terminator
            for(len1 = 0; data != null && len1 < data.length; len1++) {
            	// Each byte is copied before the terminator check, so the CR LF itself is never
            	// copied.
            	reqData[reqOffset++] = data[len1];
            	// For "ABC" then CR LF, the loop stops after copying C with len1 = 3; without a
            	// terminator len1 ends at data.length, and with null data at 0.
            	if (len1 + 2 < data.length && data[len1 + 1] == 0x0D && data[len1 + 2] == 0x0A) {
            		len1++;
            		break;
            	}
            }
            
            
            // With 3 bytes copied the length is 251; with null data it is 254.
            int len = maxLenData - len1;
            
            // Little endian, at the positions prepareRequestVariable reported.
            reqData[lenLSB.getValue()] = (byte)(len & 0xFF);
            reqData[lenMSB.getValue()] = (byte)((len >> 8) & 0xFF);
            
            dumpReq("SendReq: ",reqData);
            
            // The UMAS status returned here is not checked; transport and framing errors still
            // throw.
            processRequest();
            
        } catch ( Exception e ) {
            System.out.println("IOException Read data modbus request: " + e.getMessage());
            throw e;
        }
        // Like readModbus, returns a copy of the full response buffer.
        return Arrays.copyOf(rspData, rspData.length);
        
    }
    
    /**
     * Appends only the low byte of the short to the UMAS request.
     */
    final void mapByte ( short data) {
        reqData[reqOffset++] = (byte) data;
    }
    
    /**
     * Prints the whole buffer, not only the bytes in use, so each call writes 1031 values for
     * reqData or rspData and 7 for mbapHdr.
     */
    void dumpReq(String msg, final byte [] buf2) {
        System.out.print(msg);
        
        // Each byte is printed as its unsigned value formatted by FT.formatValue and followed by a
        // space.
        for ( int i2 = 0; i2 < buf2.length; i2 ++) {
            System.out.print(String.valueOf(FT.formatValue(new Integer(buf2[i2] & 0xff), 3, (short) 2)) + " ");
        }
        
        System.out.println();
    }
    
    /**
     * Starts a short UMAS request: MBAP header, optional XWAY addressing, then function code, a
     * zero byte and the sub-function; the caller appends data with mapByte.
     */
    protected void startRequest ( byte functionCode, byte subFunctionCode) {
        reqOffset = 0;
        reqData[reqOffset++] = 0;                 // XID MSB   (dummy)
        reqData[reqOffset++] = 0;                 // XID LSB   (dummy)
        reqData[reqOffset++] = 0;                 // Proto MSB (dummy)
        reqData[reqOffset++] = (byte) getProtocolId(); // Proto ID  (XWAY == 1)
        reqData[reqOffset++] = 0;                 // Len MSB   (set in processRequest)
        reqData[reqOffset++] = 0;                 // Len LSB   (set in processRequest)
        reqData[reqOffset++] = 0;                 // Unit ID
        // XWAY devices need the XWAY addressing data
        if ( getProtocolId() == 1 ) {
            reqOffset += mapXWAY( reqData, reqOffset );
            reqData[reqOffset++] = (byte) 0xF9;
            reqData[reqOffset++] = 0;
        }
        // Add the UMAS parameters
        reqData[reqOffset++] = functionCode; // request format
        // Fixed zero byte between the function code and the sub-function.
        reqData[reqOffset++] = 0;
        // reqOffset now points where request data continues; processRequest derives the MBAP
        // length from it.
        reqData[reqOffset++] = subFunctionCode;
    }
    
    /**
     * The cast holds because readVerInfo returns either null or the result of ProgInfo984.parse.
     */
    public VerInfo readVersionAppli() throws Exception {
		return (VerInfo) readVerInfo();
	}
}
