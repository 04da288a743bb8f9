package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * A read-able object which contains the value of a variable used in an {@linkplain Send} object's
 * request.
 * 
 * This object contains an <i>unsigned</i> (word) integer value from a PLC.<br>
 * The value of this object <i>must be read</i> as an <b>int</b> using getValue().<br>
 * 
 * @see CommBean
 * @see Send
 * @see EventBean
 * @see GetInt
 * @see GetFloat
 * @see GetString
 */

public class GetUInt extends GetRef implements Serializable {
	static final long serialVersionUID = -8611916331256897550L;

	public GetUInt() {
		super(DT.UINT);
	}
	
	public GetUInt(ClientHandlerInterface chi) {
		super(chi, DT.UINT);
	}
	
	/**
	 * Return an <b>unsigned</b> integer value as an <b>int</b>.
	 * @return unsigned integer value 
	 */
	public int getValue() {
		return this.getIntValue();
	}

	/**
	 * Returns an array of int values from this object's result
	 * value, or null when there is no value.
	 * 
	 * @return the array of <b>unsigned</b> integer values.
	 */
	public int[] getValues() {
		Number[] rawVal = this.getNumbers();
		if (rawVal != null) {
			// A new array is built on every call, so callers may change it without touching the
			// stored result.
			int[] cookedVal = new int[rawVal.length];
			for (int i = 0; i < rawVal.length; i++) {
				cookedVal[i] = rawVal[i].intValue();
			}
			return cookedVal;
		}
		return null;
	}

	/**
	 * Returns the nth int value from this object's
	 * result value, or 0 when there is no value.
	 * 
	 * @return the nth int value.
	 */
	public int getValues(int n) {
		Number[] rawVal = this.getNumbers();
		// An n outside the result throws ArrayIndexOutOfBoundsException, and a missing result
		// returns 0, which looks the same as a real zero.
		if (rawVal != null)
			return rawVal[n].intValue();
		return 0;
	}

	/**
	 * The incoming oldValue is not passed on: the superclass receives null, and no 'values' event
	 * fires while there is no result.
	 */
	protected void fireValuePropertyChange(Object oldValue) {
		// fire the 'value' property change event, then
		// a 'values' event carrying the whole int[]
		super.fireValuePropertyChange(null);
		int[] values = this.getValues();
		if (values != null)
			firePropertyChange("values", null, values);
	}
}
