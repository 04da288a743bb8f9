package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * A read-able object which contains the value of a variable used in an {@linkplain Send} object's
 * request.
 * 
 * This object contains a String value from a PLC.<br>
 * 
 * @see CommBean
 * @see Send
 * @see EventBean
 * @see GetInt
 * @see GetFloat
 */

public class GetString extends GetRef implements Serializable {
	static final long serialVersionUID = 5929238514859978546L;

	public GetString() {
		// Passes type code 9 to GetRef; LiveLabelApplet resets a DATATYPE of 9 to 0, so this type
		// is never shown there.
		super(DT.STR);
	}

	public GetString(ClientHandlerInterface chi) {
		super(chi, DT.STR);
	}
	
	public String getValue() {
		return this.getString(); 
	}
	
}
