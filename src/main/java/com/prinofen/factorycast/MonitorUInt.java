/*
 * Exposes the numbers held for a DT.UINT reference as int via intValue(), so a received 65535
 * stays 65535, where shortValue() would give -1. Numeric updates also fire the int[] as 'values'.
 */
package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ValueAdaptor;

import java.io.Serializable;

/**
 * @see MonitorRef
 */

public class MonitorUInt extends MonitorRef implements Serializable {
	static final long serialVersionUID = 5742083499888458537L;

public MonitorUInt() {
	super(DT.UINT);
}

public MonitorUInt(ValueAdaptor adaptor) {
	super(adaptor, DT.UINT);
}

public int getValue ()
{
	return getIntValue();
}

public int[] getValues ()
{
	Number[] values = getNumbers();
	if (values != null) {
		int[] ftemp = new int[values.length];
		for (int i=0; i<values.length; i++) {
			ftemp[i] = values[i].intValue();
		}
		return ftemp;
	}
	else
		return null;
}

public int getValues (int idx)
{
	Number[] values = getNumbers();
	if (values != null) {
		return values[idx].intValue();
	}
	else
		return 0;
}

protected void fireValuePropertyChange (Object oldValue)
{
	super.fireValuePropertyChange(oldValue);
	// also fire all values in an int[]
	int[] values = getValues();
	if (values != null) {
		// Fired with a null old value so listeners receive every update; ReadRef fires 'value'
		// itself only when the quantity is 1.
		this.firePropertyChange("values", null, values);
	}
		
}
}
