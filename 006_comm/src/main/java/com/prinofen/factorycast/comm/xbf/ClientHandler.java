/*
 * Talks Modbus over TCP to a PLC for the comm layer's reads, writes, diagnostics and CANopen
 * queries. Each transaction builds its frame in the shared request buffer, usually through
 * PackRequestHeader, which bumps xactID and writes the MBAP header. It then sends the frame, reads
 * a six-byte header into respHdr and reads the unit id plus PDU into respData. ProcessXact folds
 * Modbus, program and IEC error replies into one int code. Subscription reads flow from
 * createRequests through the optimizers to getRefs, and then to GetVars984 (function 42 symbolic
 * reads keyed by the ProgInfo984 cookie) or GetRefs984 (chunked register or coil reads gathered in
 * totalResp and decoded per data type); setRef routes writes to SetVar984, SetRef984 or
 * SetByteRef984. Because request, respData and the cursor msglen are shared, the transaction
 * methods are mostly synchronized, and msglen is the build cursor while sending and, in the
 * UMAS-style helpers, the read cursor afterwards.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.dt.DT;
import com.prinofen.dt.FT;
import com.prinofen.factorycast.comm.AlarmObject;
import com.prinofen.factorycast.comm.ClientHandlerAdaptor;
import com.prinofen.factorycast.comm.DiagnosticBufferHandlerInterface;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.GetRefResponse;
import com.prinofen.factorycast.comm.InvalidSymbolTableException;
import com.prinofen.factorycast.comm.N_mmi;
import com.prinofen.factorycast.comm.ResultReadNextError;
import com.prinofen.factorycast.comm.ServerHandlerInterface;
import com.prinofen.factorycast.comm.SetRefRequest;
import com.prinofen.factorycast.comm.SetRefResponse;
import com.prinofen.factorycast.comm.StatusMessages;
import com.prinofen.factorycast.comm.SubscriptionList;
import com.prinofen.factorycast.comm.UnsupportedDataTypeException;
import com.prinofen.factorycast.comm.UpdateRequest;
import com.prinofen.factorycast.comm.UtilInterface;
import com.prinofen.namespace.NameSpace;
import com.prinofen.namespace.VarLookupInterface;
import com.prinofen.namespace.VerInfo;

import java.io.IOException;
import java.util.Vector;

/**
 * Acts as its own CANopen, statistics and diagnostic-buffer handler; getProtocolId reports MODBUS
 * and getPort the Modbus TCP port.
 */
public class ClientHandler extends ClientHandlerAdaptor implements ENetStatistics, CANopenHandlerInterface,
		DiagnosticBufferHandlerInterface {
	/**
	 * Bytes read into respHdr before the body: transaction id, protocol id and length, two bytes
	 * each; the unit id is counted by the length field and lands at respData[0].
	 */
	private static final int MBAP_HDRSIZE = 6;
	/**
	 * Capacity of respData and of the request payload; a reply whose MBAP length exceeds it is
	 * refused with BadMBAP before any body byte is read.
	 */
	private static final int MAX_MBP_MSGSIZE = 256;
	/**
	 * Returned by getPort; 502 is the registered Modbus TCP port.
	 */
	private static final int MBAP_PORT = 502;
	private static final int plateform = 0;

	/**
	 * Outgoing frame, MBAP header plus at most 256 bytes; msglen is its write cursor, and only
	 * request[0..msglen) is sent.
	 */
	private byte[] request;
	/**
	 * Receives exactly MBAP_HDRSIZE bytes per reply; bytes 0-1 are matched against xactID by
	 * ProcessXact and bytes 4-5 give the body length.
	 */
	private byte[] respHdr;
	/**
	 * Body of the last reply, with the unit id at index 0, the function code at 1 and the payload
	 * after; every exchange overwrites it, so results must be decoded before the next call.
	 */
	private byte[] respData;
	/**
	 * Accumulates the data bytes of all chunks in one GetRefs984 call, so the decoder can index
	 * the whole span as one contiguous block.
	 */
	private byte[] totalResp;

	/**
	 * Incremented by PackRequestHeader before each frame and compared with the reply id in
	 * ProcessXact; as a short it wraps from 32767 to -32768, and both sides compare the same 16
	 * bits.
	 */
	private short xactID;
	/**
	 * Unit id written by PackRequestHeader; connect resets it to 0.
	 */
	private byte destID;
	/**
	 * Write cursor into request while a frame is built; processRequest, the five-argument
	 * readModbus, readRegister and readStatusLedModule reuse it for the reply length and then as
	 * the read cursor into respData for the unmap helpers.
	 */
	private int msglen;

	private static final byte UMAS_DD_DICTIONARYINFOS = (byte) 0x00;
	private static final byte umasDDVARIABLESINFOS = (byte) 0x01;
	private static final byte puddDATADICTTopologicalAddressKey = (byte) 0x03;
	/**
	 * MBAP_HEADER_SIZE - 1, i.e. 6, is the respData index where payload starts in function 42
	 * replies, after the unit id, the function code and four bytes whose last two ProcessXact
	 * reads as a status word.
	 */
	static final int MBAP_HEADER_SIZE = 7;
	/**
	 * The bases keep the three error sources apart in one int: Modbus exception 2 stays 2, program
	 * error 3 becomes 259 and IEC status 1 becomes 513, while 0 is success.
	 */
	private static final int MBUS_ERR_BASE = 0;
	private static final int PGM_ERR_BASE = 256;
	private static final int IEC_ERR_BASE = 512;

	/**
	 * Allocates fixed buffers once; every transaction reuses them, so two calls must not overlap
	 * on the same handler.
	 */
	public ClientHandler(ServerHandlerInterface serverHandler, VarLookupInterface lookup) {
		super(serverHandler, lookup);

		request = new byte[MBAP_HDRSIZE + MAX_MBP_MSGSIZE];
		respHdr = new byte[MBAP_HDRSIZE];
		respData = new byte[MAX_MBP_MSGSIZE];
		// 131068 bytes bounds the total byte span that one GetRefs984 call can gather across its
		// chunks.
		totalResp = new byte[131068];
	}

	/**
	 * Clears destID before the adaptor connects, so frames built by PackRequestHeader address unit
	 * 0.
	 */
	public void connect(String host, boolean useSymbols) throws Exception {
		destID = 0;
		super.connect(host, useSymbols);
	}

	protected int getPort() {
		return MBAP_PORT;
	}

	protected int getProtocolId() {
		return MODBUS;
	}

	/**
	 * Matches on the class name string, returning this for the four listed interface names and
	 * null for any other, so callers must test for null before casting.
	 */
	public Object getExtension(Class clazz) {
		if (clazz.getName().equals("com.prinofen.factorycast.comm.xbf.CANopenHandlerInterface"))
			return this;
		if (clazz.getName().equals("com.prinofen.factorycast.comm.xbf.ENetStatistics"))
			return this;
		if (clazz.getName().equals("com.prinofen.factorycast.comm.xbf.PremiumIOInterface"))
			return this;
		if (clazz.getName().equals("com.prinofen.factorycast.comm.xbf.PremiumConfigurationHandlerInterface"))
			return this;
		return null;
	}

	/**
	 * Probes the device with function 42. A Modbus exception 1 reply means no version is available
	 * and yields null. IEC status 1 triggers a retry with the second byte set to 4 and marks the
	 * device as CC25, which shortens the expected payload from 39 to 15 bytes. Any other error is
	 * thrown.
	 */
	protected synchronized Object readVerInfo() throws Exception {
		// len is the MBAP length: the unit id, the function code and the two bytes appended below.
		int len = 4, code = 42;

		// Try UID1
		PackRequestHeader((short) len, (byte) code);
		request[msglen++] = 1; // mei type
		request[msglen++] = 1;
		int error = ProcessXact();
		if (error == getModbusError(1)) // resource not found
			return null;

		// Try UID4
		boolean isCC25 = false;
		// getIECError(1) is 513, the code ProcessXact builds from status bytes 01 00.
		if (error == getIECError(1)) {
			isCC25 = true;
			PackRequestHeader((short) len, (byte) code);
			request[msglen++] = 1;
			request[msglen++] = 4;
			error = ProcessXact();
		}
		// Covers both a failed first probe and a failed retry.
		if (error != 0)
			throw new FCIOException(StatusMessages.get(error));

		// extract version information
		byte[] info = isCC25 ? new byte[15] : new byte[39];
		// check len (3 byte response header + version information)
		int expectedLen = info.length + 3;
		// respData[2] must equal the payload size plus 3, e.g. 42 for the 39-byte form or 18 for
		// the 15-byte form.
		if ((respData[2] & 0xff) != expectedLen)
			throw new MBAPReadException("InvalidLen");
		// Payload starts at respData[6]; see MBAP_HEADER_SIZE.
		System.arraycopy(respData, MBAP_HEADER_SIZE - 1, info, 0, info.length);
		return ProgInfo984.parse(info);

	}

	/**
	 * Returns a fresh Util on each call; nothing is cached here.
	 */
	public UtilInterface getUtil() {
		return new Util();
	}

	/**
	 * Protocol errors come back as the response's error code, while parse, type and I/O failures
	 * propagate as exceptions. Reference type 9 is a symbolic variable written through SetVar984;
	 * other types go to SetRef984, which receives idSymbol as its hasOffset flag and offset as the
	 * register address.
	 */
	public SetRefResponse setRef(SetRefRequest request) throws Exception {
		// Symbol names resolve only while the symbol table is valid; otherwise Address984.parse
		// gets a null namespace.
		Address984 address = Address984.parse(request, isSymbolTableOK() ? varLookup : null);
		SetRefResponse response = new SetRefResponse(request.getXactID());
		int error;
		if (address.idRefType == 9)
			error = SetVar984(address.idSymbol, address.offset, request.getDatatype(), request.getValues());
		else
			error = SetRef984(address.idRefType, address.idSymbol, address.offset, request.getQuantity(),
					request.getDatatype(), request.getValues());
		response.setErrorCode(error);
		return response;
	}

	/**
	 * Parses the address and runs a one-item read through the private overload.
	 */
	public GetRefResponse getRef(GetRefRequest request) throws Exception {
		return getRef(request, Address984.parse(request, isSymbolTableOK() ? varLookup : null));
	}

	/**
	 * Turns subscriptions into UpdateRequest984 batches. A request whose address fails to parse or
	 * fails checkRefType gets an immediate error response through client.valueChanged and is
	 * dropped. Valid requests are bucketed by reference type so each optimizer can merge
	 * neighbours. Reference types without a bucket pass through unmerged and come first in the
	 * result, followed by each optimizer's output in array order.
	 */
	public Vector createRequests(GetRefRequest[] requests) throws Exception {
		Vector result = new Vector();
		// The CC25 flag decides the symbolic item layout, so UpdateOptimizerVars must know it; the
		// flag stays false when no ProgInfo984 version is known.
		boolean isCC25 = false;
		VerInfo verInfo = getVerInfo();
		if (verInfo != null && verInfo instanceof ProgInfo984)
			isCC25 = ((ProgInfo984) verInfo).isCC25();

		// Index 0 takes symbolic variables (type 9); indexes 1 to 4 take reference types 0, 1, 3
		// and 4 in that order, matching the switch below.
		UpdateOptimizer[] optimizers = { new UpdateOptimizerVars(isCC25), new UpdateOptimizer984(),
				new UpdateOptimizer984(), new UpdateOptimizer984(), new UpdateOptimizer984() };

		NameSpace nameSpace = isSymbolTableOK() ? varLookup : null;
		for (int idx = 0; idx < requests.length; idx++) {
			Address984 address;
			try {
				address = Address984.parse(requests[idx], nameSpace);
				// A data type id of 0 is treated as unsupported.
				if (address.idDataType == 0)
					throw new UnsupportedDataTypeException();

				// Symbolic variables are neither bit nor register references, so the pairing rule
				// of checkRefType does not apply to them.
				if (address.idRefType != 9)
					checkRefType(address.idRefType, address.idDataType);
			} catch (FCIOException e) {
				// The error response reuses the request's transaction id so the subscriber can
				// match it, and the batch continues with the next request.
				client.valueChanged(SubscriptionList.createErrorResponse(requests[idx].getXactID(), e.getMessage(),
						65536));
				continue;
			}

			UpdateRequest984 updateRequest = new UpdateRequest984(requests[idx], address);
			switch (address.idRefType) {
			case 0:
				optimizers[1].addElement(updateRequest);
				break;
			case 1:
				optimizers[2].addElement(updateRequest);
				break;
			case 3:
				optimizers[3].addElement(updateRequest);
				break;
			case 4:
				optimizers[4].addElement(updateRequest);
				break;
			case 9:
				optimizers[0].addElement(updateRequest);
				break;
			default:
				// Types such as 6 and 8 have no optimizer and are read one request at a time.
				result.addElement(updateRequest);
			}
		}

		// Empty optimizers are skipped.
		for (int idx = 0; idx < optimizers.length; idx++) {
			if (optimizers[idx].size() > 0) {
				Vector optimized = optimizers[idx].optimize();
				for (int j = 0; j < optimized.size(); j++)
					result.addElement(optimized.elementAt(j));
			}
		}

		return result;
	}

	/**
	 * Expects an UpdateRequest984 from createRequests; any other type fails the cast. A single
	 * request takes the plain getRef path. Otherwise all requests are read in one grouped exchange
	 * whose routing follows the first address, so a batch must not mix symbolic and register
	 * references, and every response receives the same error code.
	 */
	public GetRefResponse[] getRefs(UpdateRequest request) throws Exception {
		UpdateRequest984 updateRequest = (UpdateRequest984) request;
		GetRefRequest[] requests = updateRequest.getRequests();
		Address984[] addresses = updateRequest.addresses;

		if (requests.length == 1)
			return new GetRefResponse[] { getRef(requests[0], addresses[0]) };

		GetRefResponse[] responses = new GetRefResponse[requests.length];
		// Holds the arrays obtained from each response's getValues; the read helpers write decoded
		// data into them in place, and afterwards the responses are only given the error code.
		Object[] values = new Object[requests.length];
		for (int idx = 0; idx < responses.length; idx++) {
			responses[idx] = new GetRefResponse(requests[idx].getXactID(), requests[idx].getQuantity(),
					addresses[idx].idDataType);
			values[idx] = responses[idx].getValues();
		}

		int error;
		if (addresses[0].idRefType == 9)
			error = GetVars984(requests, addresses, values);
		else
			error = GetRefs984(requests, addresses, values);
		// On a nonzero code the helpers return before decoding, so the arrays carry no reply data.
		for (int idx = 0; idx < responses.length; idx++)
			responses[idx].setErrorCode(error);
		return responses;
	}

	/* ENetStatistics implementation */
	public synchronized ENetStats getNetworkStatistics() throws Exception {
		// Function 8 with diagnostic subcode 21: sub function 3 reads the statistics, 4 clears
		// them and 100 reads the extended set. MBAP length 6 covers the unit id, the function code
		// and the four bytes below. Errors are thrown; on success ENetStats parses respData from
		// index 7.
		PackRequestHeader((short) 6, (byte) 8);
		request[msglen++] = 0; // diag subcode high
		request[msglen++] = 21; // diag subcode low
		request[msglen++] = 0; // sub function high
		request[msglen++] = 3; // sub function low
		int error = ProcessXact();
		if (error != 0)
			throw new FCIOException(StatusMessages.get(error));
		return new ENetStats(respData, 7);
	}

	/**
	 * Same frame as getNetworkStatistics but with sub function 4; the reply body is not examined
	 * beyond the error check.
	 */
	public synchronized void clearNetworkStatistics() throws Exception {
		PackRequestHeader((short) 6, (byte) 8);
		request[msglen++] = 0; // diag subcode high
		request[msglen++] = 21; // diag subcode low
		request[msglen++] = 0; // sub function high
		request[msglen++] = 4; // sub function low
		int error = ProcessXact();
		if (error != 0)
			throw new FCIOException(StatusMessages.get(error));
	}

	/**
	 * Same frame with sub function 100, parsed by ENetStatsExt from respData index 7.
	 */
	public synchronized ENetStatsExt getNetworkStatisticsExt() throws Exception {
		PackRequestHeader((short) 6, (byte) 8);
		request[msglen++] = 0; // diag subcode high
		request[msglen++] = 21; // diag subcode low
		request[msglen++] = 0; // sub function high
		request[msglen++] = 100; // sub function low
		int error = ProcessXact();
		if (error != 0)
			throw new FCIOException(StatusMessages.get(error));
		return new ENetStatsExt(respData, 7);
	}

	/* DiagnosticBufferHandlerInterface implementation */
	public short logonDiagBuffer(byte[] licence, N_mmi mmi) throws Exception {
		return 1;
	}

	public short logoutDiagBuffer(N_mmi mmi) throws Exception {
		return 1;
	}

	public boolean readNextErrorDiagBuffer(N_mmi mmi, AlarmObject alarm, ResultReadNextError status) throws Exception {
		return true;
	}

	public boolean ackErrorDiagBuffer(N_mmi mmi, int alarm_uid) throws Exception {
		return true;
	}

	/**
	 * Wraps one request in one-element arrays so the batch helpers can serve it; the response's
	 * own values array is the output, and reference type 9 selects the symbolic path.
	 */
	private GetRefResponse getRef(GetRefRequest request, Address984 address) throws IOException, FCIOException {
		GetRefResponse response = new GetRefResponse(request.getXactID(), request.getQuantity(), address.idDataType);
		GetRefRequest[] requests = { request };
		Address984[] addressList = { address };
		Object[] values = { response.getValues() };
		int error;
		if (address.idRefType == 9)
			error = GetVars984(requests, addressList, values);
		else
			error = GetRefs984(requests, addressList, values);
		response.setErrorCode(error);
		return response;
	}

	/**
	 * Reads symbolic variables with one function 42 request. It needs a valid symbol table and a
	 * ProgInfo984 version, whose cookie is sent with every request and whose CC25 flag picks the
	 * item layout. Each item carries a byte size taken from its data type. The reply packs one
	 * value per item back to back, little-endian, starting at respData[6].
	 */
	private synchronized int GetVars984(GetRefRequest[] requests, Address984[] addresses, Object[] outputs)
			throws IOException, FCIOException {
		if (!isSymbolTableOK())
			throw new InvalidSymbolTableException();

		ProgInfo984 verInfo = (ProgInfo984) getVerInfo();
		byte[] cookie = verInfo.cookie;

		int addr;
		int length = requests.length;
		// dataLen is the MBAP length: the unit id, the function code, the sub-length byte, the
		// mode byte, the cookie, two count bytes and six bytes per item. Example: a 4-byte cookie
		// and 3 items give 4 + 6 + 18 = 28, with sub-length 25.
		byte dataLen = (byte) (cookie.length + 6 + length * 6);
		PackRequestHeader(dataLen, (byte) 42); // 0x2A

		request[msglen++] = (byte) (dataLen - 3); // msg len less function code, mbap len
		// Mode byte for reads: 5 in the CC25 layout, 2 otherwise.
		request[msglen++] = (byte) (verInfo.isCC25() ? 5 : 2);
		System.arraycopy(cookie, 0, request, msglen, cookie.length);
		msglen += cookie.length;
		// Item count, low byte first.
		request[msglen++] = (byte) length;
		request[msglen++] = (byte) (length >> 8);

		for (int idx = 0; idx < length; idx++) {
			int idSymbol = addresses[idx].idSymbol;
			int offset = addresses[idx].offset;
			int byteCount;

			// Byte size per data type: types 1 to 3 take one byte, 4 and 5 take two, and 6, 7, 8
			// and 10 take four. Type 9 and unknown types throw before anything is sent, leaving
			// request half built but unsent.
			switch (addresses[idx].idDataType) {
			case 1:
			case 2:
			case 3:
				byteCount = 1;
				break;
			case 4:
			case 5:
				byteCount = 2;
				break;
			case 6:
			case 7:
			case 8:
			case 10:
				byteCount = 4;
				break;
			case 9:
				throw new UnsupportedDataTypeException(DT.toName((short) 9));
			default:
				throw new UnsupportedDataTypeException();
			}

			// A CC25 item is the size (2 bytes) followed by the absolute address idSymbol + offset
			// (4 bytes). Other items are offset, size and symbol id, 2 bytes each. All fields are
			// little-endian.
			if (verInfo.isCC25()) {
				addr = idSymbol + offset;
				request[msglen++] = (byte) byteCount;
				request[msglen++] = (byte) (byteCount >> 8);
				request[msglen++] = (byte) addr;
				request[msglen++] = (byte) (addr >> 8);
				request[msglen++] = (byte) (addr >> 16);
				request[msglen++] = (byte) (addr >> 24);
			} else {
				request[msglen++] = (byte) offset;
				request[msglen++] = (byte) (offset >> 8);
				request[msglen++] = (byte) byteCount;
				request[msglen++] = (byte) (byteCount >> 8);
				request[msglen++] = (byte) idSymbol;
				request[msglen++] = (byte) (idSymbol >> 8);
			}
		}

		int error = ProcessXact();
		// A nonzero code leaves outputs untouched.
		if (error != 0)
			return error;

		// Each item fills only element 0 of its output array, whatever quantity was requested.
		int pos = MBAP_HEADER_SIZE - 1;
		for (int idx = 0; idx < length; idx++) {
			int elem = 0;
			switch (addresses[idx].idDataType) {
			case 1:
				((boolean[]) outputs[idx])[elem++] = (respData[pos++] != 0);
				break;
			case 2:
				((byte[]) outputs[idx])[elem++] = respData[pos++];
				break;
			// Unsigned byte widened into a short, range 0 to 255.
			case 3:
				((short[]) outputs[idx])[elem++] = (short) ((respData[pos++] & 0xFF));
				break;
			// Signed 16-bit: the high byte is sign-extended, so bytes FE FF give -2, while type 5
			// reads the same bytes as 65534.
			case 4:
				((short[]) outputs[idx])[elem++] = (short) (respData[pos + 1] << 8 | respData[pos] & 0xFF);
				pos += 2;
				break;
			case 5:
				((int[]) outputs[idx])[elem++] = (respData[pos + 1] & 0xFF) << 8 | respData[pos] & 0xFF;
				pos += 2;
				break;
			// Signed 32-bit; types 7 and 10 below build the same bytes as an unsigned value in a
			// long, and type 8 reinterprets them as float bits.
			case 6:
				((int[]) outputs[idx])[elem++] = respData[pos + 3] << 24 | (respData[pos + 2] & 0xFF) << 16
						| (respData[pos + 1] & 0xFF) << 8 | respData[pos] & 0xFF;
				pos += 4;
				break;
			case 7:
			case 10:
				((long[]) outputs[idx])[elem++] = (respData[pos + 3] & (long) 0xFF) << 24
						| (respData[pos + 2] & (long) 0xFF) << 16 | (respData[pos + 1] & (long) 0xFF) << 8
						| respData[pos] & (long) 0xFF;
				pos += 4;
				break;
			case 8:
				((float[]) outputs[idx])[elem++] = Float.intBitsToFloat(respData[pos + 3] << 24
						| (respData[pos + 2] & 0xFF) << 16 | (respData[pos + 1] & 0xFF) << 8 | respData[pos] & 0xFF);
				pos += 4;
				break;
			default:
				break;
			}
		}

		return 0; // MBUS_ERR_BASE;
	}

	/**
	 * Writes one symbolic variable with function 42. The preconditions are those of GetVars984: a
	 * valid symbol table and a ProgInfo984 version. Only the first element of values is sent, and
	 * the exchange's error code is returned unchanged.
	 */
	private synchronized int SetVar984(int idSymbol, int offset, short dataType, Object values) throws IOException,
			FCIOException {
		if (!isSymbolTableOK())
			throw new InvalidSymbolTableException();

		int byteCount;
		switch (dataType) {
		case 1:
		case 2:
		case 3:
			byteCount = 1;
			break;
		case 4:
		case 5:
			byteCount = 2;
			break;
		case 6:
		case 7:
		case 8:
		case 10:
			byteCount = 4;
			break;
		case 9:
			throw new UnsupportedDataTypeException(DT.toName((short) 9));
		default:
			throw new UnsupportedDataTypeException();
		}

		int addr;

		ProgInfo984 verInfo = (ProgInfo984) getVerInfo();
		byte[] cookie = verInfo.cookie;

		int count = 1;
		// MBAP length: the unit id, the function code, the sub-length, the mode, the cookie, two
		// count bytes, six item bytes and the value. Example: a 4-byte cookie and a float give 4 +
		// 12 + 4 = 20.
		byte dataLen = (byte) (cookie.length + 12 + (byteCount * count));
		PackRequestHeader(dataLen, (byte) 42); // 0x2A

		request[msglen++] = (byte) (dataLen - 3); // msg len less function code
		// Mode byte for writes: 6 in the CC25 layout, 3 otherwise.
		request[msglen++] = (byte) (verInfo.isCC25() ? 6 : 3);
		System.arraycopy(cookie, 0, request, msglen, cookie.length);
		msglen += cookie.length;
		request[msglen++] = (byte) count;
		request[msglen++] = (byte) (count >> 8);
		// The item layout matches GetVars984, so reads and writes address variables the same way.
		if (verInfo.isCC25()) {
			addr = idSymbol + offset;
			request[msglen++] = (byte) byteCount;
			request[msglen++] = (byte) (byteCount >> 8);
			request[msglen++] = (byte) addr;
			request[msglen++] = (byte) (addr >> 8);
			request[msglen++] = (byte) (addr >> 16);
			request[msglen++] = (byte) (addr >> 24);
		} else {
			request[msglen++] = (byte) offset;
			request[msglen++] = (byte) (offset >> 8);
			request[msglen++] = (byte) byteCount;
			request[msglen++] = (byte) (byteCount >> 8);
			request[msglen++] = (byte) idSymbol;
			request[msglen++] = (byte) (idSymbol >> 8);
		}

		// Value bytes are little-endian, sized as byteCount above.
		int elem = 0;
		switch (dataType) {
		case 1:
			boolean[] zs = (boolean[]) values;
			request[msglen++] = (zs[elem++] == true) ? (byte) 1 : (byte) 0;
			break;
		case 2:
			byte[] bs = (byte[]) values;
			request[msglen++] = bs[elem++];
			break;
		// Only the low byte of the short is sent.
		case 3:
			short[] ss = (short[]) values;
			request[msglen++] = (byte) ss[elem++];
			break;
		case 4:
			short sv = ((short[]) values)[elem++];
			request[msglen++] = (byte) sv;
			request[msglen++] = (byte) (sv >> 8);
			break;
		case 5:
			int v = ((int[]) values)[elem++];
			request[msglen++] = (byte) v;
			request[msglen++] = (byte) (v >> 8);
			break;
		case 6:
			int v2 = ((int[]) values)[elem++];
			request[msglen++] = (byte) v2;
			request[msglen++] = (byte) (v2 >> 8);
			request[msglen++] = (byte) (v2 >> 16);
			request[msglen++] = (byte) (v2 >> 24);
			break;
		// The long is narrowed to its low 32 bits before encoding.
		case 7:
		case 10:
			int v1 = (int) ((long[]) values)[elem++];
			request[msglen++] = (byte) v1;
			request[msglen++] = (byte) (v1 >> 8);
			request[msglen++] = (byte) (v1 >> 16);
			request[msglen++] = (byte) (v1 >> 24);
			break;
		case 8:
			int floatBits = Float.floatToIntBits(((float[]) values)[elem++]);
			request[msglen++] = (byte) floatBits;
			request[msglen++] = (byte) (floatBits >> 8);
			request[msglen++] = (byte) (floatBits >> 16);
			request[msglen++] = (byte) (floatBits >> 24);
			break;
		default:
			break;
		}

		return ProcessXact();
	}

	/**
	 * Reads a batch of plain references that share the first address's reference type and lie at
	 * or above its offset. It first measures the span, in registers or bits, that covers every
	 * request. It reads that span in chunks no larger than the function's limit and concatenates
	 * the data bytes in totalResp. It then decodes each request from its position relative to the
	 * first offset.
	 */
	private synchronized int GetRefs984(GetRefRequest[] requests, Address984[] addresses, Object[] outputs)
			throws IOException, FCIOException {
		byte idRefType = addresses[0].idRefType;
		int idSymbol = addresses[0].idSymbol;
		int offset = addresses[0].offset;

		int maxEnd = 0;
		for (int r = 0; r < requests.length; r++) {
			short idDataType = addresses[r].idDataType;
			checkRefType(idRefType, idDataType);
			// When hasSymbol is set, the value starts in the second byte of its first register
			// (see the decoder below), so one more byte or register is counted; reference type 8
			// never sets it.
			boolean hasSymbol = (addresses[r].idSymbol != 0 && addresses[r].idRefType != 8);

			short quantity = requests[r].getQuantity();
			// Span per data type: bits for type 1, half the bytes rounded up for types 2, 3 and 9,
			// one register per 16-bit value and two per 32-bit value. Example: type 6, quantity 3
			// and no flag give 6 registers, so offset 100 ends at 105.
			switch (idDataType) {
			case 1:
				break;
			case 2:
			case 3:
			case 9:
				if (hasSymbol)
					quantity++;
				quantity = (short) ((quantity + 1) / 2);
				break;
			case 4:
			case 5:
				if (hasSymbol)
					quantity++;
				break;
			case 6:
			case 7:
			case 8:
			case 10:
				quantity *= 2;
				if (hasSymbol)
					quantity++;
				break;
			default:
				throw new UnsupportedDataTypeException();
			}

			int end = (addresses[r].offset + quantity - 1);
			if (end > maxEnd)
				maxEnd = end;
		}

      // Per reference type, this sets the Modbus function code, the largest chunk per request and
      // the MBAP length. Coils (0) and discrete inputs (1) use functions 1 and 2 with up to 2000
      // bits. Input (3) and holding (4) registers use functions 4 and 3 with up to 124 registers.
      // Type 6 reads file records with function 20, and type 8 uses function 126 with up to 123
      // units.
      int tag_read_mem_max = 2000, hdrlen, fc, area = 0;
      // Wire addresses are zero-based, so one is subtracted; types 6 and 8 overwrite this below.
      int curMemOff = offset-1;
      switch (idRefType) {
      case 0 : tag_read_mem_max = 2000; hdrlen = 6; fc = 1; break;
      case 1 : tag_read_mem_max = 2000; hdrlen = 6; fc = 2; break;
      case 3 : tag_read_mem_max = 124; hdrlen = 6; fc = 4; break;
      case 4 : tag_read_mem_max = 124; hdrlen = 6; fc = 3; break;
      case 6 : tag_read_mem_max = 124; hdrlen = 10; fc = 20;
      								  // Type 6 offsets split into a file number and a record:
      								  // offset 23456 gives area 3 and record 3456.
      								  area = offset / 10000 + 1;
      								  curMemOff = offset % 10000;
      								  break;
      case 8 : tag_read_mem_max = 0x7f-4; hdrlen = 8; fc = 126; curMemOff = offset; break;
      default : throw new IllegalReferenceTypeException("UnknownType");
      }

      // Total units to read, e.g. a first offset of 100 and a maxEnd of 105 give 6.
      int nbCount = (short)(maxEnd-offset+1);
      int curRespOff = 0;
      while(nbCount>0)
      {
         // For coils, 2000 is a multiple of 8, so only the last chunk can end mid-byte and bit
         // positions stay continuous in totalResp.
         int curCount = (short)((nbCount > tag_read_mem_max ) ? tag_read_mem_max : nbCount);
         PackRequestHeader((short)hdrlen, (byte)fc);
         // Build request.
         int destOff=0;
         int toCopy=0;
         switch (idRefType) {

         case 0 :         // Coil
         case 1 :         // Discrete Input
           request[msglen++] = (byte)(curMemOff>>8);
           request[msglen++] = (byte)curMemOff;
           request[msglen++] = (byte)(curCount>>8);
           request[msglen++] = (byte)curCount;
           // Reply data follows the unit id, the function code and the byte count; (curCount+7)/8
           // bytes hold the bits, e.g. 11 bits need 2 bytes.
           destOff=3;
           toCopy=(curCount+7)/8;
           break;

         case 3 :         // Input Register
         case 4 :         // Holding Register
           request[msglen++] = (byte)(curMemOff>>8);
           request[msglen++] = (byte)curMemOff;
           request[msglen++] = (byte)(curCount>>8);
           request[msglen++] = (byte)curCount;
           destOff=3;
           toCopy=curCount*2;
           break;

         case 8 :   //Diagnose
           request[msglen++] = (byte)0x05;
           request[msglen++] = (byte)0x03;
           request[msglen++] = (byte)curCount;
           request[msglen++] = (byte)idSymbol;
           request[msglen++] = (byte)(curMemOff>>8);
           request[msglen++] = (byte)curMemOff;
           // Function 126 replies carry data from respData[8]; this path uses curMemOff without
           // the zero-based adjustment and places idSymbol in the request.
           destOff=8;
           toCopy=2*curCount;
           break;

         case 6 :   // extended file reference
           // Data follows the unit id, the function code, the response length, the sub-response
           // length and the reference type.
           destOff=5;
           toCopy=2*curCount;
           // Sub-request: the request byte count, reference type 6, the file number, the record
           // number and the record count, big-endian.
           request[msglen++] = (byte)(hdrlen - 3);
           request[msglen++] = (byte)0x06;
           request[msglen++] = (byte)(area>>8);
           request[msglen++] = (byte)area;
           request[msglen++] = (byte)(curMemOff>>8);
           request[msglen++] = (byte)curMemOff;
           request[msglen++] = (byte)(curCount>>8);
           request[msglen++] = (byte)curCount;
           break;
         }

         ////// Process.
         int merror;
         // A failed chunk aborts the batch; chunks already copied stay in totalResp and nothing is
         // decoded.
         if ((merror = ProcessXact()) != 0)
            return merror;

         // Chunks are appended in order, so totalResp holds the span as one block.
         System.arraycopy(respData,destOff,totalResp,curRespOff,toCopy);
         curRespOff += toCopy;
         nbCount -= curCount;
         curMemOff += curCount;
      }

		for (int k = 0; k < requests.length; k++) {
			// rel is the request's distance from the first offset in bits or registers; it assumes
			// no address lies below the first one.
			int rel = addresses[k].offset - offset;
			switch (idRefType) {
			case 0:
			case 1:
				boolean[] zs = (boolean[]) outputs[k];
				for (int bit = 0; bit < zs.length; bit++) {
					int byteIdx = rel / 8;
					int bitIdx = rel % 8;
					// Bits are LSB-first within each byte: rel 10 reads byte 1, bit 2.
					zs[bit] = (totalResp[byteIdx] & 1 << bitIdx) != 0;
					rel++;
				}
				break;
			case 3:
			case 4:
			case 6:
			case 8:
				boolean hasSymbol = (addresses[k].idSymbol != 0 && addresses[k].idRefType != 8);
				// Registers are big-endian on the wire, so pos addresses the high byte and pos + 1
				// the low byte of register rel.
				int pos = rel * 2;
				switch (addresses[k].idDataType) {
				case 2:
					byte[] bs = (byte[]) outputs[k];
					// Byte values run low byte, then high byte, of each register. Without the flag
					// the first byte comes from pos + 1. With the flag the first is the high byte
					// at pos, the next is the low byte of the following register, and so on.
					boolean low = hasSymbol ? false : true;
					for (int j = 0; j < bs.length; j++) {
						bs[j] = totalResp[pos + (low ? 1 : 0)];
						low = !low;
						if (low)
							pos += 2;
					}
					break;
				case 3:
					short[] ss = (short[]) outputs[k];
					low = hasSymbol ? false : true;
					for (int j = 0; j < ss.length; j++) {
						ss[j] = (short) (totalResp[pos + (low ? 1 : 0)] & 0xff);
						low = !low;
						if (low)
							pos += 2;
					}
					break;
				case 4:
					short[] ss1 = (short[]) outputs[k];
					// With the flag, a 16-bit value spans two registers: its low byte is the high
					// byte at pos and its high byte is the low byte at pos + 3.
					if (hasSymbol) {
						for (int j = 0; j < ss1.length; j++) {
							ss1[j] = (short) ((totalResp[pos + 3] << 8) | (totalResp[pos] & 0xff));
							pos += 2;
						}
					} else {
						for (int j = 0; j < ss1.length; j++) {
							// Unflagged values are plain big-endian registers, e.g. bytes 12 34
							// give 0x1234.
							ss1[j] = (short) ((totalResp[pos] << 8) | (totalResp[pos + 1] & 0xff));
							pos += 2;
						}
					}
					break;
				case 5:
					int[] is = (int[]) outputs[k];
					if (hasSymbol) {
						for (int j = 0; j < is.length; j++) {
							is[j] = ((totalResp[pos + 3] & 0xff) << 8) | (totalResp[pos] & 0xff);
							pos += 2;
						}
					} else {
						for (int j = 0; j < is.length; j++) {
							is[j] = ((totalResp[pos] & 0xff) << 8) | (totalResp[pos + 1] & 0xff);
							pos += 2;
						}
					}
					break;
				// 32-bit values take two registers, low word first: registers 0x5678 then 0x1234
				// give 0x12345678. The flagged form takes its four bytes, low to high, from pos,
				// pos + 3, pos + 2 and pos + 5.
				case 6:
					int[] is1 = (int[]) outputs[k];
					if (hasSymbol) {
						for (int j = 0; j < is1.length; j++) {
							is1[j] = (totalResp[pos + 5] << 24) | ((totalResp[pos + 2] & 0xff) << 16)
									| ((totalResp[pos + 3] & 0xff) << 8) | (totalResp[pos] & 0xff);
							pos += 4;
						}
					} else {
						for (int j = 0; j < is1.length; j++) {
							is1[j] = (totalResp[pos + 2] << 24) | ((totalResp[pos + 3] & 0xff) << 16)
									| ((totalResp[pos] & 0xff) << 8) | (totalResp[pos + 1] & 0xff);
							pos += 4;
						}
					}
					break;
				// Same word order as type 6, reinterpreted as float bits.
				case 8:
					float[] fs = (float[]) outputs[k];
					if (hasSymbol) {
						for (int j = 0; j < fs.length; j++) {
							fs[j] = Float.intBitsToFloat((totalResp[pos + 5] << 24)
									| ((totalResp[pos + 2] & 0xff) << 16) | ((totalResp[pos + 3] & 0xff) << 8)
									| (totalResp[pos] & 0xff));
							pos += 4;
						}
					} else {
						for (int j = 0; j < fs.length; j++) {
							fs[j] = Float.intBitsToFloat((totalResp[pos + 2] << 24) | ((totalResp[pos + 3] & 0xff) << 16)
									| ((totalResp[pos] & 0xff) << 8) | (totalResp[pos + 1] & 0xff));
							pos += 4;
						}
					}
					break;
				// Same word order, kept unsigned in a long.
				case 7:
				case 10:
					long[] ls = (long[]) outputs[k];
					if (hasSymbol) {
						for (int j = 0; j < ls.length; j++) {
							ls[j] = ((totalResp[pos + 5] & (long) 0xff) << 24)
									| ((totalResp[pos + 2] & (long) 0xff) << 16)
									| ((totalResp[pos + 3] & (long) 0xff) << 8) | (totalResp[pos] & (long) 0xff);
							pos += 4;
						}
					} else {
						for (int j = 0; j < ls.length; j++) {
							ls[j] = ((totalResp[pos + 2] & (long) 0xff) << 24)
									| ((totalResp[pos + 3] & (long) 0xff) << 16)
									| ((totalResp[pos] & (long) 0xff) << 8) | (totalResp[pos + 1] & (long) 0xff);
							pos += 4;
						}
					}
					break;
				// Raw bytes in wire order; the flag skips the first byte of the first register.
				case 9:
					if (hasSymbol)
						pos++;
					byte[] bs1 = (byte[]) outputs[k];
					System.arraycopy(totalResp, pos, bs1, 0, bs1.length);
					break;
				}
				break;
			}
		}

		return 0; // MBUS_ERR_BASE;
	}

	/**
	 * Writes plain references. A single byte value (length 1, type 2 or 3) becomes a masked write
	 * through SetByteRef984, where a nonzero hasOffset selects the high byte; in every other case
	 * a nonzero hasOffset is refused. The data goes out in chunks of at most 800 coils, 100
	 * holding registers or 120 file records. The first failing chunk's code is returned, and
	 * earlier chunks stay written.
	 */
	private synchronized int SetRef984(byte refType, int hasOffset, int addr, short length, short dataType, Object values)
			throws IOException, FCIOException {
		checkRefType(refType, dataType);
		boolean offsetAddr = ((hasOffset != 0) && refType != 8);
		if (length == 1 && (dataType == 2 || dataType == 3))
			return SetByteRef984(refType, offsetAddr, addr, dataType, values);
		if (offsetAddr)
			throw new UnsupportedAddressException("OffsetAddress");
     int fc,count,memoff,memtype = 0;
     switch (refType) {
     // Coils use function 15 and holding registers function 16, both with zero-based addresses;
     // reference types 1 and 3 are read-only.
     case 0 : count = 800; fc = 15; memoff = addr-1; break;
     case 1 :
     case 3 : throw new IllegalReferenceTypeException("IllegalWrite");
     case 4 : count = 100; fc = 16; memoff = addr-1; break;
     // Type 6 writes file records with function 21: addr 23456 becomes record 3456 in file 3.
     case 6 : count = 120; fc = 21;
										memtype = 0x06;
										memoff = addr % 10000;
										addr = addr / 10000 + 1;
										break;
     case 8 : throw new com.prinofen.factorycast.comm.UnsupportedOperationException();
     default : throw new IllegalReferenceTypeException("UnknownType");
     }

     int nbrest;
     // nbrest counts the units to send: bits for type 1, registers for 16-bit types, half the
     // bytes rounded up for types 2, 3 and 9, and two registers per 32-bit value. Example: 5
     // floats give 10 registers.
     switch (dataType) {
     case 1:
     case 4:
     case 5:
        nbrest = length;
        break;
     case 2:
     case 3:
     case 9:
        nbrest = (short)((length+1)/2);
        break;
     case 6:
     case 7:
     case 8:
     case 10:
        nbrest = (short)(length*2);
        break;
     default: throw new UnsupportedDataTypeException();
     }

     int curReqOff=0;
     while(nbrest>0)
     {
        int curCount = ((nbrest > count ) ? (short)count : (short)nbrest);

        int datalen;

        switch(refType)
        {
        // MBAP length: the unit id, function code, address, count and byte count make 7, and the
        // file record header makes 10.
        case 0 : datalen=7+(curCount+7)/8; break;
        case 4 : datalen=7+curCount*2; break;
        case 6 : datalen=10+curCount*2; break;
        default : datalen=0; break;
        }

        PackRequestHeader(((short)(datalen)), (byte)fc);

    	if(refType == 6 )
    	{
    		request[msglen++] = (byte)(datalen - 3); // msg len less function code
    		request[msglen++] = (byte)memtype;
    		request[msglen++] = (byte)(addr>>8);
    		request[msglen++] = (byte)addr;
    	}

        request[msglen++] = (byte)(memoff>>8);
        request[msglen++] = (byte)memoff;
        request[msglen++] = (byte)(curCount>>8);
        request[msglen++] = (byte)curCount;

        // Coils pack bits, while holding registers add a byte count and fall through into the file
        // record encoding, which both share.
        switch(refType)
        {
        case 0 :{
        // nb data bytes
        request[msglen++]=(byte)(datalen-7);

        // Bits are packed LSB-first, eight per byte, with a final partial byte: 11 coils make one
        // full byte and one byte holding 3 bits.
        int nbrestbytes=curCount/8;
        int nbbits=curCount%8;
        boolean[] zs;

        zs = (boolean[]) values;
        for(int k=0; k<nbrestbytes; k++ )
        {
          request[msglen]=0x00;
          if(zs[curReqOff++]) request[msglen]|=(byte)0x01;
          if(zs[curReqOff++]) request[msglen]|=(byte)0x02;
          if(zs[curReqOff++]) request[msglen]|=(byte)0x04;
          if(zs[curReqOff++]) request[msglen]|=(byte)0x08;
          if(zs[curReqOff++]) request[msglen]|=(byte)0x10;
          if(zs[curReqOff++]) request[msglen]|=(byte)0x20;
          if(zs[curReqOff++]) request[msglen]|=(byte)0x40;
          if(zs[curReqOff++]) request[msglen]|=(byte)0x80;
          msglen++;
        }
        if(nbbits>0)
        {
        request[msglen]=0x00;
        for(int k=0; k<nbbits; k++ ) {if(zs[curReqOff++]) request[msglen]|=(byte)(1<<k);}
        msglen++;
        }
        break;
        }

        // No break: execution continues into case 6 to encode the register data.
        case 4 :{
        request[msglen++]=(byte)(datalen-7);
        }
        
        case 6:
        switch (dataType) {
        case 2: {
           byte[] bs = (byte[]) values;
           for( int k=0; k<curCount; k++ )
           {
             // Each byte pair fills one register with the first byte low and the second high; an
             // odd final byte leaves the high byte zero.
             request[msglen+1]=bs[curReqOff++];
             if(curReqOff < length) request[msglen]=bs[curReqOff++];
             else request[msglen]=0;
             msglen+=2;
           }
           break;
        }
        case 3: {
           short[] ss = (short[]) values;
           for( int k=0; k<curCount; k++ )
           {
             request[msglen+1]=(byte)ss[curReqOff++];
             if(curReqOff < length) request[msglen]=(byte)ss[curReqOff++];
             else request[msglen]=0;
             msglen+=2;
           }
           break;
        }
        // 16-bit values are sent big-endian.
        case 4: {
           short[] ss = (short[]) values;
           for( int k=0; k<curCount; k++ )
           {
             short v = ss[curReqOff++];
             request[msglen++] = (byte)(v>>8);
             request[msglen++] = (byte)v;
           }
           break;
        }
        case 5: {
           int[] is = (int[]) values;
           for( int k=0; k<curCount; k++ )
           {
             int v = is[curReqOff++];
             request[msglen++] = (byte)(v>>8);
             request[msglen++] = (byte)v;
           }
           break;
        }
        // 32-bit values go low word first, each word big-endian, so 0x12345678 is sent as 56 78 12
        // 34. Chunk sizes are even, so curCount/2 counts whole values.
        case 6: {
           int nb=curCount/2;
           int[] is = (int[]) values;
           for( int k=0; k<nb; k++ )
           {
             int v = is[curReqOff++];
             request[msglen++] = (byte)(v>>8);
             request[msglen++] = (byte)v;
             request[msglen++] = (byte)(v>>24);
             request[msglen++] = (byte)(v>>16);
           }
           break;
        }
        case 7:
        case 10: {
           int nb=curCount/2;
           long[] ls = (long[]) values;
           for( int k=0; k<nb; k++ )
           {
             int v0 = (int)ls[curReqOff++];
             request[msglen++] = (byte)(v0>>8);
             request[msglen++] = (byte)v0;
             request[msglen++] = (byte)(v0>>24);
             request[msglen++] = (byte)(v0>>16);
           }
           break;
        }
        case 8: {
           int nb=curCount/2;
           float[] fs = (float[]) values;
           for( int k=0; k<nb; k++ )
           {
             int floatBits = Float.floatToIntBits(fs[curReqOff++]);
             request[msglen++] = (byte)(floatBits>>8);
             request[msglen++] = (byte)floatBits;
             request[msglen++] = (byte)(floatBits>>24);
             request[msglen++] = (byte)(floatBits>>16);
           }
           break;
        }
        // Raw bytes in order; here curReqOff counts bytes.
        case 9: {
           int toCopy = curCount*2;
           byte[] bs = (byte[]) values;
           // odd length: last byte of the final word is padded with zero
           boolean pad = curReqOff + toCopy > length;
           if (pad) toCopy--;
           System.arraycopy(bs, curReqOff, request, msglen, toCopy);
           msglen += curCount*2;
           if (pad) request[msglen-1] = 0;
           curReqOff += toCopy;
           break;
        }
        }
        }

        int merror;
        if((merror = ProcessXact())!=0)
           return merror;

        // memoff advances by the units sent; for type 6 the file number stays fixed while the
        // record moves on.
        nbrest-=curCount;
        memoff+=curCount;
     }

		return 0;
	}

	/**
	 * Changes one byte of a holding register with function 22, which sets the register to (current
	 * AND andmask) OR (ormask AND NOT andmask). Example: value 0xAB with highByte set gives ormask
	 * 0xAB00 and andmask 0x00FF, turning 0x1234 into 0xAB34. Without highByte the low byte is
	 * replaced. Only holding registers are accepted.
	 */
	private synchronized int SetByteRef984(byte refType, boolean highByte, int addr, short dataType, Object values)
			throws IOException, FCIOException {
     if (refType != 4)
        throw new IllegalReferenceTypeException("IllegalWrite");
     int memoff=addr-1;
     int fc=22;
     // MBAP length: the unit id, the function code and six bytes of address and masks.
     int datalen=8;
     int andmask,ormask;
     ormask=0;
     switch (dataType) {
     case 2 :
        ormask=(((int)(((byte[]) values)[0]))&0xff); break;
     case 3 :
        ormask=(((int)(((short[]) values)[0]))&0xff); break;
     }

     if(highByte)
       ormask<<=8;

     andmask=highByte?(0x000ff):0xff00;

     PackRequestHeader((short)datalen, (byte)fc);
     // Build request.
     request[msglen++] = (byte)(memoff>>8);
     request[msglen++] = (byte)memoff;
     request[msglen++] = (byte)(andmask>>8);
     request[msglen++] = (byte)andmask;
     request[msglen++] = (byte)(ormask>>8);
     request[msglen++] = (byte)ormask;

     ////// Process.
     return ProcessXact();
	}

	/**
	 * Starts a Modbus frame: bumps xactID, then writes the transaction id, protocol id 0, the
	 * given MBAP length, destID and the function code, leaving msglen at 8. length must count the
	 * unit id, the function code and every payload byte the caller appends, i.e. msglen - 6 when
	 * the frame is sent; nothing checks this.
	 */
	private void PackRequestHeader(short length, byte funcode) {
		xactID++;
		msglen = 0;
		request[msglen++] = (byte) (xactID >> 8);
		request[msglen++] = (byte) xactID;
		request[msglen++] = 0; // protocol Id high
		request[msglen++] = 0; // protocol Id low
		request[msglen++] = (byte) (length >> 8);
		request[msglen++] = (byte) length;
		request[msglen++] = destID;
		request[msglen++] = funcode;
	}

	/**
	 * Sends request[0..msglen) and reads one reply into respHdr and respData. Each part is read
	 * with a single read call, so a short read is reported as incomplete. Any IOException or
	 * FCIOException is logged, the connection is reset and the exception is rethrown. A good reply
	 * is mapped to an error code: a function code with the top bit set gives the Modbus exception
	 * code, function 126 with bit 7 of respData[3] gives a program error, and function 42 with
	 * nonzero status bytes 4 and 5 gives an IEC error; otherwise the result is 0.
	 */
	private int ProcessXact() throws IOException, FCIOException {
		try {
			output.write(request, 0, msglen);

			int cnt = input.read(respHdr);
			if (cnt != respHdr.length) {
				if (cnt == -1)
					throw new MBAPReadException("EOFMBAP");
				else
					throw new MBAPReadException("IncompleteMBAP");
			}

			short xid = (short) ((respHdr[0] << 8) | (respHdr[1] & 0xff));
			// Body length from header bytes 4-5, unsigned; it includes the unit id.
			int pduLen = ((respHdr[4] << 8) | (respHdr[5] & 0xff)) & 0xffff;

			// Without this check, a reply to a different transaction would be decoded as this one.
			if (xactID != xid)
				throw (new MBAPReadException("BadMBAP"));

			if (pduLen > respData.length)
				throw new MBAPReadException("BadMBAP");

			cnt = input.read(respData, 0, pduLen);
			if (cnt != pduLen) {
				if (cnt == -1)
					throw new MBAPReadException("EOFMBUS");
				else
					throw new MBAPReadException("IncompleteMBUS");
			}
		} catch (IOException e) {
			System.out.println("IOException processing Modbus transaction: " + e.getMessage());
			System.out.println("Resetting connection to PLC!");
			// The stream may be left inside an unread reply, so the connection is reset rather
			// than reused.
			reset();
			throw e;
		} catch (FCIOException e) {
			System.out.println("FCIOException processing Modbus transaction: " + e.getMessage());
			System.out.println("Resetting connection to PLC!");
			reset();
			throw e;
		}

		if ((respData[1] & 0x80) != 0)
			return getModbusError(respData[2] & 0xff);

		if (respData[1] == 126 && (respData[3] & 0x80) != 0)
			return getProgramError(respData[4] & 0xff);

		// Status is little-endian: bytes 01 00 give getIECError(1), which is 513.
		if (respData[1] == 42 && (respData[4] != 0 || respData[5] != 0))
			return getIECError(((respData[5] & 0xff) << 8) | (respData[4] & 0xff));

		return 0;
	}

	/**
	 * Bit references (0 and 1) must carry data type 1, and every other reference type must not;
	 * e.g. reference 4 with type 1 fails with MismatchDT.
	 */
	private static final void checkRefType(byte refType, short dataType) throws IllegalReferenceTypeException {
		boolean isBitRef = (refType == 0 || refType == 1);
		if (isBitRef && dataType != 1 || !isBitRef && dataType == 1)
			throw new IllegalReferenceTypeException("MismatchDT");
	}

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
	 * Reads sub-indexes 1 to 3 of object 0x1018 through readSDO and renders each one as hex, last
	 * byte first, two digits per byte: contents 78 56 34 12 give "12345678". A failed read leaves
	 * an empty string in its slot.
	 */
	public String[] readCanSlaveIdentification(int nodeID) throws Exception {
		String[] result = new String[3];

		for (int subIndex = 1; subIndex <= 0x03; subIndex++) {
			result[subIndex - 1] = "";
			byte[] contents = readSDO(nodeID, 0x1018, subIndex);
			if (contents == null)
				continue;

			for (int k = 0; k < contents.length; k++) {
				int b = contents[contents.length - k - 1] & 0xff;
				if (b < 0x10)
					result[subIndex - 1] += "0" + Integer.toHexString(b);
				else
					result[subIndex - 1] += Integer.toHexString(b);
			}
		}

		return (result);
	}

	/**
	 * Reads one CANopen SDO entry through function 0x2B. MBAP length 12 covers the unit id, the
	 * function code and the ten request bytes. Returns null on any error code or when the header
	 * checks below fail. Otherwise it copies the number of bytes given at respData[11], starting
	 * at index 12, and rejects lengths that would run past respData.
	 */
	public synchronized byte[] readSDO(int nodeID, int index, int subIndex) throws Exception {
		PackRequestHeader((short) 12, (byte) 0x2b); // 0x2B
		request[msglen++] = (byte) 0x0d; // mei type
		request[msglen++] = 0; // reserved
		request[msglen++] = (byte) nodeID; // nodeID
		request[msglen++] = (byte) (index >> 8); // index msb
		request[msglen++] = (byte) index; // index lsb
		request[msglen++] = (byte) subIndex; // subindex
		request[msglen++] = 0; // contents length hi
		request[msglen++] = 0; // contents length lo
		request[msglen++] = 0; // protocol control word hi
		request[msglen++] = 0x08; // protocol control word lo

		if (ProcessXact() != 0)
			return null;

		if (respData == null)
			return null;

		if (respData[0] != 0 || (respData[1] != 0x2b && respData[2] != 0x0d))
			return null;

		int contentsLen = respData[11] & 0xff;
		if (12 + contentsLen > respData.length)
			return null;

		byte[] contents = new byte[contentsLen];
		for (int k = 12; k < 12 + contents.length; k++)
			contents[k - 12] = respData[k];

		return contents;
	}

	/**
	 * Appends one byte at msglen; the upper byte of b is dropped.
	 */
	final void mapByte(short b) {
		request[msglen++] = (byte) b;
	}

	/**
	 * Prints prefix, then every byte of b as an unsigned value formatted by FT.formatValue.
	 */
	void dumpReq(String prefix, byte b[]) {
		System.out.print(prefix);
		for (int k = 0; k < b.length; k++)
			System.out.print(FT.formatValue(new Integer((b[k] & 0xff)), 3, (short) 2) + " ");
		System.out.println();
	}

	/**
	 * Zeroes all of request, not only the part below msglen.
	 */
	protected void ClearBuf() {
		for (int i = 0; i < request.length; i++)
			request[i] = 0;
	}

	/**
	 * Builds a frame header without PackRequestHeader: transaction id 0, the protocol id from
	 * getProtocolId in byte 3, length bytes left at 0 for processRequest to fill, and unit id 0.
	 * Then come cmd and p1, each followed by a zero byte, and then p2. When getProtocolId is
	 * UNITE, an XWAY block and F9 00 come before cmd; this class returns MODBUS.
	 */
	protected void startRequest(byte cmd, byte p1, byte p2) {
		msglen = 0;
		request[msglen++] = 0;
		request[msglen++] = 0;
		request[msglen++] = 0;
		request[msglen++] = (byte) getProtocolId();
		request[msglen++] = 0;
		request[msglen++] = 0;
		request[msglen++] = 0;
		if (getProtocolId() == UNITE) { // if XWAY
			msglen += mapXWAY(request, msglen);
			request[msglen++] = (byte) 0xF9;
			request[msglen++] = (byte) 0x00;
		}
		request[msglen++] = cmd;
		request[msglen++] = 0;
		request[msglen++] = p1;
		request[msglen++] = 0;
		request[msglen++] = p2;
	}

	/**
	 * Same header as startRequest, then cmd, 0, p1 and 1. Next come two placeholder bytes whose
	 * positions are stored in start and end for the caller to patch, then a zero byte and type.
	 */
	protected void prepareRequestVariable(byte cmd, byte p1, byte type, SpecificInteger start, SpecificInteger end) {
		msglen = 0;
		request[msglen++] = 0;
		request[msglen++] = 0;
		request[msglen++] = 0;
		request[msglen++] = (byte) getProtocolId();
		request[msglen++] = 0;
		request[msglen++] = 0;
		request[msglen++] = 0;
		if (getProtocolId() == UNITE) { // if XWAY
			msglen += mapXWAY(request, msglen);
			request[msglen++] = (byte) 0xF9;
			request[msglen++] = (byte) 0x00;
		}
		request[msglen++] = cmd;
		request[msglen++] = 0;
		request[msglen++] = p1;
		request[msglen++] = 1;

		start.setValue(msglen);
		request[msglen++] = 0;
		end.setValue(msglen);
		request[msglen++] = 0;
		request[msglen++] = (byte) 0;

		request[msglen++] = type;
	}

	/**
	 * Fills the MBAP length (msglen - 6, e.g. 6 for a 12-byte frame) and runs the exchange without
	 * checking the transaction id. Afterwards msglen becomes a read cursor that skips the unit id,
	 * any XWAY block and the echoed function code, then reads the response code. 0xFE returns 0,
	 * and 0xFD returns the next byte negated, e.g. 5 gives -5. A zero error byte or any other code
	 * throws. On return, msglen points at the first data byte for the unmap helpers.
	 */
	synchronized int processRequest() throws IOException, FCIOException {
		int len = msglen - 7; // subtract header len
		len++; // length also counts the unit id
		request[4] = (byte) (len >> 8); // mbap len hi
		request[5] = (byte) (len); // mbap len lo
		try {
			output.write(request, 0, msglen);

			int cnt = input.read(respHdr);

			if (cnt != respHdr.length) {
				if (cnt == -1)
					throw new MBAPReadException("EOFMBAP");
				else
					throw new MBAPReadException("IncompleteMBAP");
			}

			// msglen is reused here for the body length.
			msglen = ((respHdr[4] << 8) | (respHdr[5] & 0xff)) & 0xffff;
			if (msglen > respData.length)
				throw new MBAPReadException("BadMBAP");

			cnt = input.read(respData, 0, msglen);

			if (cnt != msglen) {
				if (cnt == -1)
					throw new MBAPReadException("EOFUMAS");
				else
					throw new MBAPReadException("IncompleteUMAS");
			}
		} catch (IOException e) {
			System.out.println("IOException processing UMAS transaction: " + e.getMessage());
			System.out.println("Resetting connection to PLC!");
			reset();
			throw e;
		} catch (FCIOException e) {
			System.out.println("FCIOException processing UMAS transaction: " + e.getMessage());
			System.out.println("Resetting connection to PLC!");
			reset();
			throw e;
		}

		msglen = 1;
		if (getProtocolId() == UNITE) {
			msglen = unmapXWAY(respData, msglen);
			msglen += 2; // back to offset wrt MBAP header
		}

		msglen += 1; // skip echoed function code

		// Now examine UMAS response code
		int code = (respData[msglen++] & 0xff);
		if (code == 0xfd) {
			// Error, bump past and fetch error code
			byte err = respData[msglen++];
			if (err == 0)
				throw new FCIOException("Illegal UMAS error code of zero received");
			return -(err & 0xff); // Error code are stored as negative numbers
		}

		// Next value is success indicator
		if (code != 0xfe)
			throw new FCIOException("Illegal UMAS response code " + code + " received");
		return 0; // success !
	}

	/**
	 * Appends every byte of param; null appends nothing.
	 */
	protected void copyParam(byte[] param) {
		int i = 0;
		if (param != null) {
			for (i = 0; i < param.length; i++)
				request[msglen++] = param[i];
		}
	}

	/**
	 * Sends function, subFunction and stationNumber via startRequest plus one zero byte. Failures
	 * are only logged and a copy of respData is returned either way, so after a failure it may
	 * hold an earlier or partial reply.
	 */
	public byte[] readModbus(int function, int subFunction, int stationNumber, byte[] param) {
		try {
			startRequest((byte) function, (byte) subFunction, (byte) stationNumber);
			mapByte((short) 0);
			processRequest();
		} catch (Exception e) {
			System.out.println("IOException Read modbus request: " + e.getMessage());
		}
		return (byteArrayCopy(respData));
	}

	/**
	 * Builds a variable request with prepareRequestVariable and copies param up to, but not
	 * including, a CR LF pair, which must follow the data. The placeholders get r = 254 minus the
	 * bytes copied, low byte first: 10 bytes copied give F4 00. Errors are logged and a copy of
	 * respData is returned either way.
	 */
	public synchronized byte[] readDataModbus(int function, int function2, int subFunction, int tagIndex, short datatype, byte[] param) {
		try {
			int maxByt = 254;
			int i;
			int r = 0;

			SpecificInteger startIndex = new SpecificInteger(0);
			SpecificInteger endIndex = new SpecificInteger(0);
			ClearBuf();
			prepareRequestVariable((byte) function, (byte) subFunction, (byte) datatype, startIndex, endIndex);
			// copy parameters up to the CR LF terminator
			for (i = 0; param != null && i < param.length; i++) {
				request[msglen++] = param[i];
				if (param[i + 1] == 13 && param[i + 2] == 10) {
					i++;
					break;
				}
			}
			r = maxByt - i;
			request[startIndex.getValue()] = (byte) (r & 0xff);
			request[endIndex.getValue()] = (byte) ((r >> 8) & 0xff);
			processRequest();

		} catch (Exception e) {
			System.out.println("IOException Read data modbus request: " + e.getMessage());
		}
		return (byteArrayCopy(respData));
	}

	/**
	 * Runs the function 42 probe again rather than reading a stored version; a null result passes
	 * through the cast.
	 */
	public VerInfo readVersionAppli() throws Exception {
		ProgInfo984 prog;
		prog = (ProgInfo984) readVerInfo();
		return (prog);
	}

	public byte[] readAppliInfo(int i1, int i2, int i3, int i4, byte[] b) {
		return null;
	}

	/**
	 * Works like processRequest, but inline: the unit id byte is replaced by code, param is
	 * appended, and the reply is read without response-code parsing or a transaction id check.
	 * Errors are logged and a copy of respData is returned either way.
	 */
	public byte[] readModbus(int function, int subFunction, int stationNumber, int code, byte[] param) {
		try {
			ClearBuf();
			startRequest((byte) function, (byte) subFunction, (byte) stationNumber);
			request[6] = (byte) code;
			copyParam(param);

			int len = msglen - 7; // subtract header len
			len++; // length also counts the unit id

			request[4] = (byte) (len >> 8); // mbap len hi
			request[5] = (byte) len; // mbap len lo

			try {
				output.write(request, 0, msglen);

				int cnt = input.read(respHdr);

				if (cnt != respHdr.length) {
					if (cnt == -1)
						throw new MBAPReadException("EOFMBAP");
					else
						throw new MBAPReadException("IncompleteMBAP");
				}

				msglen = ((respHdr[4] << 8) | (respHdr[5] & 0xff)) & 0xffff;
				if (msglen > respData.length)
					throw new MBAPReadException("BadMBAP");

				cnt = input.read(respData, 0, msglen);

				if (cnt != msglen) {
					if (cnt == -1)
						throw new MBAPReadException("EOFUMAS");
					else
						throw new MBAPReadException("IncompleteUMAS");
				}
			} catch (IOException e) {
				System.out.println("IOException processing UMAS transaction: " + e.getMessage());
				System.out.println("Resetting connection to PLC!");
				reset();
				throw e;
			} catch (FCIOException e) {
				System.out.println("FCIOException processing UMAS transaction: " + e.getMessage());
				System.out.println("Resetting connection to PLC!");
				reset();
				throw e;
			}

		} catch (Exception e) {
			System.out.println("IOException Read modbus request: " + e.getMessage());
		}
		return (byteArrayCopy(respData));
	}

	/**
	 * Reads holding registers with function 3 from unit 0xFF. Only the low byte of addr and num is
	 * sent and the high bytes are zero, so both are taken modulo 256: addr 300 is sent as 44.
	 */
	public synchronized byte[] readRegister(int addr, int num) {
		try {
			msglen = 0;
			request[msglen++] = 0;
			request[msglen++] = 0;
			request[msglen++] = 0;
			request[msglen++] = (byte) getProtocolId();
			request[msglen++] = 0; // request.len
			request[msglen++] = 0;
			request[msglen++] = (byte) 0xFF;
			request[msglen++] = 0x03;
			request[msglen++] = 0;
			request[msglen++] = (byte) addr;
			request[msglen++] = 0;
			request[msglen++] = (byte) num;

			int len = msglen - 7; // subtract header len
			len++; // length also counts the unit id

			request[4] = (byte) (len >> 8); // mbap len hi
			request[5] = (byte) len; // mbap len lo

			try {
				output.write(request, 0, msglen);

				int cnt = input.read(respHdr);

				if (cnt != respHdr.length) {
					if (cnt == -1)
						throw new MBAPReadException("EOFMBAP");
					else
						throw new MBAPReadException("IncompleteMBAP");
				}

				msglen = ((respHdr[4] << 8) | (respHdr[5] & 0xff)) & 0xffff;
				if (msglen > respData.length)
					throw new MBAPReadException("BadMBAP");

				cnt = input.read(respData, 0, msglen);

				if (cnt != msglen) {
					if (cnt == -1)
						throw new MBAPReadException("EOFUMAS");
					else
						throw new MBAPReadException("IncompleteUMAS");
				}
			} catch (IOException e) {
				System.out.println("IOException processing UMAS transaction: " + e.getMessage());
				System.out.println("Resetting connection to PLC!");
				reset();
				throw e;
			} catch (FCIOException e) {
				System.out.println("FCIOException processing UMAS transaction: " + e.getMessage());
				System.out.println("Resetting connection to PLC!");
				reset();
				throw e;
			}

		} catch (Exception e) {
			System.out.println("IOException Read modbus request: " + e.getMessage());
		}
		return (byteArrayCopy(respData));
	}

	/**
	 * Returns the constant plateform, which is 0.
	 */
	public int getPlateform() {
		return plateform;
	}

	/**
	 * Reads one byte at msglen and advances the cursor, which the reply parsing in processRequest
	 * or readStatusLedModule has set.
	 */
	final byte unmapByte() {
		return respData[msglen++];
	}

	/**
	 * Same as unmapByte, widened to the range 0 to 255.
	 */
	final short unmapByteUnsigned() {
		return (short) (0xff & respData[msglen++]);
	}

	/**
	 * Little-endian 16-bit read: bytes 34 12 give 0x1234.
	 */
	final short unmapWord() {
		short s = (short) ((respData[msglen + 1] << 8) | (respData[msglen] & 0xff));
		msglen += 2; // skip over short
		return s;
	}

	/**
	 * Appends the low 16 bits of w, low byte first.
	 */
	final void mapWord(int w) {
		request[msglen++] = (byte) w;
		request[msglen++] = (byte) (w >> 8);
	}

	/**
	 * Requests a module status report addressed by loc and pos and returns the ModbusAddress word
	 * from its log section. Returns 0 when bit 0 (log report) of the status byte is clear. Returns
	 * -1 after any failure, since every exception is caught here.
	 */
	public synchronized short readStatusLedModule(short loc, short pos) {
		short ret = 0;
		try {
			msglen = 0;
			request[msglen++] = 0;
			request[msglen++] = 0;
			request[msglen++] = 0;
			request[msglen++] = (byte) getProtocolId();
			request[msglen++] = 0;
			request[msglen++] = 0;
			request[msglen++] = 0;
			if (getProtocolId() == UNITE) { // if XWAY
				msglen += mapXWAY(request, msglen);
				request[msglen++] = (byte) 0xF9;
				request[msglen++] = (byte) 0x00;
			}
			request[msglen++] = (byte) 0x5A;
			request[msglen++] = (byte) 0x00;
			request[msglen++] = (byte) 0x73;
			request[msglen++] = (byte) 0x00;
			request[msglen++] = (byte) 0x00;
			mapWord(4); // SIZE
			mapWord(loc); // LOCATION
			mapWord(pos); // POSITION
			mapWord(((short) (-1))); // level 0xFFFFFFFF = no_level

			int len = msglen - 7; // subtract header len
			len++; // length also counts the unit id

			request[4] = (byte) (len >> 8); // mbap len hi
			request[5] = (byte) len; // mbap len lo

			try {
				output.write(request, 0, msglen);

				int cnt;
				cnt = input.read(respHdr);

				if (cnt != respHdr.length) {
					if (cnt == -1)
						throw new MBAPReadException("EOFMBAP");
					else
						throw new MBAPReadException("IncompleteMBAP");
				}

				msglen = ((respHdr[4] << 8) | (respHdr[5] & 0xff)) & 0xffff;
				if (msglen > respData.length)
					throw new MBAPReadException("BadMBAP");

				cnt = input.read(respData, 0, msglen);

				if (cnt != msglen) {
					if (cnt == -1)
						throw new MBAPReadException("EOFUMAS");
					else
						throw new MBAPReadException("IncompleteUMAS");
				}
			} catch (IOException e) {
				System.out.println("IOException processing UMAS transaction: " + e.getMessage());
				System.out.println("Resetting connection to PLC!");
				reset();
				throw e;
			} catch (FCIOException e) {
				System.out.println("FCIOException processing UMAS transaction: " + e.getMessage());
				System.out.println("Resetting connection to PLC!");
				reset();
				throw e;
			}

			// Reply parsing mirrors processRequest.
			msglen = 1;
			if (getProtocolId() == UNITE) {
				msglen = unmapXWAY(respData, msglen);
				msglen += 2; // back to offset wrt MBAP header
			}

			msglen += 1; // skip echoed function code

			// Now examine UMAS response code
			int code = (respData[msglen++] & 0xff);
			// An error response is not returned here: execution reaches the check below, which
			// throws, so the method ends with -1.
			if (code == 0xfd) {
				// Error, bump past and fetch error code
				byte err = respData[msglen++];
				if (err == 0)
					throw new FCIOException("Illegal UMAS error code of zero received");
				int neg = -(err & 0xff); // Error code are stored as negative numbers
			}

			// Next value is success indicator
			if (code != 0xfe)
				throw new FCIOException("Illegal UMAS response code " + code + " received");

			byte Status = unmapByte();

			// Bit 0 announces the log section and bit 1 the diagnostic section, which comes first
			// in the reply.
			boolean LogReport = ((Status & 0x01) == 0x01);
			boolean DiagReport = ((Status & 0x02) == 0x02);

			// The diagnostic fields are read only to move the cursor past them.
			if (DiagReport) {
				unmapByteUnsigned(); // NodeType
				unmapByteUnsigned(); // Revision
				unmapByteUnsigned(); // ECRadix
				unmapByteUnsigned(); // ExtendedStatus
				unmapWord(); // LocationType
				unmapWord(); // DeviceType

			}

			if (LogReport) {
				// Four bytes and four words precede ModbusAddress; the fields after it are
				// consumed but not used.
				unmapByteUnsigned();
				unmapByteUnsigned();
				unmapByteUnsigned();
				unmapByteUnsigned();
				unmapWord(); // LogicalNb
				unmapWord(); // PhysicalNb
				unmapWord(); // MaximumMessageSize
				unmapWord(); // MaximumMessageMqs
				ret = unmapWord(); // ModbusAddress
				short sz = (short) unmapByte(); // SioBaud
				for (int i = 0; i < sz; i++) {
					unmapByte();
				}
				unmapByte(); // terminating character
				sz = (short) unmapByte(); // plcLoadName size
				for (int i = 0; i < sz; i++) {
					unmapByte();
				}

			}

		} catch (Exception e) {
			System.out.println("IOException Read modbus request: " + e.getMessage());
			ret = -1;
		}
		return ret;

	}
}
