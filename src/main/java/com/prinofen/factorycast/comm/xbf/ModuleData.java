/*
 * Pairs a product name with its used-slot count, as stored for catalog references.
 */
package com.prinofen.factorycast.comm.xbf;

import java.io.Serializable;

public class ModuleData implements Serializable {

  protected int usedSlotsNb;
  protected String productName;

  public ModuleData(int usedSlotsNb, String productName) {
    this.usedSlotsNb = usedSlotsNb;
    this.productName = productName;
  }

  /**
   * A name-only entry counts as using one slot.
   */
  public ModuleData(String moduleName){
    this.usedSlotsNb=1;
    this.productName=moduleName;
  }

  public int getUsedSlotsNumber() {
    return usedSlotsNb;
  }

  public String getProductName() {
    return productName;
  }

}
