/*
 * Exposes the numbers held for a DT.UDINT reference as long via longValue(), so a value above
 * Integer.MAX_VALUE, such as 3000000000 held in a Long, keeps its value instead of wrapping.
 * Numeric updates also fire the long[] as 'values'.
 */
package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ValueAdaptor;

import java.io.Serializable;

/**
 * @see MonitorRef
 */

public class MonitorUDInt extends MonitorRef implements Serializable {
	static final long serialVersionUID = -3499867740901766719L;

public MonitorUDInt() {
	super(DT.UDINT);
}

public MonitorUDInt(ValueAdaptor adaptor) {
	super(adaptor, DT.UDINT);
}

public long getValue ()
{
	return getLongValue();
}

public long[] getValues ()
{
	Number[] values = getNumbers();
	if (values != null) {
		long[] ltemp = new long[values.length];	
		for (int i=0; i<values.length; i++) {
			ltemp[i] = values[i].longValue();
		}
		return ltemp;
	}
	else
		return null;
}

/**
 * Returns 0 when no numbers are held, for example after a string update; an index past the end
 * throws ArrayIndexOutOfBoundsException.
 */
public long getValues (int idx)
{
	Number[] values = getNumbers();
	if (values != null) {
		return values[idx].longValue();
	}
	else
		return (long)0;
}

protected void fireValuePropertyChange (Object oldValue)
{
	super.fireValuePropertyChange(oldValue);
	// also fire all values in a long[]
	long[] values = getValues();
	if (values != null) {
		this.firePropertyChange("values", null, values);
	}
}
}
