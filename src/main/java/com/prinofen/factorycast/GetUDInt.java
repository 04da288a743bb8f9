package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * A read-able object which contains the value of a variable used in an {@linkplain Send} object's
 * request.
 * 
 * This object contains an <i>unsigned</i> double-integer (<i>unsigned</i> 32 bit) value from a PLC.<br>
 * The value of this object <i>must be read</i> as a <b>long</b> using getValue().<br>
 * 
 * @see CommBean
 * @see Send
 * @see EventBean
 * @see GetInt
 * @see GetFloat
 * @see GetString
 */

public class GetUDInt extends GetRef implements Serializable {
	static final long serialVersionUID = 5427529956072201253L;

	public GetUDInt() {
		super(DT.UDINT);
	}

	public GetUDInt(ClientHandlerInterface chi) {
		super(chi, DT.UDINT);
	}

	/**
	 * Return an <b>unsigned</b> integer value as a <b>long</b>.
	 * @return unsigned integer value 
	 */
	public long getValue() {
		return this.getLongValue();
	}

	/**
	 * Returns an array of long values from this object's result
	 * value, or null when there is no value.
	 * 
	 * @return the array of <b>unsigned</b> integer values.
	 */
	public long[] getValues() {
		Number[] rawVal = this.getNumbers();
		if (rawVal != null) {
			// A new array is built on every call, so callers may change it without touching the
			// stored result.
			long[] cookedVal = new long[rawVal.length];
			for (int i = 0; i < rawVal.length; i++) {
				cookedVal[i] = rawVal[i].longValue();
			}
			return cookedVal;
		}
		return null;
	}

	/**
	 * Returns the nth long value from this object's
	 * result value, or 0 when there is no value.
	 * 
	 * @return the nth long value.
	 */
	public long getValues(int n) {
		Number[] rawVal = this.getNumbers();
		// An n outside the result throws ArrayIndexOutOfBoundsException, and a missing result
		// returns 0, which looks the same as a real zero.
		if (rawVal != null)
			return rawVal[n].longValue();
		return 0L;
	}

	/**
	 * The incoming oldValue is not passed on: the superclass receives null, and no 'values' event
	 * fires while there is no result.
	 */
	protected void fireValuePropertyChange(Object oldValue) {
		// fire the 'value' property change event, then
		// a 'values' event carrying the whole long[]
		super.fireValuePropertyChange(null);
		long[] values = this.getValues();
		if (values != null)
			firePropertyChange("values", null, values);
	}
}
