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

/**
 * Manages Subscriber and Publisher and a queue of requests
 * and responses.
 */
public abstract class ClientHandlerAdaptor implements ClientHandlerInterface, CommUpdateInterface
{
	/**
	 * Network protocol constant.
	 */
    public static final byte MODBUS = 0;

    /**
     * Network protocol constant.
     */
    public static final byte UNITE	= 1;

	/**
	 * Kept so reset() can reopen a socket to the same host without the original address string.
	 */
	private InetAddress				host;
	private boolean					fSymbolsOK;
	private boolean					fDebugMode;
	private VerInfo					verInfo;

	protected Socket				socket;
	protected InputStream			input;
	protected OutputStream			output;
	protected ServerHandlerInterface	client;
	protected NameSpace				varLookup;
	
	protected UpdateQueue			queue;
	protected SubscriptionList		subscriptions;

	/**
	 * Constructor.
	 * @param	client	The callback server.
	 * @param	varLookup   The NameSpace interface object.
	 */
	protected ClientHandlerAdaptor(final ServerHandlerInterface client, VarLookupInterface varLookup)
	{
		this.client = client;
		this.varLookup = new NameSpace();
		queue = new UpdateQueue(client);
		subscriptions = new SubscriptionList(this, queue);
	}

	/**
	 * Returns the port for this protocol.
	 * @return	the port for this protocol.
	 */
	protected abstract int getPort();


	/**
	 * Returns the protocol identifier for this connection.
	 * @return	the protocol identifier for this connection.
	 */
	protected abstract int getProtocolId();

	/**
	 * Read server header.
	 * @return		Any protocol specific version info.
	 */
	protected abstract Object readVerInfo() throws Exception;

	/**
	 * Tells derived classes to populate X-Way portion of headers.
	 * @param	buffer		The transmit buffer.
	 * @param	type		The write format type.
	 * @return	next position in the buffer to write.
	 */
	protected int mapXWAY(final byte [] buffer, final int type) { return 0; }
	
	/**
	 * Skips the X-Way portion of a received header.
	 * @param	buffer		The receive buffer.
	 * @param	offset		The current position in the buffer.
	 * @return	next position in the buffer to read.
	 */
    protected int unmapXWAY(byte [] buffer, int offset) throws FCIOException { return offset; }
    
	/**
	 * Creates protocol requests from the given requests.
	 * @param requests		The requests to use.
	 * @return	List of protocol IDU requests.
	 */
	public abstract Vector createRequests(GetRefRequest [] requests) throws Exception;

	/** ClientHandlerInterface */
	public abstract GetRefResponse [] getRefs(UpdateRequest request) throws Exception;

	/** ClientHandlerInterface */
	public abstract SetRefResponse setRef(SetRefRequest request) throws Exception;

	/** ClientHandlerInterface */
	public abstract GetRefResponse getRef(GetRefRequest request) throws Exception;

	/** ClientHandlerInterface */
	public abstract UtilInterface getUtil() throws Exception;

	/**
	 * Returns the current table, which setSymbolsOK may later replace.
	 */
	public VarLookupInterface getVarLookup()
	{
		return varLookup;
	}
	
	/** ClientHandlerInterface */
	public Object getExtension(final Class classid)
	{
		return null;
	}

	/** ClientHandlerInterface */
	public boolean isUMASSupported()
	{
		return false;
	}

	/** ClientHandlerInterface */
	public void setPollingDelay(final int delay)
	{
		subscriptions.setPollingDelay(delay);
	}

	/** ClientHandlerInterface */
	public int getPollingDelay()
	{
		return subscriptions.getPollingDelay();
	}

	/** ClientHandlerInterface */
	public boolean isSymbolTableOK()
	{
		return fSymbolsOK;
	}

	public boolean isDataDictionaryEnabled()
	{
		return false;
	}
	  
	/** ClientHandlerInterface */
	public boolean isDebugModeEnabled()
	{
		return fDebugMode;
	}

	/** ClientHandlerInterface */
	public VerInfo getProgramInfo()
	{
		return getVerInfo();
	}

	/** ClientHandlerInterface */
	public void connect(final String address, final boolean loadSymbols) throws Exception
	{
		synchronized (this)
		{
			// Does nothing while a socket exists; call disconnect first to connect to another
			// address.
			if (socket == null)
			{
				// Flags are cleared first, so a failed attempt leaves symbols not OK and debug
				// mode off.
				VerInfo fileVerInfo = null;
				verInfo = null;
				fSymbolsOK = false;
				fDebugMode = false;
	
				// Open a TCP/IP connection to the server.
				try
				{
                    System.out.println("Connecting to '" + address + "'");
                    
					setSocket(new Socket(address, getPort()));
					host = socket.getInetAddress();

					// Try to read the header that contains the server version.
					verInfo = (VerInfo) readVerInfo();

					// Also, try to read the symbol tables into memory.
					if (loadSymbols)
					{
						try
						{
							System.out.println("Reading Symbol Table from " + host.getHostAddress());
							// Failure to load symbols does not fail the connection; fSymbolsOK
							// simply stays false.
							varLookup.init(host);
	
							fileVerInfo = varLookup.getVerInfo();
	
							// Level 0 needs full version equality and level 1 only the same symbol
							// version. Level 2 always accepts but enables debug mode when the
							// symbol versions differ. Other levels, or no server header for levels
							// 0 and 1, leave symbols not OK.
							switch (varLookup.getAccessLevel())
							{
								case 0:
									if (verInfo != null)
										fSymbolsOK = verInfo.equals(fileVerInfo);
									break;
									
								case 1:
									if (verInfo != null)
										fSymbolsOK = verInfo.symbolVerSame(fileVerInfo);
									break;
									
								case 2:
									fSymbolsOK = true;
									if (verInfo != null)
										fDebugMode = !verInfo.symbolVerSame(fileVerInfo);
									break;
							}
						}
						catch (final Exception error)			// Unable to load symbol table.
						{
							System.out.println("Unable to read Symbol Table: " + error.getMessage());
						}
					}
				}
				catch (final Exception error)				// Unable to connect.
				{
					// Close socket if it's open.
					if (socket != null)
					{
						try
						{
							socket.close();
						}
						catch (final IOException error2) {}
					}

					// Clearing socket and streams lets a later connect try again. The original
					// error is then rethrown.
					input = null;
					output = null;
					socket = null;

					System.out.println("Unable to connect to '" + address + "': " + error.getMessage());

					throw error;
				}
				
				System.out.println("Successfully connected to '' <" + host.getHostAddress() + ">");
	
				// Start processing of data changes.
				queue.start();
				subscriptions.startProcessing();
	
				// Output status of connect process.
				if (fSymbolsOK)
				{
					if (fDebugMode)
						System.out.println("Symbol Table is inconsistent with program.  Debug Access Mode enabled.");
					else
						System.out.println("Symbol Table is available and consistent with program.");
				}
				else if (loadSymbols)
				{
					System.out.println("Symbol Table is unavailable or inconsistent with program.");
				}
	
				if (fileVerInfo != null)
					System.out.println("Symbol Table is for program: " + fileVerInfo.toDisplayString());
	
				if (verInfo != null)
					System.out.println("Program is: " + verInfo.toDisplayString());
			}
		}
	}

	/**
	 * Establishes a TCP/IP socket connection to the PLC.
	 *
	 * @param		address		Network address of the PLC.
	 * @throws	Exception  Thrown if an error occurs.
	 */
	protected synchronized void connect(final String address) throws Exception
	{
		// Same socket setup as the public connect, but reads no header and no symbol table, so the
		// flags stay false.
		if (socket == null)
		{
			verInfo = null;
			fSymbolsOK = false;
			fDebugMode = false;
	
			// Open a TCP/IP connection to the server.
			try
			{
                System.out.println("Connecting to '" + address + "'");
                
				setSocket(new Socket(address, getPort()));
				host = socket.getInetAddress();
			}
			catch (final Exception error)
			{
				// Close socket if it's open.
				if (socket != null)
				{
					try
					{
						socket.close();
					}
					catch (final IOException error2) {}
				}

				input = null;
				output = null;
				socket = null;

				throw error;
			}
			
			System.out.println("Successfully connected to '' <" + host.getHostAddress() + ">");
			
			// Start processing of data changes.
			queue.start();
			subscriptions.startProcessing();
		}
	}

	/** ClientHandlerInterface */
	public void disconnect()
	{
		synchronized (this)
		{
			if (socket != null)
			{
	            // Stop processing of data changes.
	            subscriptions.stopProcessing(true);
	            queue.stop();
	
				// Close the socket connection.
				try
				{
					try
					{
						// If closing output fails, input is still closed in the handler below.
						output.close();
						input.close();
					}
					catch (final IOException error2)
					{
						if (input != null)
						{
							try
							{
								input.close();
							}
							catch (IOException e) { }
						}
					}
				}
				finally
				{
					try
					{
						socket.close();

						System.out.println("Disconnected from '" + host.getHostAddress() + "'");
					}
					catch (IOException error2)
					{
						System.out.println("Disconnect Exception: " + error2.getMessage());
					}
					finally
					{
						// Cleared in a finally block so the next connect opens a new socket even
						// if close failed.
						input = null;
						output = null;
						socket = null;
					}
				}
			}
		}
	}
	
	/** ClientHandlerInterface */
	public GetRefResponse [] subscribeList(GetRefRequest [] requests) throws Exception
	{
		return subscriptions.addList(requests);
	}

	/**
	 * Subscribes to values from PLC memory.
	 *
	 * @param	request.		The subscription request object.
	 * @throws	Exception		Any error that occurs while subscribing.
	 */
	public GetRefResponse subscribe(GetRefRequest request) throws Exception
	{
		return subscriptions.add(request);
	}

	/** ClientHandlerInterface */
	public boolean unsubscribe(int serverRequestRef)
	{
		return subscriptions.remove(serverRequestRef);
	}

	/** ClientHandlerInterface */
	public void suspend()
	{
		subscriptions.suspendProcessing();
	}

	/** ClientHandlerInterface */
	public void resume()
	{
		subscriptions.resumeProcessing();
	}
	
	/** CommUpdateInterface */
	public void setSymbolsOK(final NameSpace varLookup)
	{
		// Marks symbols OK without any version comparison. Existing subscriptions are removed
		// before the table is swapped.
		this.fSymbolsOK = true;
		
		// Drop all existing subscriptions before switching symbol tables.
		subscriptions.removeAll();
		this.varLookup = varLookup;
	}

	/**
	 * Returns any server version information.  This information
	 * is protocol specific and may not exist.
	 * @return	Any server version information.
	 */
	protected final VerInfo getVerInfo()
	{
		return verInfo;
	}

	/**
	 * Closes any open socket and reconnects.
	 */
	protected synchronized void reset()
	{
		// Close the socket.
		try
		{
			// Expects an earlier connect, since socket and host are used without null checks.
			socket.close();
		}
		catch (final IOException error) {}

		// Delay a bit to close the connection.
		try
		{
			// Waits 200 ms between closing and reopening.
			Thread.sleep(200);
		}
		catch (final InterruptedException error) {}

		try
		{
			setSocket(new Socket(host, getPort()));
		}
		catch (final IOException error)
		{
			System.out.println("IOException opening socket: " + error.getMessage());
		}
	}

	private void setSocket(final Socket newSocket) throws IOException
	{
		InputStream newInput = null;
		OutputStream newOutput = null;

		try
		{
			// Linger 0 makes close drop the connection at once. The 30000 ms timeout makes a
			// blocked read throw after 30 s. No-delay sends small requests immediately.
			newSocket.setSoLinger(true, 0);
			newSocket.setSoTimeout(30000);
			newSocket.setKeepAlive(true);
			newSocket.setTcpNoDelay(true);

			newInput = newSocket.getInputStream();
			newOutput = newSocket.getOutputStream();
		}
		catch (final SocketException error)
		{
			// Only printed: the socket is still installed, and its streams may be null if they
			// were not yet obtained.
			System.out.println("SocketException initializing socket: " + error.getMessage());
		}
		catch (final Exception error)
		{
			System.out.println("IOException initializing socket: " + error.getMessage());
			throw new IOException(error);
		}

		// Fields change only after setup succeeds, so a thrown IOException leaves the previous
		// socket and streams in place.
		socket = newSocket;
		input = newInput;
		output = newOutput;
	}
}
