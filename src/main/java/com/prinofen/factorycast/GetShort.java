package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * GetShort class.
 */

public class GetShort extends GetRef implements Serializable {
	static final long serialVersionUID = 8941735479426749778L;
/**
 * GetShort constructor
 */
public GetShort() {
	super(DT.SHORT);
}
/**
 * @param handler - the specified ClientHandlerInterface
 */
public GetShort(ClientHandlerInterface handler) {
	super(handler, DT.SHORT);
}
/**
 * Gets a single value.
 */
public byte getValue() {
	// Throws ArrayIndexOutOfBoundsException when the array is empty, for example with quantity 0
	// and no value yet.
	return getValues()[0];
}
/**
 * Gets the array of values.
 */
public byte[] getValues() {
	// Type 2 values arrive as byte[]. Before any value, a zero-filled array of getQuantity()
	// length is returned.
	byte[] btBuff = (byte[])getValueObject();
	if (btBuff == null)
		btBuff = new byte[getQuantity()];

	return btBuff;
}
/**
 * Gets the i-th value from an array.
 * @param i - the value index
 */
public byte getValues(int i) {
	return getValues()[i];
}
/**
 * This method gets called from the value adaptor.
 * Fires ValueChange event.
 */
protected void fireValuePropertyChange(Object oldValue) {
	// "value" fires only for a single element. "values" always fires, because the old value is
	// null.
	byte[] btBuff = getValues();

	// set a single value property 
	if (btBuff.length == 1)
		firePropertyChange("value", null, new Byte(btBuff[0]));
	
	// always set the property for an array
	firePropertyChange("values", null, btBuff);
}
}
