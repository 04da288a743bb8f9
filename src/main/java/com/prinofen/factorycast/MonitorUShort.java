/*
 * Exposes the numbers held for a DT.USHORT reference as short via shortValue(), which keeps only
 * the low 16 bits, so a received 65535 reads as -1. Numeric updates also fire the short[] as
 * 'values'.
 */
package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ValueAdaptor;

import java.io.Serializable;

/**
 * @see MonitorRef
 */

public class MonitorUShort extends MonitorRef implements Serializable {
	static final long serialVersionUID = 7992291865948977383L;

public MonitorUShort() {
	super(DT.USHORT);
}

public MonitorUShort(ValueAdaptor adaptor) {
	super(adaptor, DT.USHORT);
}

public short getValue ()
{
	return getShortValue();
}

public short[] getValues ()
{
	Number[] values = getNumbers();
	if (values != null) {
		short[] stemp = new short[values.length];
		for (int i=0; i<values.length; i++) {
			stemp[i] = values[i].shortValue();
		}
		return stemp;
	}
	else
		return null;
}

/**
 * Returns 0 while no numbers are held; an index beyond the array throws
 * ArrayIndexOutOfBoundsException.
 */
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
		this.firePropertyChange("values", null, values);
	}
}
}
