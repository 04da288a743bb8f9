package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ValueAdaptor;

import java.io.Serializable;

/**
 * @see MonitorRef
 */

public class MonitorNumber extends MonitorRef implements Serializable {
	static final long serialVersionUID = 4081889410360578876L;

public MonitorNumber() {
	super(DT.UNDEFINED);
}

public MonitorNumber(ValueAdaptor adaptor) {
	super(adaptor, DT.UNDEFINED);
}

public Number getValue ()
{
	return getNumberValue();
}

public Number[] getValues ()
{
	// The stored array itself; changes by a caller alter the held values.
	return getNumbers();
}

public Number getValues (int idx)
{
	Number[] values = getNumbers();
	if (values != null) {
		return values[idx];
	}
	else
		return null;
}
/**
 * Ignores the string datatype (9); all other datatypes are passed on.
 * @param datatype short
 */
 public void setDatatype(short datatype)
 {
	// Datatype 9 is refused; the current datatype stays.
	if(datatype == DT.STR) // ignore string request
	return;
	super.setDatatype(datatype);
}

protected void fireValuePropertyChange (Object oldValue)
{
	super.fireValuePropertyChange(oldValue);
	// also fire all values in a Number[]
	if (getNumbers() != null) {
		// Fires the stored array itself, with a null old value.
		this.firePropertyChange("values", null, getNumbers());
	}
}
}
