package com.prinofen.factorycast;

import com.prinofen.dt.DT;

import java.io.Serializable;

/**
 * ReadRef holds the values received for a reference, either as an array of
 * Number objects or as a string, together with the quantity of registers
 * requested and the type of the received values.
 */
public class ReadRef extends Ref implements Serializable
{
	static final long serialVersionUID = 6039227376464916873L;

	// transient: received values are not serialized
	private transient Number[]			values;
	private transient String				strval;
	private transient short idValueType;
	/**
	 * Not transient, unlike the received values, so the quantity survives serialization.
	 */
	private short qty = 1;

/**
 * ReadRef constructor.
 */
protected ReadRef (short defaultDatatype)
{
	super (defaultDatatype);
	initVals();
}
/**
 * Returns the number of registers associated with this instance.
 * @return short
 */
public short getQuantity ()
{
	return qty;
}
/**
 * Sets the number of registers associated with this instance. Values below 1
 * are ignored.
 * @param num short
 */
public synchronized void setQuantity (short num)
{
	// Values below 1 or equal to the current one change nothing and fire nothing.
	if (num != qty && num > 0)
	{
		Short oldValue = new Short(qty);
		qty = num;
		this.firePropertyChange("quantity", oldValue, new Short(qty));
	}
}

protected final Number[] getNumbers()
{
	return values;
}

protected final String getString() {
	return strval;
}

public short getValueType()
{
	return idValueType;
}

protected void setValueType(short idType)
{
	idValueType = idType;
}

protected void setValues(Number[] nums)
{
	// Only one of values and strval is held at a time; setString clears the other way.
	strval = null;
	Number[] oldvalue = values;
	values = nums;
	
	fireValuePropertyChange (oldvalue);
}

protected void setString(String s) {
	values = null;
	String oldvalue = strval;
	strval = s;
	fireValuePropertyChange (oldvalue);
}
/**
 * Fires 'value' for a single number or for a string value.
 * @param oldvalue java.lang.Object
 */
protected void fireValuePropertyChange (Object oldvalue)
{
	if (values != null)
	{
		// 'value' fires here only for a quantity of 1, from the first element: old [5], new [7]
		// gives 5 to 7.
		if (qty == 1)
		{
			this.firePropertyChange("value", (oldvalue != null) ? ((Number[])oldvalue)[0] : null, values[0]);
		}
	}
	else
	{
		if (strval != null)
		{
			this.firePropertyChange("value", oldvalue, strval);
		}
	}
}
/**
 * Initial value: an empty string for the string datatype (9), 0.0F for
 * datatype 8, else 0L.
 */
private void initVals()
{
	// Datatype 9 starts with an empty string, all others with one number.
	if (getDatatype() == DT.STR)
	{
	strval = "";
	return;
	}
	else
	{
	values = new Number[1];
	}

	if (getDatatype() == DT.REAL)
	{
		values[0] = new Float(0f);
	}
	else
	{
		values[0] = new Long(0);
	}
}
}
