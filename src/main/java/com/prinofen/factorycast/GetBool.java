package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * GetBool class.
 */

public class GetBool extends GetRef implements Serializable {
	static final long serialVersionUID = -6379252144332884635L;
/**
 * GetBool constructor
 */
public GetBool() {
	super(DT.BOOL);
}
/**
 * @param handler - the specified ClientHandlerInterface
 */
public GetBool(ClientHandlerInterface handler) {
	super(handler, DT.BOOL);
}
/**
 * Gets a single value.
 */
public boolean getValue() {
	// Throws ArrayIndexOutOfBoundsException when no value has arrived and the quantity is 0.
	return getValues()[0];
}
/**
 * Gets the array of values.
 */
public boolean[] getValues() {
	// Before any value arrives, an all-false array of getQuantity() length is returned.
	boolean[] bBuff = (boolean[])getValueObject();
	if (bBuff == null)
		bBuff = new boolean[getQuantity()];

	return bBuff;
}
/**
 * Gets the i-th value from an array.
 * @param i - the value index
 */
public boolean getValues(int i) {
	return getValues()[i];
}
/**
 * This method gets called from the value adaptor.
 * Fires ValueChange event.
 */
protected void fireValuePropertyChange(Object oldValue) {
	// "value" fires only for a single element. "values" always fires, and a null old value keeps
	// it from being suppressed.
	boolean[] bBuff = getValues();

	// set a single value property 
	if (bBuff.length == 1)
		firePropertyChange("value", null, new Boolean(bBuff[0]));
	
	// always set the property for an array
	firePropertyChange("values", null, bBuff);
}
}
