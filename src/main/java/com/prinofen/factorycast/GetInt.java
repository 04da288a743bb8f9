package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * GetInt class.
 */

public class GetInt extends GetRef implements Serializable {
	static final long serialVersionUID = 4082470711605623279L;
/**
 * GetInt constructor
 */
public GetInt() {
	super(DT.INT);
}
/**
 * @param handler - the specified ClientHandlerInterface
 */
public GetInt(ClientHandlerInterface handler) {
	super(handler, DT.INT);
}
/**
 * Gets a single value.
 */
public short getValue() {
	// Throws ArrayIndexOutOfBoundsException when the array is empty, for example with quantity 0
	// and no value yet.
	return getValues()[0];
}
/**
 * Gets the array of values.
 */
public short[] getValues() {
	// Before any value arrives, a zero-filled array of getQuantity() length is returned.
	short[] sBuff = (short[])getValueObject();
	if (sBuff == null)
		sBuff = new short[getQuantity()];

	return sBuff;
}
/**
 * Gets the i-th value from an array.
 * @param i - the value index
 */
public short getValues(int i) {
	return getValues()[i];
}
/**
 * This method gets called from the value adaptor.
 * Fires ValueChange event.
 */
protected void fireValuePropertyChange(Object oldValue) {
	// "value" fires only for a single element. "values" always fires, because the old value is
	// null.
	short[] sBuff = getValues();

	// set a single value property 
	if (sBuff.length == 1)
		firePropertyChange("value", null, new Short(sBuff[0]));
	
	// always set the property for an array
	firePropertyChange("values", null, sBuff);
}
}
