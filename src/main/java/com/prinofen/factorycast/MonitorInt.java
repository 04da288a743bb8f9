/*
 * Exposes the numbers held for a DT.INT reference as short via shortValue(), which keeps only the
 * low 16 bits, so 40000 becomes -25536. Each numeric update also fires the short[] as 'values'.
 */
package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ValueAdaptor;

import java.io.Serializable;

/**
 * @see MonitorRef
 */

public class MonitorInt extends MonitorRef implements Serializable {
	static final long serialVersionUID = -5134051764795314837L;

public MonitorInt() {
	super(DT.INT);
}

public MonitorInt(ValueAdaptor adaptor) {
	super(adaptor, DT.INT);
}

public short getValue ()
{
	return getShortValue();
}

public short[] getValues ()
{
	Number[] values = getNumbers();
	if (values != null) {
		short[] ftemp = new short[values.length];
		for (int i=0; i<values.length; i++) {
			ftemp[i] = values[i].shortValue();
		}
		return ftemp;
	}
	else
		return null;
}

public short getValues (int idx)
{
	Number[] values = getNumbers();
	if (values != null) {
		return values[idx].shortValue();
	}
	else
		return 0;
}

protected void fireValuePropertyChange (Object oldValue)
{
	super.fireValuePropertyChange(oldValue);
	// also fire all values in a short[]
	short[] values = getValues();
	if (values != null) {
		// The null old value means the event is sent even when the array equals the last one.
		this.firePropertyChange("values", null, values);
	}
}
}
