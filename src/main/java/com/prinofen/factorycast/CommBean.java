package com.prinofen.factorycast;

import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.ValueForwarder;
import com.prinofen.factorycast.comm.xbf.ClientHandler;
import com.prinofen.namespace.NameSpace;

import java.util.Locale;

/**
 * The connection bean: a PLC client (XWAY/UNITE over Modbus TCP) with the PLC's symbol table.
 * The values that the client polls reach the bean's ValueAdaptor, and through it the monitor
 * beans.
 */
public class CommBean extends CommBeanSupport {
	static final long serialVersionUID = 5208317264880925176L;

/**
 * @param locale  - the language of the status and exception messages
 */
public CommBean(Locale locale) {
	super(locale);
}
/**
 * Creates the PLC client, handing what it polls to this bean's adaptor.
 * @param locale - the Locale to use for status messages
 */
protected ClientHandlerInterface createClientHandler(Locale locale) {
	return new ClientHandler(new ValueForwarder(this, getAdaptor()), new NameSpace());
}
}
