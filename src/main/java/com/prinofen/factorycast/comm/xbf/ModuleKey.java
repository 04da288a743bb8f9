/*
 * A serializable key of four short codes, built the same way as ImportKey and compared the same
 * way, used for catalog-reference entries. Only its text form differs.
 */
package com.prinofen.factorycast.comm.xbf;

import java.io.Serializable;

public class ModuleKey implements Serializable {

  short productRange;
  short businessType;
  short productType;
  short catalogReference;

  public ModuleKey(short productRange, short businessType, short productType, short catalogReference) {
    this.productRange = productRange;
    this.businessType = businessType;
    this.productType = productType;
    this.catalogReference = catalogReference;
  }

  /**
   * Each int keeps only its low 16 bits.
   */
  public ModuleKey(int productRange, int businessType, int productType, int catalogReference) {
    this.productRange = (short) productRange;
    this.businessType = (short) businessType;
    this.productType = (short) productType;
    this.catalogReference = (short) catalogReference;
  }

  public int hashCode() {
    // The sum of the codes, so equal keys always hash alike while different keys may collide.
    return (productRange + businessType + productType + catalogReference);
  }

  public boolean equals(Object obj) {
    // Requires the exact same class, so a ModuleKey never equals an ImportKey with the same codes.
    if (obj == null || !obj.getClass().equals(this.getClass())) return false;
    ModuleKey cr = (ModuleKey) obj;
    if (productRange == cr.productRange
       && businessType == cr.businessType
       && productType == cr.productType
       && catalogReference == cr.catalogReference)
      return true;
    return false;
  }

  public String toString(){
    // Hex codes joined by commas with no spaces, e.g. (1,31,2,3) gives "1,1f,2,3". A negative code
    // is sign-extended first, so -1 prints as "ffffffff".
    return new StringBuffer().append(Integer.toHexString(productRange))
    .append(",")
    .append(Integer.toHexString(businessType))
    .append(",")
    .append(Integer.toHexString(productType))
    .append(",")
    .append(Integer.toHexString(catalogReference))
    .toString();
  }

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
