/*
 * Base for a protocol-specific connection to a device. It holds one socket and its streams, the
 * program version read at connect time, and flags saying whether the symbol table matches that
 * program, and its constructor creates an update queue and a subscription list. Subclasses supply
 * the port, version reading and request handling. connect opens the socket through setSocket,
 * reads the version, optionally loads and compares the symbol table, then starts the queue and
 * then subscription processing; disconnect stops them in reverse order and closes the socket. A
 * null socket means not connected, and connect, disconnect and reset all synchronize on the
 * instance.
 */
package com.prinofen.factorycast.comm;

import com.prinofen.namespace.NameSpace;
import com.prinofen.namespace.VarLookupInterface;
import com.prinofen.namespace.VerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

public abstract class ClientHandlerAdaptor implements ClientHandlerInterface, CommUpdateInterface {
	public static final byte MODBUS = 0;
	public static final byte UNITE = 1;
	
	/**
	 * True when the symbol table was judged usable for the access level at connect, or after
	 * setSymbolsOK; each connect clears it first.
	 */
	private boolean fSymbolsOK;
	/**
	 * Only set under access level 2, when the symbol version differs from the program's.
	 */
	private boolean fDebugMode;
	private VerInfo verInfo;
	private InetAddress host;
	/**
	 * Null means disconnected; both connect methods do nothing while it is non-null.
	 */
	protected Socket socket;
	protected InputStream input;
	protected OutputStream output;
	protected ServerHandlerInterface client;
	protected NameSpace varLookup;
	protected UpdateQueue queue;
	protected SubscriptionList subscriptions;
	
	/**
	 * The queue must exist before the subscription list, which is given both this handler and that
	 * queue.
	 */
	protected ClientHandlerAdaptor(ServerHandlerInterface client, VarLookupInterface vli) {
		this.client = client;
		this.varLookup = new NameSpace();
		this.queue = new UpdateQueue(client);
		this.subscriptions = new SubscriptionList(this, queue);
	}
	
	protected abstract int getPort();
	protected abstract int getProtocolId();
	/**
	 * Defaults: mapXWAY always returns 0 and unmapXWAY returns oldAddr unchanged, unless a
	 * subclass overrides them.
	 */
	protected int mapXWAY(byte[] message, int newAddr) {return 0;}
	protected int unmapXWAY(byte[] message, int oldAddr) throws FCIOException { return oldAddr;}
	protected abstract Object readVerInfo() throws Exception;

	public abstract Vector createRequests(GetRefRequest[] requests) throws Exception;
	public abstract GetRefResponse[] getRefs(UpdateRequest request) throws Exception;
	public abstract SetRefResponse setRef(SetRefRequest srr) throws Exception;
	public abstract GetRefResponse getRef(GetRefRequest grr) throws Exception ;
	public abstract UtilInterface getUtil() throws Exception;
	
	public VarLookupInterface getVarLookup () { return this.varLookup; }
	public Object getExtension(Class extensionClass) { return null; }
	public boolean isUMASSupported() { return false; }
	
	public void setPollingDelay(int nPollDelay) {
		subscriptions.setPollingDelay(nPollDelay);
	}
	
	public int getPollingDelay() {
		return subscriptions.getPollingDelay();
	}

	public boolean isSymbolTableOK() {
		return fSymbolsOK;
	}

	public boolean isDebugModeEnabled() {
		return fDebugMode;
	}

	public VerInfo getProgramInfo() {
		return getVerInfo();
	}
	
	public void connect(String hostName, boolean useSymbols) throws Exception {
		synchronized (this) {
			if (socket == null) {
				// initialize state
				VerInfo symbolVerInfo = null;
				this.verInfo = null;
				this.fSymbolsOK = false;
				this.fDebugMode = false;
				
				try {		
					// open socket and read version
					System.out.println("Connecting to '" + hostName + "'");
					// setSocket stores the socket only after both streams are obtained, so a
					// failure there leaves socket null.
					setSocket(new Socket(hostName, this.getPort()));
					host = socket.getInetAddress();
					// readVerInfo may return null, in which case the comparisons below are skipped
					// and fSymbolsOK stays false except under level 2.
					this.verInfo = (VerInfo) readVerInfo();
					// read symbols!
					if (useSymbols) {
						try {
							System.out.println("Reading Symbol Table from " + host.getHostAddress());
							// Failures reading the symbol table are caught by the inner handler,
							// so the connection still succeeds with fSymbolsOK false.
							this.varLookup.init(host);
							symbolVerInfo = this.varLookup.getVerInfo();
							// compare versions according to the symbol table's access level
							switch (this.varLookup.getAccessLevel()) {
								case 0 :
									if (this.verInfo != null)
										this.fSymbolsOK = this.verInfo.equals(symbolVerInfo);
									break;
								case 1:
									if (this.verInfo != null)
										this.fSymbolsOK = this.verInfo.symbolVerSame(symbolVerInfo);
									break;
								case 2:
									this.fSymbolsOK = true;
									if (this.verInfo != null)
										this.fDebugMode = !this.verInfo.symbolVerSame(symbolVerInfo);
									break;
							}				
						} catch (Exception e) {
							System.out.println("Unable to read Symbol Table: " + e.getMessage());
						}
					}
				} catch (Exception e) {
					// clean up!
					if (socket != null)	{ 
						// Any failure opening the socket or reading the version closes a partly
						// opened socket and clears the streams, so socket is null again before the
						// exception is rethrown.
						try { socket.close(); } 
						catch (IOException ioe) {} // swallow
					}
					input = null;
					output = null;
					socket = null;
					// re-throw!
					System.out.println("Unable to connect to '" + hostName + "': " + e.getMessage());
					throw e;
				}
				System.out.println("Successfully connected to '' <" + host.getHostAddress() + ">");
				// Reached only after a successful open; the queue is started before subscription
				// processing.
				queue.start();
				subscriptions.startProcessing();
				if (fSymbolsOK) {
					if (this.fDebugMode)
						System.out.println("Symbol Table is inconsistent with program.  Debug Access Mode enabled.");
					else System.out.println("Symbol Table is available and consistent with program.");
				}
				else if (useSymbols)
					System.out.println("Symbol Table is unavailable or inconsistent with program.");
				if (symbolVerInfo != null)
					System.out.println("Symbol Table is for program: " + symbolVerInfo.toDisplayString());
				if (this.verInfo != null)
					System.out.println("Program is: " + this.verInfo.toDisplayString());
			}
		}
	}	
	
	/**
	 * Opens the socket without reading the version or symbols, so verInfo stays null and
	 * fSymbolsOK false.
	 */
	protected synchronized void connect(String hostName) throws Exception {		
		if (socket == null) {
			// initialize state
			this.verInfo = null;
			this.fSymbolsOK = false;
			this.fDebugMode = false;

			try {		
				// open socket
				System.out.println("Connecting to '" + hostName + "'");
				setSocket(new Socket(hostName, this.getPort()));
				host = socket.getInetAddress();
			} catch (Exception e) {
				// clean up!
				if (socket != null)	{ 
					try { socket.close(); } 
					catch (IOException ioe) {} // swallow
				}
				input = null;
				output = null;
				socket = null;
				// re-throw!
				throw e;
			}
			System.out.println("Successfully connected to '' <" + host.getHostAddress() + ">");
			queue.start();
			subscriptions.startProcessing();
		}
	}	
	
	public void disconnect() {
		synchronized (this) {
			if (socket != null) {
				// Subscriptions stop before the queue, the reverse of the start order in connect.
				subscriptions.stopProcessing(true);
				queue.stop();
				try {
					socket.close();
					System.out.println("Disconnected from <" + host.getHostAddress() + ">");						
				} catch (IOException e) {
					System.out.println("Disconnect Exception: " + e.getMessage());
				}
				input = null;
				output = null;
				socket = null;
			}
		}
	}
	
	public GetRefResponse[] subscribeList(GetRefRequest[] reqs) throws Exception {
		return subscriptions.addList(reqs);
	}
	
	public GetRefResponse subscribe(GetRefRequest req) throws Exception {
		return subscriptions.add(req);
	}
	
	public boolean unsubscribe(int id) {
		return subscriptions.remove(id);
	}

	public void suspend() {
		subscriptions.suspendProcessing();
	}
	
	public void resume() {
		subscriptions.resumeProcessing();
	}
		
	/**
	 * Existing subscriptions are removed before the lookup is replaced with ns.
	 */
	public void setSymbolsOK(NameSpace ns) {
		this.fSymbolsOK = true;
		subscriptions.removeAll();
		this.varLookup = ns;
	}
	
	protected final VerInfo getVerInfo() {
		return this.verInfo;
	}
	
	/**
	 * Expects a current socket and reconnects to the already resolved host after a 200 ms pause;
	 * the queue and subscriptions are not restarted. If reopening fails, the error is only printed
	 * and the fields still hold the closed socket.
	 */
	protected synchronized void reset() {
		try {
			socket.close();
		} catch(IOException e) { /* ignore */ }
		
		try {
			Thread.sleep(200);
		} catch(InterruptedException e) { /* ignore */ }
		
		try {
			setSocket(new Socket(host, this.getPort()));
		} catch (IOException e) {
			System.out.println("IOException opening socket: " + e.getMessage());
		}
	}
	
	private void setSocket(Socket socket) throws IOException {
		// initialize socket and streams
		try {
			// Linger off, reads time out after 30000 ms, and Nagle's algorithm is disabled so
			// small frames go out at once. A failure setting these options is printed, not thrown.
			socket.setSoLinger(false, 0);
			socket.setSoTimeout(30000);
			socket.setTcpNoDelay(true);
		} catch (SocketException e) {
			System.out.println("SocketException initializing socket: " + e.getMessage());
		}
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		this.socket = socket;
		this.input = in;
		this.output = out;
	}
	
	// returns true if the model is able to return the Data Dictionary
	public boolean isDataDictionaryEnabled() {
		return false;
	}
	
	public Object getLokiService() {
		return null;
	}
	
	// Modbus diagnostics read (function 0x08); returns the given buffer if the read fails
	public byte[] readModbusDiag(int reqMem, int lengthToRead, byte[] argBuffer) 
	{	
		try 
		{
			// Every exception is printed and swallowed, so on failure the caller receives the same
			// argBuffer it passed in.
			return readModbus(0x08, reqMem, lengthToRead, argBuffer);
		} 
		catch (FCIOException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return argBuffer;
	}
	
	/**
	 * Returns a new array of equal length, so a 4-byte source yields an independent 4-byte copy.
	 */
	public byte[] byteArrayCopy(byte[] src)
	{
		byte[] retArray = new byte[src.length];
		System.arraycopy(src,0,retArray,0,src.length);
		
		return retArray;
	}
}
