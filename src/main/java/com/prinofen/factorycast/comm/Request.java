/*
 * Base for protocol requests, holding a message type code, a transaction ID assigned after
 * construction, an address, a quantity and a data-type code.
 */
package com.prinofen.factorycast.comm;

import java.io.Serializable;

public class Request implements Serializable {
	protected static final short MSG984_DISCONNECT	= 0;
	protected static final short MSG984_CONNECT		= 2;
	protected static final short MSG984_GETREF		= 4;
	protected static final short MSG984_SETREF		= 6;

	private short idType;
	protected int idXact;
	protected String address;
	protected short cQty;
	protected short idDataType;
	
	protected Request(short id, String address, short qty, short dataType) {
		idType = id;
		this.address = new String(address);
		cQty = qty;
		idDataType = dataType;
	}
	
	public short getType() {
		return idType;
	}
	
	public int getXactID() {
		return idXact;
	}
	
	public String getAddress() {
		return new String(address);
	}
	
	public short getQuantity() {
		return cQty;
	}
	
	public short getDatatype() {
		return idDataType;
	}
	
	public void setXactID(int id) {
		idXact = id;
	}
	
	/**
	 * Sets the type only when none is assigned or the new one matches. With 0 assigned, 5
	 * succeeds; with 3 assigned, 5 returns false and 3 returns true. Passing 0 always returns
	 * false.
	 */
	public boolean setDataType(short dataType) {
		// 0 means no data type assigned yet
		if ((dataType == 0) || ((idDataType != 0) && (idDataType != dataType))) {
			return false;
		} else {
			idDataType = dataType;
		}
		
		return true;
	}
}
