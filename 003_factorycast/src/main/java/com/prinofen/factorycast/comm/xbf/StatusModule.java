package com.prinofen.factorycast.comm.xbf;

import java.util.Vector;

/**
 * Status of one module slot: its configured and present identities, flags, status, version and
 * LEDs. Submodules are StatusModule entries too.
 */
public class StatusModule
{
  
  short slot;
  short connexionPoint;
  ModuleKey configuredKey;
  ModuleKey presentKey;
  boolean present;
  boolean configured;
  byte status;
  String version;
  byte ledsStates;
  int submoduleChannel;
  Vector submodulesList;
  
  /**
   * Stays false until an ident setter or setDataValidity sets it. equals treats two objects
   * without valid data as equal, whatever their other fields hold.
   */
  boolean containsValidData = false;  
  
  public boolean containsValidData()
  {
    return containsValidData;
  }
  
  public void setDataValidity(boolean valid)
  {
    containsValidData = valid;
  }
  
  public void setSlot(short slot)
  {
    this.slot = slot;
  }
  
  public short getSlot()
  {
    return slot;
  }
  

  public void setConnexionPoint(short connexionPoint)
  {
    this.connexionPoint = connexionPoint;
  }
  
  public short getConnexionPoint()
  {
    return connexionPoint;
  }
  
  public void setPresent(boolean present)
  {
    this.present = present;
  }

  public boolean isPresent()
  {
    return present;
  }
  
  public void setConfigured(boolean configured)
  {
    this.configured = configured;
  }
  
  public boolean isConfigured()
  {
    return configured;
  }
  
  public void setConfiguredModuleIdent(int vendorId, 
                                       int moduleTypeId,
                                       int swRevChar,
                                       int swRevMaj)
  {
    // Setting either ident marks the object as holding valid data.
    configuredKey = 
      new ModuleKey(vendorId, moduleTypeId, swRevChar, swRevMaj);
    containsValidData = true;
  }
  
  public ModuleKey getConfiguredModuleIdent()
  {
    return configuredKey;
  }
  
  public void setPresentModuleIdent(int vendorId, 
                                    int moduleTypeId,
                                    int swRevChar,
                                    int swRevMaj)
  {
    presentKey = new ModuleKey(vendorId, 
                               moduleTypeId,
                               swRevChar,
                               swRevMaj);
    containsValidData = true;
  }
  
  public ModuleKey getPresentModuleIdent()
  {
    return presentKey;
  }
  
  public void setStatus(byte status)
  {
    this.status = status;
  }
  
  public byte getStatus()
  {
    return status;
  }
  
  public void setVersion(String version)
  {
    this.version = version;
  }
  
  public String getVersion()
  {
    return version;
  }
  
  public void setLedsStates(byte ledsStates)
  {
    this.ledsStates = ledsStates;
  }

  public byte getLedsStates()
  {
    return ledsStates;
  }
  
  public void setSubmoduleChannel(int channel)
  {
    submoduleChannel = channel;
  }
  
  public int getSubmoduleChannel()
  {
    return submoduleChannel;
  }
  
  public void addSubmodule(StatusModule submodule)
  {
    // The list is created on the first add, so getSubmodulesList returns null until then.
    // getSubmodulesNumber gives 0 in that case.
    if (submodulesList == null)
      submodulesList = new Vector();
    submodulesList.addElement(submodule);
  }
  
  public Vector getSubmodulesList()
  {
    return submodulesList;
  }
  
  public int getSubmodulesNumber()
  {
    return (submodulesList == null) ? 0 : submodulesList.size();
  }

  /**
   * Returns true if the two StatusModule objects are identical.
   * Compares data validity, presence and configuration flags, the
   * configured ident and, for present modules, the present ident,
   * status, version and LED states.
   */
  public boolean equals(Object other)
  {
    // test for null objects.
    if (other == null)
      return false;
    
    // test for different classes, should be same class.
    if (!other.getClass().equals(getClass()))
      return false;
    
    // cast to StatusModule
    StatusModule otherSM = (StatusModule) other;
    
    // check if one of the objects does not contains valid data
    if (otherSM.containsValidData != containsValidData)
      return false;
    
    // if no data content, return true
    if (containsValidData == false)
      return true;

    // check if flag present does not match.
    if (otherSM.present != present)
      return false;
    
    // check if one of the objects have configured module ident but yet not both
    if (otherSM.configured != configured)
      return false;
    
    // check for configured module ident
    if (configured)
    {
      // Needs configuredKey set on this object whenever configured is true. A configured but
      // absent module is compared on its configured ident only.
      if (!getConfiguredModuleIdent().equals(otherSM.getConfiguredModuleIdent()))
        return false;

      // check if module is absent
      if (present == false)
        return true;
    }

    // check on presence of modules
    if (present)
    {
      // Needs presentKey and version set on this object whenever present is true. The other
      // object's values may be null.
      if (!getPresentModuleIdent().equals(otherSM.getPresentModuleIdent()))
      {
        return false;
      }
      if (status != otherSM.status)
      {
        return false;
      }
      if (!version.equals(otherSM.version))
      {
        return false;
      }
      if (ledsStates !=  otherSM.ledsStates)
      {
        return false;
      }
    }
    
    // return true if we arrived here
    return true;
  }

}
