package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.BadDataTypeException;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;
import java.util.BitSet;

/**
 * GetBits class.
 */

public class GetBits extends GetRef implements Serializable {
	/**
	 * Rebuilt on every value change and not serialized. Until the first update getValue returns an
	 * empty BitSet.
	 */
	private transient BitSet bitset;
	static final long serialVersionUID = 387047658680040846L;
/**
 * GetBits constructor
 */
public GetBits() {
	super(DT.UNDEFINED);
}
/**
 * @param handler - the specified ClientHandlerInterface
 */
public GetBits(ClientHandlerInterface handler) {
	super(handler, DT.UNDEFINED);
}
/**
 * Gets a copy of the current bitset.
 */
public BitSet getValue() {
	// Callers get a copy, so changing the returned set cannot alter the bean's state.
	return (bitset != null) ? (BitSet)bitset.clone() : new BitSet();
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
 * Fires ValueChange events with a new BitSet as a new value.
 */
protected void fireValuePropertyChange(Object oldValue) {
	// The oldValue argument is ignored. Bits are always rebuilt from the current value object and
	// value type.
	bitset = createBitSet(getValueObject(), getValueType());
	firePropertyChange("value", null, getValue());
}
/**
 * Check if the specified data type is valid for this object.
 * @param datatype the specified data type
 */
protected void validateDatatype(short datatype) throws BadDataTypeException {
	// Only data types with a known bit width are accepted.
	getBitsPerValue(datatype); // will throw if there is a problem
}
/**
 * Gets the number of bits per value for the specified data type.
 * @param datatype the specified data type
 * @return int - the number of bits
 */
static int getBitsPerValue(short datatype) throws BadDataTypeException {
	// switch on data type
	switch (datatype) {
	// increasing each bit offset
	case 1: 
	case 27:	
	case 28:	
		return 1;
		
	// increasing each 8 bit offset
	case 2:	
	case 3: 		
		return 8;

	// increasing each 16 bit offset
	case 4:	
	case 5: 
	case 22:
	case 26:
	case 29: 
		return 16;

	// increasing each 32 bit offset
	case 6:	
	case 7: 
	case 30:
	case 31:
		return 32;
	}

	// throw the exception
	throw new BadDataTypeException(DT.toName(datatype));
}
/**
 * Create a bitset for the requested type.
 * @param valueObj the specified value object
 * @param valueType the specified value type
 * @return BitSet - the created bit set
 */
static BitSet createBitSet(Object valueObj, short valueType) {
	// check if the specified value object exists
	if (valueObj == null)
		return null;

	// get the number of bits per value
	int bitsPerValue = 0;
	try {
		bitsPerValue = getBitsPerValue(valueType);
	} catch (BadDataTypeException e) {
		// An unsupported type yields null, so getValue then returns an empty set.
		return null;
	}

	// temp long array
	long[] lBuff = new long[0];

	// switch on type; each type is delivered as its own array type, or as the Number[] that a
	// monitor holds
	switch ((valueObj instanceof Number[]) ? 0 : valueType) {
	case 0:
		Number[] nBuff = (Number[])valueObj;
		lBuff = new long[nBuff.length];
			for (int i = 0; i < nBuff.length; i++)
				lBuff[i] = nBuff[i].longValue();
			break;

	// The bit width comes from getBitsPerValue, not from the array type. For example, type 3 is 8
	// bits but arrives as short[], and type 5 is 16 bits but arrives as int[]. A value object of
	// another array type throws ClassCastException.
	case 1: 
	case 27:	
	case 28:
		boolean[] bBuff = (boolean[])valueObj;
		lBuff = new long[bBuff.length];
			for (int i = 0; i < bBuff.length; i++)
				lBuff[i] = bBuff[i] ? 1 : 0;
			break;

	case 2:
		byte[] btBuff = (byte[])valueObj;
		lBuff = new long[btBuff.length];
			for (int i = 0; i < btBuff.length; i++)
				lBuff[i] = btBuff[i];
			break;

	case 3:	
	case 4: 
	case 22:
		short[] sBuff = (short[])valueObj;
		lBuff = new long[sBuff.length];
			for (int i = 0; i < sBuff.length; i++)
				lBuff[i] = sBuff[i];
			break;

	case 5:	
	case 6: 
	case 26:
	case 29:
		int[] iBuff = (int[])valueObj;
		lBuff = new long[iBuff.length];
			for (int i = 0; i < iBuff.length; i++)
				lBuff[i] = iBuff[i];
			break;

	case 7:	
	case 30:
	case 31: 
		lBuff = (long[])valueObj;
			break;
	
	default:
		return null;
	}

	// init a bitset
	int bit = 0;
	// Bits are read from the most significant bit of each value down. Only the low bitsPerValue
	// bits count, so sign extension has no effect. For example, 8-bit value 5 gives set bits 5 and
	// 7 out of 0 to 7 for that value. An 8-bit -1 sets all eight.
	long mask = 1L << (bitsPerValue -1);
	// A capacity hint only. The set grows to bitsPerValue times the number of values.
	BitSet bset = new BitSet(bitsPerValue * lBuff.length);
	
	// parse over the long buffer	
	for (int i = 0; i< lBuff.length; i++)	{
		long val = lBuff[i];						
		
		// parse over value bits ...
		for (int j = 0; j < bitsPerValue; j++ )		{
			// check if this value bit is set
			if ((((mask >>> j) & val) == 0))
				bset.clear(bit++);
			else // set the corresponding bitset bit
				bset.set(bit++);
			}
		}

	return bset;
}
}
