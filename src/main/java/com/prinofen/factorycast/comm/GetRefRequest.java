/*
 * A read request for a count of values of one data-type code at an address, tagged with the
 * get-reference message code.
 */
package com.prinofen.factorycast.comm;

import java.io.Serializable;

public class GetRefRequest extends Request implements Serializable {
	public GetRefRequest(String address, short cQty, short idDataType) {
		super(Request.MSG984_GETREF, address, cQty, idDataType);
	}
	
	/**
	 * Carries over the transaction ID, which the constructor does not set.
	 */
	public GetRefRequest copy() {
		GetRefRequest ret = new GetRefRequest(address, cQty, idDataType);
		ret.idXact = this.idXact;
		return ret;
	}

	public boolean equals(GetRefRequest req) {
		if ((req != null) && 
			 (req.idXact == this.idXact) &&
			 (req.cQty == this.cQty) &&
			 (req.idDataType == this.idDataType) &&
			 (req.address.equals(this.address))) {
			return true;
		}
		return false;
	}
}
