/*
 * An immutable-once-built, serializable key of four short codes used for imported table entries.
 * Equality needs all four codes to match, and the hash is their sum, so equal keys always hash
 * alike.
 */
package com.prinofen.factorycast.comm.xbf;

import java.io.Serializable;

public class ImportKey implements Serializable {

  short productRange;
  short businessType;
  short productType;
  short catalogReference;

  public ImportKey(short productRange, short businessType, short productType, short catalogReference) {
    this.productRange = productRange;
    this.businessType = businessType;
    this.productType = productType;
    this.catalogReference = catalogReference;
  }

  /**
   * Each int keeps only its low 16 bits, e.g. 0x12345 becomes 0x2345.
   */
  public ImportKey(int productRange, int businessType, int productType, int catalogReference) {
    this.productRange = (short) productRange;
    this.businessType = (short) businessType;
    this.productType = (short) productType;
    this.catalogReference = (short) catalogReference;
  }

  public int hashCode() {
    // Keys whose codes add up to the same total share a bucket, e.g. (1,2,0,0) and (2,1,0,0) both
    // hash to 3.
    return (productRange + businessType + productType + catalogReference);
  }

  public boolean equals(Object obj) {
    // Requires the exact same class, so a subclass instance never equals an ImportKey.
    if (obj == null || !obj.getClass().equals(this.getClass())) return false;
    ImportKey cr = (ImportKey) obj;
    if (productRange == cr.productRange
       && businessType == cr.businessType
       && productType == cr.productType
       && catalogReference == cr.catalogReference)
      return true;
    return false;
  }

  public String toString() {
    // Prints the codes in decimal joined by ", ", e.g. "1, 2, 3, 4".
    return new StringBuffer().append(productRange).append(", ").append(businessType).append(", ").append(productType).append(", ").append(catalogReference).toString();
  }

  /**
   * The short is sign-extended, so a stored -1 comes back as -1.
   */
  public int getProductRange() {
    return productRange;
  }

  public int getBusinessType() {
    return businessType;
  }

  public int getProductType() {
    return productType;
  }

  public int getCatalogReference() {
    return catalogReference;
  }


}
