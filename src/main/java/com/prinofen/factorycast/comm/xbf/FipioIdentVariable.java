/*
 * Keeps a validity flag and trimmed reference strings for a Fipio identity. The base and extension
 * getters put the model in front when one is set; the communicator reference is returned as
 * stored.
 */
package com.prinofen.factorycast.comm.xbf;

public class FipioIdentVariable {

  boolean containsValidData;
  String referenceBase = new String("");
  String referenceExtension = new String("");
  String referenceCommunicator = new String("");
  String model = new String("");

  public boolean containsValidData() {
    return containsValidData;
  }

  public void setDataValidity(boolean containsValidData) {
    this.containsValidData = containsValidData;
  }


  public void setRefBase(String ref)
  {
    // Trimming dereferences ref, so a null argument throws NullPointerException; the same holds in
    // every setter here.
    ref = ref.trim();
    this.referenceBase = ref;
  }

  public String getRefBase()
  {
    // With model "TSX" and base "ABC" this returns "TSX ABC"; with an empty model it returns just
    // "ABC".
    if (! model.equals("")) return model + " " + referenceBase;
    else return referenceBase;
  }

  public void setRefExt(String ref)
  {
    ref = ref.trim();
    this.referenceExtension = ref;
  }

  public String getRefExt()
  {
    if (! model.equals("")) return model + " " + referenceExtension;
    else return referenceExtension;
  }

  public void setRefComm(String ref)
  {
    ref = ref.trim();
    this.referenceCommunicator = ref;
  }

  public String getRefComm()
  {
    return referenceCommunicator;
  }

  public void setModel(String model)
  {
    model = model.trim();
    this.model = model;
  }

  public FipioIdentVariable()
  {
    containsValidData = false;
  }

}
