/*
 * Talks to a PLC over a socket inherited from ClientHandlerAdaptor, using a two-layer frame: a
 * 7-byte header written by processXact around an XWAY addressing header built by
 * NetworkProtocolXWAY. The request methods share one order of steps: set reqOffset to the XWAY
 * header size, let a *Map method append the request body to reqData, call processXact to send it
 * and read the reply into rspData, then let an *Unmap method decode from rspOffset. Those buffers,
 * cursors and the xway object are shared by every exchange, so the entry points that run an
 * exchange are synchronized. connect picks the XWAY source and destination addresses before the
 * socket is opened for use, and setGate briefly redirects some requests to another gate.
 * createRequests packs many read requests into as few exchanges as will fit in one APDU.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.AlarmObject;
import com.prinofen.factorycast.comm.BadDataTypeException;
import com.prinofen.factorycast.comm.ClientHandlerAdaptor;
import com.prinofen.factorycast.comm.DiagnosticBufferHandlerInterface;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.GetRefResponse;
import com.prinofen.factorycast.comm.InvalidAddressException;
import com.prinofen.factorycast.comm.N_mmi;
import com.prinofen.factorycast.comm.ResultReadNextError;
import com.prinofen.factorycast.comm.ServerHandlerInterface;
import com.prinofen.factorycast.comm.SetRefRequest;
import com.prinofen.factorycast.comm.SetRefResponse;
import com.prinofen.factorycast.comm.SubscriptionList;
import com.prinofen.factorycast.comm.UpdateRequest;
import com.prinofen.factorycast.comm.UtilInterface;
import com.prinofen.factorycast.comm.XBFExceptionMessages;
import com.prinofen.namespace.VarLookupInterface;
import com.prinofen.namespace.VerInfo;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * This <b>PLC Protocol</b> implementation is used to communicate with
 * a <b>Premium Processor</b>.
 * <p/>
 * <p>It extends the {@link ClientHandlerAdaptor} and implements the
 * {@link PremiumConfigurationHandlerInterface} and
 * the {@link PremiumIOInterface}.
 *
 */
public class ClientHandler extends ClientHandlerAdaptor
        implements
        PremiumConfigurationHandlerInterface,
        PremiumIOInterface,
        DiagnosticBufferHandlerInterface {
    /**
     * Length of the header processXact puts before each request and reads before each reply: two
     * bytes of transaction id, two fixed bytes, a two-byte big-endian length and one more byte.
     */
    static final int MBAP_HEADER_SIZE = 7;
    /**
     * number of XWAY addresses to browse before mirror test fails.
     */
    static int SCAN_XWAY_NB = 10;

    /**
     * constant used to send test frame before connect (we using mirror function to see if we can have a connection and an answer from the plc).
     */
    static final String MIRROR_TEST_STRING = "Sysdiag Test";

    /**
     * response and request buffers
     */
    private byte[] mbapHdr = new byte[MBAP_HEADER_SIZE];
    /**
     * Outgoing frame buffer, sized as the 7-byte header plus 1024 bytes; processXact copies the
     * first reqOffset bytes of reqData in after the header.
     */
    private byte[] frameTest = new byte[1031];
    /**
     * Request buffer, reallocated with header size plus 1024 bytes whenever a new
     * NetworkProtocolXWAY is built during connect; its first getHeaderSize() bytes hold the XWAY
     * header written by xway.map and request bodies start right after them.
     */
    private byte[] reqData;
    /**
     * Reply buffer of the same size; processXact fills it from index 0 with the bytes that follow
     * the 7-byte header and then sets rspOffset past the XWAY header.
     */
    private byte[] rspData;
    /**
     * Incremented before each send and written big-endian into the first two header bytes; as a
     * short it wraps from 32767 to -32768.
     */
    private short xactID;
    /**
     * Write cursor into reqData; each exchange resets it to the XWAY header size, the map methods
     * advance it, and processXact uses its final value as the number of bytes to send.
     */
    private int reqOffset;
    /**
     * Read cursor into rspData; processXact places it at the first body byte and the unmap methods
     * advance it as they decode.
     */
    private int rspOffset;
    /**
     * Number of bytes read into rspData for the last reply, that is the header length field minus
     * one.
     */
    private int rspLen;
    /**
     * Local XWAY address; set by connect, by initXWAY's fallback or by searchXWAYSource, which
     * mutates the same object while scanning stations.
     */
    private AddressXWAY
            source;
    /**
     * Remote XWAY address; setGate changes its gate field in place and rebuilds xway from it.
     */
    private AddressXWAY
            dest;
    /**
     * Builds and parses the XWAY header for the current source, dest and gate; replaced whenever
     * any of them change, and read by every exchange for its header size.
     */
    private NetworkProtocolXWAY xway;
    private NetworkProtocolXWAY xway7;


    /**
     * constructor
     *
     * @param client    handler used by the communication unit received or acquired data
     * @param varLookup object used to resolve variable addresses.
     */
    public ClientHandler(ServerHandlerInterface client, VarLookupInterface varLookup) {
        // No XWAY state is created here, so connect must run before any request method, since they
        // all read xway, reqData and rspData.
        super(client, varLookup);
    }

    /**
     * Matches on the fully qualified interface name string and returns this for the two interfaces
     * listed; any other class, DiagnosticBufferHandlerInterface included, yields null.
     */
    @Override
    public Object getExtension(Class extClass) {
        String extName = extClass.getName();
        if (extName.equals("com.prinofen.factorycast.comm.xbf.PremiumIOInterface"))
            return this;
        if (extName.equals("com.prinofen.factorycast.comm.xbf.PremiumConfigurationHandlerInterface"))
            return this;
        return null;
    }

    /**
     * Returns a UtilInterface used to convert Java data into PLC compatible binary data and back.
     *
     * @return a UtilInterface compatible with this ClientHandler.
     */
    @Override
    public UtilInterface getUtil() {
        // A new Util is made on each call, so callers get no shared converter state.
        return new Util();
    }

    /**
     * Sends an acknowledge for one diagnostic-buffer error and returns true when the reply carries
     * the expected code; otherwise the unmap step throws ADBException.
     */
    @Override
    public synchronized boolean ackErrorDiagBuffer(N_mmi mmi, int error_identifier) throws Exception {
        System.out.println("ClientHandler:ackErrorDiagBuffer() : going to ack. id=" + Integer.toHexString(error_identifier));
        // The body is written after the XWAY header already present at the start of reqData.
        reqOffset = xway.getHeaderSize();
        ackErrorMap(error_identifier);
        processXact();
        return ackErrorUnMap();
    }

    // AckDiagnosticBuffer
    private int ackErrorMap(int error_identifier) {
        // i_s marks where the body starts so the method can return the number of bytes it wrote.
        int i_s = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_REQ; // //REQCODE_UNSOLICITEDPROCESSING;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER; // //destSegSelector byte 0 = standard
        // 83 01
        //0x83 Acknowledge_Diagnostic_Buffers
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DIAG_BUFFER_SEG;
        reqData[reqOffset++] = (byte) 0x01;

        // Only the low 16 bits of the identifier are sent, low byte first: 0x1234 goes out as 0x34
        // then 0x12.
        reqData[reqOffset++] = (byte) (error_identifier & 0xFF);

        reqData[reqOffset++] = (byte) ((error_identifier >> 8) & 0xFF);

        reqData[reqOffset++] = (byte) 0xFF;
        reqData[reqOffset++] = (byte) 0x01;
        reqData[reqOffset++] = 0x00;
        reqData[reqOffset++] = 0x00;

        // Returns the body length; ackErrorDiagBuffer ignores it because processXact reads
        // reqOffset directly.
        return reqOffset - i_s;
    }

    /**
     * Any failure inside, including an index past the reply, is replaced by a message-less
     * ADBException, which also replaces the "AckDiagBuffer" exception thrown for a wrong response
     * code.
     */
    private boolean ackErrorUnMap() throws Exception {
        final byte ACK_DIAG_RESPONSE = (byte) 0xB3;

        boolean status_function = false;
        try {
            if (rspData[rspOffset++] != ACK_DIAG_RESPONSE) {
                throw new ADBException("AckDiagBuffer");
            }
            // Two reserved bytes lie between the response code and the echoed identifier.
            rspOffset++; //résa 1
            rspOffset++; //résa 2
            int o_i = 0;
            o_i |= rspData[rspOffset++];
            int tmp = 0;
            tmp |= rspData[rspOffset++];
            tmp = (tmp << 8);
            o_i |= tmp;
            rspOffset++;  //ACK_DIAG_REPETITIONS
            rspOffset++;  //ACK_DIAG_RANGE

            // Reaching this point only proves the response code matched; the remaining bytes are
            // read but not checked.
            status_function = true;
            return (status_function);

        }
        catch (Exception e) {
            throw new ADBException();
        }
    }

    /**
     * Runs the clear-counter exchange through gate 4 and puts the previous gate back in finally,
     * so the gate is restored even when the exchange throws.
     */
    @Override
    public synchronized void clearCounter() throws Exception {
        int gate = getGate();
        // setGate rebuilds the XWAY header in reqData, which is why it must run before reqOffset
        // is reset and the body is mapped.
        setGate(4);
        try {
            reqOffset = xway.getHeaderSize();
            clearCounterMap();
            processXact();
            clearCounterUnmap();
        }
        finally {
            setGate(gate);
        }
    }

    /**
     * The body is a single request-code byte with no sender byte after it.
     */
    private int clearCounterMap() {
        int i_s = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.CLEAR_COUNTER_REQ;
        return reqOffset - i_s;
    }

    private void clearCounterUnmap() throws FCIOException {
        // Anything but the clear-counter response code is reported as a MirrorException with the
        // "BadResponse" message.
        if (rspData[rspOffset++] != (byte) NetworkProtocolUnite.CLEAR_COUNTER_RSP) {
            throw new MirrorException("BadResponse");
        }
    }

    /**
     * Connects to a PLC.
     * <p/>
     * <p>The following formats are accepted for the <tt>host</tt> parameter:</p>
     * <ul>
     * <li><tt>&lt;IP address or host name&gt;</tt> - In this case, the XWAY source and destination addresses are read
     * from <tt>/conf/xway.txt</tt> on the host.</li>
     * <li><tt>&lt;IP address or host name&gt;:destination</tt> - In this case, the ClientHandler will search for a source
     * address that makes the mirror test succeed.</li>
     * <li><tt>&lt;IP address or host name&gt;:destination;source</tt>
     * </ul>
     *
     * @param host           host specification
     * @param loadSymbolTable if true, an attempt is made to load the symbol table.
     * @throws Exception if an error occurs
     */
    @Override
    public synchronized void connect(String host, boolean loadSymbolTable) throws Exception {
        // The text before the first ':' is the host name; with no ':' the whole string is the host
        // name and the addresses come from the host's configuration file.
        String hostname = host;
        int index = host.indexOf(":");

        if (index != -1) {
            hostname = host.substring(0, index);
            // The search for ';' starts two characters after the colon, so in "plc:D;S" D is the
            // destination text and S the source text.
            int index2 = host.indexOf(";", index + 2);
            if (index2 != -1) {
                dest = AddressXWAY.parse(host.substring(index + 1, index2));
                source = AddressXWAY.parse(host.substring(index2 + 1));
                // With both addresses given, the header and buffers are built directly and no
                // mirror test is run.
                xway = new NetworkProtocolXWAY(source, dest);
                reqData = new byte[xway.getHeaderSize() + 1024];
                rspData = new byte[xway.getHeaderSize() + 1024];
                xway.map(reqData, 0);
            } else {

                // With only a destination, searchXWAYSource scans candidate source stations and
                // builds xway and the buffers for the one that answers.
                dest = AddressXWAY.parse(host.substring(index + 1));
                source = searchXWAYSource(hostname, dest);
            }
        } else {
            // Without a colon the XWAY addresses are read over HTTP from /conf/xway.txt on the
            // same host.
            ConfigurationXWAY confFromPLC = new ConfigurationXWAY(
                    new URL("http://" + hostname + "/conf/xway.txt"));
            dest = confFromPLC.dest;
            source = confFromPLC.source;
            // A positive scan count from the file overwrites the static SCAN_XWAY_NB, which is
            // shared by every ClientHandler in the process.
            if (confFromPLC.scansNumber > 0) SCAN_XWAY_NB = confFromPLC.scansNumber;
            initXWAY(hostname, dest, source);
        }
        // The lasting connection is opened only after the addresses are fixed; the probe
        // connections used by the mirror tests are closed before this point.
        super.connect(hostname,loadSymbolTable);
        System.out.println("XWAY source (PBF) : network " + source.getNetwork() + ", station " + source.getStation());
        System.out.println("XWAY destination (ETY) : network " + dest.getNetwork() + ", station " + dest.getStation());
    }

    /**
     * Turns read requests into UpdateRequestUnite batches: standard-access objects are packed into
     * groups whose request and response stay under xway.APDUSize, and each other request gets a
     * batch of its own.
     */
    @Override
    public Vector createRequests(GetRefRequest[] requests)
            throws Exception {
        Vector updates = new Vector();
        // Symbolic names are resolved only when the symbol table loaded; otherwise parse receives
        // null.
        VarLookupInterface vars = isSymbolTableOK() ? varLookup : null;
        int nVars = 0;
        Vector requestList = new Vector();
        Vector addressList = new Vector();
        // Both running sizes start at 4 for the fixed bytes of a list read: getRefStdMap writes
        // four before the objects and getRefStdUnmap skips four before decoding them.
        int sizeRsp = 4;
        int sizeReq = 4;
        for (int i = 0; i < requests.length; i++) {
            AddressUnite address;
            try {
                address = AddressUnite.parse(requests[i], vars);
            }
            catch (InvalidAddressException e) {
                // An address that fails to parse is reported to the client as an error response
                // with code 65536 and left out of every batch; the loop goes on with the next
                // request.
                client.valueChanged(
                        SubscriptionList.createErrorResponse(requests[i].getXactID(), e.getMessage(), 65536));
                continue;
            }
            // Standard-access objects are the only ones that can share one exchange, because
            // getRefStdMap lists many objects in one request.
            if (address.access == AddressUnite.STANDARD) {
                // memory objects are grouped into one request as long as request and response fit in an APDU
                int size;
                if (address.type == NetworkProtocolUnite.S_TYPE || address.type == NetworkProtocolUnite.M_TYPE) {
                    // Bits cost one flag byte plus one byte per started group of eight: 10 bits
                    // give 1 + (9 / 8) + 1 = 3 bytes.
                    size = 1 + (address.quantity - 1) / 8 + 1;
                }
                else if (address.type == NetworkProtocolUnite.W_TYPE) {
                    // Words cost one flag byte plus two bytes each, so 10 words give 21 bytes of
                    // reply.
                    size = 1 + 2 * address.quantity;
                }
                else if (address.type == NetworkProtocolUnite.D_TYPE) {
                    size = 1 + 4 * address.quantity;
                }
                else if (address.type == NetworkProtocolUnite.F_TYPE) {
                    // Floats travel as 32-bit patterns, so they are sized like double words.
                    size = 1 + 4 * address.quantity;
                }
                else {
                    throw new com.prinofen.factorycast.comm.BadDataTypeException();
                }
                // An object whose reply alone cannot fit in one APDU can never be read, so the
                // whole call fails instead of producing a batch.
                if (4 + size >= xway.APDUSize) {
                    throw new com.prinofen.factorycast.comm.UnsupportedOperationException();
                }
                // The object joins the current group while another 7-byte request entry and its
                // reply still fit and the count stays below 256, since getRefStdMap sends the
                // count as one byte.
                if (sizeReq + 7 < xway.APDUSize && sizeRsp + size < xway.APDUSize && nVars + 1 < 256) {
                    sizeRsp += size;
                    sizeReq += 7;
                    nVars++;
                }
                else {
                    // Otherwise the group collected so far becomes a batch and a new group is
                    // started that already holds this object, hence sizeRsp = 4 + size, sizeReq =
                    // 4 + 7 and nVars = 1.
                    GetRefRequest[] requestArray = new GetRefRequest[nVars];
                    AddressUnite[] addressArray = new AddressUnite[nVars];
                    requestList.copyInto(requestArray);
                    addressList.copyInto(addressArray);
                    updates.addElement(new UpdateRequestUnite(AddressUnite.STANDARD, requestArray, addressArray));
                    requestList = new Vector();
                    addressList = new Vector();
                    sizeRsp = 4 + size;
                    sizeReq = 7 + 4;
                    nVars = 1;
                }
                requestList.addElement(requests[i]);
                addressList.addElement(address);
            }
            else {
                // IO and other non-standard accesses are sent one per exchange, because
                // getRefIOMap maps a single address.
                updates.addElement(new UpdateRequestUnite(AddressUnite.IO, requests[i], address));
            }
        }
        // The last open group is flushed here; with no standard objects nothing is added, and an
        // empty input gives an empty vector.
        if (nVars > 0) {
            GetRefRequest[] requestArray = new GetRefRequest[nVars];
            AddressUnite[] addressArray = new AddressUnite[nVars];
            requestList.copyInto(requestArray);
            addressList.copyInto(addressArray);
            updates.addElement(new UpdateRequestUnite(AddressUnite.STANDARD, requestArray, addressArray));
        }
        return updates;
    }

    /**
     * Prints bytes from start up to, but not including, index nb in hex, adding 256 to negative
     * bytes so 0xF0 prints as f0 rather than a negative value.
     */
    private void dump(byte[] d, int start, int nb) {
        System.out.print("* ");
        for (int i = start; i < nb; i++) {
            System.err.print(Integer.toHexString(d[i] < 0 ? 256 + (int) d[i] : d[i]) + " ");
        }
        System.out.println("");
    }

    /**
     * Builds a readable trace of xway.headtmp with each entry in hex inside brackets.
     */
    public String dumpXWAY() {
        String res = "";
        for (int i = 0; i < xway.headtmp.length; i++) {
            res += " [" + Integer.toHexString(xway.headtmp[i]) + "]";
        }
        return res;
    }

    /**
     * Reads the current state of a module in the local rack. The data read is then decoded to get the actual state of the module's channels.
     *
     * @param rack   the rack number
     * @param module the position of the module in the rack
     * @return the actual state of the channels
     * @exception Exception if an error occurs
     */
    @Override
    public synchronized DigitalModuleImage getDigitalModuleImage(short rack, short module) throws Exception {
        // A local-rack module is addressed by rack and module alone, with no access path.
        reqOffset = xway.getHeaderSize();
        readDigitalModuleImageMap(new AddressUnite(rack, module));
        processXact();
        DigitalModuleImage state = new DigitalModuleImage();
        readDigitalModuleImageUnmap(state);
        return state;
    }

    /**
     * Reads the current state of a module in a remote rack.
     *
     * @param rack            the rack number
     * @param module          position of the TSX NSY drop in the rack
     * @param voie            TSX NSY channel number
     * @param device          Device number (on the channel)
     * @param moduleInDevice  Module number (in the device)
     * @return the actual state of the channel
     * @exception Exception if an error occurs
     */
    @Override
    public synchronized DigitalModuleImage getDigitalModuleImage(
            short rack, short module, short voie, short device, short moduleInDevice) throws Exception {
        // A remote module gets a three-byte access path of voie, device and moduleInDevice, each
        // cut to its low byte.
        byte[] accessPath = new byte[3];
        reqOffset = xway.getHeaderSize();
        accessPath[0] = (byte) voie;
        accessPath[1] = (byte) device;
        accessPath[2] = (byte) moduleInDevice;
        readDigitalModuleImageMap(new AddressUnite(rack, module, accessPath));
        processXact();
        DigitalModuleImage state = new DigitalModuleImage();
        readDigitalModuleImageUnmap(state);
        return state;
    }

    /**
     * This function returns information about configurable equipment (Header Blocks) : FIPIO master, equipment compatibility
     */
    @Override
    public synchronized boolean getFipioIdentificationVariable(short cnxPt, FipioIdentVariable fiv) throws Exception {
        // Returns true whenever the reply is accepted; fiv receives only the fields the unmap step
        // finds, and failures surface as RNEException.
        reqOffset = xway.getHeaderSize();
        getFipioIdentificationVariableMap(cnxPt);
        processXact();
        return getFipioIdentificationVariableUnMap(cnxPt, fiv);
    }

    /**
     * Builds a generic-object read aimed at one FIPIO connection point; the body is nine bytes.
     */
    private int getFipioIdentificationVariableMap(short cnxPt) {
        int i_s = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.READ_GENERIC_OBJECT_REQ; // //REQCODE_UNSOLICITEDPROCESSING;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER; // //destSegSelector byte 0 = standard
        // 82 07 Fipio_Request  / résa / 0A / Destination network
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.COMM_SEG; //MCBADR


        reqData[reqOffset++] = (byte) NetworkProtocolUnite.FIPIO_TYPE;
        reqData[reqOffset++] = 0x00; // Byte_Access_Mode + Read_Request + Default_Link ;


        //resa 1
        reqData[reqOffset++] = 0x00;

        // dest
        reqData[reqOffset++] = (byte) 0xFF;


        // The connection point is sent as one byte, so only its low 8 bits are used.
        reqData[reqOffset++] = (byte) cnxPt;

        // 10 00 forcé à 0x10;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.FIPIO_IDENT_VAR;

        return reqOffset - i_s;
    }

    /**
     * Walks the tagged blocks of the identification reply and fills fiv with the model string and
     * the base, communication and extension references of configurable equipment. The return value
     * is true whenever no exception occurs, even when nothing was stored in fiv.
     */
    private boolean getFipioIdentificationVariableUnMap(short cnxPt, FipioIdentVariable fiv) throws Exception {
        final byte ACK_DEMANDE_RESPONSE = (byte) 0xB2;

        byte EQUIPEMENT_CONFIGURABLE = 0x01;
        byte EQUIPEMENT_NON_CONFIGURABLE = 0x00;

        final int BASE_INFORMATION_BLOCK = 0xC0;
        final int MERINTEC_BASE_INFO_BLOCK = 0xC1;

        boolean status_function = false;
        byte type = 0, Equipement = 0;
        char[] RefBase = new char[32];
        char[] RefExt = new char[32];
        char[] RefCom = new char[32];
        char[] Chaine = new char[32];
        char[] ref = new char[32];
        // offsets inside the blocks are computed on a byte
        byte j;
        int i;

        try {
            // The reply must start with the expected acknowledge code; the exception thrown here
            // is replaced by a message-less RNEException in the catch below.
            if (rspData[rspOffset++] != ACK_DEMANDE_RESPONSE) {
                throw new RNEException("FipioIdentificationVariableUnMap");
            }

            //Forçage du rspOffset en fonction de la longueur.
            if (rspData[rspOffset + 4] == (byte) cnxPt) {
                // Entered only when byte 4 after the code echoes cnxPt; a nonzero byte at +6 or a
                // zero byte at +9 leaves fiv untouched.
                if (rspData[rspOffset + 6] != 0 || rspData[rspOffset + 9] == 0) {
                    //error code ou pas de Modules_present
                } else {
                    // The byte at +9 bounds the walk: block parsing starts at +10 and goes on
                    // while rspOffset is below that byte's value.
                    int offlgr = rspOffset + 9;
                    rspOffset = rspOffset + 10;
                    while (rspOffset < rspData[offlgr]) {
                        // Each block starts with a tag byte; unknown tags are skipped using the
                        // length byte at +1 plus two for the tag and length bytes.
                        switch (rspData[rspOffset]) {
                            // Tag 0x81 carries a length-prefixed text: the length byte follows the
                            // tag, its characters are copied into Chaine with a terminating 0, and
                            // rspOffset moves past the text.
                            case (byte) 0x81:
                                rspOffset += 1;
                                for (j = (byte) (rspOffset + 1); j < (byte) (rspOffset + 1 + rspData[rspOffset]); j++) {
                                    Chaine[j - rspOffset - 1] = (char) rspData[j];
                                }
                                Chaine[j - rspOffset - 1] = 0;
                                rspOffset = (byte) (rspOffset + rspData[rspOffset] + 1);
                                break;
                            // Tag 0x87 is a fixed two-byte block with nothing to keep.
                            case (byte) 0x87:
                                rspOffset = (byte) (rspOffset + 2);
                                break;
                            // The base information block marks the equipment as non-configurable,
                            // so the result stage later leaves fiv unset for it.
                            case (byte) BASE_INFORMATION_BLOCK: {
                                Equipement = EQUIPEMENT_NON_CONFIGURABLE;
                                //Mémorisation ref de base
                                for (j = (byte) (rspOffset + 6); j <= (byte) (rspOffset + 20); j++) {
                                    RefBase[j - (rspOffset + 6)] = (char) rspData[j];
                                }
                                RefBase[j - (rspOffset + 6)] = 0;

                                //Mémorisation version de base
                                byte VersionBase = rspData[rspOffset + 21];

                                byte EtatLedRun = (byte) (rspData[rspOffset + 40] & 0x03);
                                byte EtatLedDef = (byte) ((rspData[rspOffset + 40] & 0x0C) >> 2);
                                byte EtatLedIO = (byte) ((rspData[rspOffset + 40] & 0x30) >> 4);

                                // Moves past the whole block: its length byte at +1 plus the tag
                                // and length bytes.
                                rspOffset = (byte) (rspOffset + rspData[rspOffset + 1] + 2);
                                break;
                            }
                            // This block marks the equipment as configurable and is parsed in two
                            // passes over its inner fields.
                            case (byte) MERINTEC_BASE_INFO_BLOCK: {
                                Equipement = EQUIPEMENT_CONFIGURABLE;
                                byte EtatLedRun = (byte) (rspData[rspOffset + 7] & 0x03);
                                byte EtatLedDef = (byte) ((rspData[rspOffset + 7] & 0x0C) >> 2);
                                byte EtatLedIO = (byte) ((rspData[rspOffset + 7] & 0x30) >> 4);
                                // TailleChampEC is the block's content length and k the index
                                // where that content starts, so inner fields run while rspOffset <
                                // k + TailleChampEC.
                                byte TailleChampEC = rspData[rspOffset + 1];
                                byte k = (byte) (rspOffset + 2);
                                // Skips the first inner field, whose length sits at +2, and saves
                                // the start of the next one in sauvei for the second pass.
                                rspOffset = (byte) (rspOffset + rspData[rspOffset + 2] + 3);
                                int sauvei = rspOffset;

                                // Skips one more length-prefixed field before scanning the inner
                                // descriptors.
                                rspOffset = (byte) (rspOffset + rspData[rspOffset] + 1);

                                // type 0x11: the descriptor also carries a communication reference
                                while (rspOffset < k + TailleChampEC) {
                                    // The byte is widened to int with sign extension, so
                                    // 0xFFFFFF83 matches a stored 0x83.
                                    if (rspData[rspOffset] != 0xFFFFFF83) {
                                        rspOffset = (byte) (rspOffset + rspData[rspOffset + 1] + 2);
                                    } else {
                                        byte TailleChampDescMB = rspData[rspOffset + 1];
                                        // A 0x83 descriptor longer than 11 bytes marks type 0x11,
                                        // which also carries a communication reference; shorter
                                        // ones mark 0x10.
                                        if (TailleChampDescMB > 11) {
                                            type = 0x11;
                                        } else {
                                            type = 0x10;
                                        }
                                        break;
                                    }
                                }
                                // Returns to the saved field so the second pass starts from the
                                // same place after type is known.
                                rspOffset = sauvei;
                                byte VersionBase = rspData[rspOffset + 4];
                                byte StatusBase = rspData[rspOffset + 5];

                                if (type == 0x11) {
                                    byte VersionCom = rspData[rspOffset + 10];
                                    StatusBase = rspData[rspOffset + 11];
                                }
                                // The second pass skips the saved field and then handles each
                                // descriptor by its tag.
                                rspOffset = (byte) (rspOffset + rspData[rspOffset] + 1);
                                while (rspOffset < k + TailleChampEC) {
                                    switch (rspData[rspOffset]) {
                                        case (byte) 0xFFFFFF83:
                                            // A 0x83 descriptor holds the base reference as the 11
                                            // bytes at +2 to +12, stored with a terminating 0.
                                            for (j = (byte) (rspOffset + 2); j <= (byte) (rspOffset + 12); j++) {
                                                RefBase[j - (rspOffset + 2)] = (char) rspData[j];
                                            }
                                            RefBase[j - (rspOffset + 2)] = 0;
                                            if (type == 0x11) {
                                                // Only for type 0x11 the 11 bytes at +14 to +24 hold
                                                // the communication reference.
                                                for (j = (byte) (rspOffset + 14); j <= (byte) (rspOffset + 24); j++) {
                                                    RefCom[j - (rspOffset + 14)] = (char) rspData[j];
                                                }
                                                RefCom[j - (rspOffset + 14)] = 0;
                                            }
                                            rspOffset = (byte) (rspOffset + rspData[rspOffset + 1] + 2);
                                            break;
                                        // A 0x82 descriptor is read and passed over; nothing from
                                        // it reaches fiv.
                                        case (byte) 0xFFFFFF82: {
                                            byte VersionExt = rspData[rspOffset + 6];
                                            byte StatusExt = rspData[rspOffset + 7];
                                            rspOffset = (byte) (rspOffset + rspData[rspOffset + 1] + 2);
                                            break;
                                        }
                                        case (byte) 0xFFFFFF84:
                                            // A 0x84 descriptor holds the extension reference as
                                            // the 11 bytes at +3 to +13.
                                            for (j = (byte) (rspOffset + 3); j <= (byte) (rspOffset + 13); j++) {
                                                RefExt[j - (rspOffset + 3)] = (char) rspData[j];
                                            }
                                            RefExt[j - (rspOffset + 3)] = 0;
                                            rspOffset = (byte) (rspOffset + rspData[rspOffset + 1] + 2);
                                            break;
                                        // Other descriptors are skipped by their length byte plus
                                        // two.
                                        default:
                                            rspOffset = (byte) (rspOffset + rspData[rspOffset + 1] + 2);
                                    }
                                }
                                break;
                            }
                            // Unknown outer tags are skipped the same way, by length byte plus
                            // two.
                            default:
                                rspOffset = (byte) (rspOffset + rspData[rspOffset + 1] + 2);
                        }// end of switch
                    }
                    //Remplissage objet renvoyé

                    if (RefBase[0] == ' ' || RefBase[0] == 0) {
                        byte Modules_presents = 0;
                    } else {
                        // fiv is filled only when RefBase starts with something other than a space
                        // or 0 and the configurable block was seen.
                        if (Equipement == EQUIPEMENT_CONFIGURABLE) {
                            // Finds the first 0 so the String stops at the copied text rather than
                            // the full 32-character array.
                            for (i = 0; Chaine[i] != 0 && i < Chaine.length; i++) ;
                            String s = new String(Chaine, 0, i);
                            fiv.setModel(s);
                            byte Modules_presents = 1;
                            for (i = 0; RefBase[i] != 0 && i < RefBase.length; i++) ;
                            String s1 = new String(RefBase, 0, i);
                            fiv.setRefBase(s1);
                            if (RefCom[0] == ' ' || RefCom[0] == 0) {
                            } else {
                                // A communication reference is stored only when it is non-blank.
                                Modules_presents = 2;
                                for (i = 0; RefCom[i] != 0 && i < RefCom.length; i++) ;
                                String s2 = new String(RefCom, 0, i);
                                fiv.setRefComm(s2);
                                // The extension reference is looked at only after a non-blank
                                // communication reference, so an extension without one is not
                                // stored.
                                if (RefExt[0] == ' ' || RefExt[0] == 0) {
                                } else {
                                    Modules_presents = 3;
                                    for (i = 0; RefExt[i] != 0 && i < RefExt.length; i++) ;
                                    String s3 = new String(RefExt, 0, i);
                                    fiv.setRefExt(s3);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every failure while decoding, including reads past the reply, becomes a message-less
            // RNEException.
            throw new RNEException();
        }
        status_function = true;
        return (status_function);
    }

    /**
     * Reads the FIPIO present-device bitmap into <tt>values</tt>.
     */
    @Override
    public synchronized boolean getFipioPresentDevice(byte[] values) throws Exception {
        // Fills values with the present-device bitmap when the reply reports it and returns true;
        // values is left as it was when the reply has no such data.
        reqOffset = xway.getHeaderSize();
        getFipioPresentDeviceMap();
        processXact();
        return getFipioPresentDeviceUnMap(values);
    }

    /**
     * Same nine-byte FIPIO read as the identification request except that the last two bytes hold
     * FIPIO_PRESENT, low byte first.
     */
    private int getFipioPresentDeviceMap() {
        int i_s = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.READ_GENERIC_OBJECT_REQ; // //REQCODE_UNSOLICITEDPROCESSING;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER; // //destSegSelector byte 0 = standard
        // 82 07 Fipio_Request  / résa / 0A / Destination network
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.COMM_SEG; //MCBADR


        reqData[reqOffset++] = (byte) NetworkProtocolUnite.FIPIO_TYPE;
        reqData[reqOffset++] = 0x00; // Byte_Access_Mode + Read_Request + Default_Link ;


        //resa 1
        reqData[reqOffset++] = 0x00;

        // dest
        reqData[reqOffset++] = (byte) 0xFF;


        reqData[reqOffset++] = (byte) NetworkProtocolUnite.FIPIO_PRESENT;

        reqData[reqOffset++] = (byte) (NetworkProtocolUnite.FIPIO_PRESENT >> 8);

        return reqOffset - i_s;
    }

    /**
     * Copies the bitmap into values; a values array shorter than the count in the reply leads to
     * an exception that becomes RNEException.
     */
    private boolean getFipioPresentDeviceUnMap(byte[] values) throws Exception {
        final byte ACK_DEMANDE_RESPONSE = (byte) 0xB2;
        boolean status_function = false;
        try {
            if (rspData[rspOffset++] != ACK_DEMANDE_RESPONSE) {
                throw new RNEException("ReadNextError");
            }
            // Byte 10 after the response code must equal 0x80 before any data is copied.
            if (rspData[rspOffset + 10] == (byte) 0x80) //statut réponse
            {
                // Byte 11 holds the number of bitmap bytes and the data begins at byte 12; the
                // count is a signed byte, so values of 0x80 and above copy nothing.
                for (int i = 0; i < rspData[rspOffset + 11]; i++) {
                    values[i] = rspData[rspOffset + 12 + i];
                }
            }
        } catch (Exception e) {
            throw new RNEException();
        }
        status_function = true;
        return (status_function);
    }

    /**
     * Package-private so the gate switch in clearCounter and readEnetObject can save and restore
     * the current gate.
     */
    int getGate() {
        return dest.gate;
    }

    @Override
    protected int getPort() {
        return NetworkProtocolUnite.SA_PORT;
    }

    @Override
    protected int getProtocolId() {
        return 1;
    }

    /**
     * Delegates to the current xway, so a call made before connect has built it fails.
     */
    @Override
    protected int mapXWAY(byte[] frame, int offset) {
        return xway.map(frame, offset);
    }

    @Override
    protected int unmapXWAY(byte[] frame, int offset) throws FCIOException {
        return xway.unmap(frame, offset);
    }

    /**
     * Reads the value of a reference or a set of reference in the database of the target machine.
     *
     * @param request the read request.
     * @return the response to the request.
     * @exception Exception if the communication unit reports an error or if it cannot send the data
     */
    @Override
    public GetRefResponse getRef(GetRefRequest request)
            throws Exception {
        // Reads one request through the synchronized getRefs; unlike createRequests it passes
        // varLookup whether or not the symbol table loaded, and a parse failure is thrown to the
        // caller.
        GetRefResponse[] responses = new GetRefResponse[1];
        GetRefRequest[] requests = new GetRefRequest[1];
        AddressUnite[] addresses = new AddressUnite[1];
        requests[0] = request;
        // The parsed address also chooses the array type of the response via getDatatype and the
        // exchange kind via access.
        addresses[0] = AddressUnite.parse(requests[0], varLookup);
        responses[0] = new GetRefResponse(requests[0].getXactID(), requests[0].getQuantity(), addresses[0].getDatatype());
        getRefs(addresses, responses, addresses[0].access);
        return responses[0];
    }

    /**
     * Builds an IO channel read for one address; quantity and ref are sent as single bytes, so
     * only their low 8 bits travel.
     */
    private int getRefIOMap(AddressUnite req) throws FCIOException {
        int i_s = reqOffset;
        short code = req.code;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.READ_IO_CHANNEL_REQ;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        // The length byte counts rack and module plus either the access path or the one channel
        // byte: 3 without a path, 5 with a three-byte path.
        reqData[reqOffset++] = (byte) (req.hasAccessPath() ? req.accessPath.length + 2 : 3);
        reqData[reqOffset++] = (byte) req.rack;
        reqData[reqOffset++] = (byte) req.module;
        if (!req.hasAccessPath()) {
            reqData[reqOffset++] = (byte) req.channel;
        }
        if (req.hasAccessPath()) {
            for (int i = 0; i < req.accessPath.length; i++) reqData[reqOffset++] = req.accessPath[i];
        }
        reqData[reqOffset++] = 0x01;
        int ref = req.ref;
        // Code 5 with ref above 1 is sent as code 6 with ref lowered by 2: code 5, ref 3 goes out
        // as code 6, ref 1.
        if (code == 5 && ref > 1) {
            code = 6;
        }
        if (code == 6) {
            ref -= 2;
        }
        reqData[reqOffset++] = (byte) code;
        // Code 0 reads the whole channel image, so its four parameter bytes are zero.
        if (code == 0) {
            reqData[reqOffset++] = 0x00;
            reqData[reqOffset++] = 0x00;
            reqData[reqOffset++] = 0x00;
            reqData[reqOffset++] = 0x00;
        }
        else {
            reqData[reqOffset++] = (byte) req.quantity;
            reqData[reqOffset++] = 0x00;
            reqData[reqOffset++] = (byte) ref;
            reqData[reqOffset++] = 0x00;
        }
        return reqOffset - i_s;
    }

    /**
     * Decodes an IO channel read into the response's boolean or short array; the branch follows
     * req.code as parsed, not the code 6 that getRefIOMap may have sent.
     */
    private int getRefIOUnmap(AddressUnite req, GetRefResponse rsp) throws FCIOException {
        int ref, nbOperation, op, i, startInput, startOutput, inputNb;
        Object values = rsp.getValues();
        if (rspData[rspOffset++] != (byte) NetworkProtocolUnite.READ_IO_CHANNEL_RSP) {
            throw new RIOException("BadResponse");
        }
        // A nonzero byte right after the response code is the negative-response flag.
        if (rspData[rspOffset] != 0) {
            throw new RIOException("NegativeResponse");
        }
        rspOffset++; //SUBTYPE_OK
        rspOffset++; //RESERVED
        // The reply can hold several operations; each one is decoded with the same address.
        nbOperation = rspData[rspOffset++];
        rspOffset++; //RESERVED
        for (op = 0; op < nbOperation; op++) {
            ref = req.ref;
            // Code 0 yields booleans taken from a per-channel image, codes 3 to 6 and 9 yield
            // 16-bit words, anything else is a BadDataTypeException.
            switch (req.code) {
                case 0:
                    rspOffset++;
                    if (rspData[rspOffset] != 0) {
                        throw new RIOException(rspData[rspOffset]);
                    }
                    rspOffset++;
                    if (rspData[rspOffset++] != 8) {
                        throw new com.prinofen.factorycast.comm.UnsupportedOperationException();
                    }
                    // One byte per input follows inputNb; the outputs start two bytes further than
                    // the last input, so with inputNb 4 at position p the inputs sit at p+1..p+4
                    // and outputs from p+6.
                    inputNb = rspData[rspOffset];
                    startInput = rspOffset + 1;
                    startOutput = rspOffset + inputNb + 1 + 1;
                    for (i = 0; i < req.quantity; i++) {
                        boolean[] b = (boolean[]) values;
                        // Segment 19 reads inputs and segment 20 outputs; only the low bit of each
                        // byte is used.
                        switch (req.getSegment()) {
                            case 19:
                                b[i] = ((rspData[startInput + ref + i] & 0x01) == 1);
                                break;
                            case 20:
                                b[i] = ((rspData[startOutput + ref + i] & 0x01) == 1);
                                break;
                            default:
                                throw new com.prinofen.factorycast.comm.UnsupportedOperationException();
                        }
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 9:
                    // Each operation has its own status byte, and a nonzero one becomes an
                    // RIOException carrying it.
                    rspOffset++; //SUBTYPE_OK
                    if (rspData[rspOffset] != 0) {
                        throw new RIOException(rspData[rspOffset]);
                    }
                    rspOffset++; //FLAGS
                    rspOffset++; //RESERVED
                    for (i = 0; i < req.quantity; i++) {
                        short[] w = (short[]) values;
                        // Words are little-endian with the low byte masked to stay unsigned: bytes
                        // 0x34 0x12 give 0x1234.
                        w[i] = (short) ((rspData[rspOffset + 1] << 8) | (((int) rspData[rspOffset] & 0xFF)));
                        rspOffset += 2;
                    }
                    break;
                default:
                    throw new BadDataTypeException();
            }
        }
        // Always returns 0; results go into the response object only.
        return 0;
    }

    /**
     * Runs one read exchange for either a list of standard objects or a single IO address; for IO
     * and periodical access only the first address and response are used.
     */
    private synchronized int getRefs(AddressUnite[] addresses, GetRefResponse[] responses, int access) throws Exception {
        reqOffset = xway.getHeaderSize();
        // The same access value chooses both the mapper and the unmapper, so the reply is decoded
        // in the layout that was requested.
        switch (access) {
            case AddressUnite.STANDARD:
                getRefStdMap(addresses);
                break;
            case AddressUnite.IO:
            case AddressUnite.PERIODICAL:
                getRefIOMap(addresses[0]);
                break;
        }
        processXact();
        // Responses are filled in place, so callers keep the array they passed in.
        switch (access) {
            case AddressUnite.STANDARD:
                getRefStdUnmap(addresses, responses);
                break;
            case AddressUnite.IO:
            case AddressUnite.PERIODICAL:
                getRefIOUnmap(addresses[0], responses[0]);
                break;
        }
        return 0;
    }

    /**
     * Reads the value of several references in the database of the target machine.
     *
     * @param update a read request.
     * @return responses to the request.
     * @exception Exception if the communication unit reports an error or if it cannot send the data
     */
    @Override
    public GetRefResponse[] getRefs(UpdateRequest update)
            throws Exception {
        // The batch must be an UpdateRequestUnite, as made by createRequests; other UpdateRequest
        // types fail the cast.
        UpdateRequestUnite updateUnite = (UpdateRequestUnite) update;
        GetRefRequest[] requests = updateUnite.getRequests();
        AddressUnite[] addresses = updateUnite.addresses;
        // An IO batch carries exactly one request because getRefIOMap maps a single address.
        if (updateUnite.access == AddressUnite.IO && requests.length != 1) {
            throw new com.prinofen.factorycast.comm.UnsupportedOperationException();
        }
        // Responses are created before the exchange so getRefStdUnmap can write values or error
        // codes into them.
        GetRefResponse[] responses = new GetRefResponse[requests.length];
        for (int i = 0; i < responses.length; i++) {
            responses[i] = new GetRefResponse(requests[i].getXactID(), requests[i].getQuantity(), addresses[i].getDatatype());
        }
        getRefs(addresses, responses, updateUnite.access);
        return responses;
    }

    /**
     * Writes four fixed bytes ending in the object count and then 7 bytes per object: segment,
     * type, ref as 16 bits little-endian, 0xFF and quantity as 16 bits little-endian.
     */
    private int getRefStdMap(AddressUnite[] addresses) throws FCIOException {
        int qty, ref;
        int i_s = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.READ_OBJECT_LIST_REQ;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        reqData[reqOffset++] = (byte) 0x00;
        // The count is one byte, which is why createRequests keeps groups below 256 objects.
        reqData[reqOffset++] = (byte) addresses.length;
        for (int i = 0; i < addresses.length; i++) {
            qty = addresses[i].quantity;
            ref = addresses[i].ref;
            // Bit objects are read in whole bytes, so the quantity is rounded up to a multiple of
            // 8.
            if (addresses[i].type == NetworkProtocolUnite.S_TYPE || addresses[i].type == NetworkProtocolUnite.M_TYPE) {
                // For ref 8 or more the start moves back by the rounding excess: ref 20, quantity
                // 10 becomes ref 14, quantity 16, which still ends at bit 30.
                qty = ((addresses[i].quantity - 1) / 8 + 1) * 8;
                if (ref >= 8) {
                    ref += addresses[i].quantity - qty;
                }
            }
            reqData[reqOffset++] = (byte) addresses[i].segment;
            // Floats are requested as double words and converted from their bit pattern when
            // decoded.
            if (addresses[i].type == NetworkProtocolUnite.F_TYPE) {
                reqData[reqOffset++] = (byte) NetworkProtocolUnite.D_TYPE;
            }
            else {
                reqData[reqOffset++] = (byte) addresses[i].type;
            }
            reqData[reqOffset++] = (byte) ref;
            reqData[reqOffset++] = (byte) (ref >> 8);
            reqData[reqOffset++] = (byte) 0xFF;
            reqData[reqOffset++] = (byte) qty;
            reqData[reqOffset++] = (byte) (qty >> 8);
        }
        return reqOffset - i_s;
    }

    /**
     * Decodes a list-read reply into the responses in address order; an object with a nonzero
     * status byte gets that error code and no values.
     */
    private int getRefStdUnmap(AddressUnite[] addresses, GetRefResponse[] responses) throws FCIOException {
        int nb, i;
        // The response code is checked without moving rspOffset, since the four fixed bytes are
        // skipped together further down.
        if (rspData[rspOffset] != (byte) NetworkProtocolUnite.READ_OBJECT_LIST_RSP) {
            throw new ROLException("BadResponse");
        }
        if (rspData[rspOffset + 2] != 0) {
            throw new ROLException(rspData[rspOffset + 2]);
        }
        // The reply must list exactly as many objects as were asked for, otherwise the per-object
        // positions cannot be trusted.
        nb = rspData[rspOffset + 3];
        if (nb != addresses.length) {
            throw new ROLException("IncorrectNumberOfObject");
        }
        rspOffset += 4;
        for (i = 0; i < addresses.length; i++) {
            Object values = responses[i].getValues();
            // A failed object takes up only its status byte, so decoding moves straight on to the
            // next one.
            if (rspData[rspOffset] != 0) {
                responses[i].setErrorCode(rspData[rspOffset++]);
            }
            else {
                rspOffset++; //FLAGS
                switch (addresses[i].type) {
                    case NetworkProtocolUnite.M_TYPE:
                    case NetworkProtocolUnite.S_TYPE:
                        boolean[] b = (boolean[]) values;
                        // The start bit undoes the back-shift made in getRefStdMap: quantity 10
                        // with ref 20 starts at bit (8 - 2) % 8 = 6, which is ref 20 inside a
                        // window beginning at 14.
                        int bitIdx = addresses[i].ref >= 8 ? (8 - (addresses[i].quantity % 8)) % 8 : 0;
                        int boolSet = rspOffset, boolCpt;
                        for (boolCpt = 0; boolCpt < addresses[i].quantity; boolCpt++) {
                            b[boolCpt] = (rspData[boolSet] & (1 << bitIdx)) != 0;
                            bitIdx = (bitIdx + 1) % 8;
                            if (bitIdx == 0) {
                                boolSet++;
                            }
                        }
                        // M_TYPE data is skipped at two bytes per group of eight bits and S_TYPE
                        // data at one.
                        if (addresses[i].type == NetworkProtocolUnite.M_TYPE) {
                            rspOffset += 2 * ((addresses[i].quantity - 1) / 8 + 1);
                        }
                        else {
                            rspOffset += (addresses[i].quantity - 1) / 8 + 1;
                        }
                        break;
                    case NetworkProtocolUnite.W_TYPE:
                        short[] w = (short[]) values;
                        for (int intCpt = 0; intCpt < addresses[i].quantity; intCpt++) {
                            // Words are little-endian with the low byte masked; the high byte
                            // keeps its sign, so 0x00 0x80 gives -32768.
                            w[intCpt] = (short) ((rspData[rspOffset + 1] << 8) | (((int) rspData[rspOffset] & 0xFF)));
                            rspOffset += 2;
                        }
                        break;
                    case NetworkProtocolUnite.D_TYPE:
                        int[] d = (int[]) values;
                        for (int dintCpt = 0; dintCpt < addresses[i].quantity; dintCpt++) {
                            // Double words are little-endian; only the top byte is left unmasked,
                            // giving the sign.
                            d[dintCpt] = (rspData[rspOffset + 3] << 24) | (((int) rspData[rspOffset + 2] & 0xFF) << 16) | (((int) rspData[rspOffset + 1] & 0xFF) << 8) | (((int) rspData[rspOffset]) & 0xFF);
                            rspOffset += 4;
                        }
                        break;
                    case NetworkProtocolUnite.F_TYPE:
                        float[] f = (float[]) values;
                        for (int floatCpt = 0; floatCpt < addresses[i].quantity; floatCpt++) {
                            int binaryRepresentation = (rspData[rspOffset + 3] << 24) | (((int) rspData[rspOffset + 2] & 0xFF) << 16) | (((int) rspData[rspOffset + 1] & 0xFF) << 8) | (((int) rspData[rspOffset]) & 0xFF);
                            // The four bytes are assembled the same way as a double word and read
                            // as an IEEE 754 bit pattern.
                            f[floatCpt] = Float.intBitsToFloat(binaryRepresentation);
                            rspOffset += 4;
                        }
                        break;
                    default:
                        throw new com.prinofen.factorycast.comm.BadDataTypeException();
                }
            }
        }
        return 0;
    }

    /**
     * Reads the current configuration of the CPU, of the ongoing application and also of the communication ports.
     *
     * @return the configuration of the CPU
     * @exception Exception if an error occurs
     */
    @Override
    public synchronized StatusCPU getStatusCPU() throws Exception {
        // Sends the three-byte CPU read and decodes it into a new StatusCPU.
        reqOffset = xway.getHeaderSize();
        readCPUMap();
        processXact();
        StatusCPU conf = new StatusCPU();
        readCPUUnmap(conf);
        return conf;
    }

    /**
     * Reads the current configuration of a module in the local rack.
     *
     * @param rack   the rack number
     * @param module the position of the module in the rack
     * @return the configuration of the module
     * @exception Exception if an error occurs
     */
    @Override
    public synchronized StatusModule getStatusModule(short rack, short module) throws Exception {
        // Local-rack variant: the module is addressed by rack and module only.
        reqOffset = xway.getHeaderSize();
        readStatusModuleMap(new AddressUnite(rack, module));
        processXact();
        StatusModule conf = new StatusModule();
        readStatusModuleUnmap(conf);
        return conf;
    }

    /**
     * Reads the current configuration of a module in a remote rack.
     *
     * @param rack            the rack number
     * @param module          position of the TSX NSY drop in the rack
     * @param voie            TSX NSY channel number
     * @param device          Device number
     * @param moduleInDevice  Module number in the device
     * @return the configuration of the channel
     * @exception Exception if an error occurs
     */
    @Override
    public synchronized StatusModule getStatusModule(
            short rack, short module, short voie, short device, short moduleInDevice) throws Exception {
        // Remote variant: the three access-path bytes are voie, device and moduleInDevice, each
        // cut to one byte.
        byte[] accessPath = new byte[3];
        reqOffset = xway.getHeaderSize();
        accessPath[0] = (byte) voie;
        accessPath[1] = (byte) device;
        accessPath[2] = (byte) moduleInDevice;
        readStatusModuleMap(new AddressUnite(rack, module, accessPath));
        processXact();
        StatusModule conf = new StatusModule();
        readStatusModuleUnmap(conf);
        return conf;
    }

    /**
     * The parameters shadow the fields of the same names: the search result at the top is kept in
     * the field by searchXWAYSource itself, and the fallback in the catch writes the field
     * directly.
     */
    private void initXWAY(String hostname, AddressXWAY dest, AddressXWAY source) throws Exception {
        // With no source configured the handler must find one by trying stations.
        if (source == null) {
            source = searchXWAYSource(hostname, dest);
        }
        else {
            xway = new NetworkProtocolXWAY(source, dest);
            reqData = new byte[xway.getHeaderSize() + 1024];
            rspData = new byte[xway.getHeaderSize() + 1024];
            xway.map(reqData, 0);
            // Source network 0 station 254 is accepted without a mirror test and reported as
            // "Half-XWAY Enabled".
            if (source.getNetwork()== 0 && source.getStation() == 254) {

                System.out.println("Half-XWAY Enabled");
            }
            else {
                // Otherwise the configured pair is checked by opening a probe connection, running
                // the mirror test and closing it again.
                try {
                    super.connect(hostname);
                    mirrorTest();
                    super.disconnect();
                }
                catch (Exception e) {
                    // Any failure of the check, not only a protocol error, falls back to scanning
                    // for a source address.
                    this.source = searchXWAYSource(hostname, dest);
                }
            }
        }
    }

    /**
     * Logs on to the diagnostic buffer, stores the handle returned by the PLC into mmi and returns
     * the status byte from the reply.
     */
    @Override
    public synchronized short logonDiagBuffer(byte[] areaMask, N_mmi mmi) throws Exception {

        reqOffset = xway.getHeaderSize();
        logonDiagBufferMap(areaMask);
        processXact();
        return logonDiagBufferUnMap(mmi);
    }

    /**
     * Writes a twelve-byte body whose last two bytes are areaMask[1] and then areaMask[0], so
     * areaMask needs at least two elements.
     */
    private int logonDiagBufferMap(byte[] areaMask) {
        int i_s = reqOffset;

        reqData[reqOffset++] = (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_REQ; // //REQCODE_UNSOLICITEDPROCESSING;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER; // //destSegSelector byte 0 = standard

        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DIAG_BUFFER_SEG;
        reqData[reqOffset++] = 0x00;        // //'0' Sub code
        reqData[reqOffset++] = 0x00;        // //'0' resa1
        reqData[reqOffset++] = 0x00;        // //'0' resa1
        reqData[reqOffset++] = (byte) 0xFF;
        reqData[reqOffset++] = 0x01;
        reqData[reqOffset++] = 0x00; //resa 2
        reqData[reqOffset++] = 0x00; //resa 3
        reqData[reqOffset++] = areaMask[1];
        reqData[reqOffset++] = areaMask[0];
        return reqOffset - i_s;
    }

    /**
     * Reads the handle low byte first; any decoding failure, including a wrong response code,
     * becomes a message-less LonDBException.
     */
    private short logonDiagBufferUnMap(N_mmi mmi) throws Exception {
        final byte LOGON_DIAG_RESPONSE = (byte) 0xB3;

        short status_function = 0;
        short i_mmi = 0;
        try {
            if (rspData[rspOffset++] != LOGON_DIAG_RESPONSE) {
                throw new LonDBException("LogonDiagBuffer");
            }
            short stmp = 0;
            rspOffset++; //résa
            rspOffset++;
            // The low byte is masked unsigned and the high byte shifted in: bytes 0x05 0x01 give
            // handle 261.
            i_mmi = (short) (rspData[rspOffset++] & 0xFF);  //n_mmi
            stmp = rspData[rspOffset++];
            stmp = (short) (stmp << 8);
            i_mmi += stmp;
            mmi.setN_mmi(i_mmi);
            rspOffset++;
            rspOffset++;
            // Two bytes after the handle are skipped; the status byte is returned sign-extended,
            // so 0xFF comes back as -1.
            status_function = rspData[rspOffset++];
            return (status_function);
        }
        catch (Exception e) {
            throw new LonDBException();
        }
    }

    /**
     * Releases the handle held in mmi and returns the status byte of the reply.
     */
    @Override
    public synchronized short logoutDiagBuffer(N_mmi mmi) throws Exception {

        reqOffset = xway.getHeaderSize();
        logoutDiagBufferMap(mmi);
        processXact();
        return logoutDiagBufferUnMap();
    }

    /**
     * The handle from logonDiagBuffer is sent little-endian in the fifth and sixth bytes of the
     * body.
     */
    private int logoutDiagBufferMap(N_mmi mmi) {
        int i_s;
        short i_mmi = mmi.getN_mmi();
        i_s = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_REQ; // //REQCODE_UNSOLICITEDPROCESSING;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER; // //destSegSelector byte 0 = standard
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DIAG_BUFFER_SEG; // //sub code
        reqData[reqOffset++] = (byte) 0x00; //resa
        byte tmp = (byte) (i_mmi & 0xFF);
        // il s'agit du LSB suivi du MSB
        reqData[reqOffset++] = tmp;

        reqData[reqOffset++] = ((byte) (i_mmi >> 8));
        reqData[reqOffset++] = (byte) 0xFF; //ip
        reqData[reqOffset++] = (byte) 0x01; //handler
        reqData[reqOffset++] = 0x00; //SubCode
        reqData[reqOffset++] = (byte) 0x01; //GroupCode = 01
        return reqOffset - i_s;
    }

    //==========================================================================
    // 	LogoutDiagnosticBuffer Unmap
    //==========================================================================
    private short logoutDiagBufferUnMap() throws FCIOException {
        // Seven bytes after the response code are passed over; the byte that follows is returned
        // as the status.
        final byte LOGOUT_DIAG_RESPONSE = (byte) 0xB3;
        short status_mmi = 0;
        short i_mmi = 0;
        try {
            if (rspData[rspOffset++] != LOGOUT_DIAG_RESPONSE) {
                throw new LonDBException("LogoutDiagBuffer");
            }
            short stmp = 0;
            rspOffset++; //Séquence number
            rspOffset++; //Handle ack
            rspOffset++; //subcode
            rspOffset++; //groupcode
            rspOffset++; //J
            rspOffset++; //M
            status_mmi = rspData[rspOffset++];
            return (status_mmi);
        }
        catch (Exception e) {
            throw new LonDBException();
        }
    }// end logoutDiagBuffer

    /**
     * Sends a length byte and then the text bytes; the PLC is expected to echo them back.
     */
    private int mirrorMap(String S) {
        int i_s = reqOffset;
        int len = S.length();
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.MIRROR_REQ;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        // The length is the character count, and the copy moves that many bytes of S.getBytes();
        // for the ASCII test string both counts agree.
        reqData[reqOffset++] = (byte) len;
        System.arraycopy(S.getBytes(), 0, reqData, reqOffset, len);
        reqOffset += len;
        return reqOffset - i_s;
    }

    /**
     * Succeeds only when the echoed text equals MIRROR_TEST_STRING; transport and protocol errors
     * from processXact pass through, which lets searchXWAYSource reject a station.
     */
    private void mirrorTest() throws Exception {
        reqOffset = xway.getHeaderSize();
        mirrorMap(MIRROR_TEST_STRING);
        processXact();
        String S = mirrorUnmap();
        // A reply with the right code but other text is also treated as failure.
        if (!S.equals(MIRROR_TEST_STRING)) {
            throw new MirrorException("BadResponse");
        }
    }

    /**
     * After the code check rspOffset points at the echoed length byte, and the text starts one
     * byte later.
     */
    private String mirrorUnmap() throws FCIOException {
        if (rspData[rspOffset++] != (byte) NetworkProtocolUnite.MIRROR_RSP) {
            throw new MirrorException("BadResponse");
        }
        return new String(rspData, rspOffset + 1, (int) rspData[rspOffset]);
    }

    /**
     * Sends the request in reqData and reads the whole reply into rspData, leaving rspOffset at
     * the first body byte. Every request method calls it between its map and unmap steps.
     */
    private int processXact() throws java.io.IOException, FCIOException {
        try {
            // A fresh transaction number is used for every exchange, placed big-endian in the
            // first two header bytes.
            xactID++;
            frameTest[0] = (byte) (xactID >> 8);
            frameTest[1] = (byte) (xactID);
            frameTest[2] = (byte) 0x00;
            frameTest[3] = (byte) 0x01;
            // The length field counts the seventh header byte plus the reqOffset bytes of XWAY
            // header and body: reqOffset 20 is sent as 0x00 0x15.
            frameTest[4] = (byte) ((reqOffset + 1) >> 8);
            frameTest[5] = (byte) (reqOffset + 1);
            frameTest[6] = (byte) 0x00;
            System.arraycopy(reqData, 0, frameTest, 7, reqOffset);
            output.write(frameTest, 0, reqOffset + 7);
            // The seven header bytes must come from one read: -1 means the peer closed and a
            // shorter count is reported as an incomplete header.
            int bytesread = input.read(mbapHdr);
            if (bytesread != mbapHdr.length) {
                if (bytesread == -1)
                    throw new MBAPReadException("EOFMBAP");
                else
                    throw new MBAPReadException("IncompleteMBAP");
            }
            // The reply length is the big-endian field minus one for the seventh header byte
            // already read into mbapHdr.
            rspLen = ((mbapHdr[4] << 8) | (mbapHdr[5] & 0xFF)) & 0xFFFF;
            rspLen -= 1;
            // A length that cannot fit in rspData is refused before any body byte is read.
            if (rspLen > rspData.length) {
                throw new IOException("MBAP length " + (rspLen + 1) + " exceeds receive buffer size " + rspData.length);
            }
            int nb = 0;
            // read may return fewer bytes than asked for, so the loop goes on until rspLen bytes
            // are in, and end of stream fails the exchange.
            for (bytesread = 0; bytesread < rspLen; bytesread += nb) {
                nb = input.read(rspData, bytesread, rspLen - bytesread);
                if (nb == -1) {
                    throw new MBAPReadException("EOFMBAP");
                }
            }
            // xway.unmap parses the XWAY header from index 0 and returns the offset of the body,
            // which the unmap methods read from.
            rspOffset = xway.unmap(rspData, 0);
            // A body starting with 0xFD is turned into UniteException here, so no unmap method has
            // to handle it.
            if (rspData[rspOffset] == (byte) 0xFD) {
                throw new UniteException(XBFExceptionMessages.get("NegativeResponse"));
            }
            return 0;
        }
        catch (IOException e) {
            // On transport or protocol failure the connection is reset before rethrowing, so the
            // next exchange does not read leftovers of this one.
            reset();
            throw e;
        }
        catch (FCIOException e) {
            reset();
            throw e;
        }
    }

    private int protocolVersionMap() {
        int i_s = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.PROTOCOL_VERSION_REQ;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        reqData[reqOffset++] = (byte) 0x00;
        reqData[reqOffset++] = (byte) 0x01;
        reqData[reqOffset++] = (byte) 0x01;
        reqData[reqOffset++] = (byte) 0x01;
        reqData[reqOffset++] = (byte) 0x00;
        return reqOffset - i_s;
    }

    private void protocolVersionUnmap() {
    }

    /**
     * Always three bytes, so the fixed return value matches the bytes written.
     */
    private int readCPUMap() {
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.READ_CPU_REQ;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        reqData[reqOffset++] = 0x00;
        return 3;
    }

    /**
     * Decodes the CPU reply into conf; every offset below counts from the response code, which is
     * not skipped, so the chain works out to LED byte 2, RAM size 25, flash 27, internal version
     * 29, processor state 30, cartridge 31 and 32, name length 33, name 34, application version
     * 43, signatures 45, running state 61, state 62, forced bits 64, network bytes 67 to 69 and IO
     * state 70 to 72.
     */
    private void readCPUUnmap(StatusCPU conf) throws FCIOException {
        int R1_OFFSET = 0;
        int R2_OFFSET = R1_OFFSET + 1;
        int R3_OFFSET = R2_OFFSET + 1;
        int R4_OFFSET = R3_OFFSET + 1;
        int R5_OFFSET = R4_OFFSET + 1;
        int R6_OFFSET = R5_OFFSET + 6;
        int R7_OFFSET = R6_OFFSET + 1;
        int R8_OFFSET = R7_OFFSET + 1;
        int R9_OFFSET = R8_OFFSET + 1;
        int R10_OFFSET = R9_OFFSET + 18;
        int R11_OFFSET = R10_OFFSET + 2;
        int R12_OFFSET = R11_OFFSET + 33;
        int R13_OFFSET = R12_OFFSET + 4;
        int R14_OFFSET = R13_OFFSET + 3;
        int R15_OFFSET = R14_OFFSET + 1;
        int LED_STATE_OFFSET = R3_OFFSET;
        int RAM_SIZE_OFFSET = 25;
        int FLASH_SIZE_OFFSET = RAM_SIZE_OFFSET + 2;
        int SMART_VER_OFFSET = FLASH_SIZE_OFFSET + 2;
        int PROC_STATE_OFFSET = RAM_SIZE_OFFSET + 5;
        int CONNECTIONS_OFFSET = R12_OFFSET + 1;
        int STATION_ADDRESS_OFFSET = R12_OFFSET + 2;
        int IO_STATE_OFFSET = R13_OFFSET;
        int CARTRIDGE_SIZE_OFFSET = R10_OFFSET;
        int CARTRIDGE_STATE_OFFSET = R10_OFFSET + 1;
        int APP_NAME_LG_OFFSET = R11_OFFSET;
        int APP_NAME_OFFSET = R11_OFFSET + 1;
        int APP_VER_OFFSET = APP_NAME_OFFSET + 9;
        int APP_SIGNATURE_OFFSET = APP_VER_OFFSET + 2;
        int APP_RUNNING_STATE_OFFSET = APP_SIGNATURE_OFFSET + 16;
        int APP_STATE_OFFSET = APP_RUNNING_STATE_OFFSET + 1;
        int APP_FORCED_BITS_OFFSET = APP_STATE_OFFSET + 2;
        byte LED_MASK = 0x03;
        byte APP_VER_MASK = 0x7F;
        // This check sits outside the try, so a wrong code keeps its "BadResponse" message while
        // later failures become a message-less CPUException.
        if (rspData[rspOffset] != (byte) NetworkProtocolUnite.READ_CPU_RSP) {
            throw new CPUException("BadResponse");
        }
        try {
            // Byte 2 holds four 2-bit LED states, lowest pair first: 0xE4 gives 0, 1, 2, 3.
            conf.ledsState[0] = (byte) ((rspData[rspOffset + LED_STATE_OFFSET] >> 0) & LED_MASK);
            conf.ledsState[1] = (byte) ((rspData[rspOffset + LED_STATE_OFFSET] >> 2) & LED_MASK);
            conf.ledsState[2] = (byte) ((rspData[rspOffset + LED_STATE_OFFSET] >> 4) & LED_MASK);
            conf.ledsState[3] = (byte) ((rspData[rspOffset + LED_STATE_OFFSET] >> 6) & LED_MASK);
            // 16-bit sizes are little-endian with the low byte masked unsigned.
            conf.procRAMSize = (short) (rspData[rspOffset + RAM_SIZE_OFFSET + 1] << 8 | (0xFF & rspData[rspOffset + RAM_SIZE_OFFSET]));
            conf.procFlashSize = (short) (rspData[rspOffset + FLASH_SIZE_OFFSET + 1] << 8 | (0xFF & rspData[rspOffset + FLASH_SIZE_OFFSET]));
            conf.procInternalVersion = rspData[rspOffset + SMART_VER_OFFSET];
            // Byte 67 goes into procNetworkNumber, byte 68 into procNetworkMainAddress and byte 69
            // into procStationMainAddress.
            conf.procNetworkMainAddress = rspData[rspOffset + STATION_ADDRESS_OFFSET];
            conf.procNetworkNumber = rspData[rspOffset + CONNECTIONS_OFFSET];
            conf.procStationMainAddress = rspData[rspOffset + STATION_ADDRESS_OFFSET + 1];
            // Bits 4 and 6 of byte 70 give the run/stop input flag and the safety-output flag; bit
            // 7 of byte 30 gives the clock flag.
            conf.procRunStopConnected = (rspData[rspOffset + IO_STATE_OFFSET] >> 4 & 1) == 1;
            conf.procSafetyOutput = (rspData[rspOffset + IO_STATE_OFFSET] >> 6 & 1) == 1;
            conf.procClockCalendar = (rspData[rspOffset + PROC_STATE_OFFSET] >> 7 & 1) == 1;
            // The size byte is made unsigned before scaling by 8: 0x80 gives 128 * 8 = 1024.
            short tmp = rspData[rspOffset + CARTRIDGE_SIZE_OFFSET];
            if (tmp < 0) tmp += 256;
            conf.cartridgeSize = (short) (8 * tmp);
            conf.cartridgeTypeRAM = (rspData[rspOffset + CARTRIDGE_STATE_OFFSET] >> 6 & 1) == 0;
            conf.cartridgeBatteryOK = (rspData[rspOffset + CARTRIDGE_STATE_OFFSET] >> 3 & 1) == 1;
            // Bit 4 clear gives status 1, else bit 5 clear gives 2, else 0.
            if ((rspData[rspOffset + CARTRIDGE_STATE_OFFSET] >> 4 & 1) == 0) {
                conf.cartridgeStatus = 1;
            } else if ((rspData[rspOffset + CARTRIDGE_STATE_OFFSET] >> 5 & 1) == 0) {
                conf.cartridgeStatus = 2;
            } else {
                conf.cartridgeStatus = 0;
            }
            // Write protection is reported only when bits 0 and 1 of the cartridge state byte are
            // both set.
            if ((rspData[rspOffset + CARTRIDGE_STATE_OFFSET] >> 0 & 1) == 0) {
                conf.cartridgeWriteProtected = false;
            } else if ((rspData[rspOffset + CARTRIDGE_STATE_OFFSET] >> 1 & 1) == 0) {
                conf.cartridgeWriteProtected = false;
            } else {
                conf.cartridgeWriteProtected = true;
            }
            // The name field's length comes from byte 33 and its text starts at byte 34.
            String progName = new String(rspData, rspOffset + APP_NAME_OFFSET, (int) (rspData[rspOffset + APP_NAME_LG_OFFSET]));
            // The name is cut at its first 0 byte; a field with no 0 makes indexOf return -1,
            // substring throws, and the whole decode fails as CPUException.
            conf.appName = progName.substring(0, progName.indexOf(0));
            // The high version byte is masked with 0x7F: bytes 0x05 0x81 give 0x0105.
            conf.appVersion = (short) ((rspData[rspOffset + APP_VER_OFFSET + 1] & APP_VER_MASK) << 8 | (rspData[rspOffset + APP_VER_OFFSET]) & 0xFF);
            conf.appProtected = (rspData[rspOffset + APP_STATE_OFFSET] >> 3 & 1) == 1;
            conf.appStatus = rspData[rspOffset + APP_RUNNING_STATE_OFFSET];
            conf.appModifying = (rspData[rspOffset + APP_STATE_OFFSET] >> 2 & 1) == 1;
            conf.appChecksumOK = (rspData[rspOffset + APP_STATE_OFFSET] >> 0 & 1) == 1;
            conf.appForcedBitMeter = (short) (rspData[rspOffset + APP_FORCED_BITS_OFFSET + 1] << 8 | (0xFF & rspData[rspOffset + APP_FORCED_BITS_OFFSET]));
            // Eight 16-bit little-endian signatures fill offsets 45 to 60.
            for (int i = 0; i < 8; i++) {
                conf.appSignatures[i] = (short) (rspData[rspOffset + i * 2 + APP_SIGNATURE_OFFSET + 1] << 8 | (0xFF & rspData[rspOffset + i * 2 + APP_SIGNATURE_OFFSET]));
            }
            conf.nbRackMax = (short) rspData[rspOffset + IO_STATE_OFFSET + 1];
            // Byte 72 carries the CPU slot in its low nibble and the rack in its high nibble: 0x23
            // gives slot 3, rack 2.
            conf.slotUC = (short) (0x0000000F & rspData[rspOffset + IO_STATE_OFFSET + 2]);
            conf.rackUC = (short) ((rspData[rspOffset + IO_STATE_OFFSET + 2] >> 4) & 0x0000000F);
            // Validity is set only once every field above has been decoded without an exception.
            conf.setDataValidity(true);
        }
        catch (Exception e) {
            throw new CPUException();
        }
    }

    /**
     * The length byte counts rack and module plus any access path: 2 for a local module, 5 with a
     * three-byte path.
     */
    private int readDigitalModuleImageMap(AddressUnite module) {
        int i_s = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DIGITAL_MODULE_IMAGE_REQ;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        reqData[reqOffset++] = 0x00;
        reqData[reqOffset++] = (byte) (module.hasAccessPath() ? module.accessPath.length + 2 : 2);
        reqData[reqOffset++] = (byte) module.rack;
        reqData[reqOffset++] = (byte) module.module;

        if (module.hasAccessPath()) {
            for (int i = 0; i < module.accessPath.length; i++) reqData[reqOffset++] = module.accessPath[i];
        }
        // Ends the request with the fixed byte 0x35.
        reqData[reqOffset++] = 0x35;
        return reqOffset - i_s;
    }

    /**
     * Decodes a module image into channel directions, input and output counts and a per-channel
     * state sum. The byte after the default byte picks the layout: a value other than 0 and 1
     * selects the layout with per-voie sizes, where input and output states are read from separate
     * tables; 0 or 1 selects a compact layout with one set of tables for all channels.
     */
    private void readDigitalModuleImageUnmap(DigitalModuleImage conf) throws FCIOException {
        int nbMaxVoie, nbMaxIParVoie, nbMaxOParVoie, inputNb, outputNb, types, length,
                bitIdx, m, boolSet, boolCpt, offsetInput, offsetOutput, start;
        boolean[] channel;
        int[] state;
        start = rspOffset;
        // The code check is outside the try, so it keeps its "BadResponse" message; every failure
        // inside becomes a message-less RDMException.
        if (rspData[rspOffset++] != (byte) NetworkProtocolUnite.DIGITAL_MODULE_IMAGE_RSP) {
            throw new RDMException("BadResponse");
        }
        try {
            // Both report bytes after the code must be zero.
            if (rspData[rspOffset] != 0 || rspData[rspOffset + 1] != 0) {
                throw new RDMException();
            }
            rspOffset += 2;
            conf.setDataValidity(true);
            conf.setDefault(rspData[rspOffset++]);
            // In this branch setConfigurable always receives true, because the byte is neither 0
            // nor 1.
            if (rspData[rspOffset] != 0 && rspData[rspOffset] != 1) {
                conf.setConfigurable(rspData[rspOffset++] != 0);
                // NbMaxVoie / NbMaxIParVoie / NbMaxOParVoie / type / longueur
                nbMaxVoie = rspData[rspOffset++] & 0x000000FF;
                nbMaxIParVoie = rspData[rspOffset++];
                nbMaxOParVoie = rspData[rspOffset++];
                types = rspData[rspOffset++];
                // length is the channel count and sets the size of every bit table: each table
                // takes (length - 1) / 8 + 1 bytes, so 12 channels need 2 bytes.
                length = rspData[rspOffset++] & 0x000000FF;
                channel = new boolean[length];
                inputNb = 0;
                bitIdx = 0;
                outputNb = 0;
                offsetInput = rspOffset;
                // Jumps over the input area to the output area: with nbMaxIParVoie 1 and length 16
                // this skips 1 * 5 * 3 + 1 = 16 bytes.
                rspOffset += nbMaxIParVoie * 5 * (length / 8 + 1) + nbMaxIParVoie;
                offsetOutput = rspOffset;
                boolSet = rspOffset;
                // The output area opens with the direction bitmap, least significant bit first; a
                // set bit marks an output channel.
                for (boolCpt = 0; boolCpt < length; boolCpt++) {
                    channel[boolCpt] = (rspData[boolSet] & (1 << bitIdx)) != 0;
                    if (channel[boolCpt]) outputNb++;
                    bitIdx = (boolCpt + 1) % 8;
                    if (bitIdx == 0) boolSet++;
                }
                // Channels not marked as outputs count as inputs.
                inputNb = length - outputNb;
                conf.setStructure(channel);
                conf.setInputNumber(inputNb);
                conf.setOutputNumber(outputNb);
                // The input state tables follow the first bitmap-sized block of the input area.
                rspOffset = offsetInput;
                rspOffset += (length - 1) / 8 + 1;
                state = new int[length];
                // One table is read per state flag in DigitalModuleImage.STATE, in order, stopping
                // at the first flag missing from types; each table starts with a length byte that
                // must equal the channel count.
                for (m = 0; m < DigitalModuleImage.STATE.length && (types & DigitalModuleImage.STATE[m]) == DigitalModuleImage.STATE[m]; m++) {
                    if (length != (rspData[rspOffset++] & 0x000000FF)) {
                        throw new RDMException();
                    }
                    bitIdx = 0;
                    boolSet = rspOffset;
                    for (boolCpt = 0; boolCpt < length; boolCpt++) {
                        // Input tables update only input channels, adding STATE[m] for each set
                        // bit, so a channel's state is the sum of its active flags.
                        if (!channel[boolCpt]) {
                            state[boolCpt] += (rspData[boolSet] & (1 << bitIdx)) != 0 ? DigitalModuleImage.STATE[m] : 0;
                        }
                        bitIdx = (boolCpt + 1) % 8;
                        if (bitIdx == 0) boolSet++;
                    }
                    rspOffset += (length - 1) / 8 + 1;
                }
                // Output tables follow the output bitmap and update only output channels in the
                // same way.
                rspOffset = offsetOutput;
                rspOffset += (length - 1) / 8 + 1;
                for (m = 0; m < DigitalModuleImage.STATE.length && (types & DigitalModuleImage.STATE[m]) == DigitalModuleImage.STATE[m]; m++) {
                    if (length != (rspData[rspOffset++] & 0x000000FF)) {
                        throw new RDMException();
                    }
                    bitIdx = 0;
                    boolSet = rspOffset;
                    for (boolCpt = 0; boolCpt < length; boolCpt++) {
                        if (channel[boolCpt]) {
                            state[boolCpt] += (rspData[boolSet] & (1 << bitIdx)) != 0 ? DigitalModuleImage.STATE[m] : 0;
                        }
                        bitIdx = (boolCpt + 1) % 8;
                        if (bitIdx == 0) boolSet++;
                    }
                    rspOffset += (length - 1) / 8 + 1;
                }
                conf.setState(state);
            } else {
                // The compact layout keeps the configurable byte as sent and reads a type mask, a
                // byte that is read and not used, and the channel count.
                conf.setConfigurable(rspData[rspOffset++] != 0);
                types = rspData[rspOffset++];
                int number = rspData[rspOffset++] & 0x000000FF;
                length = (rspData[rspOffset++] & 0x000000FF);
                channel = new boolean[length];
                outputNb = 0;
                bitIdx = 0;
                boolSet = rspOffset;
                // The direction bitmap comes right after the count and is decoded as in the other
                // layout.
                for (boolCpt = 0; boolCpt < length; boolCpt++) {
                    channel[boolCpt] = (rspData[boolSet] & (1 << bitIdx)) != 0;
                    if (channel[boolCpt]) outputNb++;
                    bitIdx = (boolCpt + 1) % 8;
                    if (bitIdx == 0) boolSet++;
                }
                rspOffset += (length - 1) / 8 + 1;
                inputNb = length - outputNb;
                conf.setStructure(channel);
                conf.setInputNumber(inputNb);
                conf.setOutputNumber(outputNb);
                state = new int[length];
                // Here each state table covers every channel, whatever its direction.
                for (m = 0; m < DigitalModuleImage.STATE.length && (types & DigitalModuleImage.STATE[m]) == DigitalModuleImage.STATE[m]; m++) {
                    if (length != (rspData[rspOffset++] & 0x000000FF)) {
                        throw new RDMException();
                    }
                    bitIdx = 0;
                    boolSet = rspOffset;
                    for (boolCpt = 0; boolCpt < length; boolCpt++) {
                        state[boolCpt] += (rspData[boolSet] & (1 << bitIdx)) != 0 ? DigitalModuleImage.STATE[m] : 0;
                        bitIdx = (boolCpt + 1) % 8;
                        if (bitIdx == 0) boolSet++;
                    }
                    rspOffset += (length - 1) / 8 + 1;
                }
                conf.setState(state);
            }
        } catch (Exception e) {
            // conf may already be marked valid when a later step fails; callers get the exception
            // instead of conf.
            throw new RDMException();
        }
        return;
    }

    /**
     * Reads the next error of the diagnostic buffer.
     */
    @Override
    public synchronized boolean readNextErrorDiagBuffer(N_mmi mmi, AlarmObject alarm_object, ResultReadNextError read_result) throws Exception {

        // Reads one entry from the diagnostic buffer for the handle in mmi; read_result always
        // receives the result byte and alarm_object is filled only when an entry came back.
        reqOffset = xway.getHeaderSize();
        readNextErrorMap(mmi);
        processXact();
        return readNextErrorUnMap(alarm_object, read_result);
    }

    /**
     * Writes a nine-byte read request carrying the handle little-endian in its fifth and sixth
     * bytes.
     */
    private int readNextErrorMap(N_mmi mmi) {
        short m = mmi.getN_mmi();
        int i_s = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.READ_GENERIC_OBJECT_REQ; // //REQCODE_UNSOLICITEDPROCESSING;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER; // //destSegSelector byte 0 = standard

        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DIAG_BUFFER_SEG; // ReadNextError Write 84 00 00 00 01

        reqData[reqOffset++] = (byte) 0x00;
        byte tmp = (byte) (m & 0xFF);
        reqData[reqOffset++] = tmp;
        reqData[reqOffset++] = ((byte) (m >> 8));

        reqData[reqOffset++] = (byte) 0xFF;
        reqData[reqOffset++] = 0x01;
        reqData[reqOffset++] = 0x00; //SubCode
        return reqOffset - i_s;
    }//end readNextErrorMap

    //==========================================================================
    //ReadNextError UnMap
    //==========================================================================
    private boolean readNextErrorUnMap(AlarmObject alarm_object, ResultReadNextError read_result) throws Exception {
        // Decodes one alarm entry; every length and field is read in reply order, so a wrong
        // length shifts every later field.
        final byte READ_NEXT_ERROR_RESPONSE = (byte) 0xB2;
        final byte READ_NEXT_ERROR_RESULT_NO_MORE_DATA = 0x00;
        boolean status_function = false;
        byte result;
        int tmp = 0;

        try {
            if (rspData[rspOffset++] != READ_NEXT_ERROR_RESPONSE) {
                throw new RNEException("ReadNextError");
            }
            // Seven bytes after the response code are passed over before the result byte.
            rspOffset++;
            rspOffset++;
            rspOffset++;
            rspOffset++;
            rspOffset++;
            rspOffset++;
            rspOffset++;
            // Result 0 means no more entries: alarm_object is left untouched and true is returned.
            result = rspData[rspOffset++];
            read_result.setResult(result);
            if (result != READ_NEXT_ERROR_RESULT_NO_MORE_DATA)
            {
                //numéro alarme
                int numero_alarme = 0;
                // The alarm number is low byte then high byte; the low byte is read unsigned.
                numero_alarme = rspData[rspOffset++] & 0xFF;
                // The alarm number is low byte then high byte; the high byte keeps its sign, so
                // 0x10 0x80 gives -32752.
                tmp = rspData[rspOffset++];
                tmp = (short) (tmp << 8);
                numero_alarme += tmp;

                // index interne
                int index_interne = 0;
                // The internal index masks both bytes, so it stays in 0..65535: 0x34 0x12 gives
                // 0x1234.
                int tmpInt = rspData[rspOffset++] & 0x000000FF;
                int tmpInt2 = rspData[rspOffset++] & 0x000000FF;
                index_interne = tmpInt2 << 8;
                index_interne += tmpInt;

                // One byte between the index and the class byte is passed over.
                rspOffset++;

                // The top two bits of the class choose how the four bytes below and the tail of
                // the entry are read.
                byte classe = rspData[rspOffset++];

                //Xi/t ou .status homologues
                int Xi_t = 0;
                int first_status = 0;
                byte[] type = new byte[4];
                type[0] = rspData[rspOffset++]; //b0
                type[1] = rspData[rspOffset++]; //b1
                type[2] = rspData[rspOffset++]; //b2
                type[3] = rspData[rspOffset++]; //b3

                // Class bits 0x00 store the bytes as Xi_t and 0x40 as first_status, both
                // little-endian with the top byte signed: 0x78 0x56 0x34 0x12 gives 0x12345678;
                // other classes keep both at 0.
                switch (classe & 0x000000C0) {
                    case 0x00:
                        Xi_t = (int) type[3];
                        Xi_t = Xi_t << 8;
                        Xi_t += type[2] & 0xFF;
                        Xi_t = Xi_t << 8;
                        Xi_t += type[1] & 0xFF;
                        Xi_t = Xi_t << 8;
                        Xi_t += type[0] & 0xFF;
                        break;
                    case 0x40:
                        first_status = (int) type[3];
                        first_status = first_status << 8;
                        first_status += type[2] & 0xFF;
                        first_status = first_status << 8;
                        first_status += type[1] & 0xFF;
                        first_status = first_status << 8;
                        first_status += type[0] & 0xFF;
                        break;
                }

                // Pstshandle
                int pStsHandle;
                byte[] adr = new byte[4];
                adr[0] = rspData[rspOffset++]; //b0
                adr[1] = rspData[rspOffset++]; //b1
                adr[2] = rspData[rspOffset++]; //b2
                adr[3] = rspData[rspOffset++]; //b3
                // The handle is assembled little-endian in the same way as Xi_t.
                pStsHandle = (int) adr[3];
                pStsHandle = pStsHandle << 8;
                pStsHandle += adr[2] & 0xFF;
                pStsHandle = pStsHandle << 8;
                pStsHandle += adr[1] & 0xFF;
                pStsHandle = pStsHandle << 8;
                pStsHandle += adr[0] & 0xFF;

                // Start_date
                byte[] start_date = new byte[4];
                // Start and end dates are stored as their raw four bytes without being decoded.
                start_date[0] = rspData[rspOffset++]; //b0
                start_date[1] = rspData[rspOffset++]; //b1
                start_date[2] = rspData[rspOffset++]; //b2
                start_date[3] = rspData[rspOffset++]; //b3

                // End_date
                byte[] end_date = new byte[4];
                end_date[0] = rspData[rspOffset++]; //b0
                end_date[1] = rspData[rspOffset++]; //b1
                end_date[2] = rspData[rspOffset++]; //b2
                end_date[3] = rspData[rspOffset++]; //b3

                // Status
                byte status = rspData[rspOffset++];

                // Zones
                byte zone = rspData[rspOffset++];

                // Longueur comment
                byte lenght = rspData[rspOffset++];
                // comment
                String commentaire;

                // The comment length is a signed byte; a value of 0x80 or above makes the String
                // constructor throw, which ends as RNEException. Text is decoded with the platform
                // default charset.
                commentaire = new String(rspData, rspOffset, lenght);
                rspOffset = rspOffset + lenght;

                //classe & 0xC0 = 0x00 : module_number_GR7, step_number_GR7, page_number_GR7, reference_time_GR7
                //classe & 0xC0 = 0x40 ou 0x80 : instance name, file name
                switch (classe & 0x000000C0) {
                    // Class bits 0x00 carry four GR7 fields, the reference time being 16 bits
                    // little-endian; these setters run as the fields are read, before the common
                    // ones at the end.
                    case 0:
                        byte module_number_GR7 = rspData[rspOffset++];
                        alarm_object.SetModule_number_gr7(module_number_GR7);
                        byte step_number_GR7 = rspData[rspOffset++];
                        alarm_object.SetStep_number_gr7(step_number_GR7);
                        byte page_number_GR7 = rspData[rspOffset++];
                        alarm_object.SetPage_number_gr7(page_number_GR7);
                        byte[] t = new byte[2];
                        t[0] = rspData[rspOffset++];
                        t[1] = rspData[rspOffset++];
                        short reference_time_GR7 = (short) t[1];
                        reference_time_GR7 = (short) (reference_time_GR7 << 8);
                        reference_time_GR7 = (short) (reference_time_GR7 + (short) (t[0] & 0xFF));
                        alarm_object.SetReference_time_gr7(reference_time_GR7);
                        break;
                    // Class bits 0x40 and 0x80 carry two length-prefixed strings, instance name
                    // then file name; for 0xC0 no tail is read.
                    case 64:
                    case 128:
                        lenght = rspData[rspOffset++];

                        String instance_name;
                        instance_name = new String(rspData, rspOffset, lenght);
                        rspOffset = rspOffset + lenght;
                        alarm_object.SetInstanceName(instance_name);

                        lenght = rspData[rspOffset++];
                        String file_name;
                        file_name = new String(rspData, rspOffset, lenght);
                        rspOffset = rspOffset + lenght;
                        alarm_object.SetFileName(file_name);
                        break;


                }
                // Longueur add
                lenght = rspData[rspOffset++];

                // add relative
                String address_program;
                // The program address is the last length-prefixed string of the entry.
                address_program = new String(rspData, rspOffset, lenght);
                rspOffset = rspOffset + lenght;


                // The common fields are stored only after the whole entry has been parsed, so a
                // failure above leaves them unchanged.
                alarm_object.SetDate_start(start_date);
                alarm_object.SetDate_end(end_date);
                alarm_object.SetIndex_Number(index_interne);
                alarm_object.SetComment(commentaire);
                alarm_object.SetAddress_program(address_program);
                alarm_object.SetXi_t(Xi_t);
                alarm_object.SetFirst_status(first_status);
                alarm_object.SetpStsHandle(pStsHandle);
                alarm_object.SetNumber(numero_alarme);
                alarm_object.SetClass(classe);
                alarm_object.SetStatus(status);
                alarm_object.SetZone(zone);


            }
        }
        catch (Exception e) {
            // Every decoding failure becomes a message-less RNEException, including the wrong-code
            // exception thrown above.
            throw new RNEException();
        }
        status_function = true;
        return (status_function);
    }

    /**
     * Reads objects of the Ethernet module.
     *
     * @param start first object to read
     * @param quantity number of objects to read
     * @return the contents of the object
     * @exception Exception if an error occurs
     */
    @Override
    public synchronized ObjectValues readEnetObject(int start, int quantity) throws Exception {
        // Reads Ethernet-module objects through gate 4 and restores the previous gate in finally,
        // even when the read fails.
        int gate = getGate();
        setGate(4);
        try {
            return readObject(start, quantity);
        } finally {
            setGate(gate);
        }
    }

    /**
     * Reads quantity object bytes through whatever gate is current; readEnetObject sets the gate
     * around it.
     */
    synchronized ObjectValues readObject(int start, int quantity) throws Exception {
        reqOffset = xway.getHeaderSize();
        readObjectMap(start, quantity);
        processXact();
        ObjectValues values = new ObjectValues(quantity);
        readObjectUnmap(values);
        return values;
    }

    /**
     * Writes eight bytes: request code, sender, the two fixed bytes 'h' and 0x07, then start and
     * quantity as 16-bit little-endian values.
     */
    private int readObjectMap(int start, int quantity) {
        int startMark = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.READ_OBJECT_REQ;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        reqData[reqOffset++] = 'h';
        reqData[reqOffset++] = 0x07;
        // start 300 goes out as 0x2C 0x01.
        reqData[reqOffset++] = (byte) (start % 256);
        reqData[reqOffset++] = (byte) ((start >> 8) % 256);
        reqData[reqOffset++] = (byte) (quantity % 256);
        reqData[reqOffset++] = (byte) ((quantity >> 8) % 256);
        return reqOffset - startMark;
    }

    /**
     * Appends one value per requested object, so values.getSize() decides how many reply bytes are
     * read.
     */
    private void readObjectUnmap(ObjectValues values) throws FCIOException {
        int start = rspOffset;
        if (rspData[rspOffset++] != (byte) NetworkProtocolUnite.READ_OBJECT_RSP) {
            throw new RDMException("BadResponse");
        }
        // A flags byte follows the response code and is passed over.
        rspOffset++; //Flags
        for (int i = 0; i < values.getSize(); i++) {
            values.add(rspData[rspOffset++]);
        }
    }

    /**
     * The length byte counts rack and module plus any access path, as in the image request, but no
     * trailing byte is added.
     */
    private int readStatusModuleMap(AddressUnite module) {
        int start = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.READ_STATUS_MODULE_REQ;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        // 2 for a local module, 5 with a three-byte path.
        reqData[reqOffset++] = (byte) (module.hasAccessPath() ? module.accessPath.length + 2 : 2);
        reqData[reqOffset++] = (byte) module.rack;
        reqData[reqOffset++] = (byte) module.module;
        if (module.hasAccessPath()) {
            for (int i = 0; i < module.accessPath.length; i++) reqData[reqOffset++] = module.accessPath[i];
        }
        return reqOffset - start;
    }

    /**
     * Decodes module status into conf, then one StatusModule per submodule added through
     * addSubmodule.
     */
    private void readStatusModuleUnmap(StatusModule conf) throws FCIOException {
        int report, productRange, submodule_nb;
        int start = rspOffset;
        if (rspData[rspOffset++] != (byte) NetworkProtocolUnite.READ_STATUS_MODULE_RSP) {
            throw new RSTException("BadResponse");
        }
        try {
            // Bit 1 of the byte after the code reports failure.
            if ((rspData[rspOffset++] & 0x00000002) == 0x00000002) {
                throw new RSTException();
            }
            conf.setDataValidity(true);
            productRange = -1;
            // Bit 0 of the report byte marks the module present and bit 1 configured; each set bit
            // brings a key of four unsigned bytes.
            report = rspData[rspOffset++];
            conf.present = (report & 0x00000001) == 0x00000001;
            conf.configured = (report & 0x00000002) == 0x00000002;
            if (conf.configured) {
                // The configured key is read first, so when both bits are set it precedes the
                // present key.
                productRange = rspData[rspOffset++] & 0x000000FF;
                conf.configuredKey = new ModuleKey(
                        productRange,
                        rspData[rspOffset++] & 0x000000FF,
                        rspData[rspOffset++] & 0x000000FF,
                        rspData[rspOffset++] & 0x000000FF);
            }
            if (conf.present) {
                productRange = rspData[rspOffset++] & 0x000000FF;
                conf.presentKey = new ModuleKey(
                        productRange,
                        rspData[rspOffset++] & 0x000000FF,
                        rspData[rspOffset++] & 0x000000FF,
                        rspData[rspOffset++] & 0x000000FF);
                // The status byte is followed by one byte that is passed over.
                conf.status = rspData[rspOffset];
                rspOffset += 2;
                // The version byte is shown as two nibbles: 0x23 becomes "2.3".
                int version = rspData[rspOffset++] & 0x000000FF;
                conf.version = version / 16 + "." + version % 16;
                conf.ledsStates = rspData[rspOffset++];
            }
            // A submodule list follows only when the module is present or configured; otherwise
            // decoding stops here.
            if (conf.present || conf.configured) {
                submodule_nb = rspData[rspOffset++] & 0x000000FF;
                if (submodule_nb <= 0)
                    return;
                // Each submodule starts with a channel byte and a report byte using the same two
                // bits as the module.
                for (int i = 0; i < submodule_nb; i++) {
                    StatusModule submodule = new StatusModule();
                    submodule.submoduleChannel = rspData[rspOffset++] & 0x000000FF;
                    report = rspData[rspOffset++];
                    submodule.present = (report & 1) == 1;
                    submodule.configured = (report & 2) == 2;
                    if (submodule.configured) {
                        // Submodule keys have three bytes on the wire; the product range reused
                        // for them is the last one read for the module, the present key's when the
                        // module is present.
                        submodule.configuredKey = new ModuleKey(
                                productRange,
                                rspData[rspOffset++] & 0x000000FF,
                                rspData[rspOffset++] & 0x000000FF,
                                rspData[rspOffset++] & 0x000000FF);
                    }
                    if (submodule.present) {
                        submodule.presentKey = new ModuleKey(
                                productRange,
                                rspData[rspOffset++] & 0x000000FF,
                                rspData[rspOffset++] & 0x000000FF,
                                rspData[rspOffset++] & 0x000000FF);
                        int version = rspData[rspOffset++] & 0x000000FF;
                        submodule.version = version / 16 + "." + version % 16;
                        submodule.status = rspData[rspOffset++];
                    }
                    conf.addSubmodule(submodule);
                }
            }
        }
        catch (Exception e) {
            throw new RSTException();
        }
    }

    @Override
    protected synchronized Object readVerInfo() throws Exception {
        // Builds a VerInfo text from the CPU reply: application name, ':' and major.minor.
        reqOffset = xway.getHeaderSize();
        readCPUMap();
        processXact();
        StatusCPU conf = new StatusCPU();
        readCPUUnmap(conf);
        int version = conf.getApplicationVersion();
        // The top bit is cleared, then the high byte is the major and the low byte the minor:
        // 0x0105 gives "name:1.5".
        version &= 0x7FFF;
        return new VerInfo(conf.getApplicationName() + ":" + (version / 256) + "." + (version % 256));
    }

    /**
     * Starts the application.
     */
    @Override
    public synchronized void runApplication() throws Exception {
        // Sends a two-byte run request.
        reqOffset = xway.getHeaderSize();
        runMap();
        processXact();
        // runUnmap reads nothing, so only processXact's checks of the reply apply.
        runUnmap();
    }

    /**
     * Two bytes, matching the fixed return value.
     */
    private int runMap() {
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.RUN_REQ;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        return 2;
    }

    private void runUnmap() {
    }

    /**
     * Looks for a working source address on the destination's network by trying stations from 63
     * downward. Each attempt builds a new header and new buffers, opens a probe connection and
     * runs the mirror test; the first station that answers is returned and also left in the source
     * field.
     */
    private AddressXWAY searchXWAYSource(String hostname, AddressXWAY dest) throws Exception {
        // The search starts from a fresh address object on dest.net, replacing the field's
        // previous value.
        source = new AddressXWAY(dest.net, 0);
        int st = 0;
        // The destination's own station is skipped, so it is never used as the source.
        while (st < SCAN_XWAY_NB) {
            // SCAN_XWAY_NB counts candidate stations including the skipped one: with 10 and
            // destination station 60, stations 63, 62, 61 and 59 down to 54 are tried, nine in
            // all.
            if (63 - st == dest.station) {
                st++;
                continue;
            }
            try {
                // The same AddressXWAY object is changed in place on every attempt.
                source.station = 63 - st;
                xway = new NetworkProtocolXWAY(source, dest);
                reqData = new byte[xway.getHeaderSize() + 1024];
                rspData = new byte[xway.getHeaderSize() + 1024];
                xway.map(reqData, 0);
                // The probe connection is closed again once the test passes; connect opens the
                // lasting one afterwards.
                super.connect(hostname);
                mirrorTest();
                super.disconnect();
                return source;
            }
            catch (FCIOException e) {
                // Only protocol errors move on to the next station; other exceptions, such as an
                // IOException from connecting, leave the search at once.
                st++;
            }
        }
        // When no station answers, the probe connection is closed and MirrorException is thrown.
        super.disconnect();
        throw new MirrorException();
    }

    /**
     * Changes the destination gate and rewrites the XWAY header at the start of reqData; nothing
     * is done when the gate is already the requested one.
     */
    void setGate(int newGate) {
        if (dest.gate != newGate) {
            try {
                dest.gate = newGate;
                // The header must be rebuilt because the gate is part of the addresses written
                // into reqData.
                xway = new NetworkProtocolXWAY(source, dest);
                xway.map(reqData, 0);
            }
            catch (Exception e) {
                // A failure is printed and not thrown, and dest.gate already holds the new value.
                System.out.println("Error in setGate:"+e);
            }
        }
    }

    /**
     * Sets the value of a reference.
     * <p/>
     * <p><strong>Threading issues:</strong> This method is synchronized with other methods of this class. Only 1 thread of execution can be in any of these methods at a given time.
     * </p>
     *
     * @param request the object containing the data to write.
     * @return the object containing the status of this requests.
     * @exception Exception if the communication unit reports an error or if it cannot send the data
     */
    @Override
    public synchronized SetRefResponse setRef(SetRefRequest request) throws Exception {
        // Only standard-access references can be written; the response is created first so error
        // codes can be stored in it.
        AddressUnite req = AddressUnite.parse(request, varLookup);
        SetRefResponse rsp = new SetRefResponse(request.getXactID());
        // IO and periodical addresses are refused before anything is sent.
        if (req.access != AddressUnite.STANDARD) {
            throw new com.prinofen.factorycast.comm.UnsupportedOperationException();
        }
        reqOffset = xway.getHeaderSize();
        setRefMap(req, request.getValues());
        processXact();
        setRefUnmap(rsp);
        return rsp;
    }

    /**
     * Writes a generic-object write: segment, type, ref and quantity in the same layout as one
     * getRefStdMap entry, without the list prefix, followed by the values little-endian.
     */
    private int setRefMap(AddressUnite req, Object values) throws FCIOException {
        int ref, qty;
        int start = reqOffset;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_REQ;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        reqData[reqOffset++] = (byte) req.segment;
        // Floats are written as double words holding their bit pattern.
        reqData[reqOffset++] = (byte) (req.type == NetworkProtocolUnite.F_TYPE ? NetworkProtocolUnite.D_TYPE : req.type);
        ref = req.ref;
        qty = req.quantity;
        // ref and quantity are sent as 16-bit little-endian values; unlike reads, bit writes are
        // not rounded to whole bytes.
        reqData[reqOffset++] = (byte) ref;
        reqData[reqOffset++] = (byte) (ref >> 8);
        reqData[reqOffset++] = (byte) 0xFF;
        reqData[reqOffset++] = (byte) qty;
        reqData[reqOffset++] = (byte) (qty >> 8);
        switch (req.type) {
            case NetworkProtocolUnite.W_TYPE:
                short[] w = (short[]) values;
                // Each word goes low byte first: 0x1234 becomes 0x34 0x12.
                for (int intCpt = 0; intCpt < req.quantity; intCpt++) {
                    reqData[reqOffset++] = (byte) w[intCpt];
                    reqData[reqOffset++] = (byte) (w[intCpt] >> 8);
                }
                break;
            case NetworkProtocolUnite.D_TYPE:
                int[] dw = (int[]) values;
                for (int dintCpt = 0; dintCpt < req.quantity; dintCpt++) {
                    reqData[reqOffset++] = (byte) dw[dintCpt];
                    reqData[reqOffset++] = (byte) (dw[dintCpt] >> 8);
                    reqData[reqOffset++] = (byte) (dw[dintCpt] >> 16);
                    reqData[reqOffset++] = (byte) (dw[dintCpt] >> 24);
                }
                break;
            // Float.floatToIntBits gives the IEEE 754 pattern, which is written the same way as a
            // double word.
            case NetworkProtocolUnite.F_TYPE:
                float[] f = (float[]) values;
                for (int floatCpt = 0; floatCpt < req.quantity; floatCpt++) {
                    int binaryRepresentation = Float.floatToIntBits(f[floatCpt]);
                    reqData[reqOffset++] = (byte) binaryRepresentation;
                    reqData[reqOffset++] = (byte) (binaryRepresentation >> 8);
                    reqData[reqOffset++] = (byte) (binaryRepresentation >> 16);
                    reqData[reqOffset++] = (byte) (binaryRepresentation >> 24);
                }
                break;
            case NetworkProtocolUnite.M_TYPE:
            case NetworkProtocolUnite.S_TYPE:
                // Bits are packed least significant first: ten values fill all of the first byte
                // and bits 0 and 1 of the second.
                boolean[] b = (boolean[]) values;
                int boolSet = reqOffset;
                // Each byte is cleared before bits are OR-ed into it, so stale buffer content does
                // not leak into the packed data.
                reqData[boolSet] = 0;
                int bitIdx = 0, boolCpt;
                for (boolCpt = 0; boolCpt < req.quantity; boolCpt++) {
                    reqData[boolSet] |= b[boolCpt] ? (1 << bitIdx) : 0;
                    bitIdx = (bitIdx + 1) % 8;
                    // After every eighth bit the next byte is cleared; when quantity is a multiple
                    // of 8 this clears one byte past the packed data, which is not sent.
                    if (bitIdx == 0) reqData[++boolSet] = 0;
                }
                // The cursor moves by (quantity - 1) / 8 + 1 bytes: 10 bits take 2.
                reqOffset += (req.quantity - 1) / 8 + 1;
                break;
            default:
                throw new BadDataTypeException();
        }
        return reqOffset - start;
    }

    /**
     * The reply must carry the expected acknowledge code and a zero status at offset 7 from that
     * code; either failure sets error code 255 and throws WriteException.
     */
    private void setRefUnmap(SetRefResponse rsp) throws FCIOException {
        final int ACK_72_RESPONSE = 0xB3;
        final int STATUS_OFFSET = 7;
        // The code is checked in place, without moving rspOffset.
        if (rspData[rspOffset] != (byte) ACK_72_RESPONSE) {
            rsp.setErrorCode(255);
            throw new WriteException("BadResponse");
        }
        // A nonzero status byte is passed into the exception.
        if (rspData[rspOffset + STATUS_OFFSET] != 0) {
            rsp.setErrorCode(255);
            throw new WriteException(rspData[rspOffset + STATUS_OFFSET]);
        }
    }

    /**
     * Stops the ongoing application.
     */
    @Override
    public synchronized void stopApplication() throws Exception {
        // Sends a two-byte stop request; stopUnmap reads nothing, so only processXact's checks of
        // the reply apply.
        reqOffset = xway.getHeaderSize();
        stopMap();
        processXact();
        stopUnmap();
    }

    /**
     * Two bytes, matching the fixed return value.
     */
    private int stopMap() {
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.STOP_REQ;
        reqData[reqOffset++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        return 2;
    }

    private void stopUnmap() {
    }

}
