package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.GetRefResponse;
import com.prinofen.factorycast.comm.StatusMessages;

import java.io.Serializable;

/**
 * This class represents a read operation.  The callback function is
 * invoked after the read operation has completed.
 */
 public abstract class GetRef extends ReadRef implements ServerChangeListener, Serializable
{
	static final long serialVersionUID = -1226215606180473093L;

	/**
	 * Transient, so after deserialization this is null until serverChanged runs; readValues then
	 * prints a message and returns without reading.
	 */
	private transient ClientHandlerInterface	server;

	/**
	 * The value array of the last response, as its data type holds it.
	 */
	private transient Object valueObject;

	/**
	 * Constructor.
	 * @param	datatype		The data type to request.
	 */
	protected GetRef(final short datatype)
	{
		super(datatype);
	}
	
	/**
	 * Constructor.
	 * @param	server			A reference to the server to get values from.
	 * @param	datatype		The data type to request.
	 */
	protected GetRef(final ClientHandlerInterface server, final short datatype)
	{
		super(datatype);
		this.server = server;
	}

	/**
	 * Sends a read request to the server.
	 *
	 * @throws	Exception		Any error that occurred while requesting values.
	 */
	public final synchronized void readValues() throws Exception
	{
		// Make sure we have a current server reference.
		if (server == null)
		{
			System.out.println("GetRef: server == null!");
			return;
		}

		// Send the read request.
		final GetRefRequest request = new GetRefRequest(getAddress(), getQuantity(), getDatatype());
		// A non-zero error code becomes an FCIOException before any field is touched, so stored
		// values stay as they were.
		final GetRefResponse response = server.getRef(request);

		// Check for errors.
		if (response.getErrorCode() != 0)
			throw new FCIOException(StatusMessages.get(response.getErrorCode()));

		// Update the values.
		setValueType(response.getDatatype());
		// The value type is stored before the check runs, so a failed check leaves the new type
		// but the old values and fires no event.
		validateDatatype(getValueType());
		// Stored before the value events fire, since the subclasses read it there.
		valueObject = response.getValues();
		if (response.getDatatype() == DT.STR)
			setString(response.getStringValue());
		else
			setValues(response.getNumberValues());
		fireStatusPropertyChange(null);
	}

	/**
	 * @return the value array of the last response: boolean[], short[], int[], long[], float[] or
	 *         byte[] as the data type holds it, or null before a read.
	 */
	protected Object getValueObject()
	{
		return valueObject;
	}

	/**
	 * Checks the data type of a response before its values are taken. Any type passes here.
	 *
	 * @param	datatype		The data type of the response.
	 * @throws	FCIOException	When the bean cannot take that type.
	 */
	protected void validateDatatype(final short datatype) throws FCIOException
	{
	}

	/** DoActionInterface */
	public void doAction()
	{
		try
		{
			readValues();
		}
		catch (final Exception error)
		{
			// Errors are printed, not thrown, so a caller that repeats the action keeps running.
			System.out.println(" Read do action error: " + error.getMessage());
		}
	}

	/** ServerChangeListener */
	public synchronized void serverChanged(final ServerChangeEvent event)
	{
		server = event.getServer();
	}
}
