package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ValueAdaptor;

import java.io.Serializable;
import java.util.BitSet;

/**
 * Returns the bit values stored in a reference in a BitSet object.
 * @see GetBits
 * @see MonitorRef
 */

public class MonitorBits extends MonitorRef implements Serializable {
	static final long serialVersionUID = -7725352245314669999L;

	// transient: not needed for serialization
	private transient BitSet bitset;

public MonitorBits() {
	super(DT.UNDEFINED);
}

public MonitorBits(ValueAdaptor adaptor) {
	super(adaptor, DT.UNDEFINED);
}
/**
 * Returns a copy of the current bits, or an empty BitSet if none have been received.
 * @return java.util.BitSet
 */
public BitSet getValue ()
{

	// A copy, so callers cannot change the stored bits; empty before the first update.
	return bitset != null ? (BitSet)bitset.clone() : new BitSet();
}
/**
 * Override of setDatatype in MonitorRef; datatypes 8, 9 and 10 are ignored.
 * @param datatype short
 */
 public void setDatatype(short datatype)
 {
	// These datatypes are refused and the current one stays.
	if(datatype == DT.STR || datatype == DT.REAL || datatype == DT.TIME) // ignore request
		return;	
	super.setDatatype(datatype);
}
/**
 * Rebuilds the BitSet from the received numbers and fires it as 'value'.
 * @param oldValue java.lang.Object
 */
protected void fireValuePropertyChange (Object oldValue)
{
	BitSet oldvalue = fInitialUpdate? null: bitset;
	// Built from the stored numbers and value type; the argument is not used.
	bitset = GetBits.createBitSet (getNumbers(), getValueType());
	// The clone keeps listeners from changing the stored set.
	this.firePropertyChange("value", oldvalue, (bitset == null) ? null : (BitSet)bitset.clone());
		
}
}
