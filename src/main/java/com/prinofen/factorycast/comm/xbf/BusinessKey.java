package com.prinofen.factorycast.comm.xbf;

import java.io.Serializable;

/**
 * Objet de la clé métier
 * dans laquelle on met le type et la plage
 *
 */
public class BusinessKey implements Serializable {

	short productRange;
	short businessType;

	/**
	 * Constructor for BusinessKey.
	 * @param productRange
	 * @param businessType
	 */
	public BusinessKey(short productRange, short businessType) {
		this.productRange = productRange;
		this.businessType = businessType;
	}

	public BusinessKey(int productRange, int businessType) {
		// The casts keep the low 16 bits, so 70000 becomes 4464.
		this.productRange = (short) productRange;
		this.businessType = (short) businessType;
	}

	public int hashCode() {
		// Keys with swapped values share a hash. This stays consistent with equals.
		return this.productRange + this.businessType;
	}

	public boolean equals(Object o) {
		// Compares exact classes, so subclass instances never match. A null argument is not equal.
		if (o == null || !(o.getClass().equals(getClass()))) {
			return false;
		}
		BusinessKey bk = (BusinessKey) o;
		if (this.productRange == bk.productRange && this.businessType == bk.businessType) {
			return true;
		}
		return false;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.productRange);
		sb.append(", ");
		sb.append(this.businessType);
		return sb.toString();
	}
	

	/**
	 * Returns the productRange.
	 * @return int
	 */
	public int getProductRange() {
		return productRange;
	}

	/**
	 * Returns the businessType.
	 * @return int
	 */
	public int getBusinessType() {
		return businessType;
	}

}
