package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.BadDataTypeException;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * GetNumber class.
 */

public class GetNumber extends GetRef implements Serializable {
	/**
	 * Rebuilt on every update and not serialized. It stays null until the first update, or when
	 * the type is unsupported.
	 */
	private transient Number[] nValues;
	static final long serialVersionUID = -1140942020292550872L;
/**
 * GetNumber constructor
 */
public GetNumber() {
	super(DT.UNDEFINED);
}
/**
 * @param handler - the specified ClientHandlerInterface
 */
public GetNumber(ClientHandlerInterface handler) {
	super(handler, DT.UNDEFINED);
}
/**
 * Gets the first value from an array in a case if the data type is not a single value.
 */
public Number getValue() {
	// Throws ArrayIndexOutOfBoundsException when the array is empty.
	return getValues()[0];
}
/**
 * Gets the whole array.
 */
public Number[] getValues() {
	// With no converted values, the result is getQuantity() zeros boxed as Short, whatever the
	// data type.
	return (nValues == null) ? getNumberValues(new short[getQuantity()], DT.INT) : nValues;
}
/**
 * Gets a value with the given index from an array.
 * @param i - the value index
 */
public Number getValues(int i) {
	return getValues()[i];
}
/**
 * Sets the data type for this object.
 * @param datatype A data type ID to get the values for.
 */
public void setDatatype(short datatype) {
	super.setDatatype(datatype);
}
/**
 * This method gets called from the value adaptor.
 * Fires ValueChange events with a new Number value or the new Number array as a new value.
 */
protected void fireValuePropertyChange(Object oldValue) {
	// A null result, from no value object or an unmapped type, fires no events and makes getValues
	// fall back to zeros.
	nValues = getNumberValues(getValueObject(), getValueType());

	if (nValues != null) {
		// set a single value property
		if (nValues.length == 1)
			firePropertyChange("value", null, nValues[0]);
		
		// always set the property for an array
		firePropertyChange("values", null, nValues);
	}
}
/**
 * Validates that the data type is not the string type.
 * @param datatype the specified data type
 */
protected void validateDatatype(short datatype) throws BadDataTypeException {
	// check the data type
	if (datatype == DT.STR)
		throw new BadDataTypeException(DT.toName(datatype));
}
/**
 * Transforms whatever comes in an array into a list of Numbers.
 * @param valueObj the specified value object
 * @param valueType the specified value type
 * @return Number[] - the array of Number objects
 */
static Number[] getNumberValues(Object valueObj, short valueType) {
	// set a default return buffer
	Number[] nBuff = null; 

	// check if the specified value object exists
	if (valueObj != null) {
		// switch on type
		switch (valueType) {
		// Booleans become Byte 0 or 1. Types 10, 14, 15 and 16 convert here even though GetBits
		// rejects them.
		case 1: 
		case 27:	
		case 28:
			boolean[] bBuff = (boolean[])valueObj;
			nBuff = new Number[bBuff.length];
			for (int i = 0; i < bBuff.length; i++)
				nBuff[i] = new Byte((byte)(bBuff[i] ? 1 : 0));
			break;
	
		case 2:
			byte[] btBuff = (byte[])valueObj;
			nBuff = new Number[btBuff.length];
			for (int i = 0; i < btBuff.length; i++)
				nBuff[i] = new Byte(btBuff[i]);
			break;
	
		case 3:	
		case 4: 
		case 22:
			short[] sBuff = (short[])valueObj;
			nBuff = new Number[sBuff.length];
			for (int i = 0; i < sBuff.length; i++)
				nBuff[i] = new Short(sBuff[i]);
			break;
	
		case 5:	
		case 6: 
		case 14:	
		case 15:
		case 26:
		case 29:
			int[] iBuff = (int[])valueObj;
			nBuff = new Number[iBuff.length];
			for (int i = 0; i < iBuff.length; i++)
				nBuff[i] = new Integer(iBuff[i]);
			break;
	
		case 7: 
		case 10:
		case 16:	
		case 30:
		case 31:
			long[] lBuff = (long[])valueObj;
			nBuff = new Number[lBuff.length];
			for (int i = 0; i < lBuff.length; i++)
				nBuff[i] = new Long(lBuff[i]);
			break;
	
		case 8:
			float[] fBuff = (float[])valueObj;
			nBuff = new Number[fBuff.length];
			for (int i = 0; i < fBuff.length; i++)
				nBuff[i] = new Float(fBuff[i]);
			break;
		}
	}

	return nBuff;
}
}
