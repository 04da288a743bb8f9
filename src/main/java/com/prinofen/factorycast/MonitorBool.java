/*
 * Reads the numbers held for a DT.BOOL reference as booleans, where a nonzero byte value means
 * true. After MonitorRef handles an update, the whole array is fired again as 'values'.
 */
package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ValueAdaptor;

import java.io.Serializable;

/**
 * @see MonitorRef
 */

public class MonitorBool extends MonitorRef implements Serializable {
	static final long serialVersionUID = 5153294407569610863L;

public MonitorBool() {
	super(DT.BOOL);
}

public MonitorBool(ValueAdaptor adaptor) {
	super(adaptor, DT.BOOL);
}

public boolean getValue ()
{
	// Only the low byte is tested, so a received 256 reads as false and 1 reads as true.
	return getByteValue() == 0 ? false : true;
}
/**
 * @return boolean[]
 */
public boolean[] getValues ()
{
	Number[] values = getNumbers();
	if (values != null) {
		boolean[] bvals = new boolean[values.length];
		for (int i=0; i<values.length; i++) {
			bvals[i] = values[i].byteValue() == 0 ? false : true;
		}
		return bvals;
	}
	else
		return null;
}

public boolean getValues (int idx)
{
	Number[] values = getNumbers();
	if (values != null) {
		return values[idx].byteValue() == 0 ? false : true;
	}
	else
		return false;
}

protected void fireValuePropertyChange (Object oldValue)
{
	super.fireValuePropertyChange(oldValue);
	// also fire all values in a boolean[]
	boolean[] values = getValues();
	if (values != null) {
		// The null old value makes this fire on every update; 'value' itself fires only when the
		// quantity is 1.
		this.firePropertyChange("values", null, values);
	}
}
}
