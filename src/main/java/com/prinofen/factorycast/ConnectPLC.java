package com.prinofen.factorycast;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * A bean for establishing a network connection to a PLC.
 */
public class ConnectPLC implements ServerChangeListener, PropertyChangeListener, Serializable
{
	static final long serialVersionUID = -3571057960071385391L;

	/**
	 * Transient, so after deserialization this is null until the next serverChanged; every method
	 * checks for null, so calls do nothing and the status getters return false.
	 */
	private transient CommBean					comm;
	private PropertyChangeSupport		boundSupport = new PropertyChangeSupport(this);
	private String						hostname = "";
	private boolean						loadSymbols;

	/**
	 * Returns the network address of the PLC.
	 *
	 * @return	The network address of the PLC.
	 */
	public String getPLC()
	{
		return hostname;
	}

	/**
	 * Returns whether symbol table loading will be attempted.
	 *
	 * @return	true if the symbol table will be loaded, false otherwise.
	 */
	public boolean isLoadSymbols()
	{
		return loadSymbols;
	}

	/**
	 * Specifies the network address of the PLC.
	 *
	 * @param	address	The network address of the PLC.
	 */
	public void setPLC(final String address)
	{
		final String oldValue = hostname;
		hostname = address;
		boundSupport.firePropertyChange("PLC", oldValue, hostname);
	}

	/**
	 * Specifies whether symbol table loading will be attempted.
	 *
	 * @param	load	true if the symbol table will be loaded, false otherwise.
	 */
	public void setLoadSymbols(final boolean load)
	{
		// PropertyChangeSupport only fires when old and new values differ, so setting the same
		// flag again notifies nobody.
		final Boolean oldValue = new Boolean(loadSymbols);
		loadSymbols = load;
		boundSupport.firePropertyChange("loadSymbols", oldValue, new Boolean(load));
	}

	/**
	 * Returns whether we have a network connection to the PLC.
	 *
	 * @return	true if a connection exists, false otherwise.
	 */
	public boolean isConnected()
	{
		return comm != null ? comm.isConnected() : false;
	}

	/**
	 * Returns whether scanning of the PLC has been started.
	 *
	 * @return	true if scanning has started, false otherwise.
	 */
	public boolean isStarted()
	{
		return comm != null ? comm.isStarted() : false;
	}

	/**
	 * Returns whether scanning of the PLC is suspended.
	 *
	 * @return	true if scanning is suspended, false otherwise.
	 */
	public boolean isSuspended()
	{
		return comm != null ? comm.isSuspended() : false;
	}

	/**
	 * Adds a PropertyChangeListener to this bean.
	 *
	 * @param	listener		The PropertyChangeListener to add.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		boundSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a PropertyChangeListener from this bean.
	 *
	 * @param	listener		The PropertyChangeListener to remove.
	 */
	public void removePropertyChangeListener(final PropertyChangeListener listener)
	{
		boundSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Establishes a network connection to the PLC with the current settings.
	 */
	public void connect()
	{
		// Uses the hostname and loadSymbols in effect at call time; changing them later does not
		// reconnect. Errors are only printed, so callers must check isConnected or the "connected"
		// event.
		if (comm != null)
		{
			try
			{
				comm.connect(hostname, loadSymbols);
			}
			catch (final Exception error)
			{
				System.out.println(" ConnctPLC error" + error.getMessage());
			}
		}
	}

	/**
	 * Disconnects from the PLC.
	 */
	public void disconnect()
	{
		if (comm != null)
		{
			try
			{
				comm.disconnect();
			}
			catch (final Exception error)
			{
				System.out.println(" Disconnect PLC error: " + error.getMessage());
			}
		}
	}

	/**
	 * Starts cyclic scanning of the PLC.
	 */
	public void start()
	{
		if (comm != null)
			comm.start();
	}

	/**
	 * Stops cyclic scanning of the PLC.
	 */
	public void stop()
	{
		if (comm != null)
			comm.stop();
	}

	/**
	 * Suspends cyclic scanning of the PLC.
	 */
	public void suspend()
	{
		if (comm != null)
		{
			try
			{
				comm.suspend();
			}
			catch (final Exception error)
			{
				System.out.println(" Suspend error: " + error.getMessage());
			}
		}
	}

	/**
	 * Resumes cyclic scanning of the PLC.
	 */
	public void resume()
	{
		if (comm != null)
		{
			try
			{
				comm.resume();
			}
			catch (final Exception error)
			{
				System.out.println(" Resume error: " + error.getMessage());
			}
		}
	}

	/** ServerChangeListener */
	public void serverChanged(final ServerChangeEvent event)
	{
		// Disconnect any current connection.
		if (comm != null)
		{
			// A failed disconnect of the old bean is ignored so the switch always completes.
			// Removing the listener stops the old bean's events from reaching this bean.
			try
			{
				comm.disconnect();
			}
			catch(Exception e) {}
			
			comm.removePropertyChangeListener(this);
			comm = null;
		}
		
		// Switch to the new connection.
		comm = event.getCommBean();

		if (comm != null)
			comm.addPropertyChangeListener(this);
	}

	/** PropertyChangeListener */
	public void propertyChange(final PropertyChangeEvent event)
	{
		final String property = event.getPropertyName();
		// Only connection-state properties are passed on, under the same names, so listeners see
		// them as this bean's own events.
		if (property.equals("connected") || property.equals("started") || property.equals("suspended"))
			boundSupport.firePropertyChange(property, event.getOldValue(), event.getNewValue());
	}
}
