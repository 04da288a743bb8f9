/*
 * Base for protocol replies, holding a message type code, the transaction ID being answered, and
 * an error code that starts at 0 and can be set later.
 */
package com.prinofen.factorycast.comm;

import java.io.Serializable;

public class Response implements Serializable {
	public static final short MSG984_CONNECT_RESP	= 3;
	public static final short MSG984_GETREF_RESP	= 5;
	public static final short MSG984_SETREF_RESP	= 7;
	
	private short idType;
	protected int idXact;
	protected int idError;
	
	protected Response(short id, int idXact) {
		idType = id;
		this.idXact = idXact;
		idError = 0;
	}
	
	public short getType() {
		return idType;
	}
	
	public int getXactID() {
		return idXact;
	}
	
	public int getErrorCode() {
		return idError;
	}
	
	public void setErrorCode(int error) {
		idError = error;
	}
}
