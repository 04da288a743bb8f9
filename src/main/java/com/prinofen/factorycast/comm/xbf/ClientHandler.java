/*
 * Sends requests to a controller over a TCP stream and decodes its replies. Each request operation
 * resets reqOffset to the XWAY header size, lets a private *Map method append a request body to
 * reqData, calls processXact to frame and exchange it, and then lets the matching *Unmap method
 * parse rspData from the rspOffset that processXact leaves. The buffers, both offsets, xactID and
 * the xway header object are shared by all request operations, which is why the public entry
 * points are synchronized and why every Map must be followed by processXact before its Unmap.
 * connect chooses the XWAY source and destination from the connection string, from a configuration
 * file fetched over HTTP, or by trying candidate source stations with a mirror echo test.
 * Subscription reads are batched by createRequests and decoded by getRefs; writes, status reads,
 * diagnostic-buffer access and run/stop commands follow the same map, exchange and unmap order.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.BadDataTypeException;
import com.prinofen.factorycast.comm.ClientHandlerAdaptor;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.GetRefResponse;
import com.prinofen.factorycast.comm.InvalidAddressException;
import com.prinofen.factorycast.comm.ServerHandlerInterface;
import com.prinofen.factorycast.comm.SetRefRequest;
import com.prinofen.factorycast.comm.SetRefResponse;
import com.prinofen.factorycast.comm.StatusMessages;
import com.prinofen.factorycast.comm.SubscriptionList;
import com.prinofen.factorycast.comm.UnsupportedOperationException;
import com.prinofen.factorycast.comm.UpdateRequest;
import com.prinofen.factorycast.comm.ValueAdaptor;
import com.prinofen.factorycast.comm.XBFExceptionMessages;
import com.prinofen.namespace.VarLookupInterface;
import com.prinofen.namespace.VerInfo;

import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Vector;

/**
 * Uses the input and output streams, client, varLookup, reset, isSymbolTableOK and
 * connect/disconnect inherited from ClientHandlerAdaptor; none of the request methods work until
 * connect has built xway and the two buffers.
 */
public class ClientHandler extends ClientHandlerAdaptor implements PremiumConfigurationHandlerInterface
{

	/**
	 * Two bytes of transaction id, two of protocol id, two of length and one unit byte, in the
	 * order processXact writes them.
	 */
	static final int MBAP_HEADER_SIZE = 7;
	/**
	 * Number of candidate source stations searchXWAYSource tries, counting down from 63; connect
	 * overwrites it when the configuration file gives a positive scansNumber, and because it is
	 * static the new value applies to all instances.
	 */
	static int SCAN_XWAY_NB = 10;
	/**
	 * Echo payload for mirrorTest; the reply must carry back exactly this text for an address pair
	 * to be accepted.
	 */
	static final String MIRROR_TEST_STRING = "Sysdiag Test";

	/**
	 * Receives the seven header bytes of each reply before the payload length is known.
	 */
	private byte mbapHdr[] = new byte[MBAP_HEADER_SIZE];
	/**
	 * Outgoing frame: seven header bytes followed by a copy of reqData up to reqOffset.
	 */
	private byte frameTest[] = new byte[MBAP_HEADER_SIZE + 1024];
	/**
	 * Request buffer; xway.map writes the XWAY header at index 0 and bodies are appended from
	 * getHeaderSize(). It is reallocated whenever xway is rebuilt in connect, initXWAY or
	 * searchXWAYSource, while setGate rewrites the header in place.
	 */
	private byte reqData[];
	/**
	 * Reply buffer holding the rspLen bytes that follow the seven header bytes, starting with the
	 * XWAY header at index 0.
	 */
	private byte rspData[];
	/**
	 * Incremented before each exchange and written big-endian into the frame; as a short it wraps
	 * from 32767 to -32768.
	 */
	private short xactID;
	/**
	 * Write cursor in reqData; after a Map method it equals the full XWAY frame length that
	 * processXact sends.
	 */
	private int reqOffset;
	/**
	 * Read cursor in rspData; processXact sets it just past the XWAY header and each Unmap method
	 * advances it.
	 */
	private int rspOffset;
	/**
	 * Payload length of the last reply, the header length field minus one.
	 */
	private int rspLen;

	/**
	 * XWAY address this client sends from; searchXWAYSource mutates its station while scanning.
	 */
	private AddressXWAY source;
	/**
	 * XWAY address of the target; setGate changes its gate in place.
	 */
	private AddressXWAY dest;
	/**
	 * Builds and strips the XWAY header; its APDUSize bounds the batches built by createRequests.
	 */
	private NetworkProtocolXWAY xway;
	private NetworkProtocolXWAY xway7;


	/**
	 * Only stores the collaborators; xway, source, dest and the buffers stay null until connect
	 * runs.
	 */
	public ClientHandler( ServerHandlerInterface serverHandler, VarLookupInterface varLookup )
	{
		super( serverHandler, varLookup );
	}

	/**
	 * Acknowledges diagnostic buffer entry num_buffer with a generic-object write; returns true
	 * when the reply parses and otherwise throws ADBException.
	 */
	public synchronized boolean ackErrorDiagBuffer( int num_buffer ) throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		this.ackErrorMap( num_buffer );
		this.processXact();
		return this.ackErrorUnMap();
	}

	/**
	 * Writes ten bytes: request code, sender, diagnostic-buffer segment, 0x01, the buffer number
	 * as two bytes, 0xff and the three bytes 01 00 00; the return value is that body length.
	 */
	private int ackErrorMap( int num_buffer )
	{
		int initOffset = this.reqOffset;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_REQ;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DIAG_BUFFER_SEG;

		this.reqData[ this.reqOffset++ ] = (byte) 0x01;

		// Low byte first, so buffer number 0x0102 goes out as 02 01.
		this.reqData[ this.reqOffset++ ] = (byte) ( num_buffer & 0xff );
		this.reqData[ this.reqOffset++ ] = (byte) ( ( num_buffer >> 8 ) & 0xff );

		this.reqData[ this.reqOffset++ ] = (byte) 0xff;

		this.reqData[ this.reqOffset++ ] = (byte) 0x01;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;

		return this.reqOffset - initOffset;
	}

	/**
	 * After checking the reply code it skips two bytes, reads a 16-bit error number and skips two
	 * more. Any failure, including a short reply, ends as an ADBException without the message
	 * text.
	 */
	private boolean ackErrorUnMap() throws Exception
	{
		boolean etat;
		int numError = 0;
		try
		{

			if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_RSP )
			{
				throw new ADBException( "AckDiagBuffer" );

			}

			this.rspOffset++;
			this.rspOffset++;


			numError = numError | this.rspData[ this.rspOffset++ ];
			numError = numError | ( this.rspData[ this.rspOffset++ ] ) << 8;
			this.rspOffset++;
			this.rspOffset++;
			etat = true;
		}
		catch( Exception e )
		{
			throw new ADBException();
		}

		return etat;
	}

	/**
	 * Switches the destination gate to 4 for this one request and restores the previous gate in
	 * the finally block, so later requests go to the original gate even when the exchange fails.
	 */
	public synchronized void clearCounter() throws Exception
	{
		int gateOld = this.getGate();

		this.setGate( 4 );
		try
		{
			this.reqOffset = this.xway.getHeaderSize();
			this.clearCounterMap();
			this.processXact();
			this.clearCounterUnmap();
		}
		finally
		{
			this.setGate( gateOld );
		}
	}

	/**
	 * The body is the single request-code byte.
	 */
	private int clearCounterMap()
	{
		int initOffset = this.reqOffset;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.CLEAR_COUNTER_REQ;
		return this.reqOffset - initOffset;
	}

	/**
	 * Only the reply code is checked; nothing else in the reply is read.
	 */
	private void clearCounterUnmap() throws FCIOException
	{
		if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.CLEAR_COUNTER_RSP )
		{
			throw new MirrorException( "BadResponse" );
		}
	}

	/**
	 * Accepts "host:dest;source", "host:dest" or a bare host; the host part is always what
	 * super.connect receives at the end.
	 */
	public synchronized void connect( String stringConnexion, boolean fuseSymbols ) throws Exception
	{
		String ipAddress = stringConnexion;
		int posdelim = stringConnexion.indexOf( ":" );
		if( posdelim != -1 )
		{
			ipAddress = stringConnexion.substring( 0, posdelim );
			// The search starts two characters past the colon, so a semicolon placed directly
			// after the colon is not taken as the separator.
			int posdelim2 = stringConnexion.indexOf( ";", posdelim + 2 );
			if( posdelim2 != -1 )
			{
				// With both addresses given, the pair is used as is and no mirror test is run.
				this.dest = AddressXWAY.parse( stringConnexion.substring( posdelim + 1, posdelim2 ) );
				this.source = AddressXWAY.parse( stringConnexion.substring( posdelim2 + 1 ) );
				this.xway = new NetworkProtocolXWAY( this.source, this.dest );
				this.reqData = new byte[ this.xway.getHeaderSize() + 1024 ];
				this.rspData = new byte[ this.xway.getHeaderSize() + 1024 ];
				this.xway.map( this.reqData, 0 );
			}
			else
			{
				// Only the destination is given, so the source station is found by scanning.
				this.dest = AddressXWAY.parse( stringConnexion.substring( posdelim + 1 ) );
				this.source = this.searchXWAYSource( ipAddress, this.dest );
			}
		}
		else
		{
			// A bare host means the addresses come from the xway.txt file under /conf on the same
			// host, fetched over HTTP.
			ConfigurationXWAY configXway = new ConfigurationXWAY( new URL( "http://" + ipAddress + "/conf/xway.txt" ) );
			this.dest = configXway.dest;
			this.source = configXway.source;
			if( configXway.scansNumber > 0 )
			{
				SCAN_XWAY_NB = configXway.scansNumber;
			}

			// A configured destination without a source is scanned for; any other combination goes
			// to initXWAY, which tests the pair and falls back to scanning if the test fails.
			if( this.source == null && this.dest != null )
			{
				this.source = this.searchXWAYSource( ipAddress, this.dest );
			}
			else
			{
				this.initXWAY( ipAddress, this.dest, this.source );
			}
		}

		// The scan and test steps open and close their own temporary connections, so this is the
		// connection later requests use.
		super.connect( ipAddress, fuseSymbols );
		System.out.println( "XWAY source (PBF) : network " + this.source.getNetwork() + ", station " + this.source.getStation() );
		System.out.println( "XWAY destination (ETY) : network " + this.dest.getNetwork() + ", station " + this.dest.getStation() );
	}

	/**
	 * Turns subscription requests into update requests. Addresses that fail to parse are answered
	 * at once as rejected subscriptions and skipped; addresses with non-standard access each get
	 * their own update marked IO; standard addresses are packed into list-read batches whose
	 * estimated request and reply sizes stay under the APDU size.
	 */
	@SuppressWarnings("unchecked")
	public Vector createRequests( GetRefRequest[] requests ) throws Exception
	{
		Vector updateRequests = new Vector();
		// Symbolic names are resolved only when the symbol table is usable; otherwise parse
		// receives a null lookup.
		VarLookupInterface vli = this.isSymbolTableOK() ? this.varLookup : null;
		int requestCount = 0;
		Vector pendingReq = new Vector();
		Vector pendingUnites = new Vector();
		// Both estimates start at four for the list header; each address adds seven request bytes,
		// matching the seven bytes getRefStdMap writes per object, and nbrBytes reply bytes.
		int addressBytes = 4;
		int dataBytes = 4;


		for( int i = 0; i < requests.length; i++ )
		{
			AddressUnite unit;
			int nbrBytes;

			try
			{
				unit = AddressUnite.parse( requests[ i ], vli );
			}
			catch( InvalidAddressException iae )
			{
				this.client.valueChanged( SubscriptionList.createErrorResponse( requests[ i ].getXactID(), iae.getMessage(), ValueAdaptor.SUBSCRIPTION_REJECTED ) );
				continue;
			}

			// only standard access is grouped into one request, the others go one by one
			if( unit.access != AddressUnite.STANDARD )
			{
				updateRequests.addElement( new UpdateRequestUnite( AddressUnite.IO, requests[ i ], unit ) );
				continue;
			}

			if( unit.type == NetworkProtocolUnite.S_TYPE || unit.type == NetworkProtocolUnite.M_TYPE )
			{
				// One status byte plus whole bytes for the bits: quantity 10 gives 1 + (9 / 8 + 1)
				// = 3.
				nbrBytes = 1 + ( ( unit.quantity - 1 ) / 8 ) + 1;
			}
			else if( unit.type == NetworkProtocolUnite.W_TYPE )
			{
				// Status byte plus two bytes per word: quantity 5 gives 11.
				nbrBytes = 1 + ( unit.quantity * 2 );
			}
			else if( unit.type == NetworkProtocolUnite.D_TYPE )
			{
				nbrBytes = 1 + ( unit.quantity * 4 );
			}
			else if( unit.type == NetworkProtocolUnite.F_TYPE )
			{
				nbrBytes = 1 + ( unit.quantity * 4 );
			}
			else
			{
				// An unknown type aborts the whole call, not just this request, and batches
				// already built are lost.
				throw new BadDataTypeException();
			}

			// An item that cannot fit even alone with the list header aborts the whole call.
			if( 4 + nbrBytes >= this.xway.APDUSize )
			{
				throw new UnsupportedOperationException();
			}

			// The current batch is closed when adding this item would reach the APDU size on
			// either side, or when the count would reach 256, since getRefStdMap sends the count
			// as one byte.
			if( addressBytes + 7 >= this.xway.APDUSize || dataBytes + nbrBytes >= this.xway.APDUSize || requestCount + 1 >= 256 )
			{

				GetRefRequest[] refRequests = new GetRefRequest[ requestCount ];
				AddressUnite[] addresses = new AddressUnite[ requestCount ];

				pendingReq.copyInto( refRequests );
				pendingUnites.copyInto( addresses );

				updateRequests.addElement( new UpdateRequestUnite( AddressUnite.STANDARD, refRequests, addresses ) );


				pendingReq = new Vector();
				pendingUnites = new Vector();

				// The new batch already counts the current item, which is appended after this
				// branch.
				dataBytes = 4 + nbrBytes;
				addressBytes = 4 + 7;

				requestCount = 1;
			}
			else
			{
				addressBytes += 7;
				dataBytes += nbrBytes;

				requestCount++;
			}

			pendingReq.addElement( requests[ i ] );
			pendingUnites.addElement( unit );
		}

		// Flushes the last partial batch; with no standard addresses none is added.
		if( requestCount > 0 )
		{
			GetRefRequest[] refRequests = new GetRefRequest[ requestCount ];
			AddressUnite[] addresses = new AddressUnite[ requestCount ];

			pendingReq.copyInto( refRequests );
			pendingUnites.copyInto( addresses );

			updateRequests.addElement( new UpdateRequestUnite( AddressUnite.STANDARD, refRequests, addresses ) );
		}

		return updateRequests;
	}

	/**
	 * Prints the bytes from start up to but not including finish as unsigned hex, so byte -16
	 * prints as f0.
	 */
	private void dump( byte[] data, int start, int finish )
	{
		System.out.print( "* " );

		for( int i = start; i < finish; i++ )
		{
			System.err.print( Integer.toHexString( data[ i ] < 0 ? 0x100 + data[ i ] : data[ i ] ) + " " );
		}

		System.out.println( "" );
	}

	/**
	 * Returns each entry of the header image xway.headtmp in hex, each wrapped in brackets.
	 */
	public String dumpXWAY()
	{
		String stringMessage = "";
		int i;

		for( i = 0; i < this.xway.headtmp.length; i++ )
		{
			stringMessage += " [" + Integer.toHexString( this.xway.headtmp[ i ] ) + "]";
		}

		return stringMessage;
	}

	/**
	 * Reads the image of the digital module at rack and module; the address object is built only
	 * after the offset reset, which does not affect it.
	 */
	public synchronized DigitalModuleImage getDigitalModuleImage( short rack, short module ) throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();

		AddressUnite unit = new AddressUnite( rack, module );
		this.readDigitalModuleImageMap( unit );
		this.processXact();

		DigitalModuleImage moduleImage = new DigitalModuleImage();
		this.readDigitalModuleImageUnmap( moduleImage );
		return moduleImage;
	}

	/**
	 * Same read with a three-byte access path; each short is cut to its low byte.
	 */
	public synchronized DigitalModuleImage getDigitalModuleImage( short rack, short module, short ad1, short ad2, short ad3 ) throws Exception
	{
		byte[] address = new byte[ 3 ];

		this.reqOffset = this.xway.getHeaderSize();
		address[ 0 ] = (byte) ad1;
		address[ 1 ] = (byte) ad2;
		address[ 2 ] = (byte) ad3;
		AddressUnite unit = new AddressUnite( rack, module, address );
		this.readDigitalModuleImageMap( unit );
		this.processXact();
		DigitalModuleImage moduleImage = new DigitalModuleImage();
		this.readDigitalModuleImageUnmap( moduleImage );
		return moduleImage;
	}


	/**
	 * Reads the identification of the device at slot into identVar; returns true in every case
	 * that does not throw.
	 */
	public synchronized boolean getFipioIdentificationVariable( short slot, FipioIdentVariable identVar ) throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		this.getFipioIdentificationVariableMap( slot );
		this.processXact();
		return this.getFipioIdentificationVariableUnMap( slot, identVar );
	}

	/**
	 * Nine bytes: request code, sender, communication segment, device type, two zero bytes, 0xff,
	 * slot and the identification-variable selector.
	 */
	private int getFipioIdentificationVariableMap( short slot )
	{
		int initOffset = this.reqOffset;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.READ_GENERIC_OBJECT_REQ;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.COMM_SEG;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.FIPIO_TYPE;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		this.reqData[ this.reqOffset++ ] = (byte) 0xff;
		this.reqData[ this.reqOffset++ ] = (byte) slot;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.FIPIO_IDENT_VAR;

		return this.reqOffset - initOffset;
	}

	/**
	 * Walks tag-and-length records of the reply into four NUL-terminated char buffers and copies
	 * them into the object only when a record tagged 0xc1 was the last of its kind seen and a base
	 * reference was found. A reply for another slot, or with a nonzero byte at offset 6, or a zero
	 * end byte, returns true and leaves the object untouched; any exception becomes an
	 * RNEException without a message.
	 */
	private boolean getFipioIdentificationVariableUnMap( short slot, FipioIdentVariable object ) throws Exception
	{
		boolean typeClr = false;
		boolean typeCom = false;
		int last = 0;
		int octetOffset = 0;

		char c_rs[] = new char[ 32 ];
		char c_re[] = new char[ 32 ];
		char c_rc[] = new char[ 32 ];
		char c_md[] = new char[ 32 ];
		int k;
		int kk;

		int indexDeviceNode;

		try
		{
			if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.READ_GENERIC_OBJECT_RSP )
			{
				throw new RNEException( "FipioIdentificationVariableUnMap" );
			}

			// Offsets here are relative to the byte after the reply code, which the check above
			// has already consumed.
			if( this.rspData[ this.rspOffset + 4 ] != (byte) slot )
			{
				return true;
			}
			if( this.rspData[ this.rspOffset + 6 ] == 0 )
			{
				if( this.rspData[ this.rspOffset + 9 ] == 0 )
				{
					return true;
				}
			}
			else
			{
				return true;
			}

			indexDeviceNode = this.rspOffset + 9;

			// The byte at offset nine is the end bound of the record walk and is compared directly
			// with the absolute position in rspData.
			last = this.rspData[ indexDeviceNode ] & 0xff;
			this.rspOffset += 10;
			while( this.rspOffset < last )
			{
				// Tags not handled below are skipped using the length byte that follows the tag.
				switch( this.rspData[ this.rspOffset ] )
				{
					case (byte) 0x81:


						// Tag 0x81 carries a length byte and then the model text, copied into c_md
						// and NUL-terminated.
						this.rspOffset++;
						for( k = ( this.rspOffset + 1 ); k < ( this.rspOffset + 1 + this.rspData[ this.rspOffset ] ); k++ )
						{
							c_md[ k - this.rspOffset - 1 ] = (char) this.rspData[ k ];
						}
						c_md[ k - this.rspOffset - 1 ] = (char) 0;
						this.rspOffset = ( this.rspOffset + this.rspData[ this.rspOffset ] + 1 );
						break;

					case (byte) 0x87:
						this.rspOffset = ( this.rspOffset + 2 );
						break;

					case (byte) 0xc0:
						// Tag 0xc0 copies the fifteen bytes at offsets 6 to 20 into c_rs and skips
						// the record by its length byte; typeClr false keeps its text out of the
						// object.
						typeClr = false;

						for( k = ( this.rspOffset + 6 ); k <= ( this.rspOffset + 20 ); k++ )
						{
							c_rs[ k - this.rspOffset - 6 ] = (char) this.rspData[ k ];
						}
						c_rs[ k - this.rspOffset - 6 ] = (char) 0;
						int devType = this.rspData[ this.rspOffset + 21 ];

						int speed = this.rspData[ this.rspOffset + 40 ] & 3;
						int spacing = ( this.rspData[ this.rspOffset + 40 ] & 12 ) >> 2;
						int damping = ( this.rspData[ this.rspOffset + 40 ] & 48 ) >> 4;

						this.rspOffset = ( this.rspOffset + this.rspData[ this.rspOffset + 1 ] + 2 );
						break;

					case (byte) 0xc1:
						// Tag 0xc1 holds nested records inside sLen bytes starting at sOfst. A
						// first pass looks for a 0x83 record and marks typeCom when its length
						// exceeds eleven; a second pass, started again from octetOffset, copies
						// the reference texts.
						typeClr = true;

						speed = this.rspData[ this.rspOffset + 7 ] & 3;
						spacing = ( this.rspData[ this.rspOffset + 7 ] & 12 ) >> 2;
						damping = ( this.rspData[ this.rspOffset + 7 ] & 48 ) >> 4;
						int sLen = this.rspData[ this.rspOffset + 1 ] & 0xff;
						int sOfst = ( this.rspOffset + 2 );
						this.rspOffset = ( this.rspOffset + this.rspData[ this.rspOffset + 2 ] + 3 );
						octetOffset = this.rspOffset;
						this.rspOffset = ( this.rspOffset + this.rspData[ this.rspOffset ] + 1 );
						while( this.rspOffset < sOfst + sLen )
						{
							if( this.rspData[ this.rspOffset ] == (byte) 0x83 )
							{
								if( this.rspData[ this.rspOffset + 1 ] > 11 )
								{
									typeCom = true;
									break;
								}
								typeCom = false;
								break;
							}
							this.rspOffset = ( this.rspOffset + this.rspData[ this.rspOffset + 1 ] + 2 );
						}
						// Returns to the block saved before the first pass so the nested records
						// are read again from the same place.
						this.rspOffset = octetOffset;
						devType = this.rspData[ this.rspOffset + 4 ];
						int idx = this.rspData[ this.rspOffset + 5 ];
						if( typeCom )
						{
							byte revisionc = this.rspData[ this.rspOffset + 10 ];
							byte revisionf = this.rspData[ this.rspOffset + 11 ];
						}
						this.rspOffset = ( this.rspOffset + this.rspData[ this.rspOffset ] + 1 );
						while( this.rspOffset < sOfst + sLen )
						{
							switch( this.rspData[ this.rspOffset ] )
							{
								case (byte) 0x82:
									this.rspOffset = ( this.rspOffset + this.rspData[ this.rspOffset + 1 ] + 2 );
									break;
								case (byte) 0x83:
									// A 0x83 record supplies eleven bytes of base reference and,
									// when typeCom is set, eleven bytes of communication reference
									// from offset 14.
									for( k = ( this.rspOffset + 2 ); k <= ( this.rspOffset + 12 ); k++ )
									{
										c_rs[ k - this.rspOffset - 2 ] = (char) this.rspData[ k ];
									}
									c_rs[ k - this.rspOffset - 2 ] = (char) 0;
									if( typeCom )
									{
										for( kk = ( this.rspOffset + 14 ); kk <= ( this.rspOffset + 24 ); kk++ )
										{
											c_rc[ kk - this.rspOffset - 14 ] = (char) this.rspData[ kk ];
										}
										c_rc[ kk - this.rspOffset - 14 ] = (char) 0;
									}
									this.rspOffset = ( this.rspOffset + this.rspData[ this.rspOffset + 1 ] + 2 );
									break;
								case (byte) 0x84:
									// A 0x84 record supplies eleven bytes of extension reference
									// starting at offset 3.
									for( kk = ( this.rspOffset + 3 ); kk <= ( this.rspOffset + 13 ); kk++ )
									{
										c_re[ kk - this.rspOffset - 3 ] = (char) this.rspData[ kk ];
									}
									c_re[ kk - this.rspOffset - 3 ] = (char) 0;

									this.rspOffset = ( this.rspOffset + this.rspData[ this.rspOffset + 1 ] + 2 );
									break;
								default:
									this.rspOffset = ( this.rspOffset + this.rspData[ this.rspOffset + 1 ] + 2 );
									break;
							}
						}
						break;

					default:
						this.rspOffset = ( this.rspOffset + this.rspData[ this.rspOffset + 1 ] + 2 );
						break;

				}
			}

			// A blank or empty base reference leaves the object untouched; the extension reference
			// is stored only when a communication reference was stored too.
			if( c_rs[ 0 ] != ' ' && c_rs[ 0 ] != 0 && typeClr )
			{
				// Counts characters up to the NUL terminator to get the string length.
				for( last = 0; c_md[ last ] != 0 && last < c_md.length; last++ )
						;
				object.setModel( new String( c_md, 0, last ) );

				for( last = 0; c_rs[ last ] != 0 && last < c_rs.length; last++ )
						;
				object.setRefBase( new String( c_rs, 0, last ) );

				if( c_rc[ 0 ] != ' ' && c_rc[ 0 ] != 0 )
				{
					for( last = 0; c_rc[ last ] != 0 && last < c_rc.length; last++ )
							;
					object.setRefComm( new String( c_rc, 0, last ) );
					if( c_re[ 0 ] != ' ' && c_re[ 0 ] != 0 )
					{
						for( last = 0; c_re[ last ] != 0 && last < c_re.length; last++ )
								;
						object.setRefExt( new String( c_re, 0, last ) );
					}
				}
			}
		}
		catch( Exception e )
		{
			throw new RNEException();
		}
		return true;
	}

	/**
	 * Fills idModule with the list of present devices from the reply; returns true unless the
	 * exchange or parse throws.
	 */
	public synchronized boolean getFipioPresentDevice( byte[] idModule ) throws Exception
	{

		this.reqOffset = this.xway.getHeaderSize();
		this.getFipioPresentDeviceMap();
		this.processXact();
		return this.getFipioPresentDeviceUnMap( idModule );
	}

	private int getFipioPresentDeviceMap()
	{
		int initOffset = this.reqOffset;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.READ_GENERIC_OBJECT_REQ;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.COMM_SEG;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.FIPIO_TYPE;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		this.reqData[ this.reqOffset++ ] = (byte) 0xff;
		// The present-list selector is sent low byte first.
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.FIPIO_PRESENT;
		this.reqData[ this.reqOffset++ ] = (byte) ( NetworkProtocolUnite.FIPIO_PRESENT >> 8 );

		return this.reqOffset - initOffset;
	}

	/**
	 * Copies bytes only when the byte at offset ten is 0x80; the count comes from offset eleven
	 * and the data from offset twelve. idModule must be large enough, because an index error
	 * becomes an RNEException and any other marker leaves idModule unchanged.
	 */
	private boolean getFipioPresentDeviceUnMap( byte[] idModule ) throws Exception
	{
		int idx;
		try
		{
			if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.READ_GENERIC_OBJECT_RSP )
			{

				throw new RNEException( "ReadNextError" );
			}

			if( this.rspData[ this.rspOffset + 10 ] == (byte) 0x80 )
			{
				for( idx = 0; idx < this.rspData[ this.rspOffset + 11 ]; idx++ )
				{
					idModule[ idx ] = this.rspData[ this.rspOffset + 12 + idx ];
				}
			}
		}
		catch( Exception e )
		{
			throw new RNEException();
		}
		return true;
	}

	/**
	 * Reads the gate from dest, so connect must have set dest first.
	 */
	public int getGate()
	{
		return this.dest.gate;
	}

	public int getPort()
	{
		return NetworkProtocolUnite.SA_PORT;
	}

	/**
	 * Reads one address on its own. Unlike createRequests, parse errors propagate as exceptions
	 * and the variable lookup is used whether or not the symbol table is usable; the response
	 * arrays are sized from the request quantity and the address data type.
	 */
	public GetRefResponse getRef( GetRefRequest request ) throws Exception
	{

		GetRefResponse responses[] = new GetRefResponse[ 1 ];
		GetRefRequest[] requests = new GetRefRequest[ 1 ];
		AddressUnite[] unites = new AddressUnite[ 1 ];

		requests[ 0 ] = request;
		unites[ 0 ] = AddressUnite.parse( requests[ 0 ], this.varLookup );
		responses[ 0 ] = new GetRefResponse( requests[ 0 ].getXactID(), requests[ 0 ].getQuantity(), unites[ 0 ].getDatatype() );

		this.getRefs( unites, responses, unites[ 0 ].access );

		return responses[ 0 ];
	}

	/**
	 * Builds an I/O channel read: request code, sender, path length, rack, module, then either the
	 * channel or the access path, 0x01, the type code, and four bytes of quantity and reference.
	 */
	private int getRefIOMap( AddressUnite unite ) throws FCIOException
	{
		int initOffset = this.reqOffset;
		short goodType = unite.code;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.READ_IO_CHANNEL_REQ;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		// The length counts rack and module plus either the channel (three bytes) or the access
		// path bytes.
		this.reqData[ this.reqOffset++ ] = (byte) ( unite.hasAccessPath() ? unite.accessPath.length + 2 : 3 );
		this.reqData[ this.reqOffset++ ] = (byte) unite.rack;
		this.reqData[ this.reqOffset++ ] = (byte) unite.module;
		if( !unite.hasAccessPath() )
		{
			this.reqData[ this.reqOffset++ ] = (byte) unite.channel;
		}
		if( unite.hasAccessPath() )
		{
			int i;
			for( i = 0; i < unite.accessPath.length; i++ )
			{
				this.reqData[ this.reqOffset++ ] = unite.accessPath[ i ];
			}
		}

		this.reqData[ this.reqOffset++ ] = 0x01;

		int currentRef = unite.ref;

		// code 5 beyond the first two references is read as code 6
		if( goodType == 5 )
		{
			if( currentRef > 1 )
			{
				goodType = 6;
			}
		}
		// Code 6 references count from 2, so code 5 with reference 3 goes out as code 6 with
		// reference 1.
		if( goodType == 6 )
		{
			currentRef -= 2;
		}

		this.reqData[ this.reqOffset++ ] = (byte) goodType;

		// Code 0 asks for everything with zero quantity and reference; getRefIOUnmap then selects
		// bits by reference itself.
		if( goodType == 0 )
		{
			this.reqData[ this.reqOffset++ ] = (byte) 0x00;
			this.reqData[ this.reqOffset++ ] = (byte) 0x00;
			this.reqData[ this.reqOffset++ ] = (byte) 0x00;
			this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		}
		else
		{
			// Quantity and reference are single bytes here, so values above 255 are cut to their
			// low byte.
			this.reqData[ this.reqOffset++ ] = (byte) unite.quantity;
			this.reqData[ this.reqOffset++ ] = (byte) 0x00;
			this.reqData[ this.reqOffset++ ] = (byte) currentRef;
			this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		}

		return this.reqOffset - initOffset;
	}

	/**
	 * Checks the reply code and a zero status, then reads a block count and decodes each block by
	 * the address code. Codes other than 0, 3, 4, 5, 6 and 9 throw BadDataTypeException; a nonzero
	 * per-block status throws RIOException carrying that status.
	 */
	private int getRefIOUnmap( AddressUnite unite, GetRefResponse response ) throws FCIOException
	{
		int quantity;

		Object values = response.getValues();

		if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.READ_IO_CHANNEL_RSP )
		{
			throw new RIOException( "BadResponse" );
		}

		if( this.rspData[ this.rspOffset ] != (byte) 0 )
		{
			throw new RIOException( "NegativeResponse" );
		}

		this.rspOffset++;
		this.rspOffset++;
		quantity = this.rspData[ this.rspOffset++ ];
		this.rspOffset++;
		for( int i = 0; i < quantity; i++ )
		{
			int refOffset;

			refOffset = unite.ref;
			switch( unite.code )
			{
				case 0:
					this.rspOffset++;
					// Code 0 replies carry a status byte and a 0x08 marker, then two groups, each
					// with a length byte followed by one byte per bit.
					if( this.rspData[ this.rspOffset ] != 0 )
					{
						throw new RIOException( (short) this.rspData[ this.rspOffset ] );
					}
					this.rspOffset++;
					if( this.rspData[ this.rspOffset++ ] != 0x08 )
					{
						throw new UnsupportedOperationException();
					}
					byte taille1 = this.rspData[ this.rspOffset ];
					int dataOffset1 = this.rspOffset + 1;
					// The second group starts after the first group's length byte and its taille1
					// data bytes.
					int dataOffset2 = dataOffset1 + taille1 + 1;

					for( int j = 0; j < unite.quantity; j++ )
					{
						boolean[] bits = (boolean[])values;

						switch( unite.getSegment() )
						{
							case 19:
								// Only the low bit of each byte is used; segment 19 reads the
								// first group, segment 20 the second, at position reference plus
								// j.
								bits[ j ] = ( ( this.rspData[ dataOffset1 + refOffset + j ] & 0x01 ) == 0x01 );
								break;
							case 20:
								bits[ j ] = ( ( this.rspData[ dataOffset2 + refOffset + j ] & 0x01 ) == 0x01 );
								break;
							default:
								throw new UnsupportedOperationException();
						}

					}
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 9:
					this.rspOffset++;
					if( this.rspData[ this.rspOffset ] != (byte) 0 )
					{
						throw new RIOException( (short) this.rspData[ this.rspOffset ] );
					}
					this.rspOffset++;
					this.rspOffset++;
					for( int k = 0; k < unite.quantity; k++ )
					{
						// Little-endian word: bytes 34 12 give 0x1234, and bytes ff ff give -1 in
						// a short[] or 65535 in an int[].
						short word = (short)( ( this.rspData[ this.rspOffset + 1 ] << 8 ) | ( this.rspData[ this.rspOffset ] & 0xff ) );
						// UINT values are held as int[], INT values as short[]
						if( values instanceof int[] ) ( (int[])values )[ k ] = word & 0xffff; else ( (short[])values )[ k ] = word;
						this.rspOffset += 2;
					}
					break;
				default:
					throw new BadDataTypeException();
			}
		}
		return 0;
	}

	/**
	 * Both switches must choose the same branch so the reply is parsed with the layout of the
	 * request sent; IO and PERIODICAL use only the first address and response.
	 */
	private synchronized int getRefs( AddressUnite[] unites, GetRefResponse[] response, int access ) throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		switch( access )
		{
			case AddressUnite.STANDARD:
				this.getRefStdMap( unites );
				break;

			case AddressUnite.IO:
			case AddressUnite.PERIODICAL:
				this.getRefIOMap( unites[ 0 ] );
				break;
		}
		this.processXact();
		switch( access )
		{
			case AddressUnite.STANDARD:
				this.getRefStdUnmap( unites, response );
				break;

			case AddressUnite.IO:
			case AddressUnite.PERIODICAL:
				this.getRefIOUnmap( unites[ 0 ], response[ 0 ] );
				break;
		}

		return 0;
	}

	/**
	 * Expects the UpdateRequestUnite built by createRequests. An IO update must hold exactly one
	 * request, and responses are created first so the unmap can fill their typed arrays in place
	 * or replace them with error responses.
	 */
	public GetRefResponse[] getRefs( UpdateRequest request ) throws Exception
	{
		UpdateRequestUnite update = (UpdateRequestUnite)request;
		GetRefRequest[] requests = update.getRequests();
		AddressUnite[] addresses = update.addresses;

		if( update.access == AddressUnite.IO && requests.length != 1 )
		{
			throw new UnsupportedOperationException();
		}

		GetRefResponse responses[] = new GetRefResponse[ requests.length ];

		for( int i = 0; i < responses.length; i++ )
		{
			responses[ i ] = new GetRefResponse( requests[ i ].getXactID(), requests[ i ].getQuantity(), addresses[ i ].getDatatype() );
		}

		this.getRefs( addresses, responses, update.access );

		return responses;
	}

	/**
	 * Four-byte list header: request code, sender, 0x00 and the object count in one byte. Each
	 * object adds seven bytes: segment, type, reference low and high, 0xff, quantity low and high.
	 */
	private int getRefStdMap( AddressUnite[] unites ) throws FCIOException
	{
		int initOffset = this.reqOffset;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.READ_OBJECT_LIST_REQ;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;

		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		this.reqData[ this.reqOffset++ ] = (byte) unites.length;

		for( int i = 0; i < unites.length; i++ )
		{
			int ref = unites[ i ].ref;
			int quantity = unites[ i ].quantity;

			// bit blocks are requested as whole bytes
			if( unites[ i ].type == NetworkProtocolUnite.S_TYPE || unites[ i ].type == NetworkProtocolUnite.M_TYPE )
			{
				// Bit blocks are rounded up to whole bytes: quantity 10 becomes 16. From reference
				// 8 upward the start moves down by the padding, so reference 20 becomes 14 and the
				// wanted bits are the last ten of the sixteen read.
				quantity = 8 * ( ( ( unites[ i ].quantity - 1 ) / 8 ) + 1 );
				if( ref >= 8 )
				{
					ref += unites[ i ].quantity - quantity;
				}
			}

			this.reqData[ this.reqOffset++ ] = (byte) ( unites[ i ].segment );
			if( unites[ i ].type == NetworkProtocolUnite.F_TYPE )
			{
				// Floats are requested as 32-bit double words and reinterpreted when the reply is
				// decoded.
				this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.D_TYPE;
			}
			else
			{
				this.reqData[ this.reqOffset++ ] = (byte) unites[ i ].type;
			}
			this.reqData[ this.reqOffset++ ] = (byte) ref;
			this.reqData[ this.reqOffset++ ] = (byte) ( ref >> 8 );
			this.reqData[ this.reqOffset++ ] = (byte) 0xff;
			this.reqData[ this.reqOffset++ ] = (byte) quantity;
			this.reqData[ this.reqOffset++ ] = (byte) ( quantity >> 8 );
		}
		return this.reqOffset - initOffset;
	}

	/**
	 * Checks the reply code, a zero status at offset 2 and an object count at offset 3 equal to
	 * the number of addresses, then decodes one object after another. Each object starts with its
	 * own status byte, and a failed object is replaced by a string response instead of throwing.
	 */
	private int getRefStdUnmap( AddressUnite[] unites, GetRefResponse[] rspValue ) throws FCIOException
	{
		if( this.rspData[ this.rspOffset ] != (byte) NetworkProtocolUnite.READ_OBJECT_LIST_RSP )
		{
			throw new ROLException( "BadResponse" );
		}

		if( this.rspData[ this.rspOffset + 2 ] != 0 )
		{
			throw new ROLException( (short) this.rspData[ this.rspOffset + 2 ] );
		}

		if( this.rspData[ this.rspOffset + 3 ] != unites.length )
		{
			throw new ROLException( "IncorrectNumberOfObjects" );
		}

		this.rspOffset += 4;

		for( int i = 0; i < unites.length; i++ )
		{
			Object values = rspValue[ i ].getValues();

			if( this.rspData[ this.rspOffset ] != 0 )
			{
				// The status byte is turned into text and stored as the values of a new DT.STR
				// response with error code 65536. The next object is read right after this status
				// byte, so the reply is taken to carry no data for a failed object.
				String mess = StatusMessages.get( (short)this.rspData[ this.rspOffset++ ] );

				mess += " ";

				byte[] b = mess.getBytes();
				GetRefResponse response = new GetRefResponse( rspValue[ i ].getXactID(), (short)b.length, DT.STR );

				response.setErrorCode( 65536 );
				System.arraycopy( b, 0, response.getValues(), 0, b.length );

				rspValue[ i ] = response;
				continue;
			}
			this.rspOffset++;

			switch( unites[ i ].type )
			{
				case NetworkProtocolUnite.M_TYPE:
				case NetworkProtocolUnite.S_TYPE:
					boolean[] bits = (boolean[])values;
					// Matches the shifted start in getRefStdMap: quantity 10 from reference 20
					// starts at bit (8 - 2) % 8 = 6 of the first byte, which is bit 20. Below
					// reference 8 reading starts at bit 0.
					int mask = ( unites[ i ].ref >= 8 ) ? ( 8 - ( unites[ i ].quantity % 8 ) ) % 8 : 0;
					int last = this.rspOffset;

					for( int j = 0; j < unites[ i ].quantity; j++ )
					{
						bits[ j ] = ( this.rspData[ last ] & ( 0x01 << mask ) ) != 0;
						mask = ( mask + 1 ) % 8;
						if( mask == 0 )
						{
							last++;
						}
					}

					// M objects advance two bytes per data byte and S objects one, so for quantity
					// 10 the offset moves 4 bytes for M and 2 for S.
					if( unites[ i ].type == NetworkProtocolUnite.M_TYPE )
					{
						this.rspOffset += 2 * ( ( ( unites[ i ].quantity - 1 ) / 8 ) + 1 );
					}
					else
					{
						this.rspOffset += ( ( unites[ i ].quantity - 1 ) / 8 ) + 1;
					}
					break;

				case NetworkProtocolUnite.W_TYPE:
					for( int j = 0; j < unites[ i ].quantity; j++ )
					{
						short word = (short)( ( this.rspData[ this.rspOffset + 1 ] << 8 ) | ( this.rspData[ this.rspOffset ] & 0xff ) );
						// UINT values are held as int[], INT values as short[]
						if( values instanceof int[] ) ( (int[])values )[ j ] = word & 0xffff; else ( (short[])values )[ j ] = word;
						this.rspOffset += 2;
					}
					break;

				case NetworkProtocolUnite.D_TYPE:
					for( int j = 0; j < unites[ i ].quantity; j++ )
					{
						// Little-endian 32-bit value: bytes ff ff ff ff give -1 in an int[] or
						// 4294967295 in a long[].
						int dword =
								( this.rspData[ this.rspOffset + 3 ] << 24 )
										| ( ( this.rspData[ this.rspOffset + 2 ] & 0xff ) << 16 )
										| ( ( this.rspData[ this.rspOffset + 1 ] & 0xff ) << 8 )
										| ( this.rspData[ this.rspOffset ] & 0xff );
						// UDINT values are held as long[], DINT values as int[]
						if( values instanceof long[] ) ( (long[])values )[ j ] = dword & 0xffffffffL; else ( (int[])values )[ j ] = dword;

						this.rspOffset += 4;
					}
					break;

				case NetworkProtocolUnite.F_TYPE:
					float[] floats = (float[])values;

					for( int j = 0; j < unites[ i ].quantity; j++ )
					{
						// The same four little-endian bytes are reinterpreted as an IEEE 754
						// float, so 00 00 80 3f gives 1.0.
						floats[ j ] = Float.intBitsToFloat(
								( this.rspData[ this.rspOffset + 3 ] << 24 )
										| ( ( this.rspData[ this.rspOffset + 2 ] & 0xff ) << 16 )
										| ( ( this.rspData[ this.rspOffset + 1 ] & 0xff ) << 8 )
										| ( this.rspData[ this.rspOffset ] & 0xff ) );

						this.rspOffset += 4;
					}
					break;
				default:
					throw new BadDataTypeException();
			}
		}
		return 0;
	}

	/**
	 * Reads the CPU status block; the returned object is marked valid only when every field was
	 * decoded.
	 */
	public synchronized StatusCPU getStatusCPU() throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		this.readCPUMap();
		this.processXact();
		StatusCPU statusCPU = new StatusCPU();
		this.readCPUUnmap( statusCPU );
		return statusCPU;
	}

	/**
	 * Reads the status of the module at rack and module.
	 */
	public synchronized StatusModule getStatusModule( short rack, short module ) throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		AddressUnite unit = new AddressUnite( rack, module );
		this.readStatusModuleMap( unit );

		this.processXact();
		StatusModule statusModule = new StatusModule();
		this.readStatusModuleUnmap( statusModule );
		return statusModule;
	}

	/**
	 * Same read with a three-byte access path; each short is cut to its low byte.
	 */
	public synchronized StatusModule getStatusModule( short rack, short module, short ad1, short ad2, short ad3 ) throws Exception
	{
		byte[] address = new byte[ 3 ];
		this.reqOffset = this.xway.getHeaderSize();
		address[ 0 ] = (byte) ad1;
		address[ 1 ] = (byte) ad2;
		address[ 2 ] = (byte) ad3;

		AddressUnite unit = new AddressUnite( rack, module, address );
		this.readStatusModuleMap( unit );

		this.processXact();
		StatusModule statusModule = new StatusModule();
		this.readStatusModuleUnmap( statusModule );
		return statusModule;
	}

	/**
	 * Tests a given source and destination pair on a temporary connection with a mirror test. If
	 * anything inside the try fails, it disconnects, ignoring errors from that, and scans for a
	 * source instead; a failure of the initial connect propagates directly.
	 */
	private void initXWAY( String targetString, AddressXWAY dest, AddressXWAY source ) throws Exception
	{
		super.connect( targetString, false );
		try
		{
			this.xway = new NetworkProtocolXWAY( source, dest );
			this.reqData = new byte[ this.xway.getHeaderSize() + 1024 ];
			this.rspData = new byte[ this.xway.getHeaderSize() + 1024 ];
			this.xway.map( this.reqData, 0 );
			this.mirrorTest();
			super.disconnect();
		}
		catch( Exception e )
		{
			try
			{
				super.disconnect();
			}
			catch( Exception e1 )
			{
			}
			// The scan also replaces xway and both buffers with those of the station that
			// answered.
			this.source = this.searchXWAYSource( targetString, dest );
		}
	}

	/**
	 * Opens a diagnostic-buffer session for the two selector bytes in pXi_t, stores the returned
	 * handle in pN_mmi and returns the status byte of the reply.
	 */
	public synchronized short logonDiagBuffer( byte[] pXi_t, N_mmi pN_mmi ) throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		this.logonDiagBufferMap( pXi_t );
		this.processXact();
		return this.logonDiagBufferUnMap( pN_mmi );

	}

	/**
	 * Same ten-byte prefix as the acknowledge request, with zero in place of the buffer number,
	 * followed by pXi_t[1] and then pXi_t[0]; pXi_t needs at least two bytes.
	 */
	private int logonDiagBufferMap( byte[] pXi_t )
	{
		int initOffset = this.reqOffset;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_REQ;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DIAG_BUFFER_SEG;

		this.reqData[ this.reqOffset++ ] = (byte) 0x00;

		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;

		this.reqData[ this.reqOffset++ ] = (byte) 0xff;

		this.reqData[ this.reqOffset++ ] = (byte) 0x01;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;

		this.reqData[ this.reqOffset++ ] = pXi_t[ 1 ];
		this.reqData[ this.reqOffset++ ] = pXi_t[ 0 ];

		return this.reqOffset - initOffset;
	}

	private short logonDiagBufferUnMap( N_mmi pN_mmi ) throws Exception
	{
		int N_error = 0;

		try
		{

			if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_RSP )
			{

				throw new LonDBException( "LogonDiagBuffer" );

			}

			this.rspOffset++;
			this.rspOffset++;


			N_error = this.rspData[ this.rspOffset++ ] & 0xff;
			// The high byte is sign-extended, but the cast to short removes the extra bits, so
			// bytes 34 92 give 0x9234.
			N_error = N_error + ( this.rspData[ this.rspOffset++ ] << 8 );
			pN_mmi.setN_mmi( (short)N_error );
			this.rspOffset++;
			this.rspOffset++;

			// The returned status is a signed byte value.
			N_error = this.rspData[ this.rspOffset++ ];

		}
		catch( Exception e )
		{
			throw new LonDBException();
		}

		return (short)N_error;
	}

	/**
	 * Closes the session identified by the handle in pN_mmi and returns the status byte of the
	 * reply.
	 */
	public synchronized short logoutDiagBuffer( N_mmi pN_mmi ) throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		this.logoutDiagBufferMap( pN_mmi );
		this.processXact();
		return this.logoutDiagBufferUnMap();
	}

	/**
	 * Same layout as the acknowledge request, with the handle in place of the buffer number and a
	 * final byte of 0x01.
	 */
	private int logoutDiagBufferMap( N_mmi pN_mmi )
	{
		int initOffset = this.reqOffset;
		short N_mmi_s = pN_mmi.getN_mmi();

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_REQ;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DIAG_BUFFER_SEG;

		this.reqData[ this.reqOffset++ ] = (byte) 0x00;

		this.reqData[ this.reqOffset++ ] = (byte) ( N_mmi_s & 0xff );
		this.reqData[ this.reqOffset++ ] = (byte) ( N_mmi_s >> 8 );

		this.reqData[ this.reqOffset++ ] = (byte) 0xff;

		this.reqData[ this.reqOffset++ ] = (byte) 0x01;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		this.reqData[ this.reqOffset++ ] = (byte) 0x01;

		return this.reqOffset - initOffset;
	}

	/**
	 * Skips six bytes after the reply code and returns the seventh as a signed value.
	 */
	private short logoutDiagBufferUnMap() throws FCIOException
	{
		int N_error = 0;

		try
		{

			if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_RSP )
			{

				throw new LonDBException( "LogoutDiagBuffer" );

			}

			this.rspOffset++;
			this.rspOffset++;
			this.rspOffset++;
			this.rspOffset++;
			this.rspOffset++;
			this.rspOffset++;
			N_error = this.rspData[ this.rspOffset++ ];

		}
		catch( Exception e )
		{
			throw new LonDBException();
		}

		return (short)N_error;
	}

	/**
	 * Request code, sender, a one-byte length and the text bytes; the length must stay under 256
	 * to fit that byte.
	 */
	private int mirrorMap( String mirrorString )
	{
		int initOffset = this.reqOffset;
		int strLen = mirrorString.length();


		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.MIRROR_REQ;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = (byte) strLen;
		System.arraycopy( mirrorString.getBytes(), 0, this.reqData, this.reqOffset, strLen );
		this.reqOffset += strLen;
		return this.reqOffset - initOffset;
	}

	/**
	 * Sends the test string and requires the same text back; it is the check connect, initXWAY and
	 * searchXWAYSource use to accept an address pair.
	 */
	private void mirrorTest() throws Exception
	{
		String params;

		this.reqOffset = this.xway.getHeaderSize();
		this.mirrorMap( MIRROR_TEST_STRING );
		this.processXact();
		params = this.mirrorUnmap();

		if( !params.equals( MIRROR_TEST_STRING ) )
		{
			throw new MirrorException( "BadResponse" );
		}
	}

	private String mirrorUnmap() throws FCIOException
	{
		String mirrorResponseString;

		if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.MIRROR_RSP )
		{
			throw new MirrorException( "BadResponse" );
		}

		// The first byte after the reply code is the text length and the text follows it.
		mirrorResponseString = new String( this.rspData, this.rspOffset + 1, this.rspData[ this.rspOffset ] );
		return mirrorResponseString;
	}

	/**
	 * Frames reqData up to reqOffset behind a seven-byte header, writes it, reads the seven-byte
	 * reply header, then reads exactly the announced payload into rspData. It leaves rspOffset
	 * just past the XWAY header and throws UniteException when the payload starts with the
	 * negative-response code.
	 */
	private int processXact() throws IOException, FCIOException
	{
		try
		{
			this.xactID++;
			this.frameTest[ 0 ] = (byte) ( this.xactID >> 8 );
			this.frameTest[ 1 ] = (byte) ( this.xactID );
			this.frameTest[ 2 ] = (byte) 0;
			this.frameTest[ 3 ] = (byte) 1;
			// Length field is the unit byte plus the XWAY frame: reqOffset 20 gives 21, and the
			// frame sent is 27 bytes.
			this.frameTest[ 4 ] = (byte) ( ( this.reqOffset + 1 ) >> 8 );
			this.frameTest[ 5 ] = (byte) ( this.reqOffset + 1 );
			this.frameTest[ 6 ] = (byte) 0;
			System.arraycopy( this.reqData, 0, this.frameTest, MBAP_HEADER_SIZE, this.reqOffset );
			this.output.write( this.frameTest, 0, this.reqOffset + MBAP_HEADER_SIZE );


			// A read may return fewer bytes than asked for, so the loop below continues until all
			// seven bytes have arrived or the stream ends.
			int len = this.input.read( this.mbapHdr );
			// the header may come in more than one segment
			while( len > 0 && len < this.mbapHdr.length )
			{
				int n = this.input.read( this.mbapHdr, len, this.mbapHdr.length - len );
				if( n < 0 )
				{
					break;
				}
				len += n;
			}
			// End of stream before any byte gives EOFMBAP; a header cut short gives
			// IncompleteMBAP.
			if( len != this.mbapHdr.length )
			{
				if( len == -1 )
				{
					throw new MBAPReadException( "EOFMBAP" );
				}
				throw new MBAPReadException( "IncompleteMBAP" );
			}

			// MBAP length field (bytes 4-5) minus the unit identifier byte
			this.rspLen = ( ( ( this.mbapHdr[ 4 ] << 8 ) | ( this.mbapHdr[ 5 ] & 0xff ) ) & 0xffff ) - 1;
			// Header bytes 00 15 give a payload of 20 bytes; a payload larger than rspData is
			// refused before reading.
			if( this.rspLen > this.rspData.length )
			{
				throw new MBAPReadException( "IncompleteMBAP" );
			}


			int lencumul = 0;
			// Keeps reading until the whole payload is in; end of stream part way gives EOFMBAP.
			while( lencumul < this.rspLen )
			{
				int i;
				i = this.input.read( this.rspData, lencumul, this.rspLen - lencumul );
				if( i == -1 )
				{
					throw new MBAPReadException( "EOFMBAP" );
				}
				lencumul += i;
			}

			this.rspOffset = this.xway.unmap( this.rspData, 0 );



			if( this.rspData[ this.rspOffset ] == (byte) NetworkProtocolUnite.NEGATIVE_RESPONSE )
			{
				throw new UniteException( XBFExceptionMessages.get( "NegativeResponse" ) );
			}

		}
		catch( IOException e )
		{
			// Calls the inherited reset for both I/O and protocol failures before rethrowing;
			// other runtime exceptions pass without it.
			this.reset();
			throw e;
		}
		catch( FCIOException e )
		{
			this.reset();
			throw e;
		}
		return 0;
	}

	/**
	 * Request code, sender and the five bytes 00 01 01 01 00.
	 */
	private int protocolVersionMap()
	{
		int initOffset = this.reqOffset;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.PROTOCOL_VERSION_REQ;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;

		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		this.reqData[ this.reqOffset++ ] = (byte) 0x01;
		this.reqData[ this.reqOffset++ ] = (byte) 0x01;
		this.reqData[ this.reqOffset++ ] = (byte) 0x01;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		return this.reqOffset - initOffset;
	}

	private void protocolVersionUnmap()
	{
	}

	/**
	 * Three-byte body of request code, sender and 0x00; the fixed return value matches the bytes
	 * written.
	 */
	private int readCPUMap()
	{
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.READ_CPU_REQ;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;

		return 3;
	}

	/**
	 * Reads fields at fixed offsets from the reply code. The derived positions are: read block 13,
	 * RAM size 25, flash size 27, internal version 29, clock 30, cartridge size 31, cartridge
	 * flags 32, name length 33, name 34, version 43, signatures 45 to 60, application status 61,
	 * flags 62, bit meter 64, network block 66, run flags 70, rack count 71, CPU slot and rack 72.
	 */
	private void readCPUUnmap( StatusCPU statusCPU ) throws FCIOException
	{
		// offsets relative to the start of the response
		int ledsOffset = 2;
		int readOffset = ledsOffset + 1 + 1 + 6 + 1 + 1 + 1;
		int cartridgeSizeOffset = readOffset + 18;
		int cartridgeFlagOffset = cartridgeSizeOffset + 1;
		int applicationNameLengthOffset = cartridgeSizeOffset + 2;
		int procNetOffset = applicationNameLengthOffset + 33;
		int procRunOffset = procNetOffset + 4;
		int procRamOffset = readOffset + 12;
		int procFlashOffset = readOffset + 14;
		int procIntVersionOffset = readOffset + 16;
		int procClockOffset = readOffset + 17;
		int procNetworkNumberOffset = procNetOffset + 1;
		int procMainNetOffset = procNetOffset + 2;
		int applicationNameOffset = applicationNameLengthOffset + 1;
		int bckVersionOffset = applicationNameLengthOffset + 10;
		int applicationSignaturesOffset = applicationNameLengthOffset + 12;
		int applicationStatusOffset = applicationNameLengthOffset + 28;
		int applicationFlagsOffset = applicationNameLengthOffset + 29;
		int bitMeterOffset = applicationNameLengthOffset + 31;


		int loopi;
		int mask = 0x03;
		int mask2 = 0x7F;

		if( this.rspData[ this.rspOffset ] != (byte) NetworkProtocolUnite.READ_CPU_RSP )
		{
			throw new CPUException( "BadResponse" );
		}

		try
		{
			// Four 2-bit LED fields, lowest bits first: 0b11100100 gives 0, 1, 2 and 3.
			statusCPU.ledsState[ 0 ] = (byte)( this.rspData[ this.rspOffset + ledsOffset ] & mask );
			statusCPU.ledsState[ 1 ] = (byte)( ( this.rspData[ this.rspOffset + ledsOffset ] >> 2 ) & mask );
			statusCPU.ledsState[ 2 ] = (byte)( ( this.rspData[ this.rspOffset + ledsOffset ] >> 4 ) & mask );
			statusCPU.ledsState[ 3 ] = (byte)( ( this.rspData[ this.rspOffset + ledsOffset ] >> 6 ) & mask );
			// Sizes are 16-bit little-endian values.
			statusCPU.procRAMSize = (short)( ( this.rspData[ this.rspOffset + procRamOffset + 1 ] << 8 ) | ( ( this.rspData[ this.rspOffset + procRamOffset ] ) & 0xff ) );
			statusCPU.procFlashSize = (short)( ( this.rspData[ this.rspOffset + procFlashOffset + 1 ] << 8 ) | ( ( this.rspData[ this.rspOffset + procFlashOffset ] ) & 0xff ) );
			statusCPU.procInternalVersion = this.rspData[ this.rspOffset + procIntVersionOffset ];
			statusCPU.procNetworkMainAddress = this.rspData[ this.rspOffset + procMainNetOffset ];
			statusCPU.procNetworkNumber = this.rspData[ this.rspOffset + procNetworkNumberOffset ];
			statusCPU.procStationMainAddress = this.rspData[ this.rspOffset + procMainNetOffset + 1 ];
			statusCPU.procRunStopConnected = ( ( ( this.rspData[ this.rspOffset + procRunOffset ] >> 0x04 ) & 0x01 ) == 0x01 );
			statusCPU.procSafetyOutput = ( ( ( this.rspData[ this.rspOffset + procRunOffset ] >> 0x06 ) & 0x01 ) == 0x01 );
			statusCPU.procClockCalendar = ( ( ( this.rspData[ this.rspOffset + procClockOffset ] >> 7 ) & 0x01 ) == 0x01 );
			// The size byte is multiplied by 8, so 16 gives 128.
			statusCPU.cartridgeSize = (short)( 8 * ( this.rspData[ this.rspOffset + cartridgeSizeOffset ] & 0xff ) );
			statusCPU.cartridgeTypeRAM = ( ( ( this.rspData[ this.rspOffset + cartridgeFlagOffset ] >> 0x06 ) & 0x01 ) == 0x00 );
			statusCPU.cartridgeBatteryOK = ( ( ( this.rspData[ this.rspOffset + cartridgeFlagOffset ] >> 0x03 ) & 0x01 ) == 0x01 );
			// Status 1 when bit 4 is clear, otherwise 2 when bit 5 is clear, otherwise 0.
			if( ( ( this.rspData[ this.rspOffset + cartridgeFlagOffset ] >> 0x04 ) & 0x01 ) == 0x00 )
			{
				statusCPU.cartridgeStatus = 1;
			}
			else if( ( ( this.rspData[ this.rspOffset + cartridgeFlagOffset ] >> 0x05 ) & 0x01 ) == 0x00 )
			{
				statusCPU.cartridgeStatus = 2;
			}
			else
			{
				statusCPU.cartridgeStatus = 0;
			}
			// Write protection is reported only when bits 0 and 1 are both set.
			if( ( this.rspData[ this.rspOffset + cartridgeFlagOffset ] & 0x01 ) == 0x00 )
			{
				statusCPU.cartridgeWriteProtected = false;
			}
			else
			{
				if( ( ( this.rspData[ this.rspOffset + cartridgeFlagOffset ] >> 0x01 ) & 0x01 ) == 0x00 )
				{
					statusCPU.cartridgeWriteProtected = false;
				}
				else
				{
					statusCPU.cartridgeWriteProtected = true;
				}

			}
			String s = new String( this.rspData, this.rspOffset + applicationNameOffset, this.rspData[ this.rspOffset
					+ applicationNameLengthOffset ] );
			// The name is cut at its first NUL character.
			statusCPU.appName = ( s.indexOf( 0 ) < 0 ) ? s : s.substring( 0, s.indexOf( 0 ) );
			// The version is fifteen bits wide; the top bit of the high byte is masked off.
			statusCPU.appVersion = (short)( ( ( ( this.rspData[ this.rspOffset + bckVersionOffset + 1 ] ) & mask2 ) << 8 )
					| ( ( this.rspData[ this.rspOffset + bckVersionOffset ] ) & 0xff ) );
			statusCPU.appProtected = ( ( ( this.rspData[ this.rspOffset + applicationFlagsOffset ] >> 0x03 ) & 0x01 ) == 0x01 );
			statusCPU.appStatus = this.rspData[ this.rspOffset + applicationStatusOffset ];
			statusCPU.appModifying = ( ( ( this.rspData[ this.rspOffset + applicationFlagsOffset ] >> 0x02 ) & 0x01 ) == 0x01 );
			statusCPU.appChecksumOK = ( ( ( this.rspData[ this.rspOffset + applicationFlagsOffset ] ) & 0x01 ) == 0x01 );
			statusCPU.appForcedBitMeter = (short)( ( this.rspData[ this.rspOffset + bitMeterOffset + 1 ] << 8 ) | ( ( this.rspData[ this.rspOffset + bitMeterOffset ] ) & 0xff ) );
			for( loopi = 0; loopi < 8; loopi++ )
			{

				statusCPU.appSignatures[ loopi ] = (short)( ( this.rspData[ this.rspOffset + applicationSignaturesOffset + 1 + 2 * loopi ] << 8 ) | ( ( this.rspData[ this.rspOffset + applicationSignaturesOffset + 2 * loopi ] ) & 0xff ) );
			}

			statusCPU.nbRackMax = this.rspData[ this.rspOffset + procRunOffset + 1 ];
			// The low nibble is the slot and the high nibble the rack, so 0x21 gives rack 2 and
			// slot 1.
			statusCPU.slotUC = (short)( ( this.rspData[ this.rspOffset + procRunOffset + 2 ] ) & 0x0f );
			statusCPU.rackUC = (short)( ( this.rspData[ this.rspOffset + procRunOffset + 2 ] >> 0x04 ) & 0x0f );


			// Set only after every field above was read; any failure, including a short reply,
			// becomes a CPUException without a message.
			statusCPU.setDataValidity( true );

		}
		catch( Exception e )
		{
			throw new CPUException();
		}
	}

	/**
	 * Request code, sender, 0x00, path length (2 for rack and module, more with an access path),
	 * rack, module, the access path bytes and a trailing 0x35.
	 */
	private int readDigitalModuleImageMap( AddressUnite unite )
	{
		int initOffset = this.reqOffset;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DIGITAL_MODULE_IMAGE_REQ;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = (byte) 0x00;

		this.reqData[ this.reqOffset++ ] = ( unite.hasAccessPath() ) ? (byte)( unite.accessPath.length + 2 )
				: (byte) 2;


		this.reqData[ this.reqOffset++ ] = (byte) unite.rack;
		this.reqData[ this.reqOffset++ ] = (byte) unite.module;

		if( unite.hasAccessPath() )
		{
			int i;
			for( i = 0; i < unite.accessPath.length; i++ )
			{
				this.reqData[ this.reqOffset++ ] = unite.accessPath[ i ];
			}
		}
		this.reqData[ this.reqOffset++ ] = (byte) 0x35;

		return this.reqOffset - initOffset;
	}

	/**
	 * Requires two zero status bytes, stores the default byte, and then chooses between two
	 * layouts by the next byte. Values other than 0 and 1 select the layout with separate input
	 * and output blocks; 0 or 1 select the plain layout. Channel values add STATE[i] for each
	 * state level whose bit is set, so a channel set in levels i and k gets STATE[i] + STATE[k];
	 * any failure becomes an RDMException.
	 */
	private void readDigitalModuleImageUnmap( DigitalModuleImage moduleImage ) throws FCIOException
	{
		if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.DIGITAL_MODULE_IMAGE_RSP )
		{
			throw new RDMException( "BadResponse" );
		}

		try
		{
			if( this.rspData[ this.rspOffset ] == 0 && this.rspData[ this.rspOffset + 1 ] == 0 )
			{
				this.rspOffset += 2;
				moduleImage.setDataValidity( true );
				moduleImage.setDefault( this.rspData[ this.rspOffset++ ] );
				if( this.rspData[ this.rspOffset ] != 0 && this.rspData[ this.rspOffset ] != 1 )
				{
					// In this branch the byte is neither 0 nor 1, so configurable is always set
					// true.
					moduleImage.setConfigurable( ( this.rspData[ this.rspOffset++ ] != 0 ) );
					this.rspOffset++;
					byte nbStates = this.rspData[ this.rspOffset++ ];
					this.rspOffset++;
					byte levels = this.rspData[ this.rspOffset++ ];
					int number = ( this.rspData[ this.rspOffset++ ] & 0xff );

					boolean[] structure = new boolean[ number ];

					int offset = 0;
					int outputs = 0;
					int inputs = 0;
					// The input block starts here. The output block lies beyond the input data,
					// which the skip below covers as nbStates times five blocks of number / 8 + 1
					// bytes plus nbStates bytes.
					int inputsOffset = this.rspOffset;

					// the output block starts with the structure bits, followed by the output states
					this.rspOffset += nbStates * 5 * ( number / 8 + 1 ) + nbStates;
					int outputsOffset = this.rspOffset;
					int last = this.rspOffset;

					for( int i = 0; i < number; i++ )
					{
						// Structure bits are packed lowest bit first; a set bit marks an output
						// channel.
						structure[ i ] = ( this.rspData[ last ] & ( 0x01 << offset ) ) != 0;
						if( structure[ i ] )
						{
							outputs++;
						}
						offset = ( i + 1 ) % 8;
						if( offset == 0 )
						{
							last++;
						}
					}

					inputs = number - outputs;

					moduleImage.setStructure( structure );
					moduleImage.setInputNumber( inputs );
					moduleImage.setOutputNumber( outputs );

					this.rspOffset = inputsOffset;
					// Skips whole bytes of the bit field, so ten channels take (9 / 8) + 1 = 2
					// bytes.
					this.rspOffset += ( ( number - 1 ) / 8 ) + 1;

					int[] values = new int[ number ];

					// Each level present in levels is preceded by a count byte that must equal the
					// channel count. The loop ends at the first STATE entry not fully present in
					// levels, so later levels are not read even if their bits are set.
					for( int i = 0; i < DigitalModuleImage.STATE.length && ( levels & DigitalModuleImage.STATE[ i ] ) == DigitalModuleImage.STATE[ i ]; i++ )
					{
						if( number != ( this.rspData[ this.rspOffset++ ] & 0xff ) )
						{
							throw new RDMException();
						}

						int j = 0;
						offset = 0;
						last = this.rspOffset;

						while( j < number )
						{
							// The input block supplies values only for input channels; output
							// channels are filled from the output block below.
							if( !structure[ j ] )
							{
								values[ j ] += ( ( this.rspData[ last ] & ( 0x01 << offset ) ) != 0 ) ? DigitalModuleImage.STATE[ i ]
										: 0;
							}
							j++;
							offset = j % 8;
							if( offset == 0 )
							{
								last++;
							}
						}
						this.rspOffset += ( ( number - 1 ) / 8 ) + 1;
					}

					this.rspOffset = outputsOffset;
					this.rspOffset += ( ( number - 1 ) / 8 ) + 1;

					for( int i = 0; i < DigitalModuleImage.STATE.length && ( levels & DigitalModuleImage.STATE[ i ] ) == DigitalModuleImage.STATE[ i ]; i++ )
					{
						if( number != ( this.rspData[ this.rspOffset++ ] & 0xff ) )
						{
							throw new RDMException();
						}

						int j = 0;
						offset = 0;
						last = this.rspOffset;

						while( j < number )
						{
							if( structure[ j ] )
							{
								values[ j ] += ( ( this.rspData[ last ] & ( 0x01 << offset ) ) != 0 ) ? DigitalModuleImage.STATE[ i ]
										: 0;
							}
							j++;
							offset = j % 8;
							if( offset == 0 )
							{
								last++;
							}
						}
						this.rspOffset += ( ( number - 1 ) / 8 ) + 1;
					}
					moduleImage.setState( values );
				}
				else
				{
					// Plain layout: the structure bits follow the channel count directly and no
					// separate output block is read.
					moduleImage.setConfigurable( this.rspData[ this.rspOffset++ ] != 0 );
					byte nbStates = this.rspData[ this.rspOffset++ ];
					this.rspOffset++;
					int number = ( this.rspData[ this.rspOffset++ ] & 0xff );

					boolean[] structure = new boolean[ number ];

					int offset = 0;
					int outputs = 0;
					int inputs = 0;
					int last = this.rspOffset;

					for( int i = 0; i < number; i++ )
					{
						structure[ i ] = ( this.rspData[ last ] & ( 0x01 << offset ) ) != 0;
						if( structure[ i ] )
						{
							outputs++;
						}
						offset = ( i + 1 ) % 8;
						if( offset == 0 )
						{
							last++;
						}
					}
					this.rspOffset += ( ( number - 1 ) / 8 ) + 1;

					inputs = number - outputs;

					moduleImage.setStructure( structure );
					moduleImage.setInputNumber( inputs );
					moduleImage.setOutputNumber( outputs );

					int[] values = new int[ number ];

					// Here nbStates selects the levels, and every channel takes its value from
					// each level regardless of structure.
					for( int i = 0; i < DigitalModuleImage.STATE.length && ( nbStates & DigitalModuleImage.STATE[ i ] ) == DigitalModuleImage.STATE[ i ]; i++ )
					{
						if( number != ( this.rspData[ this.rspOffset++ ] & 0xff ) )
						{
							throw new RDMException();
						}

						int j = 0;
						offset = 0;
						last = this.rspOffset;

						while( j < number )
						{
							values[ j ] += ( ( this.rspData[ last ] & ( 0x01 << offset ) ) != 0 ) ? DigitalModuleImage.STATE[ i ]
									: 0;
							j++;
							offset = j % 8;
							if( offset == 0 )
							{
								last++;
							}
						}
						this.rspOffset += ( ( number - 1 ) / 8 ) + 1;
					}
					moduleImage.setState( values );
				}
			}
			else
			{
				throw new RDMException();
			}
		}
		catch( Exception e )
		{
			throw new RDMException();
		}
	}

	/**
	 * Reads the next entry of the diagnostic buffer opened under the handle in pN_mmi. pResult
	 * always receives the result byte, and pAlarm is filled only when that byte is nonzero;
	 * returns true or throws RNEException.
	 */
	public synchronized boolean readNextErrorDiagBuffer( N_mmi pN_mmi, AlarmObject pAlarm, ResultReadNextError pResult )
			throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		this.readNextErrorMap( pN_mmi );
		this.processXact();
		return this.readNextErrorUnMap( pAlarm, pResult );
	}

	/**
	 * Nine bytes: request code, sender, diagnostic-buffer segment, 0x00, the handle low byte
	 * first, 0xff, 0x01 and 0x00.
	 */
	private int readNextErrorMap( N_mmi pN_mmi )
	{

		int initOffset = this.reqOffset;
		short N_mmi_s = pN_mmi.getN_mmi();

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.READ_GENERIC_OBJECT_REQ;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DIAG_BUFFER_SEG;

		this.reqData[ this.reqOffset++ ] = (byte) 0x00;
		this.reqData[ this.reqOffset++ ] = (byte) ( N_mmi_s & 0xff );
		this.reqData[ this.reqOffset++ ] = (byte) ( N_mmi_s >> 8 );

		this.reqData[ this.reqOffset++ ] = (byte) 0xff;

		this.reqData[ this.reqOffset++ ] = (byte) 0x01;

		this.reqData[ this.reqOffset++ ] = (byte) 0x00;

		return this.reqOffset - initOffset;
	}

	private boolean readNextErrorUnMap( AlarmObject pAlarm, ResultReadNextError pResult ) throws Exception
	{
		boolean etat;

		byte bResult;

		try
		{

			if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.READ_GENERIC_OBJECT_RSP )
			{
				throw new RNEException( "ReadNextError" );

			}

			this.rspOffset++;
			this.rspOffset++;
			this.rspOffset++;
			this.rspOffset++;
			this.rspOffset++;
			this.rspOffset++;
			this.rspOffset++;
			// The result byte follows seven skipped bytes; zero means there is no entry to read.
			bResult = this.rspData[ this.rspOffset++ ];

			pResult.setResult( bResult );


			if( bResult != (byte) 0 )
			{

				int Number = 0;
				int index_number = 0;
				byte classe = 0;


				byte[] Xi_t = new byte[ 4 ];
				int xi_t = 0;

				int first_status = 0;

				byte[] Pts_handle = new byte[ 4 ];
				int pStsHandle = 0;

				byte[] date_start = new byte[ 4 ];
				byte[] date_end = new byte[ 4 ];
				byte date_zone = 0;
				byte status_value = 0;

				String address_prog;

				Number = Number + ( this.rspData[ this.rspOffset++ ] & 0xff );
				Number = Number + ( ( this.rspData[ this.rspOffset++ ] & 0xff ) << 8 );
				index_number = index_number | ( this.rspData[ this.rspOffset++ ] & 0xff );
				index_number = index_number | ( this.rspData[ this.rspOffset++ ] & 0xff ) << 8;
				this.rspOffset++;

				classe = this.rspData[ this.rspOffset++ ];
				int classembout = 0;
				// The top two bits of the class select the entry layout: 0, 64, 128 or 192.
				classembout = ( classe ) & ( 0xC0 );

				Xi_t[ 0 ] = this.rspData[ this.rspOffset++ ];
				Xi_t[ 1 ] = this.rspData[ this.rspOffset++ ];
				Xi_t[ 2 ] = this.rspData[ this.rspOffset++ ];
				Xi_t[ 3 ] = this.rspData[ this.rspOffset++ ];

				// The same four bytes are read as xi_t for class 0 and as first_status for class
				// 64, little-endian, so 01 02 03 04 gives 0x04030201; for the other classes both
				// stay 0.
				switch( classembout )
				{
					case 0:
						xi_t = ( xi_t << 8 ) + ( Xi_t[ 3 ] & 0xff );
						xi_t = ( xi_t << 8 ) + ( Xi_t[ 2 ] & 0xff );
						xi_t = ( xi_t << 8 ) + ( Xi_t[ 1 ] & 0xff );
						xi_t = ( xi_t << 8 ) + ( Xi_t[ 0 ] & 0xff );
						break;
					case 64:
						first_status = ( first_status << 8 ) + ( Xi_t[ 3 ] & 0xff );
						first_status = ( first_status << 8 ) + ( Xi_t[ 2 ] & 0xff );
						first_status = ( first_status << 8 ) + ( Xi_t[ 1 ] & 0xff );
						first_status = ( first_status << 8 ) + ( Xi_t[ 0 ] & 0xff );
						break;
				}


				Pts_handle[ 0 ] = this.rspData[ this.rspOffset++ ];
				Pts_handle[ 1 ] = this.rspData[ this.rspOffset++ ];
				Pts_handle[ 2 ] = this.rspData[ this.rspOffset++ ];
				Pts_handle[ 3 ] = this.rspData[ this.rspOffset++ ];
				// The status handle is also little-endian.
				pStsHandle = pStsHandle + ( Pts_handle[ 3 ] & 0xff );
				pStsHandle = ( pStsHandle << 8 ) + ( Pts_handle[ 2 ] & 0xff );
				pStsHandle = ( pStsHandle << 8 ) + ( Pts_handle[ 1 ] & 0xff );
				pStsHandle = ( pStsHandle << 8 ) + ( Pts_handle[ 0 ] & 0xff );


				date_start[ 0 ] = this.rspData[ this.rspOffset++ ];
				date_start[ 1 ] = this.rspData[ this.rspOffset++ ];
				date_start[ 2 ] = this.rspData[ this.rspOffset++ ];
				date_start[ 3 ] = this.rspData[ this.rspOffset++ ];


				date_end[ 0 ] = this.rspData[ this.rspOffset++ ];
				date_end[ 1 ] = this.rspData[ this.rspOffset++ ];
				date_end[ 2 ] = this.rspData[ this.rspOffset++ ];
				date_end[ 3 ] = this.rspData[ this.rspOffset++ ];


				status_value = this.rspData[ this.rspOffset++ ];


				date_zone = this.rspData[ this.rspOffset++ ];


				// Text fields are length-prefixed with a signed byte, so a length of 0x80 or more
				// makes the String constructor throw and the read ends in RNEException.
				byte longC = this.rspData[ this.rspOffset++ ];

				String m_comment = new String( this.rspData, this.rspOffset, longC );

				this.rspOffset += longC;


				switch( classembout )
				{
					case 0:


						// Class 0 entries carry three single-byte numbers and a 16-bit
						// little-endian reference time: bytes 10 00 give 16.
						pAlarm.SetModule_number_gr7( this.rspData[ this.rspOffset++ ] );
						pAlarm.SetStep_number_gr7( this.rspData[ this.rspOffset++ ] );
						pAlarm.SetPage_number_gr7( this.rspData[ this.rspOffset++ ] );

						byte[] ReferBytes = new byte[ 2 ];
						short Ref_time = 0;
						ReferBytes[ 0 ] = this.rspData[ this.rspOffset++ ];
						ReferBytes[ 1 ] = this.rspData[ this.rspOffset++ ];
						Ref_time = ReferBytes[ 1 ];
						Ref_time = (short)( ( Ref_time << 8 ) + ( ReferBytes[ 0 ] & 0xff ) );
						pAlarm.SetReference_time_gr7( Ref_time );
						break;


					case 128:
					case 64:
						byte longInstName = 0;
						byte longFileName = 0;

						String pInstance_Name;
						String pFile_Name;

						// Classes 64 and 128 carry a length-prefixed instance name and file name;
						// class 192 has no extra part.
						longInstName = this.rspData[ this.rspOffset++ ];

						pInstance_Name = new String( this.rspData, this.rspOffset, longInstName );
						this.rspOffset += longInstName;

						pAlarm.SetInstanceName( pInstance_Name );
						longFileName = this.rspData[ this.rspOffset++ ];

						pFile_Name = new String( this.rspData, this.rspOffset, longFileName );
						this.rspOffset += longFileName;
						pAlarm.SetFileName( pFile_Name );
						break;


					case 192:
						break;

				}




				byte longa = this.rspData[ this.rspOffset++ ];

				address_prog = new String( this.rspData, this.rspOffset, longa );
				this.rspOffset += longa;

				// The common fields are stored only after the address text was read, while the
				// class-specific fields were already stored inside the switch.
				pAlarm.SetDate_start( date_start );
				pAlarm.SetDate_end( date_end );
				pAlarm.SetIndex_Number( index_number );
				pAlarm.SetComment( m_comment );
				pAlarm.SetAddress_program( address_prog );
				pAlarm.SetXi_t( xi_t );
				pAlarm.SetFirst_status( first_status );
				pAlarm.SetpStsHandle( pStsHandle );
				pAlarm.SetNumber( Number );
				pAlarm.SetClass( classe );
				pAlarm.SetStatus( status_value );
				pAlarm.SetZone( date_zone );

			}

			etat = true;

		}
		catch( Exception e )
		{
			throw new RNEException();
		}

		return etat;
	}

	/**
	 * Reads length bytes of the object at index; the ObjectValues capacity decides how many reply
	 * bytes are copied.
	 */
	public synchronized ObjectValues readObject( int index, int length ) throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		this.readObjectMap( index, length );
		this.processXact();
		ObjectValues objectValues = new ObjectValues( length );
		this.readObjectUnmap( objectValues );
		return objectValues;
	}

	/**
	 * Request code, sender, the bytes 0x68 and 0x07, then index and length, each low byte first:
	 * index 300 goes out as 2c 01.
	 */
	private int readObjectMap( int index, int length )
	{
		int initOffset = this.reqOffset;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.READ_OBJECT_REQ;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = (byte) 0x68;

		this.reqData[ this.reqOffset++ ] = (byte) 0x07;

		this.reqData[ this.reqOffset++ ] = (byte)( index % 256 );
		this.reqData[ this.reqOffset++ ] = (byte)( ( index >> 8 ) % 256 );

		this.reqData[ this.reqOffset++ ] = (byte)( length % 256 );
		this.reqData[ this.reqOffset++ ] = (byte)( ( length >> 8 ) % 256 );

		return this.reqOffset - initOffset;
	}

	/**
	 * Skips one byte after the reply code and copies getSize() bytes; a wrong reply code is
	 * reported as an RDMException.
	 */
	private void readObjectUnmap( ObjectValues objectValues ) throws FCIOException
	{
		if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.READ_OBJECT_RSP )
		{
			throw new RDMException( "BadResponse" );
		}

		this.rspOffset++;

		for( int i = 0; i < objectValues.getSize(); i++ )
		{
			objectValues.add( this.rspData[ this.rspOffset++ ] );
		}
	}

	/**
	 * Request code, sender, path length, rack, module and the access path bytes, with no trailing
	 * byte.
	 */
	private int readStatusModuleMap( AddressUnite unite )
	{
		int initOffset = this.reqOffset;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.READ_STATUS_MODULE_REQ;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = ( unite.hasAccessPath() ) ? (byte)( unite.accessPath.length + 2 ) : (byte) 2;
		this.reqData[ this.reqOffset++ ] = (byte) unite.rack;
		this.reqData[ this.reqOffset++ ] = (byte) unite.module;

		if( unite.hasAccessPath() )
		{
			int i;
			for( i = 0; i < unite.accessPath.length; i++ )
			{
				this.reqData[ this.reqOffset++ ] = unite.accessPath[ i ];
			}
		}

		return this.reqOffset - initOffset;
	}

	/**
	 * A first byte with bit 0x02 set is refused. Then bit 0 of the flag byte means present and bit
	 * 1 configured, and each brings a four-byte key. With neither flag set it returns right after
	 * marking the data valid; any failure, including a short reply, becomes an RSTException.
	 */
	private void readStatusModuleUnmap( StatusModule statusModule ) throws FCIOException
	{
		if( this.rspData[ this.rspOffset++ ] != (byte) NetworkProtocolUnite.READ_STATUS_MODULE_RSP )
		{
			throw new RSTException( "BadResponse" );
		}

		try
		{
			if( ( this.rspData[ this.rspOffset++ ] & 0x02 ) == 0x02 )
			{
				throw new RSTException();
			}

			statusModule.setDataValidity( true );

			byte flag = this.rspData[ this.rspOffset++ ];

			statusModule.present = ( ( flag & 0x01 ) == 0x01 );
			statusModule.configured = ( ( flag & 0x02 ) == 0x02 );
			int cR = -1;

			if( statusModule.configured )
			{
				// The first key byte is kept in cR and reused as the first field of the submodule
				// keys, which carry only three bytes; when present is also set, the present key's
				// first byte replaces it.
				cR = this.rspData[ this.rspOffset++ ] & 0xff;
				statusModule.configuredKey = new ModuleKey( cR, this.rspData[ this.rspOffset++ ] & 0xff,
						this.rspData[ this.rspOffset++ ] & 0xff,
						this.rspData[ this.rspOffset++ ] & 0xff );
			}

			if( statusModule.present )
			{
				cR = this.rspData[ this.rspOffset++ ] & 0xff;
				statusModule.presentKey = new ModuleKey( cR, this.rspData[ this.rspOffset++ ] & 0xff, this.rspData[ this.rspOffset++ ] & 0xff, this.rspData[ this.rspOffset++ ] & 0xff );
				// The status byte is read and the following byte skipped, then the version byte is
				// split into nibbles: 0x23 gives "2.3".
				statusModule.status = this.rspData[ this.rspOffset ];
				this.rspOffset += 2;

				int vrs = this.rspData[ this.rspOffset++ ] & 0xff;

				statusModule.version = vrs / 16 + "." + vrs % 16;
				statusModule.ledsStates = this.rspData[ this.rspOffset++ ];
			}

			if( !statusModule.present && !statusModule.configured )
			{
				return;
			}

			int numberSubModules = this.rspData[ this.rspOffset++ ] & 0xff;

			if( numberSubModules > 0 )
			{
				for( int j = 0; j < numberSubModules; j++ )
				{
					StatusModule statusSModule = new StatusModule();

					// Each submodule record has its channel and flag byte, an optional three-byte
					// configured key, and, when present, a three-byte key, a version byte and a
					// status byte.
					statusSModule.submoduleChannel = this.rspData[ this.rspOffset++ ] & 0xff;
					flag = this.rspData[ this.rspOffset++ ];
					statusSModule.present = ( ( flag & 0x01 ) == 0x01 );
					statusSModule.configured = ( ( flag & 0x02 ) == 0x02 );
					if( statusSModule.configured )
					{
						statusSModule.configuredKey = new ModuleKey( cR, this.rspData[ this.rspOffset++ ] & 0xff,
								this.rspData[ this.rspOffset++ ] & 0xff,
								this.rspData[ this.rspOffset++ ] & 0xff );
					}
					if( statusSModule.present )
					{
						statusSModule.presentKey = new ModuleKey( cR, this.rspData[ this.rspOffset++ ] & 0xff, this.rspData[ this.rspOffset++ ] & 0xff, this.rspData[ this.rspOffset++ ] & 0xff );

						int vrs = this.rspData[ this.rspOffset++ ] & 0xff;

						statusSModule.version = vrs / 16 + "." + vrs % 16;

						statusSModule.status = this.rspData[ this.rspOffset++ ];
					}

					statusModule.addSubmodule( statusSModule );
				}
			}
		}
		catch( Exception e )
		{
			throw new RSTException();
		}
	}

	/**
	 * Reads the CPU status and formats "name:major.minor" from the 15-bit application version: 515
	 * gives 515 / 256 = 2 and 515 % 256 = 3, that is "2.3".
	 */
	protected synchronized Object readVerInfo() throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		this.readCPUMap();
		this.processXact();
		StatusCPU cpu = new StatusCPU();
		this.readCPUUnmap( cpu );

		int appVersion = cpu.getApplicationVersion() & 0x7fff;

		return new VerInfo( cpu.getApplicationName() + ":" + appVersion / 256 + "." + appVersion % 256 );
	}

	/**
	 * Sends the run command; the reply is not inspected beyond the negative-response check in
	 * processXact.
	 */
	public synchronized void runApplication() throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		this.runMap();
		this.processXact();
		this.runUnmap();
	}

	/**
	 * The body is the request code and sender only.
	 */
	private int runMap()
	{
		int initOffset = this.reqOffset;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.RUN_REQ;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;

		return this.reqOffset - initOffset;
	}

	private void runUnmap()
	{
	}

	/**
	 * Scans source stations on a temporary connection, starting at 63 and counting down, and skips
	 * the destination's own station, which still counts toward SCAN_XWAY_NB. With 10 candidates
	 * and destination station 60 it tries 63, 62, 61 and then 59 down to 54. The first station
	 * that passes the mirror test is kept in this.source with a freshly built xway and buffers.
	 */
	private AddressXWAY searchXWAYSource( String targetString, AddressXWAY dest ) throws Exception
	{
		int i;

		// The network comes from the destination; the station is set on each attempt.
		this.source = new AddressXWAY( dest.net, 0 );


		super.connect( targetString, false );

		// try source stations from 63 downwards until the mirror test answers, skipping the
		// destination's own station
		i = 0;
		while( i < SCAN_XWAY_NB )
		{
			if( 63 - i == dest.station )
			{
				i++;
				continue;
			}
			try
			{
				this.source.station = 63 - i;
				this.xway = new NetworkProtocolXWAY( this.source, dest );
				this.reqData = new byte[ this.xway.getHeaderSize() + 1024 ];
				this.rspData = new byte[ this.xway.getHeaderSize() + 1024 ];
				this.xway.map( this.reqData, 0 );
				this.mirrorTest();
				super.disconnect();
				return this.source;
			}
			catch( FCIOException e )
			{
			}
			i++;
		}

		// No candidate answered, so the temporary connection is closed and MirrorException reports
		// the failure.
		super.disconnect();
		throw new MirrorException();
	}

	/**
	 * When the gate changes, rebuilds xway for the same addresses and rewrites the header into the
	 * existing reqData instead of reallocating it. Errors are only printed, and dest.gate has
	 * already taken the new value by then.
	 */
	public void setGate( int gate )
	{
		if( this.dest.gate != gate )
		{
			try
			{
				this.dest.gate = gate;
				this.xway = new NetworkProtocolXWAY( this.source, this.dest );
				this.xway.map( this.reqData, 0 );
			}
			catch( Exception e )
			{
				System.out.println( "Error in setGate:" + e );
			}
		}
	}

	/**
	 * Writes values to one address with standard access; other access kinds are refused before
	 * anything is sent, and parse errors propagate.
	 */
	public synchronized SetRefResponse setRef( SetRefRequest request ) throws Exception
	{
		AddressUnite unite = AddressUnite.parse( request, this.varLookup );
		SetRefResponse response = new SetRefResponse( request.getXactID() );

		if( unite.access != AddressUnite.STANDARD )
		{
			throw new UnsupportedOperationException();
		}
		this.reqOffset = this.xway.getHeaderSize();
		this.setRefMap( unite, request.getValues() );
		this.processXact();
		this.setRefUnmap( response );
		return response;
	}

	/**
	 * Header of request code, sender, segment, type (float sent as double word), reference low and
	 * high, 0xff and quantity low and high, followed by the values packed by type; unknown types
	 * throw BadDataTypeException.
	 */
	private int setRefMap( AddressUnite unite, Object values ) throws FCIOException
	{
		int initOffset = this.reqOffset;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_REQ;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
		this.reqData[ this.reqOffset++ ] = (byte) unite.segment;
		this.reqData[ this.reqOffset++ ] = (byte) ( unite.type == NetworkProtocolUnite.F_TYPE ? NetworkProtocolUnite.D_TYPE
				: unite.type );
		int ref = unite.ref;
		int quantity = unite.quantity;

		this.reqData[ this.reqOffset++ ] = (byte) ref;
		this.reqData[ this.reqOffset++ ] = (byte) ( ref >> 8 );

		this.reqData[ this.reqOffset++ ] = (byte) 0xff;

		this.reqData[ this.reqOffset++ ] = (byte) quantity;
		this.reqData[ this.reqOffset++ ] = (byte) ( quantity >> 8 );

		switch( unite.type )
		{
			case NetworkProtocolUnite.M_TYPE:
			case NetworkProtocolUnite.S_TYPE:

				boolean bits[] = (boolean[])values;

				// Bits are packed lowest bit first, so true, false, true gives 0x05. The next byte
				// is cleared each time one fills, and the offset advances by whole bytes only: two
				// bytes for quantity 10.
				int last = this.reqOffset;
				this.reqData[ last ] = (byte) 0x00;
				int mask = 0;

				for( int i = 0; i < unite.quantity; i++ )
				{
					this.reqData[ last ] |= (byte)( bits[ i ] ? ( 0x01 << mask ) : 0 );
					mask = ( mask + 1 ) % 8;
					if( mask == 0 )
					{
						this.reqData[ ++last ] = (byte) 0x00;
					}
				}
				this.reqOffset += ( ( unite.quantity - 1 ) / 8 ) + 1;
				break;

			case NetworkProtocolUnite.W_TYPE:

				for( int i = 0; i < unite.quantity; i++ )
				{
					// short[] for INT, int[] for UINT
					int word = Array.getInt( values, i );
					this.reqData[ this.reqOffset++ ] = (byte) word;
					this.reqData[ this.reqOffset++ ] = (byte)( word >> 8 );
				}
				break;

			case NetworkProtocolUnite.D_TYPE:

				for( int i = 0; i < unite.quantity; i++ )
				{
					// int[] for DINT, long[] for UDINT
					long dword = Array.getLong( values, i );
					this.reqData[ this.reqOffset++ ] = (byte) dword;
					this.reqData[ this.reqOffset++ ] = (byte)( dword >> 8 );
					this.reqData[ this.reqOffset++ ] = (byte)( dword >> 16 );
					this.reqData[ this.reqOffset++ ] = (byte)( dword >> 24 );
				}
				break;

			case NetworkProtocolUnite.F_TYPE:

				float[] floats = (float[])values;

				for( int i = 0; i < unite.quantity; i++ )
				{
					// The IEEE 754 bits are sent low byte first, so 1.0 goes out as 00 00 80 3f.
					int number = Float.floatToIntBits( floats[ i ] );
					this.reqData[ this.reqOffset++ ] = (byte) number;
					this.reqData[ this.reqOffset++ ] = (byte)( number >> 8 );
					this.reqData[ this.reqOffset++ ] = (byte)( number >> 16 );
					this.reqData[ this.reqOffset++ ] = (byte)( number >> 24 );
				}
				break;
			default:
				throw new BadDataTypeException();
		}

		return this.reqOffset - initOffset;
	}

	/**
	 * Reads the reply code at the current offset and the write status seven bytes further on.
	 * Either failure sets error code 255 before throwing, and a success leaves the response's
	 * error code unchanged.
	 */
	private void setRefUnmap( SetRefResponse response ) throws FCIOException
	{
		int codeOffset = 7;
		if( this.rspData[ this.rspOffset ] != (byte) NetworkProtocolUnite.WRITE_GENERIC_OBJECT_RSP )
		{
			response.setErrorCode( 255 );
			throw new WriteException( "BadResponse" );
		}
		if( this.rspData[ this.rspOffset + codeOffset ] != (byte) 0 )
		{
			response.setErrorCode( 255 );
			throw new WriteException( (short) this.rspData[ this.rspOffset + codeOffset ] );
		}
	}

	/**
	 * Sends the stop command; the reply is not inspected beyond the negative-response check in
	 * processXact.
	 */
	public synchronized void stopApplication() throws Exception
	{
		this.reqOffset = this.xway.getHeaderSize();
		this.stopMap();
		this.processXact();
		this.stopUnmap();
	}

	/**
	 * The body is the request code and sender only.
	 */
	private int stopMap()
	{
		int initOffset = this.reqOffset;

		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.STOP_REQ;
		this.reqData[ this.reqOffset++ ] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;

		return this.reqOffset - initOffset;
	}

	private void stopUnmap()
	{
	}
}
