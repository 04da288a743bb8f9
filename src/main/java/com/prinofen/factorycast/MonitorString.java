/*
 * Reference bean of default datatype DT.STR; getValue() returns the string ReadRef holds, which is
 * null after a numeric update.
 */
package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ValueAdaptor;

import java.io.Serializable;

/**
 * @see MonitorRef
 */

public class MonitorString extends MonitorRef implements Serializable {
	static final long serialVersionUID = 5335673317553074640L;

public MonitorString() {
	super(DT.STR);
}

public MonitorString(ValueAdaptor adaptor) {
	super(adaptor, DT.STR);
}

public String getValue ()
{
	return getString();
}
}
