package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * GetDInt class.
 */

public class GetDInt extends GetRef implements Serializable {
	static final long serialVersionUID = -1024598773861996439L;
/**
 * GetDInt constructor
 */
public GetDInt() {
	super(DT.DINT);
}
/**
 * @param handler - the specified ClientHandlerInterface
 */
public GetDInt(ClientHandlerInterface handler) {
	super(handler, DT.DINT);
}
/**
 * Gets a single value.
 */
public int getValue() {
	// Throws ArrayIndexOutOfBoundsException when the array is empty, for example with quantity 0
	// and no value yet.
	return getValues()[0];
}
/**
 * Gets the array of values.
 */
public int[] getValues() {
	// Before any value arrives, a zero-filled array of getQuantity() length is returned.
	int[] iBuff = (int[])getValueObject();
	if (iBuff == null)
		iBuff = new int[getQuantity()];

	return iBuff;
}
/**
 * Gets the i-th value from an array.
 * @param i - the value index
 */
public int getValues(int i) {
	return getValues()[i];
}
/**
 * This method gets called from the value adaptor.
 * Fires ValueChange event.
 */
protected void fireValuePropertyChange(Object oldValue) {
	// "value" fires only for a single element. "values" always fires, because the old value is
	// null.
	int[] iBuff = getValues();

	// set a single value property 
	if (iBuff.length == 1)
		firePropertyChange("value", null, new Integer(iBuff[0]));
	
	// always set the property for an array
	firePropertyChange("values", null, iBuff);
}
}
