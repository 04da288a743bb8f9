/*
 * Reads and writes PLC memory objects over Modbus/TCP by wrapping each request in an XWAY header
 * and an MBAP header. Requests flow from createRequests, which groups GetRefRequests by network
 * address into size-bounded UpdateRequestUnite batches, through getRefs or setRef. These rebuild
 * the XWAY protocol for the target address, encode the object list into reqData, send it with
 * processXact and decode rspData back into the response objects. The buffers, their offsets, the
 * XWAY protocol and the destination are shared fields rewritten by every transaction, which is why
 * the transaction methods are synchronized. connect sets source before any transaction builds its
 * XWAY header from it.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.DatatypeEditor;
import com.prinofen.factorycast.comm.BadDataTypeException;
import com.prinofen.factorycast.comm.ClientHandlerAdaptor;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.GetRefResponse;
import com.prinofen.factorycast.comm.InvalidAccessException;
import com.prinofen.factorycast.comm.ServerHandlerInterface;
import com.prinofen.factorycast.comm.SetRefRequest;
import com.prinofen.factorycast.comm.SetRefResponse;
import com.prinofen.factorycast.comm.SubscriptionList;
import com.prinofen.factorycast.comm.UpdateRequest;
import com.prinofen.factorycast.comm.UtilInterface;
import com.prinofen.factorycast.comm.XBFExceptionMessages;
import com.prinofen.misc.GlobalConfig;
import com.prinofen.namespace.NameSpace;
import com.prinofen.namespace.VarLookupInterface;
import com.prinofen.namespace.VerInfo;

import java.io.IOException;
import java.util.Vector;

/** Handle the XWAY communications with a Premium module over Modbus/TCP. */
public class ClientHandler extends ClientHandlerAdaptor
{
  /** Version reported by readVerInfo. */
  private String m_version =  "1.1";
  
  /** length of the MBAP header for Modbus/TCP */
  static final int MBAP_HEADER_SIZE = 7;
  
  /**
   * Reused in both directions: processXact fills it for sending, then overwrites it with the
   * received header.
   */
  private byte[] mbapHdr = new byte[MBAP_HEADER_SIZE];
  /**
   * Both buffers are reallocated to 1024 bytes plus the XWAY header size whenever a transaction
   * picks its destination; reqOffset marks the end of the built request, which processXact sends
   * as it stands.
   */
  private byte[] reqData;
  private byte[] rspData;
  /**
   * Incremented before each send; its two bytes lead the MBAP header.
   */
  private short xactID;
  private int reqOffset;
  private int rspOffset;
  /**
   * Number of response bytes after the MBAP header, not counting the unit identifier byte;
   * rspOffset then points at the response code that follows the XWAY header.
   */
  private int rspLen;
 
  private AddressXWAY source, dest;
  private NetworkProtocolXWAY xway;
  static int SCAN_XWAY_NB = 10;
  static int SOURCE_DEFAULT_NETWORK = 66;
  
  /**
   * Tag list handed to DatatypeEditor: an "UNDEFINED" entry followed by six DT.typeNames entries.
   */
  private static String[] TAGS =
    { "UNDEFINED",
        DT.typeNames[1],
          DT.typeNames[4],
            DT.typeNames[5],
              DT.typeNames[6],
                DT.typeNames[7],
                  DT.typeNames[8] };
  /**
   * Runs once when the class is loaded, before any instance exists, and writes through the static
   * GlobalConfig and DatatypeEditor setters.
   */
  static
  {
      GlobalConfig.setFtpUser("wddiag");
      GlobalConfig.setPasswordFile("/password.rde");
      GlobalConfig.setNamespaceFile(null);
      DatatypeEditor.setTags(TAGS);
  }  
  
  static final String MIRROR_TEST_STRING = "Sysdiag Test";

  public ClientHandler(ServerHandlerInterface server,
                       VarLookupInterface varLookup)
  {  super(server, varLookup);
  }

  /** Get extended functionality.

      @return this if the class requested is Premium related.
           null for anything else. */
  @Override
public Object getExtension(Class cl)
  {
     
     // Compared by full class name, so the interface classes need not be loaded here; both Premium
     // interface names are answered with this handler itself.
     String canonicalName = cl.getName();
     
     if(canonicalName.equals(
         "com.prinofen.factorycast.comm.xbf.PremiumIOInterface"))
         {
           return this;
         }
         if(canonicalName.equals(
         "com.prinofen.factorycast.comm.xbf.PremiumConfigurationHandlerInterface"))
         {
           return this;
         }         
     
     return null;
  }
  @Override
public UtilInterface getUtil()
  {
      // A new Util is created on every call.
      return new Util();
  }
   /** Connect to the Premium module.
      
      @param address host name, optionally followed by ':' and the XWAY
             destination address, itself optionally followed by ';' and
             the XWAY source address. Address format is
             network.station.gate. Without a source address, the source
             is requested from the host.
      @param over504 ignored, the connection is always opened with false. */
  	@Override
	public synchronized void connect(String address, boolean over504)
  		throws Exception
  	{
      // tcpbus stays false, so over504 never reaches super.connect.
      boolean tcpbus = false;
      String host = address;
      // Example: "host:1.2.0;66.5.0" gives host "host", destination 1.2.0 and source 66.5.0;
      // "host:1.2.0" asks the host for the source over HTTP; "host" alone uses destination
      // 0.254.0.
      int c = address.indexOf(":");
      if (c!=-1)
      {
          host = address.substring(0,c);
          // look for the source address separator after the ':' sign
          int        n = address.indexOf(';',c+2);
          // The search began two characters past ':', so a ';' directly after the colon is not
          // taken as the separator.
          if(n!=-1)
          {
              dest = AddressXWAY.parse(address.substring(c+1,n));
              source = AddressXWAY.parse(address.substring(n+1));
              xway = new NetworkProtocolXWAY(source,dest);
              // These buffers and this header mapping only last until the first request: setRef
              // and getRefs rebuild xway and both buffers for each request's own destination.
              reqData = new byte[1024+xway.getHeaderSize()];
              rspData = new byte[1024+xway.getHeaderSize()];
              xway.map(reqData,0);
          }
          else
          {
              dest = AddressXWAY.parse(address.substring(c+1));
              // searchXWAYSource also assigns the source and xway fields itself.
              source = searchXWAYSource(host, dest);
          }
      }
      else
      {
      	dest = new AddressXWAY(0,254,0);
      	source = searchXWAYSource(host,dest);
      }
  	// Opened on the bare host, without the XWAY part of the address.
  	super.connect(host, tcpbus);  
  	System.out.println("XWAY source : network "+source.getNetwork()+", station "+
  	source.getStation());
  } 
  @Override
public void disconnect()
  {
      AddressXWAY.freeStation();
      super.disconnect();
  }

  /** PRIVATE. Get the TCP port to use. port = 502 for Premium TCP */
  @Override
protected int getPort() { return NetworkProtocolUnite.SA_PORT; }
  /** PRIVATE. Get the protocolId to use. protocolId = 1 for Premium TCP */
  @Override
protected int getProtocolId() { return 1; }
  /** PRIVATE. Map to XWAY. */
  @Override
protected int mapXWAY(byte[] buffer,int offset) { return xway.map(buffer,offset); }
  /** PRIVATE. UnMap to XWAY. */
  @Override
protected int unmapXWAY(byte[] buffer,int offset) throws FCIOException { return xway.unmap(buffer,offset); }
  
  /** Build the version information of the module.
      
      @return the version information. */
@Override
protected synchronized Object readVerInfo() throws Exception
  {
      // Built from m_version, so it reports "ETG1010 Version 1.1" unless that field changes.
      return new VerInfo("ETG1010 Version "+m_version);
  }  
 
  /** This method writes a single object in the PLC.

      @param req the object to write
      @return the response of the write operation. */
@Override
public synchronized SetRefResponse setRef(SetRefRequest req)
  					throws Exception
  {
  	// Only STANDARD addresses can be written; any other access kind raises
  	// UnsupportedOperationException.
  	AddressUnite addr = AddressUnite.parse(req,varLookup);
  	SetRefResponse rsp = new SetRefResponse(req.getXactID());
  
  	switch(addr.access)
  	{
  	case AddressUnite.STANDARD:
  	  // Segment 11 is refused for writes with InvalidAccessException.
  	  if(addr.getSegment() == 11)
          throw new InvalidAccessException(req.getAddress());
        // Each write retargets dest to the address's own XWAY address, rebuilds the protocol and
        // fresh buffers, and starts the request body right after the XWAY header mapped at offset
        // 0.
        dest = addr.adxway;
        xway = new NetworkProtocolXWAY(source,dest);
        reqData = new byte[1024+xway.getHeaderSize()];
        rspData = new byte[1024+xway.getHeaderSize()];
        xway.map(reqData,0);
        reqOffset = xway.getHeaderSize();
  		// Order matters: setRefMap advances reqOffset to the request end that processXact sends,
  		// and processXact sets the rspOffset that setRefUnmap reads.
  		setRefMap(addr, req.getValues());
  		processXact();
  		setRefUnmap(rsp);
  
  		return rsp;
  
  	default:
  		throw new com.prinofen.factorycast.comm.UnsupportedOperationException();
  	}
  }

  /** Get one reference. Delegates to the grouped getRefs.

      param req : Standard "Get/Set Reference" request.
      return the response for the request. */
 public GetRefResponse getRef(GetRefRequest request)
      throws Exception
  {
      // Wraps the single request in one-element arrays so it goes through the same private getRefs
      // as grouped reads; the address is parsed with the full varLookup here.
      GetRefRequest[] req = new GetRefRequest[1];
      AddressUnite[] addr = new AddressUnite[1];
      GetRefResponse[] rsp = new GetRefResponse[1];
      req[0] = request;

      addr[0] = AddressUnite.parse(req[0],varLookup);
      rsp[0] = new GetRefResponse(req[0].getXactID(),req[0].getQuantity(),addr[0].getDatatype());
      // Not synchronized itself; the lock is taken by the private getRefs.
      getRefs(addr,rsp,addr[0].access);
      
      return rsp[0];
  }
  
  @Override
public GetRefResponse[] getRefs(UpdateRequest updateRequest) throws Exception
  {
	  // Expects an UpdateRequestUnite as built by createRequests; any other UpdateRequest fails
	  // the cast with ClassCastException.
	  UpdateRequestUnite request=(UpdateRequestUnite)updateRequest;
	  GetRefRequest[] requests=request.getRequests();
	  AddressUnite[] addresses=request.addresses;
	  // An IO group must hold exactly one request.
	  if (request.access==AddressUnite.IO)
	  {
		  if (requests.length!=1) throw new com.prinofen.factorycast.comm.UnsupportedOperationException();
	  }
	  
	  GetRefResponse[] reply = new GetRefResponse[requests.length];
	  for (int i=0;i<reply.length;i++)
	  {
		  // Response objects are created up front with each address's datatype so the decoder can
		  // fill their value arrays.
		  reply[i]=new GetRefResponse(requests[i].getXactID(),requests[i].getQuantity(),addresses[i].getDatatype());
	  }
	  // Every address in the group is sent to the XWAY destination of addresses[0].
	  getRefs(addresses,reply,request.access);
	  return reply;
  }
  /**
   * Utility method for grouping up multiple GetRefRequests in UpdateRequestUnites.
   * @param req the requests to group
   * @return the grouped requests
   * @throws Exception
   */
  public java.util.Vector createRequests(GetRefRequest[] req) throws Exception
  {
	  Vector updateRequests=new Vector();
	  // the namespace is only used when the symbol table is available
	  NameSpace ns=null;
	  // Without a valid symbol table, parse receives a null namespace.
	  if (isSymbolTableOK()) ns=varLookup;
	  
	  
	  // r2 marks requests already handled: grouped, sent alone as IO, or reported as a parse
	  // error. Each unhandled request i starts a pass that collects every later unhandled request
	  // with the same getNetAddr string.
	  boolean[]r2=new boolean[req.length];
	  for (int i=0;i<req.length;i++ ) r2[i]=false;
	  for (int i=0;i<req.length;i++)
	  {  
	  	if (r2[i]==false)
		{
			int h=0;        
			Vector x=new Vector();
			Vector y=new Vector();
			// scanTableBytes tracks the expected response size (4-byte header, then a status byte
			// plus data per object). rsplen tracks the request size (4-byte header plus 7 bytes
			// per object). Both match getRefStdMap and getRefStdUnmap.
			int scanTableBytes=4;
			int rsplen=4;
			// This local string shadows the source field; it holds the network address the pass
			// groups on.
			String source=req[i].getNetAddr();
			for (int j=i;j<req.length;j++)
			{
				if (r2[j]==false)
				{
					if (source.equals(req[j].getNetAddr()))
					{
						AddressUnite x1;
						try
						{
							x1=AddressUnite.parse(req[j],ns);
						} catch (FCIOException e)
						{
							// A request that fails to parse is reported through client once, and
							// marked so that no later pass parses it again.
							client.valueChanged(SubscriptionList.createErrorResponse(req[j].getXactID(),e.getMessage(),65536));
							r2[j]=true;
							continue;
						}	
						
						// Only STANDARD addresses are batched; every other access kind becomes its
						// own one-request IO group.
						if (x1.access==AddressUnite.STANDARD)
						{ 
							// dataSize is one status byte plus the data: bits pack 8 per byte,
							// words take 2 bytes, double words and floats 4. Example: 10 bits give
							// 1+((9/8)+1)=3; 5 words give 11.
							int dataSize=0;
							if ((x1.type==NetworkProtocolUnite.M_TYPE) || (x1.type==NetworkProtocolUnite.S_TYPE))
								dataSize=1+((x1.quantity-1)/8+1);
							else if (x1.type==NetworkProtocolUnite.W_TYPE)
								dataSize =1+(2*x1.quantity);
							else if (x1.type==NetworkProtocolUnite.D_TYPE)
								dataSize =1+(4*x1.quantity);
							else if (x1.type==NetworkProtocolUnite.F_TYPE)
								dataSize =1+(4*x1.quantity);
							else throw new BadDataTypeException();
							// An object whose data alone would not fit in one APDU is rejected
							// outright.
							if (dataSize+4>=xway.APDUSize) throw new com.prinofen.factorycast.comm.UnsupportedOperationException();
							
							// A group is closed when one more object would push the request or
							// response size to APDUSize, or the count to 256; getRefStdMap sends
							// the count as one byte. The object that triggered the close is not
							// added and stays unmarked, so a later outer pass picks it up and
							// parses it again.
							if ( (rsplen+7>=xway.APDUSize) || (scanTableBytes+dataSize>=xway.APDUSize) || (h+1>=256) )
							{
								GetRefRequest[] _reqs=new GetRefRequest[h];
								AddressUnite[] _addrs=new AddressUnite[h];
								x.copyInto(_reqs);
								y.copyInto(_addrs);
								updateRequests.addElement(new UpdateRequestUnite(AddressUnite.STANDARD,_reqs,_addrs));
								// start a new group
								h=0;
								rsplen=4;
								scanTableBytes=4;
								x=new Vector();
								y=new Vector();
							}
							else
							{
								scanTableBytes+=dataSize;
								rsplen += 7;
								h++;
								x.addElement(req[j]);
								y.addElement(x1);
								r2[j]=true;
							}
						}
						else
						{
							updateRequests.addElement(new UpdateRequestUnite(AddressUnite.IO,req[j],x1));
							r2[j]=true;
						}
					}
				}
			}
			// Flushes the last partial group of this pass.
			if (h>0)
			{
				GetRefRequest[] _reqs=new GetRefRequest[h];
				AddressUnite[] _addrs=new AddressUnite[h];
				x.copyInto(_reqs);
				y.copyInto(_addrs);
				updateRequests.addElement(new UpdateRequestUnite(AddressUnite.STANDARD,_reqs,_addrs));
			}
		}
	  }
	  return updateRequests;
  }
  
  /**
   * Rebuilds xway and the buffers for addr[0]'s destination, maps the header at 0 and the body
   * after it. For access kinds other than STANDARD neither switch acts, so only the XWAY header is
   * sent and nothing is decoded. Always returns 0.
   */
  private synchronized int getRefs(AddressUnite[] addr,GetRefResponse[] rsp,int access)
      throws Exception
  {
      dest = addr[0].adxway;
      xway = new NetworkProtocolXWAY(source,dest);
      reqData = new byte[xway.getHeaderSize()+1024];
      rspData = new byte[xway.getHeaderSize()+1024];
      xway.map(reqData,0);
      reqOffset = xway.getHeaderSize();
      switch(access)
      {
      case AddressUnite.STANDARD:
          getRefStdMap(addr);
          break;
      }
      
      processXact();
      
      switch(access)
      {
      case AddressUnite.STANDARD:
          getRefStdUnmap(addr,rsp);
          break;
      }
      return 0;
  }
  /**
   * Asks the host over HTTP for its XWAY address and drops the reply's last two characters before
   * parsing. The result is also stored in the source field, and a new xway for dest is built.
   */
  private AddressXWAY searchXWAYSource(String addr, AddressXWAY dest)
      throws Exception
  {
      HttpGetXWay httpxway = new HttpGetXWay(addr);
      String s = httpxway.getXWayAddress();
      source = AddressXWAY.parse(s.substring(0,s.length()-2));
      xway = new NetworkProtocolXWAY(source,dest);
      return source;
  } 
  /**
   * Lists xway.headtmp entries in hex, each in brackets, for diagnostics.
   */
  public String dumpXWAY()
  {
      String s = "";
      for(int i=0;i<xway.headtmp.length;++i)
          s += " ["+Integer.toHexString(xway.headtmp[i])+"]";
      return s;
  }
  
  /**
   * Acts only when the gate changes. dest is modified in place and the XWAY header is rewritten at
   * the start of reqData. Failures are printed, not thrown, and leave the gate already updated.
   */
  void setGate(int gate)
  {
      if(dest.gate != gate)
      {
          try {
              dest.gate = gate;
                  xway = new NetworkProtocolXWAY(source,dest);
                  xway.map(reqData,0); 
          }
          catch (Exception e) { System.out.println("Error in setGate:"+e); }
      }
  }
  int getGate() { return dest.gate; }

  private int processXact()
 	 throws IOException,FCIOException
  {
 	try
	{
 	    // Past 32767 the short wraps negative, but the two header bytes still carry its low 16
 	    // bits.
 	    ++xactID;
 	    mbapHdr[0] = (byte)(xactID >> 8);
 	    mbapHdr[1] = (byte)xactID;
 	    // Bytes 2-3 are the protocol identifier (1). Bytes 4-5 hold the big-endian length: the
 	    // unit identifier at byte 6 plus reqOffset request bytes. Example: reqOffset 20 gives
 	    // length 21, sent as 0x00 0x15.
 	    mbapHdr[2] = (byte)(0 >> 8);
 	    mbapHdr[3] = (byte)1;//protocolID
 	    mbapHdr[4] = (byte)((reqOffset+1) >> 8);//length
 	    mbapHdr[5] = (byte)(reqOffset+1);
 	    mbapHdr[6] = (byte)0;
 	    output.write(mbapHdr,0,mbapHdr.length);
 	    output.write(reqData,0,reqOffset);
 	    int bytesread;
 	    // A single read must return the whole seven-byte header; a short read is an error even if
 	    // the rest would follow.
 	    bytesread = input.read(mbapHdr);
 	    if(bytesread != mbapHdr.length) 
 	  {
 			if(bytesread == -1)
 				throw new MBAPReadException("EOFMBAP");
 			else
 				throw new MBAPReadException("IncompleteMBAP");
 		}
 		// The length field minus the unit identifier byte; e.g. 0x0010 gives rspLen 15. Values
 		// outside 0..rspData.length are rejected before any data is read.
 		rspLen = (((short)((((mbapHdr[4])&0xff)<<8) |
 		((mbapHdr[5])&0xff)))&0xffff)-1;
 		if (rspLen < 0 || rspLen > rspData.length)
 			throw new MBAPReadException("IncompleteMBAP");
 	   
 		//Get the data afterwards
 		int numbytes = 0;
 		// Loops because a read may return fewer bytes than requested.
 		while (numbytes < rspLen)
 		{
 			int b = input.read(rspData, numbytes, rspLen - numbytes);
 			if (b == -1)
 			{
 				throw new MBAPReadException("EOFMBAP");
 			}
 			numbytes += b;
 	    }
 		// unmap returns the offset in rspData of the response code that follows the XWAY header.
 		rspOffset = xway.unmap(rspData,0);
 		// negative response code
 		if(rspData[rspOffset] == (byte)-3)
 			throw new UniteException(XBFExceptionMessages.get("NegativeResponse"));
 		return 0;
	}
 	catch(java.io.IOException e)
	{
 		// IOException and FCIOException reset the connection before being rethrown.
 		reset();
 		throw e;
	}
 	catch(FCIOException e)
	{
 		reset();
 		throw e;
	}
  }
  
 

  
 
  /** PRIVATE. Build the request unit for a Set Ref.

      @param addr the address table to source from.
      @param val the values.
      @return the number of bytes built into reqData. */
  private int setRefMap(AddressUnite addr, Object val)
     throws FCIOException
  {
      // Write request layout: code, sender, segment, type, little-endian start reference, a 0xFF
      // byte, little-endian quantity, then the values.
      int start = reqOffset;
      reqData[reqOffset++] = (byte)NetworkProtocolUnite.WRITE_GENERIC_OBJECT_REQ;
      reqData[reqOffset++] = (byte)NetworkProtocolUnite.DEFAULT_SENDER;
      reqData[reqOffset++] = (byte)addr.segment;
      // Floats travel under the double-word type; their IEEE bits occupy four bytes like a double
      // word.
      reqData[reqOffset++] = (byte)((addr.type==NetworkProtocolUnite.F_TYPE)?NetworkProtocolUnite.D_TYPE:addr.type);
      int ref = addr.ref;
      int quant = addr.quantity;
      reqData[reqOffset++] = (byte)ref;
      reqData[reqOffset++] = (byte)(ref >> 8);
      reqData[reqOffset++] = (byte)-1;
      reqData[reqOffset++] = (byte)quant;
      reqData[reqOffset++] = (byte)(quant >> 8);
 
      switch(addr.type)
      {
      case NetworkProtocolUnite.M_TYPE:
      case NetworkProtocolUnite.S_TYPE:
      {
          boolean[] v = (boolean[])val;
          int w=reqOffset;
          reqData[w] = 0;
          // Bits are packed least significant bit first, eight per byte; the next byte is zeroed
          // when bit 7 is reached. Example: 10 values fill two bytes and advance reqOffset by
          // (9/8)+1 = 2. With a multiple of 8, the last zeroed byte lies past reqOffset and is not
          // sent.
          for(int i=0,b=0;i<addr.quantity;++i,b=((b+1)&7))
          {
              reqData[w] |= (v[i]?(1<<b):0);
              if(b==7)
                  reqData[++w] = 0;
          }
          reqOffset += ((addr.quantity-1)/8)+1;
      }
          break;
      case NetworkProtocolUnite.W_TYPE:
      {
      	// Datatype 4 takes a short[] value and any other datatype an int[]; each is sent as two
      	// little-endian bytes, so only the low 16 bits of an int go out.
      	if (addr.getDatatype()==4) 
      	{
      		short[]v=(short[])val;
			for(int i=0;i<addr.quantity;++i)
			{
			      reqData[reqOffset++] = (byte)v[i];
			      reqData[reqOffset++] = (byte)(v[i] >> 8);
			}
      	}
      	else
      	{
			int[]v=(int[])val;
			for(int i=0;i<addr.quantity;++i)
			{
			      reqData[reqOffset++] = (byte)v[i];
			      reqData[reqOffset++] = (byte)(v[i] >> 8);
			}
      	}
      }
          break;
      case NetworkProtocolUnite.D_TYPE:
      {
      	// Datatype 6 takes an int[] and any other datatype a long[]; only the low 32 bits of each
      	// long are sent, little-endian.
      	if ( addr.getDatatype()==6)
		{
			int[]v = (int[])val;
			for(int i=0;i<addr.quantity;++i)
			{
			  reqData[reqOffset++] = (byte)(v[i]);
			  reqData[reqOffset++] = (byte)(v[i] >>  8);
			  reqData[reqOffset++] = (byte)(v[i] >> 16);
			  reqData[reqOffset++] = (byte)(v[i] >> 24);
			}
		}
		else
		{
			long[]v = (long[])val;
			for(int i=0;i<addr.quantity;++i)
			{
			  reqData[reqOffset++] = (byte)(v[i]);
			  reqData[reqOffset++] = (byte)(v[i] >>  8);
			  reqData[reqOffset++] = (byte)(v[i] >> 16);
			  reqData[reqOffset++] = (byte)(v[i] >> 24);
			}
		}  
      }
          break;
      case NetworkProtocolUnite.F_TYPE:
      {
          float[] v = (float[])val;
          for(int i=0;i<addr.quantity;++i)
          {
              // floatToIntBits gives the IEEE 754 bit pattern, which is sent little-endian.
              int fl = Float.floatToIntBits(v[i]);
              reqData[reqOffset++] = (byte)(fl);
              reqData[reqOffset++] = (byte)(fl >>  8);
              reqData[reqOffset++] = (byte)(fl >> 16);
              reqData[reqOffset++] = (byte)(fl >> 24);
          }
      }
          break;
      default:
          throw new BadDataTypeException();
      }
      ;
      // Returns the body length; reqOffset itself now marks the request end for processXact.
      return reqOffset-start;
   }
 
  private void setRefUnmap(SetRefResponse rsp)
      throws FCIOException
  {
      // Expects the write response code at rspOffset and a zero status byte seven bytes after it.
      // Either failure sets error code 255 and throws; the second failure carries the status byte.
      if(rspData[rspOffset] != (byte)NetworkProtocolUnite.WRITE_GENERIC_OBJECT_RSP)
     {
          rsp.setErrorCode(255);
      	throw new WriteException("BadResponse");
     }
      if(rspData[rspOffset+7] != (byte)0)
      {
          rsp.setErrorCode(255);
          throw new WriteException(rspData[rspOffset+7]);
      }
  }
  private int getRefStdMap(AddressUnite[] addr)
     throws FCIOException
  {
      int start = reqOffset;
      // Read-object-list header: code, sender, a zero byte and the object count as one byte,
      // followed by 7 bytes per object.
      reqData[reqOffset++] = (byte)NetworkProtocolUnite.READ_OBJECT_LIST_REQ;
      reqData[reqOffset++] = (byte)NetworkProtocolUnite.DEFAULT_SENDER;
      reqData[reqOffset++] = (byte)0;
      reqData[reqOffset++] = (byte)addr.length;
 
      //in the next for loop, we have to set the bits starting from the correct
      //position inside the bit array in order to mnimize the number of bytes
      //needed to retrieve them. The positions must be a multiple of 8.
      for(int i=0;i<addr.length;++i)
      {
        // Bit objects are read in whole bytes. q is rounded up to a multiple of 8, and from
        // reference 8 upward the start is moved back so the range ends at ref+quantity. Example:
        // ref 10, quantity 5 gives q 8 and start 7; ref 3, quantity 5 keeps start 3 and reads 8
        // bits.
        int q = addr[i].quantity;
        int x = addr[i].ref;
        if ((addr[i].type==NetworkProtocolUnite.S_TYPE)||(addr[i].type==NetworkProtocolUnite.M_TYPE))
        {
        	q=(((addr[i].quantity-1)/8)+1)*8;
        	if (addr[i].ref>=8) x=x+addr[i].quantity-q;
        }
        
        reqData[reqOffset++] = (byte)addr[i].segment;
        if(addr[i].type==NetworkProtocolUnite.F_TYPE) 
        reqData[reqOffset++] = (byte)NetworkProtocolUnite.D_TYPE;
        else reqData[reqOffset++] = (byte)addr[i].type;
        reqData[reqOffset++] = (byte)x;
        reqData[reqOffset++] = (byte)(x >> 8);
        reqData[reqOffset++] = (byte)-1;
        reqData[reqOffset++] = (byte)q;
        reqData[reqOffset++] = (byte)(q >> 8);
      }
      
      return reqOffset-start;
   }
 
  private int getRefStdUnmap(AddressUnite[] addr, GetRefResponse[] rsp)
    throws FCIOException
  {
      // Checks the response code, a zero status at offset 2 and an object count at offset 3 equal
      // to addr.length. It then walks one status byte plus data per object.
      if(rspData[rspOffset] != (byte)NetworkProtocolUnite.READ_OBJECT_LIST_RSP)
          throw new ROLException("BadResponse");
      if(rspData[rspOffset+2] != (byte)0)
          throw new ROLException(rspData[rspOffset+2]);
      if(rspData[rspOffset+3] != addr.length)
          throw new ROLException("IncorrectNumberOfObject");
      rspOffset += 4;
      for(int i=0;i<addr.length;++i)
      {
          Object val = rsp[i].getValues();
          // A nonzero object status becomes that response's error code, and no data bytes are
          // consumed for that object.
          if(rspData[rspOffset] != 0)
          {
              rsp[i].setErrorCode(rspData[rspOffset++]);
          }
          else
          {
              ++rspOffset;
              switch(addr[i].type)
              {
              case NetworkProtocolUnite.M_TYPE:
              case NetworkProtocolUnite.S_TYPE:
            	  {
            	      boolean x[] = (boolean[])(val);
            	      int start;
            	      // Matches the shifted start in getRefStdMap: with ref 10 and quantity 5,
            	      // start = (8-5)%8 = 3, so bit 3 of the first byte holds reference 10. Below
            	      // reference 8, decoding starts at bit 0.
            	      if(addr[i].ref>=8)
            	      	start = (8-(addr[i].quantity%8))%8;
            	      else start=0;
            	      int k = rspOffset;
            	      for(int j=0,b=start;j<addr[i].quantity;++j,b=((b+1)&7))
            	      {
            	          x[j] = (rspData[k] & (1<<b))!=0;
            	          if(b==7)
            	              ++k;
            	      }
           	      // M objects advance two bytes per group of eight bits, S objects one.
           	      if (addr[i].type==NetworkProtocolUnite.M_TYPE) rspOffset += 2*(((addr[i].quantity-1)/8)+1);
           	      else rspOffset += ((addr[i].quantity-1)/8)+1;
            	  }
            	  
                  break;
              case NetworkProtocolUnite.W_TYPE:
              	// Datatype 4 decodes a signed 16-bit short from the little-endian bytes; any other
              	// datatype decodes an unsigned int in 0..65535.
              	if (rsp[i].getDatatype()==4)
              	{
              		   short[] x = (short[])val;
              	    for(int j=0;j<addr[i].quantity;++j)
              	    {
              	        x[j] = (short)((rspData[rspOffset+1]<<8) | (rspData[rspOffset]&0xff));
              	        rspOffset += 2;
              	    } 
              	}
              	else
              	{
		            int[] x = (int[])val;
		            for(int j=0;j<addr[i].quantity;++j)
		            {
		                x[j] = ((rspData[rspOffset+1]&0xff)<<8) | (rspData[rspOffset]&0xff);
		                rspOffset +=2;
		            }   
				}         

                  break;
              case NetworkProtocolUnite.D_TYPE:
              	// Datatype 6 gives a signed 32-bit int. Any other datatype gives an unsigned value
              	// 0..4294967295 in a long, because every byte is masked with 0xffL.
              	if (rsp[i].getDatatype()==6)
              	{
	                int[] x = (int[])val;
	                for(int j=0;j<addr[i].quantity;++j)
	                {
	                    x[j] = (rspData[rspOffset+3]<<24) |
	                    ((rspData[rspOffset+2]&0xff)<<16) |
	                    ((rspData[rspOffset+1]&0xff)<<8) |
	                    (rspData[rspOffset]&0xff);
	                    rspOffset += 4;
	                }      	
              	}
              	else
              	{
              		long[] x = (long[])val;
              		for(int j=0;j<addr[i].quantity;++j)
      	            {
      	                x[j] = ((rspData[rspOffset+3]&0xffL)<<24) |
      	                ((rspData[rspOffset+2]&0xffL)<<16) |
      	                ((rspData[rspOffset+1]&0xffL)<<8) |
      	                (rspData[rspOffset]&0xffL);
      	                rspOffset += 4;
      	            }      	
              	}                 
                  break;
              case NetworkProtocolUnite.F_TYPE:
                  float[] x = (float[])val;
                  for(int j=0;j<addr[i].quantity;++j)
                  {
                          // The little-endian bits are turned back into a float with
                          // intBitsToFloat.
                          int fl = (rspData[rspOffset+3]<<24) |
                          ((rspData[rspOffset+2]&0xff)<<16) |
                          ((rspData[rspOffset+1]&0xff)<<8) |
                          (rspData[rspOffset]&0xff);
                          x[j] = Float.intBitsToFloat(fl);
                          rspOffset += 4;
                  }  
                  break;
              default:
                  throw new BadDataTypeException();
              }
              ;
          }
      }
      // Always returns 0; the decoded values live in the rsp objects.
      return 0;
  }
}
