/*
 * Exposes the numbers held for a DT.REAL reference as float via floatValue(), so an integer
 * register value such as 7 reads as 7.0. Every numeric update also fires the float[] as 'values',
 * with a null old value so the event is never suppressed.
 */
package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ValueAdaptor;

import java.io.Serializable;

/**
 * @see MonitorRef
 */

public class MonitorReal extends MonitorRef implements Serializable {
	static final long serialVersionUID = -8279313201623249899L;

public MonitorReal() {
	super(DT.REAL);
}

public MonitorReal(ValueAdaptor adaptor) {
	super(adaptor, DT.REAL);
}

public float getValue ()
{
	return getFloatValue();
}

public float[] getValues ()
{
	Number[] values = getNumbers();
	if (values != null) {
		float[] ftemp = new float[values.length];
		for (int i=0; i<values.length; i++) {
			ftemp[i] = values[i].floatValue();
		}
		return ftemp;
	}
	else
		return null;
}

/**
 * Returns 0 when no numbers are held, for instance after a string update.
 */
public float getValues (int idx)
{
	Number[] values = getNumbers();
	if (values != null) {
		return values[idx].floatValue();
	}
	else
		return (float)0;
}

protected void fireValuePropertyChange (Object oldValue)
{
	super.fireValuePropertyChange(oldValue);
	// also fire all values in a float[]
	float[] values = getValues();
	if (values != null) {
		this.firePropertyChange("values", null, values);
	}
}
}
