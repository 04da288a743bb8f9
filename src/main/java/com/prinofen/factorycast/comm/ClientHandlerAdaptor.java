package com.prinofen.factorycast.comm;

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
 * Base for device clients. It owns the socket, its streams, the update queue and the subscription
 * list. Subclasses supply the port, the program-info read and the request handling.
 */
public abstract class ClientHandlerAdaptor implements ClientHandlerInterface, CommUpdateInterface {
	private InetAddress host;
	private boolean fSymbolsOK;
	private VerInfo verInfo;
	
	protected Socket socket;
	protected InputStream input;
	protected OutputStream output;
	protected ServerHandlerInterface client;
	protected VarLookupInterface varLookup;
	protected UpdateQueue queue;
	protected SubscriptionList subscriptions;

	protected abstract int getPort();
	protected abstract Object readVerInfo() throws Exception;

	public abstract Vector createRequests(GetRefRequest[] requests) throws Exception;
	public abstract GetRefResponse[] getRefs(UpdateRequest req) throws Exception;
	public abstract SetRefResponse setRef(SetRefRequest req) throws Exception;
	public abstract GetRefResponse getRef(GetRefRequest req) throws Exception;

	protected ClientHandlerAdaptor(ServerHandlerInterface client, VarLookupInterface varLookup) {
		super();
		this.client = client;
		this.varLookup = varLookup;
		this.queue = new UpdateQueue(client);
		// The subscription list is built with the queue, so the queue must exist first.
		this.subscriptions = new SubscriptionList(this, queue);
	}

	/**
	 * Gets additional information from device other than just value.
	 * @return an object with the requested information.
	 * @throws Exception if unable to successfully retrieve the requested info.
	 */
	public Object getExtension(String extname) throws Exception {
		return null;
	}

	/**
	 * Sets the client polling rate in ms.
	 * @param delay rate in ms.
	 */
	public void setPollingDelay(int delay) {
		subscriptions.setPollingDelay(delay);
	}

	/**
	 * Gets the client polling rate in ms.
	 * @return rate in ms.
	 */
	public int getPollingDelay() {
		return subscriptions.getPollingDelay();
	}

	/**
	 * Indicates if symbol table is loaded and is up to date.
	 * @return true if the symbol table is available and up to date with the remote program.
	 */
	public boolean isSymbolTableOK() {
		return fSymbolsOK;
	}

	/**
	 * Gets the program info stored at the remote device.
	 * @return the device's program info or null.
	 */
	public VerInfo getProgramInfo() {
		return getVerInfo();
	}

	/**
	 * Initiates the connection with the remote device and initialize the symbol table.
	 * @param host the host to connect to
	 * @param fuseSymbols whether or not to read the program info and symbol table.
	 * @throws Exception if unable to initiate the connection.
	 */
	public void connect(String host, boolean fuseSymbols) throws Exception {
		synchronized(this) {
			// Calling connect while already connected does nothing, and the host and fuseSymbols
			// arguments are ignored.
			if (socket == null) {
				// Cleared first so a failed attempt leaves no program info or symbol status from
				// an earlier connection.
				verInfo = null;
				fSymbolsOK = false;

				try {
					System.out.println("Connecting to '" + host + "'");

					setSocket(new Socket(host, getPort()));
					// Keeps the resolved address so reset() reopens the same device.
					this.host = socket.getInetAddress();

					if (fuseSymbols) {
						verInfo = (VerInfo) readVerInfo();

						try {
							System.out.println("Reading Symbol Table from " + this.host.getHostAddress());
							varLookup.init(this.host);
							if (verInfo != null) {
								// Symbols count as OK only when the device's program info equals
								// the symbol table's. A symbol table failure is only logged and
								// does not fail the connection.
								fSymbolsOK = verInfo.equals(varLookup.getVerInfo());
							}
						} catch (Exception e) {
							System.out.println("Unable to read Symbol Table: " + e.getMessage());
						}
					}
				} catch (Exception e) {
					// Any failure closes a partly opened socket and clears the fields, so a later
					// connect starts over. The exception is then rethrown.
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e2) {
							// snuff
						}
					}
					input = null;
					output = null;
					socket = null;
					System.out.println("Unable to connect to '" + host + "': " + e.getMessage());
					throw e;
				}

				System.out.println("Successfully connected to '" + this.host.getHostName() + "' <" + this.host.getHostAddress() + ">");

				// The queue and subscription processing start only after a successful connection.
				queue.start();
				subscriptions.startProcessing();

				if (fSymbolsOK) {
					System.out.println("Symbol Table is available and consistent with program.");
				} else if (fuseSymbols) {
					System.out.println("Symbol Table is unavailable or inconsistent with program.");

					VerInfo symVer = varLookup.getVerInfo();

					if (symVer != null) {
						System.out.println("Symbol Table is for program: " + symVer.toDisplayString());
					}
				}

				if (verInfo != null) {
					System.out.println("Program is: " + verInfo.toDisplayString());
				}
			}
		}
	}

	/**
	 * Disconnects from the remote device.
	 */
	public void disconnect() {
		// Subscriptions are stopped before the queue they were built with, and outside this
		// handler's monitor, which the poll thread needs to finish its request.
		subscriptions.stopProcessing(true);
		synchronized(this) {
			if (socket != null) {
				queue.stop();

				try {
					socket.close();
					System.out.println("Disconnected from '" + host.getHostName() + "'");
				} catch (IOException e) {
					System.out.println("Disconnect Exception: " + e.getMessage());
				}

				// A null socket marks the handler as disconnected and lets connect() open a new
				// one.
				input = null;
				output = null;
				socket = null;
			}
		}
	}

	/**
	 * Adds addresses to the subscription list.
	 * @param req address(es) containing attributes to subscribe to.
	 * @return the subscription responses.
	 * @throws Exception if unable to successfully subscribe.
	 */
	public GetRefResponse[] subscribeList(GetRefRequest[] req) throws Exception {
		return subscriptions.addList(req);
	}

	/**
	 * Adds an address to the subscription list.
	 * @param req address containing attributes to subscribe to.
	 * @return the subscription response or null.
	 * @throws Exception if unable to successfully subscribe.
	 */
	public GetRefResponse subscribe(GetRefRequest req) throws Exception {
		return subscriptions.add(req);
	}

	/**
	 * Removes an address from the subscription list.
	 * @param xid the transaction ID to remove
	 * @return true if removed successfully.
	 */
	public boolean unsubscribe(int xid) {
		return subscriptions.remove(xid);
	}

	/**
	 * Suspend subscription processing.
	 */
	public void suspend() {
		subscriptions.suspendProcessing();
	}

	/**
	 * Resume subscription processing.
	 */
	public void resume() {
		subscriptions.resumeProcessing();
	}

	/**
	 * Gets the symbol table that the handler was created with.
	 * @return the symbol table lookup.
	 */
	public VarLookupInterface getVarLookup() {
		return varLookup;
	}

	protected final VerInfo getVerInfo() {
		return verInfo;
	}

	/**
	 * Resets the internal socket to get a fresh connection to the device.
	 */
	protected synchronized void reset() {
		try {
			// Requires an existing connection, since socket and host are used directly. If
			// reopening fails, only a message is printed and the closed socket stays in place.
			socket.close();
		} catch (IOException e) {
			// snuff
		}

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			// snuff
		}

		try {
			setSocket(new Socket(this.host, getPort()));
		} catch (IOException e) {
			System.out.println("IOException opening socket: " + e.getMessage());
		}
	}

	private void setSocket(Socket sock) throws IOException {
		try {
			// Linger is off so close returns at once. The 30000 ms timeout makes a blocked read
			// throw instead of waiting forever. TCP_NODELAY sends small requests without delay.
			// Failure to set any option is only reported.
			sock.setSoLinger(false, 0);
			sock.setSoTimeout(30000);
			sock.setTcpNoDelay(true);
		} catch (SocketException e) {
			// Socket options are best effort; only report the failure
			System.out.println("SocketException initializing socket: " + e.getMessage());
		}

		// The streams are obtained before any field changes, so if this throws, the handler keeps
		// its previous socket state.
		InputStream sockInput = sock.getInputStream();
		OutputStream sockOutput = sock.getOutputStream();

		this.socket = sock;
		this.input = sockInput;
		this.output = sockOutput;
	}
}
