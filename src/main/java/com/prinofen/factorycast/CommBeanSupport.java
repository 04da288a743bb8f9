package com.prinofen.factorycast;

import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.FCCExceptionMessages;
import com.prinofen.factorycast.comm.StatusMessages;
import com.prinofen.factorycast.comm.ValueAdaptor;
import com.prinofen.factorycast.comm.XBFExceptionMessages;
import com.prinofen.misc.GlobalConfig;
import com.prinofen.namespace.VarLookupInterface;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Locale;

/**
 * CommBeanSupport class.
 */

public abstract class CommBeanSupport implements Serializable {
	/**
	 * Transient workers and state are not serialized, so after deserialization they are null until
	 * initWorkers runs again through addServerChangeListener.
	 */
	private transient ValueAdaptor adaptor;
	private transient ClientHandlerInterface server;
	private transient boolean fConnected;
	private transient boolean fSuspended;
	private transient ServerChangeEvent serverChangeEvent;
	private transient String host = "";
	private int pollingDelay = GlobalConfig.MIN_POLLING_DELAY;
	protected PropertyChangeSupport boundSupport = new PropertyChangeSupport(this);
	static final long serialVersionUID = 2697393450746540849L;
/**
 * @param locale  - the specified locale
 */
public CommBeanSupport(Locale locale) {
	// Creates the message bundles, the adaptor and the client handler only while server is null.
	initWorkers(locale);
}
/**
 * Sets the pollingDelay attribute.
 * @param pollingDelay - the polling delay value
 */
public void setPollingDelay(int pollingDelay) {
	// the value has to be in the MIN_POLLING_DELAY - MAX_POLLING_DELAY range
	this.pollingDelay = Math.min(Math.max(pollingDelay, GlobalConfig.MIN_POLLING_DELAY), GlobalConfig.MAX_POLLING_DELAY);

	// forward the delay value to the server
	if (server != null) {
		// A server failure here is only printed. The clamped delay is kept and is sent to the
		// server again by connect.
		try {
			server.setPollingDelay(this.pollingDelay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
/**
 * Gets the pollingDelay attribute.
 * @return int - the pollingDelay value
 */
public int getPollingDelay() {
	return pollingDelay;
}
/**
 * Gets the started attribute.
 * @return boolean - the started flag
 */
public boolean isStarted() {
	return (adaptor != null) ? adaptor.isStarted() : false;
}
/**
 * Gets the connected attribute.
 * @return boolean - the connected flag
 */
public boolean isConnected() {
	return fConnected;
}
/**
 * Gets the suspended attribute.
 * @return boolean - the suspended flag
 */
public boolean isSuspended() {
	return fSuspended;
}
/**
 * Connects to the specified host.
 * @param addr - the IP address of a device
 * @param loadSymbols - <code>true</code> to load the device's symbol table,
 *					otherwise <code>false</code>
 */
public void connect(String addr, boolean loadSymbols) throws Exception {
	if (addr != null) {
		// synchronize state changes
		synchronized (this) {
			if (server == null) {
				System.out.println("CommBean.connect(): server == null!");
				return;
			}

			// Reconnecting to the same host is a no-op. Connecting to a different host while
			// connected goes on to server.connect.
			if (fConnected && addr.equals(host)) {
				System.out.println("CommBean.connect(): already connected to " + host + "!");
				return;
			}

			// set the server polling delay value
			if (pollingDelay > 0)
				server.setPollingDelay(pollingDelay);

			// login to the server
			server.connect(addr, loadSymbols);
			// The flags change only after server.connect returns, so an exception leaves the bean
			// disconnected and the host unchanged.
			fConnected = true;
			host = addr;
		}

		// Fired outside the lock, so listeners never run while holding this monitor. A null old
		// value means the event is never suppressed as unchanged.
		boundSupport.firePropertyChange("connected", null, new Boolean(fConnected));
	}
}
/**
 * Disconnects from the server.
 */
public void disconnect() throws Exception {
	// These flags record what changed inside the lock, so the matching events can be fired after
	// it is released.
	boolean fStarted = false;
	boolean fSusp = false;

	// synchronize state changes
	synchronized (this) {
		if (server == null || !fConnected)
			return;

		// logout of the server
		server.disconnect();
		fConnected = false;
		host = "";

		// stop the adaptor if it's running
		if (adaptor.isStarted()) {
			// Adaptor is non-null here, because initWorkers creates it together with server.
			adaptor.disconnectOccured();
			fStarted = true;
		}

		// reset the suspended flag
		if (fSuspended) {
			fSuspended = false;
			fSusp = true;
		}
	}

	if (fStarted)
		boundSupport.firePropertyChange("started", null, new Boolean(adaptor.isStarted()));
	if (fSusp)
		boundSupport.firePropertyChange("suspended", null, new Boolean(fSuspended));
	// "connected" always fires on a real disconnect, after any "started" and "suspended" events.
	boundSupport.firePropertyChange("connected", null, new Boolean(fConnected));
}
/**
 * Starts the value adaptor with the current server.
 */
public void start() {
	// synchronize state changes
	synchronized (this) {
		// Starting requires an open connection. A second start while running does nothing.
		if (server == null || adaptor.isStarted() || !fConnected)
			return;

		adaptor.start(server);
	}

	boundSupport.firePropertyChange("started", null, new Boolean(adaptor.isStarted()));
}
/**
 * Stops the value adaptor.
 */
public void stop() {
	// synchronize state changes
	synchronized (this) {
		if (server == null || !adaptor.isStarted())
			return;

		adaptor.stop();
	}

	boundSupport.firePropertyChange("started", null, new Boolean(adaptor.isStarted()));
}
/**
 * Suspends the communications with the server.
 */
public void suspend() throws Exception {
	// synchronize state changes
	synchronized (this) {
		if (server == null || fSuspended)
			return;

		server.suspend();
		fSuspended = true;
	}

	boundSupport.firePropertyChange("suspended", null, new Boolean(fSuspended));
}
/**
 * Resumes communications with the server.
 */
public void resume() throws Exception {
	// synchronize state changes
	synchronized (this) {
		if (server == null || !fSuspended)
			return;

		server.resume();
		fSuspended = false;
	}

	boundSupport.firePropertyChange("suspended", null, new Boolean(fSuspended));
}
/**
 * Add a property change listener for bound properties
 */
public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
	boundSupport.addPropertyChangeListener(l);
}
/**
 * Remove a property change listener for bound properties
 */
public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
	boundSupport.removePropertyChangeListener(l);
}
/**
 * Notifies the given server change listener of the current bean.
 * @param l the <code>ServerChangeListener</code> to notify
 */
public synchronized void addServerChangeListener(ServerChangeListener l) {
	// Recreates the transient workers if they are null, for example after deserialization. The
	// cast requires the concrete bean to be a CommBean.
	initWorkers(GlobalConfig.getLocale());

	try {
		serverChangeEvent = new ServerChangeEvent(this, (CommBean)this);
		l.serverChanged(serverChangeEvent);
	} finally {
		// The event is visible through getServerChangeEvent only while the listener runs, even if
		// the listener throws.
		serverChangeEvent = null;
	}
}
/**
 * Notifies the given server change listener that the bean is removed.
 * @param l the <code>ServerChangeListener</code> to notify
 */
public synchronized void removeServerChangeListener(ServerChangeListener l) {
	try {
		// A null bean in the event tells the listener the bean is being removed.
		serverChangeEvent = new ServerChangeEvent(this, null);
		l.serverChanged(serverChangeEvent);
	} finally {
		serverChangeEvent = null;
	}
}
/**
 * This method returns the <code>ValueAdaptor</code> object,
 * which drives the polling mechanism.
 * @return com.prinofen.factorycast.comm.ValueAdaptor
 */
public ValueAdaptor getAdaptor() {
	return adaptor;
}
/**
 * This method returns the <code>ClientHandler</code> object,
 * which handles the communications with the server.
 * @return com.prinofen.factorycast.comm.ClientHandlerInterface
 */
public ClientHandlerInterface getServer() {
	return server;
}
/**
 * This method returns the variable lookup object,
 * encapsulated within the server.
 * @return VarLookupInterface
 */
public VarLookupInterface getVarLookup() {
	// Any failure, including a null server, is printed and turns into a null result.
	try {
		return server.getVarLookup();
	} catch (Exception e) {
		e.printStackTrace();
	}

	return null;
}
/**
 * This method returns the <code>ServerChangeEvent</code> object
 * currently being delivered to a server change listener,
 * or <code>null</code> otherwise.
 *
 * @return com.prinofen.factorycast.ServerChangeEvent
 */
public ServerChangeEvent getServerChangeEvent() {
	return serverChangeEvent;
}
/**
 * Abstract method for creating a ClientHandler object.
 * @param locale - the Locale to use for status messages
 */
protected abstract ClientHandlerInterface createClientHandler(Locale locale);
/**
 * Initialize workers.
 * @param locale - the specified locale
 */
private void initWorkers(Locale locale) {
	// A null server marks the workers as not yet created, so the locale is applied only on first
	// initialization.
	if (server == null) {
		StatusMessages.init(locale);
		FCCExceptionMessages.init(locale);
		XBFExceptionMessages.init(locale);

		adaptor = new ValueAdaptor();
		server = createClientHandler(locale);
	}
}
}
