package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * A read-able object which contains the value of a variable used in an {@linkplain Send} object's
 * request.
 * 
 * This object contains an <i>unsigned</i> (short) integer value from a PLC.<br>
 * The value of this object <i>must be read</i> as a <b>short</b> using getValue().<br>
 * 
 * @see CommBean
 * @see Send
 * @see EventBean
 * @see GetInt
 * @see GetFloat
 * @see GetString
 */

public class GetUShort extends GetRef implements Serializable {
	static final long serialVersionUID = -9095808869010068963L;

	public GetUShort() {
		super(DT.USHORT);
	}
	
	public GetUShort(ClientHandlerInterface chi) {
		super(chi, DT.USHORT);
	}
	
	/**
	 * Return an <b>unsigned</b> short value as a <b>short</b>.
	 * @return unsigned short value 
	 */
	public short getValue() {
		return this.getShortValue();
	}

	/**
	 * Returns an array of short values from this object's result
	 * value, or null when there is no value.
	 * 
	 * @return the array of <b>unsigned</b> short values.
	 */
	public short[] getValues() {
		Number[] rawVal = this.getNumbers();
		if (rawVal != null) {
			// shortValue narrows, so an integer raw value above 32767 reads back negative: 65535
			// becomes -1, and masking with 0xFFFF gives 65535 again.
			short[] cookedVal = new short[rawVal.length];
			for (int i = 0; i < rawVal.length; i++) {
				cookedVal[i] = rawVal[i].shortValue();
			}
			return cookedVal;
		}
		return null;
	}

	/**
	 * Returns the nth short value from this object's
	 * result value, or 0 when there is no value.
	 * 
	 * @return the nth short value.
	 */
	public short getValues(int n) {
		Number[] rawVal = this.getNumbers();
		// An n outside the result throws ArrayIndexOutOfBoundsException, and a missing result
		// returns 0, which looks the same as a real zero.
		if (rawVal != null)
			return rawVal[n].shortValue();
		return 0;
	}

	/**
	 * The incoming oldValue is not passed on: the superclass receives null, and no 'values' event
	 * fires while there is no result.
	 */
	protected void fireValuePropertyChange(Object oldValue) {
		// fire the 'value' property change event, then
		// a 'values' event carrying the whole short[]
		super.fireValuePropertyChange(null);
		short[] values = this.getValues();
		if (values != null)
			firePropertyChange("values", null, values);
	}
}
