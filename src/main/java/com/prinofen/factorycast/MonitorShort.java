/*
 * Exposes the numbers held for a DT.SHORT reference as byte via byteValue(), which keeps only the
 * low 8 bits, so 200 becomes -56. Each numeric update also fires the byte[] as 'values'.
 */
package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ValueAdaptor;

import java.io.Serializable;

/**
 * @see MonitorRef
 */
public class MonitorShort extends MonitorRef implements Serializable {
	static final long serialVersionUID = 8110834988862456123L;

public MonitorShort() {
	super(DT.SHORT);
}

public MonitorShort(ValueAdaptor adaptor) {
	super(adaptor, DT.SHORT);
}

public byte getValue ()
{
	return getByteValue();
}

public byte[] getValues ()
{
	Number[] values = getNumbers();
	if (values != null) {
		byte[] bvals = new byte[values.length];
		for (int i=0; i<values.length; i++) {
			bvals[i] = values[i].byteValue();
		}
		return bvals;
	}
	else
		return null;
}

/**
 * Returns 0 when no numbers are held, as after a string update; an out-of-range index throws
 * ArrayIndexOutOfBoundsException.
 */
public byte getValues (int idx)
{
	Number[] values = getNumbers();
	if (values != null) {
		return values[idx].byteValue();
	}
	else
		return 0;
}

protected void fireValuePropertyChange (Object oldValue)
{
	super.fireValuePropertyChange(oldValue);
	// also fire all values in a byte[]
	byte[] values = getValues();
	if (values != null) {
		this.firePropertyChange("values", null, values);
	}
}
}
