package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * GetReal class.
 */

public class GetReal extends GetRef implements Serializable {
	static final long serialVersionUID = -608816137282813964L;
/**
 * GetReal constructor
 */
public GetReal() {
	super(DT.REAL);
}
/**
 * @param handler - the specified ClientHandlerInterface
 */
public GetReal(ClientHandlerInterface handler) {
	super(handler, DT.REAL);
}
/**
 * Gets a single value.
 */
public float getValue() {
	// Throws ArrayIndexOutOfBoundsException when the array is empty, for example with quantity 0
	// and no value yet.
	return getValues()[0];
}
/**
 * Gets the array of values.
 */
public float[] getValues() {
	// Before any value arrives, a zero-filled array of getQuantity() length is returned.
	float[] fBuff = (float[])getValueObject();
	if (fBuff == null)
		fBuff = new float[getQuantity()];

	return fBuff;
}
/**
 * Gets the i-th value from an array.
 * @param i - the value index
 */
public float getValues(int i) {
	return getValues()[i];
}
/**
 * This method gets called from the value adaptor.
 * Fires ValueChange event.
 */
protected void fireValuePropertyChange(Object oldValue) {
	// "value" fires only for a single element. "values" always fires, because the old value is
	// null.
	float[] fBuff = getValues();

	// set a single value property 
	if (fBuff.length == 1)
		firePropertyChange("value", null, new Float(fBuff[0]));
	
	// always set the property for an array
	firePropertyChange("values", null, fBuff);
}
}
