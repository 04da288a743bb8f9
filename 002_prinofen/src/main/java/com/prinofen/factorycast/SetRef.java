package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.BadDataTypeException;
import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.InvalidAccessException;
import com.prinofen.factorycast.comm.InvalidAddressException;
import com.prinofen.factorycast.comm.InvalidSymbolTableException;
import com.prinofen.factorycast.comm.NotFoundException;
import com.prinofen.factorycast.comm.Request;
import com.prinofen.factorycast.comm.SetRefRequest;
import com.prinofen.factorycast.comm.SetRefResponse;
import com.prinofen.factorycast.comm.StatusMessages;
import com.prinofen.factorycast.comm.UtilInterface;
import com.prinofen.misc.GlobalConfig;
import com.prinofen.namespace.VarLookupInterface;
import com.prinofen.vars.VarInfo;

import java.io.Serializable;

/**
 * This class represents a write operation.
 */
public abstract class SetRef extends Ref implements ServerChangeListener, Serializable
{
	static final long serialVersionUID = 2385222702371577736L;

	/**
	 * Null means no write-access check; set through enableAccessChecking.
	 */
	private transient VarLookupInterface			varLookupAccess;

	/**
	 * Cached encoding of the values for the request. Anything that changes values, address,
	 * datatype or value type must clear it. Transient, so it is rebuilt after deserialization.
	 */
	private transient Object							valueObj;
	
	/**
	 * Starts as a single zero, so a new instance reports a quantity of 1.
	 */
	private Number									values[] = new Number[] { new Long(0) };
	String											strval;

	/**
	 * Constructor.
	 * @param	datatype		The data type to write.
	 */
	protected SetRef(final short datatype)
	{
		super(datatype);
	}
	
	/**
	 * Constructor.
	 * @param	server		A reference to the server to get values from.
	 * @param	datatype		The data type to write.
	 */
	protected SetRef(final ClientHandlerInterface server, final short datatype)
	{
		super(datatype);
		this.server = server;
	}

	/**
	 * Returns the number of objects to write.
	 * @return	The number of objects to write.
	 */
	public short getQuantity()
	{
		// A null array gives a quantity of 0. The length is cast to short, so the count must fit
		// in a short.
		return values != null ? (short)values.length : (short)0;
	}

	/**
	 * Specifies the address of the object to write and resets the value type.
	 *
	 * @param	address		The address of the object to write.
	 */
	public synchronized void setAddress(final String address)
	{
		// Zero marks the type as unresolved, so the next send looks it up again for the new
		// address.
		setValueType((short)0);
		clearValueObject();
		super.setAddress(address);
	}

	/**
	 * Enables checking for write access to variables.
	 * @param	varLookup		A VarLookupInterface object for variable name lookup.
	 * 
	 */
	public void enableAccessChecking(final VarLookupInterface varLookup)
	{
		varLookupAccess = varLookup;
	}

	/**
	 * Sends a write request to the server.
	 *
	 * @throws	Exception		Any error that occurred while sending values.
	 */
	public final synchronized void sendValues() throws Exception
	{
		// Make sure we have a current server reference.
		if (server == null)
		{
			System.out.println("SetRef: server == null!");
			return;
		}

		// Determine the correct type to write.
		setValueType();
		// The type must be resolved first, because getValueObject encodes the values using it.
		validateDatatype(getValueType());

		// Send the write request.
		final SetRefRequest request = new SetRefRequest(getNetAddr(), getAddress(), getValueType(), getQuantity(), getValueObject());
		// Runs before anything is sent, so a write to a read-only range never reaches the server.
		if (varLookupAccess != null)
			checkWriteAccess(request);

		try
		{
			final SetRefResponse response = server.setRef(request);
	
			// Check for errors.
			if (response.getErrorCode() != 0)
				throw new FCIOException(StatusMessages.get(response.getErrorCode()));
		}
		catch (final java.lang.ClassCastException error)
		{
			// A ClassCastException from setRef is reported as a data type error naming the
			// configured datatype.
			throw new BadDataTypeException(DT.toName(getDatatype()));
		}
		
		// Alert users of status change.
		fireStatusPropertyChange();
	}

	/** DoActionInterface */
	public void doAction()
	{
		try
		{
			sendValues();
		}
		catch (final Exception error)
		{
			System.out.println(" Send do action error : " + error.getMessage());
		}
	}

	/** ServerChangeListener */
	public synchronized void serverChanged(final ServerChangeEvent event)
	{
		server = event.getServer();
	}

	/**
	 * Returns the values to write.
	 *
	 * @return   An array of Number objects.
	 */
	protected Number[] getNumberValues()
	{
		return values;
	}

	/**
	 * Sets the write value.  Fires a quantity change event because
	 * the value switches to an array.
	 *
	 * @param    number		The new value.
	 */
	protected synchronized final void setNumberValue(final Number number)
	{
		setNumberValues(new Number [] { number });
	}

	/**
	 * Sets the write values.  Fires a value change event.
	 *
	 * @param    numbers    The new array of values.
	 */
	protected synchronized final void setNumberValues(final Number [] numbers)
	{
		// The old quantity is read before the array is replaced, so the event carries before and
		// after counts. The array is kept as given, not copied.
		final short oldQuantity = getQuantity();
		values = numbers;
		clearValueObject();

		fireQuantityPropertyChange(new Short(oldQuantity));
		fireValuePropertyChange(null);
	}

	/**
	 * Sets one of the write values.  Fires a value change event if the
	 * new value is different from the old.
	 *
	 * @param    index    The index of the value to set.
	 * @param    number   The new value.
	 */
	protected synchronized final void setNumberValues(final int index, final Number number)
	{
		if (values != null)
		{
			// A null number throws NullPointerException, and a bad index throws
			// ArrayIndexOutOfBoundsException. An equal value leaves the cache alone and fires
			// nothing.
			if (!number.equals(values[index]))
			{
				values[index] = number;
				clearValueObject();
				fireValuePropertyChange(null);
			}
		}
		else
			throw new ArrayIndexOutOfBoundsException();
	}

	/**
	 * Fires a quantity change event.
	 */
	protected void fireQuantityPropertyChange(final Object oldValue)
	{
		firePropertyChange("quantity", oldValue, new Short(getQuantity()));
	}

	/**
	 * Specifies the data type to write and resets the value type.
	 *
	 * @param	datatype		The data type to write.
	 */
	public synchronized void setDatatype(final short datatype)
	{
		setValueType((short)0);
		clearValueObject();
		super.setDatatype(datatype);
	}

	/**
	 * Returns the write parameter.  Uses a cached copy if possible.
	 * @return	The write parameter to send in the write request.
	 */
	protected synchronized final Object getValueObject()
	{
		if (valueObj == null)
		{
			// Create a new write parameter object.
			short datatype = getValueType();

			// Before the type is resolved (value type 0), the configured datatype is used for
			// encoding.
			if (datatype == 0)
				datatype = getDatatype();

			valueObj = SetRefRequest.createValueObject(getNumberValues(), datatype);
		}

		// Return the cached value.
		return valueObj;
	}

	/**
	 * Empties the cached write parameter object.
	 */
	protected synchronized final void clearValueObject()
	{
		valueObj = null;
	}

	/**
	 * Resolves the type only once per address and datatype. A direct address uses the configured
	 * datatype, or the first type derived from the address if that is 0. A symbol needs a symbol
	 * table the server reports as OK.
	 */
	private void setValueType() throws Exception
	{
		// Determine the value type; this may require a symbolic lookup.
		// If we've already determined this, don't determine it again.
		if (getValueType() == 0)
		{
			// Get our utility helper object.
			final UtilInterface util = server.getUtil();

			// Check if it is a direct address.
			if (util.isDirectAddress(getAddress()))
			{
				setValueType(getDatatype());
				if (getValueType() == 0)
					setValueType(util.getDataTypesFromAddress(getAddress())[0]);
			}
			else  // symbol
			{
				// Get the symbol table information about the symbol.
				VarLookupInterface varLookup = server.isSymbolTableOK() ? server.getVarLookup() : null;
				if (varLookup == null)
					throw new InvalidSymbolTableException();
				
				final VarInfo varInfo = varLookup.get(getAddress());
				
				if (varInfo == null)
					throw new NotFoundException(getAddress());

				short dataDict = DT.getNumericDataType(varInfo.getDataType());
				
				// Check if it's a good numeric type.
				checkDatatype(dataDict);

				// Symbol writes are refused in debug mode, after the type check has passed.
				if (server.isDebugModeEnabled())
					throw new InvalidAccessException(getAddress());
				setValueType(dataDict);
			}

			// Still 0 means neither path found a type for this address.
			if (getValueType() == 0)
				throw new InvalidAddressException(getAddress());

			// The type has changed, so the cached encoding no longer matches.
			clearValueObject();
		}
	}

	private void checkWriteAccess(final Request request) throws Exception
	{
		// With no namespace file configured, no access check is made.
		if (GlobalConfig.getNamespaceFile() == null)		// we don't have a var lookup so don't check security
			return;
		
		UtilInterface util = server.getUtil();
		
		if (util.isDirectAddress(request.getAddress()))
		{
			// The checked range is quantity times refs per object. For example, 3 objects of a
			// type spanning 2 refs checks 6 refs from the normalized address.
			int numRefs = DT.getNumRefs(request.getDatatype());		// total number of refs the object represents
			String address = util.normalizeAddress(request.getAddress());
			
			// Check the whole range starting at the normalized address.
			if (varLookupAccess.isReadOnly(address, request.getQuantity() * numRefs))
			{
				String[] addrs = util.getAddressSeries(request.getAddress(), request.getDatatype(), request.getQuantity());
				// The message shows a single address, or "first - last" when the request spans
				// several.
				StringBuffer sb = new StringBuffer(addrs[0]);
				
				// Try adding the ending address.
				if (addrs.length > 1)
				{
					sb.append(" - ");
					sb.append(addrs[addrs.length - 1]);
				}
				
				throw new InvalidAccessException(sb.toString());
			}
		}
		else
		{
			VarInfo varInfo = varLookupAccess.get(request.getAddress());
			
			// A symbol that is not found is allowed here; only a known read-only symbol is
			// refused.
			if (varInfo != null && varInfo.isReadOnly())
			{
				throw new InvalidAccessException(request.getAddress());
			}
		}
		
	}
}
