package com.prinofen.factorycast.comm.xbf;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerAdaptor;
import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.CommUpdateInterface;
import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.GetRefResponse;
import com.prinofen.factorycast.comm.ServerHandlerInterface;
import com.prinofen.factorycast.comm.SetRefRequest;
import com.prinofen.factorycast.comm.SetRefResponse;
import com.prinofen.factorycast.comm.UpdateRequest;
import com.prinofen.factorycast.comm.UtilInterface;
import com.prinofen.misc.GlobalConfig;
import com.prinofen.namespace.NameSpace;
import com.prinofen.namespace.VarLookupInterface;
import com.prinofen.namespace.VerInfo;
import com.transparentfactory.data.Data;
import com.transparentfactory.data.IData;
import com.transparentfactory.data.IMultiData;
import com.transparentfactory.framework.IHandler;
import com.transparentfactory.framework.IService;
import com.transparentfactory.framework.TechnicalException;
import com.transparentfactory.framework.client.AppletProcess;
import com.transparentfactory.framework.client.ClientProcess;
import com.transparentfactory.orb.BaseProxy;
import com.transparentfactory.orb.space.AbstractListener;
import com.transparentfactory.orb.space.ISubscriber;

import java.io.IOException;
import java.util.Vector;

/**
 * This class acts as a server for the specified VarLookupInterface. Clients
 * will communicate directly with the VarLookupInterface
 */
public class ClientHandler extends ClientHandlerAdaptor
		implements ClientHandlerInterface, CommUpdateInterface {
	/**
	 * Current version.
	 */
	protected final String Version = "SACommHMI V1.3.0 - Validation"; //$NON-NLS-1$

	/**
	 * Server handler this client handler belongs to.
	 */
	protected ServerHandlerInterface client;

	/**
	 * Variable for the client handler.
	 */
	protected VarLookupInterface varLookup;

	/**
	 * Connection manager.
	 */
	private ConnectionManager connectionManager;

	/**
	 * Client subscriptions.
	 */
	private SubscriptionList subscriptions;

	/**
	 * Communication server utility class.
	 */
	private Util util = new Util();

	/**
	 * Does this handler have a symbol table.
	 */
	private boolean isSymbolOk = false;

	/**
	 * Client process.
	 */
	private ClientProcess clientProcess;

	/**
	 * Are we running in an application or applet
	 */
	private static boolean applicationMode = false;

	/**
	 * Hostname of FactoryCast to connect to
	 */
	private String hostname;

	/**
	 * localhostName to read the protocol (ModbusTCP or UMASPlus)
	 */
	private String localhostName = null;

	/**
	 * Gets the protocol supported by this ClientHandler.
	 * 
	 * @see com.prinofen.factorycast.comm.ClientHandlerAdaptor#getProtocolId()
	 * 
	 */
	protected int getProtocolId() {
		// Constant, so every instance of this handler reports the same protocol to the adaptor.
		return 2;
	}

	/**
	 * Get the port to connect to on the server. This defaults to port 502.
	 * 
	 * @return The port to connect to on the server.
	 * 
	 * @see com.prinofen.factorycast.comm.ClientHandlerAdaptor#getPort()
	 * 
	 */
	protected int getPort() {
		// 502 is the registered Modbus TCP port.
		return 502;
	}

	/**
	 * Set the applicationMode. If the application mode is enabled, then
	 * ClientProcess is the used class elsewhere, the AppletProcess class is
	 * used.
	 * 
	 * @param isApplication
	 *            true if we are running in an application.
	 */
	public static void setApplicationMode(boolean isApplication) {
		// Static, so it affects every handler. It is read only when createClientProcess runs, so
		// it must be set before connect.
		ClientHandler.applicationMode = isApplication;
	}

	/**
	 * Constructor.
	 * <p>
	 * 
	 * @param server
	 *            The Server Handler to get messages from.
	 * @param varLookup
	 *            The Variable lookup service to be used.
	 */
	public ClientHandler(ServerHandlerInterface server, VarLookupInterface varLookup) {
		// initialize the super class
		super(server, varLookup);

		// The subscription list is built with this same server handler below, so both report to
		// one place.
		this.client = server;

		// super() already received the original argument. Only this field gets the new NameSpace
		// when the argument is null.
		if (varLookup == null)
			varLookup = new NameSpace();

		this.varLookup = varLookup;

		// create subscription list
		subscriptions = new SubscriptionList(this, server);

		// Instantiate the objects
		connectionManager = new ConnectionManager();
	}

	/**
	 * @return a client process or an applet process
	 */
	private ClientProcess createClientProcess() throws TechnicalException {
		// In applet mode an existing process is reused instead of creating a second one. Only
		// application mode always builds a new process.
		try {
			if (ClientHandler.applicationMode)
				return new ClientProcess(hostname);
			else {
				if (ClientProcess.getProcess() != null)
					return (ClientProcess) ClientProcess.getProcess();
				// The applet process connects over port 80, independent of getPort().
				return new AppletProcess(hostname, new Integer(80));
			}
		} catch (InstantiationException e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Start the Client Handler. This is where the client handler gets the
	 * symbol table.
	 * <p>
	 * 
	 * @param hostname
	 *            the FactoryCast host to connect to
	 * @param loadSymbolTable
	 *            indicates if symbol table must be loaded
	 * @exception Exception
	 *                if we had problems staring the Client Handler.
	 */
	public void connect(String hostname, boolean loadSymbolTable) throws Exception {
		try {

			System.out.println(Version);

			String symbolText = loadSymbolTable ? "With" : "Without";

			System.out.println("SACommHMI Connecting to " + hostname + "...");
			long prevTime = System.currentTimeMillis();
            hostname.toLowerCase();
			// Must be stored before connectionManager.connect, which builds the client process
			// from this field.
			this.hostname = hostname;
			// Start the connection manager. It will create the clientProcess
			// and connect to it.
			connectionManager.disconnected = false;
			connectionManager.connect();
			System.out.println("Connection done in " + (System.currentTimeMillis() - prevTime)); //$NON-NLS-1$

		} catch (Exception ex) {
			// Any connection failure becomes an HMIException with a fixed message. The original
			// exception is only printed, not attached.
			String error = "SACommHMI Connection failed!"; //$NON-NLS-1$
			System.err.println(error);
			ex.printStackTrace(System.err);
			throw new HMIException(error);
		}

		long prevTime = System.currentTimeMillis();

		// Now load the symbolTable
		try {
			// Symbol table failures are logged but not rethrown. connect still returns normally,
			// and isSymbolTableOK stays false.
			if (loadSymbolTable) {
				// The cast requires the lookup to be a NameSpace. Any other type throws here and
				// is reported below as a missing symbol table.
				if (varLookup != null)
					((NameSpace) varLookup).init(hostname, GlobalConfig.getFtpUser(),
							GlobalConfig.getFtpPassword());

				// Reached only when init returns without throwing.
				isSymbolOk = true;

				System.out.println("Varlookup done in " //$NON-NLS-1$
						+ (System.currentTimeMillis() - prevTime));
			}
		} catch (Exception ex) {
			System.err.println("Symbol table not found on " + hostname);
			ex.printStackTrace();
		}

	}

	/**
	 * Stop the Client Handler. Release all resources associated with the Client
	 * Handler. If already stopped this method must be harmless.
	 * 
	 */
	public void disconnect() {
		// true stops processing and drops the subscription list. The reconnect path passes false
		// to keep it.
		connectionManager.disconnect(true);

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				System.out.println("SACommHMI Disconnect Exception: " + e.getMessage()); //$NON-NLS-1$
			} finally {
				// Cleared even when close fails, so a second disconnect skips this block.
				socket = null;
			}
		}
	}

	/**
	 * Request the Client handler to set the values associated with a symbolic
	 * name.
	 * <p>
	 * 
	 * @param request
	 *            An object that contains a symbolic name and values to write.
	 * @return A SetRefResponse object.
	 * @exception Exception
	 *                if an error occurs.
	 */
	public SetRefResponse setRef(SetRefRequest request) throws Exception {
		SetRefResponse resp = new SetRefResponse(request.getXactID());

		// same as set value
		// Get sent values datatypes
		Object values = request.getValues();
		short dtType = request.getDatatype();

		// The address is expanded with the datatype name, then split into the instance (the
		// service to find) and the object (the attribute to write).
		String topic = util.getLongAddress(request.getAddress(), DT.toName(request.getDatatype()));
		String hmiInstance = util.getInstance(topic);
		String hmiObject = util.getObject(topic);

		IService handler = null;
		try {
			// try to get service
			handler = clientProcess.getFinder().getObject(hmiInstance);
			if (handler == null) {

				// Error code 2 covers both a missing service and a failed write.
				resp.setErrorCode(2);
				return resp;
			}

			Data data = new Data();

			util.DTToData(values, dtType, data);

			// Set value
			handler.setStringValue(hmiObject, data.getString());

			resp.setErrorCode(0);
		} catch (TechnicalException te) {
			te.printStackTrace();
			// The attribute could not be written
			resp.setErrorCode(2);
			return resp;
		} finally {
			// Runs on every path, including the early returns, so the proxy from the finder is
			// always released once obtained.
			if (handler != null)
				((BaseProxy) handler)._release();
		}
		return resp;
	}

	/**
	 * Request the current value of data elements associated with a symbolic
	 * name.
	 * <p>
	 * Single reads are not served by this handler; an error response is
	 * always returned.
	 * <p>
	 * 
	 * @param request
	 *            An object that contains a symbolic name and datatype to read.
	 * @return A GetRefResponse object.
	 * @exception Exception
	 *                if an error occurs.
	 */
	public GetRefResponse getRef(GetRefRequest request) throws Exception {
		// Get variable datatype
		request.getDatatype();

		GetRefResponse response = null;

		// Single reads always answer with error 109. Values come only through subscriptions and
		// getRefs.
		response = util.buildBadResponse(request, 109);

		return response;
	}

	/**
	 * Create a subscription for this client. These are asynchronous references
	 * to variables to send back at each update cycle.
	 * <p>
	 * 
	 * @param request
	 *            Subscription request details.
	 * @return initial response for this request.
	 */
	public GetRefResponse subscribe(GetRefRequest request) throws Exception {
		return subscriptions.add(request);
	}

	/**
	 * Create subscriptions for this client. This is an efficient way to create
	 * many subscriptions. These are asynchronous references to variables to
	 * send back at each update cycle.
	 * <p>
	 * 
	 * @param requests
	 *            Subscription request details.
	 * @return initial responses for these requests.
	 */
	public GetRefResponse[] subscribeList(GetRefRequest[] requests) throws Exception {
		return subscriptions.addList(requests);
	}

	/**
	 * Request the Client handler to clear a subscription associated with a
	 * symbolic name.
	 * 
	 * @param idXact
	 *            The subscription ID to unsubscribe.
	 * @return true if the subscription was successfully removed.
	 */
	public boolean unsubscribe(int idXact) {
		return subscriptions.remove(idXact);
	}

	/**
	 * Client handler is no longer suspended; therefore, it can continue to
	 * operate.
	 */
	public void resume() {
		subscriptions.resumeProcessing();
	}

	/**
	 * Client handler is now suspended.
	 */
	public void suspend() {
		subscriptions.suspendProcessing();
	}

	/**
	 * Set the client's polling delay. Helps regulate server load in the case of
	 * a slow client.
	 * 
	 * @note This is not used at all by the XBF client handler.
	 * 
	 * @param delay
	 *            The number of update cycles to wait between sends.
	 */
	public void setPollingDelay(int delay) {
	}

	/**
	 * Return an interface to an vendor specific client handler extensions to
	 * the generic client handler.
	 * <p>
	 * 
	 * @return A reference to an vendor specific client handler interface.
	 * 
	 * @see com.prinofen.factorycast.comm.ClientHandlerExtensions
	 */
	public Object getExtension(Class extClass) {

		throw new RuntimeException("Method getExtension() not yet implemented."); //$NON-NLS-1$
	}

	/**
	 * UMAS is not supported by this handler.
	 * 
	 * @return false
	 */
	public boolean isUMASSupported() {
		return false;
	}

	/**
	 * Get the VarLookup being used.
	 * 
	 * @return the variable lookup being used.
	 */
	public VarLookupInterface getVarLookup() {

		return varLookup;
	}

	/**
	 * Get the Util being used.
	 * 
	 * @return the utility class
	 */
	public UtilInterface getUtil() {
		return util;
	}

	/**
	 * Check if this handler has a symbol table which has loaded correctly.
	 * 
	 * @return true if this handler's symbol table loaded.
	 */
	public boolean isSymbolTableOK() {
		return isSymbolOk;
	}

	/**
	 * Check if debug mode is enabled or not.
	 * 
	 * @return true if FactoryCast debug is enabled.
	 */
	public boolean isDebugModeEnabled() {
		return false;
	}

	/**
	 * Gets ProgramInfo.
	 * 
	 * @return the version information of the variable lookup.
	 */
	public VerInfo getProgramInfo() {
		try {
			// Any failure is turned into an unchecked exception, so callers never see a checked
			// one.
			return varLookup.getVerInfo();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Could not read VerInfo"); //$NON-NLS-1$
		}
	}

	/**
	 * Create requests based on the specified get references.
	 * <p>
	 * 
	 * @param gets
	 *            the get requests to create update requests with.
	 * @return a vector of update requests.
	 */
	public Vector createRequests(GetRefRequest[] gets) throws Exception {
		// All gets go into one update request, so getRefs receives the whole batch in a single
		// call.
		Vector v = new Vector();

		// Appropriately add the create request
		v.addElement(new HMIUpdateRequest(gets));
		return v;
	}

	/**
	 * Get the references associate with a update request.
	 * <p>
	 * 
	 * @param updateRequest
	 *            the references to be read
	 * @return the values associate with the references in the update request.
	 */
	public GetRefResponse[] getRefs(UpdateRequest updateRequest) throws Exception {
		// Read the references
		GetRefRequest[] requests = updateRequest.getRequests();
		// One response per request at the same index, so callers can match them by position.
		GetRefResponse[] responses = new GetRefResponse[requests.length];

		// The response array length never changes
		for (int i = 0; i < responses.length; i++) {
			// get data type
			requests[i].getDatatype();

			// Normalize the address
			String address = util.normalizeAddress(requests[i].getAddress());

			String hmiObject;

			// Try to get a handler.
			IHandler handler = null;

			// Direct addresses are read through the plc.localhost handler. Symbolic addresses are
			// read through the instance named in the address itself.
			try {
				// if address is in form 1.123
				if (util.isDirectAddress(address)) {
					// get the handler for localhost.
					// localhost is used to access to modbus address
					handler = clientProcess.getFinder().getObject("plc.localhost");

					// convert address, type and if needed protocol parameter
					// to be sent
					hmiObject = util.getObject(util.getLongAddress(address, DT.toName(requests[i].getDatatype())));
				} else // address is given in the form plc.name
				{
					// build the object id

					// convert address, type and if needed protocol parameter
					// to be sent
					hmiObject = util.getObject(address);

					// get the "instance name" from the symbol
					String hmiInstance = util.getInstance(address);

					// get the handler for the instance
					handler = clientProcess.getFinder().getObject(hmiInstance);
				}

				// Error codes used here: 104 means no handler or a TechnicalException, 4 means no
				// data, and 109 means quality other than 1.
				if (handler == null)
					responses[i] = util.buildBadResponse(requests[i], 104);
				else {
					// get the data
					IData data = handler.getDataValue(hmiObject);

					if (data == null) {
						System.out.println(hmiObject);
						responses[i] = util.buildBadResponse(requests[i], 4);
					} else if (data.getQuality() != 1)
						responses[i] = util.buildBadResponse(requests[i], 109);
					else {
						// return the value
						responses[i] = util.buildResponse(requests[i], data);
						responses[i].setErrorCode(0);
					}
				}
			} catch (TechnicalException te) {
				// A failure affects only this element. The loop goes on with the next request.
				responses[i] = util.buildBadResponse(requests[i], 104);
			} finally {
				// Each iteration releases its own proxy, whatever the outcome.
				if (handler != null)
					((BaseProxy) handler)._release();
			}
		}

		return responses;
	}

	/**
	 * Get the VerInfo structure for this client.
	 * 
	 * @return the version information describing this client handler
	 */
	protected Object readVerInfo() throws Exception {
		return new VerInfo("HMI", "1.0");
	}

	/**
	 * Connection manager. Takes care of the disconnections and reconnections to
	 * the PLC.
	 */
	private class ConnectionManager implements AbstractListener {
		/**
		 * Channel publication topic for the PLC connection state.
		 */
		private String topicConnection = "channel.channel";

		/**
		 * Set by an explicit disconnect, which ends the connector's retries; cleared by connect.
		 */
		private volatile boolean disconnected;

		/**
		 * Publication Subscriber.
		 */
        private ISubscriber subscriber;

		/**
		 * The connector tries to reconnect to the PLC on a regular basis until
		 * it succeeds.
		 */
		private Runnable connector = new Runnable() {
			// Retries until connect succeeds or the handler is disconnected. Each failed attempt is
			// undone with disconnect(false), so the subscriptions survive for the next try.
			public void run() {
				boolean started = false;

				while (!started && !disconnected) {
					try {
						System.out.println("Trying to reconnect...");
						connect();
						started = true;
					} catch (Exception e) {
					}

					if (!started) {
						disconnect(false);

						try {
							// Waits 5000 ms between attempts. An interrupt only shortens one wait;
							// it does not stop the loop.
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		/**
		 * Connect to the PLC. Create the client process and subscribes to the
		 * PLC connection state publication topic. Then, starts the subscription
		 * mechanism.
		 * 
		 * @exception TechnicalException
		 *                Initialisation fails.
		 */
		void connect() throws TechnicalException {
			long prevTime = System.currentTimeMillis();
			// Replaces the outer clientProcess field, which setRef and getRefs read.
			clientProcess = createClientProcess();

			// Start the new clientProcess
			System.out.println("SACommHMI clientProcess starting...."
					+ "..");
			clientProcess.start();
			System.out.println("SACommHMI clientProcess started");

			System.out.println("SACommHMI subscribing to " + topicConnection); //$NON-NLS-1$

			// Now subscribe to the connection state.
			subscriber = clientProcess.getChannel().subscribe(topicConnection, this);

			// Processing restarts on the new channel, then existing subscriptions are re-issued.
			// This is what restores them after a reconnect.
			subscriptions.startProcessing(clientProcess.getChannel());
			subscriptions.refreshSubscriptions();

			System.out.println("SACommHMI connected time = " + (System.currentTimeMillis() - prevTime));
			prevTime = System.currentTimeMillis();

			// Gets protocol. Without a localhost handler, the Util keeps what it holds.
			IHandler plcLocal = clientProcess.getFinder().getObject("plc.localhost");
			if (plcLocal != null) {
				try {
					localhostName = plcLocal.getTopic();

					IMultiData Dev = (IMultiData) plcLocal.getData("Device"); //$NON-NLS-1$
					IData Prot = Dev.getData("PROTOCOL");
					String prot = Prot.getString();

					// The same Util, now holding the localhost name and the protocol read from the
					// Device data, is handed to the subscription list.
					util.setlocalhostName(localhostName);
					util.setProtocol(prot);
				} finally {
					// released like the other lookups of the finder
					((BaseProxy) plcLocal)._release();
				}
			}
			subscriptions.setUtil(util);

			System.out.println("SACommHMI end connection = " + (System.currentTimeMillis() - prevTime));
		}

		/**
		 * Callback that handles a connection / disconnection of the PLC.
		 * 
		 * @param data
		 *            Last value published for this topic.
		 * @param topic
		 *            Subscribed topic that the notification applies to.
		 */
		public void notify(Object data, String topic) {
			// Only the string DISCONNECTED on the connection topic triggers a reconnect. Other
			// values and topics are ignored.
			if (topicConnection.equals(topic) && data instanceof Data) {
				// Reconnect only when DISCONNECTED is received in the data
				if (((Data) data).getString().equals("DISCONNECTED"))
					reconnect();
			}
		}

		/**
		 * Disconnects from the PLC.
		 */
		void disconnect(boolean clearSubscriptions) {
			System.err.println("Disconnection");

			// true ends processing and clears the list. false only invalidates the subscriptions
			// so a later connect can refresh them.
			try {

				// The parameter is used to indicate if the
				// subscriptions list should be deleted or not
				if (clearSubscriptions) {
					disconnected = true;
					subscriptions.stopProcessing(false);
				}
				else
					subscriptions.invalidateSubscriptions();

				if (clientProcess != null) {
					clientProcess.stop();
					clientProcess.dispose();
				}
			} catch (Exception e) {
				System.out.println("SACommHMI Unable to disconnect"); //$NON-NLS-1$
				e.printStackTrace();
			} finally {
				// Cleared even if stop or dispose throws, so the next connect always builds a
				// fresh process.
				clientProcess = null;
			}
		}

		/**
		 * Reconnects to the PLC if it has been disconnected.
		 */
		private void reconnect() {
			System.err.println("Disconnection detected");

			try {
				subscriptions.invalidateSubscriptions();
				disconnect(false);

				// Runs the retry loop on its own thread, so the notify callback returns without
				// blocking.
				final Thread connectEngine = new Thread(connector);
				connectEngine.start();
			} catch (Exception e) {
				System.out.println("SACommHMI Unable to reconnect"); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
	}
}
