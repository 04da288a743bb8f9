package com.prinofen.factorycast.comm.xbf;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.UtilInterface;

class Util implements UtilInterface
{
  Util()
  {
  }

  public short [] getDataTypesFromAddress(String addr)
  { 
    try
    {
      // Parse the address.
      AddressUnite parser = AddressUnite.parse(addr);
      return new short [] { parser.getDatatype() };
    }
    catch(Exception ex)
    {
    } 
    // On a parse failure this returns a one-element array holding 0 rather than throwing.
    return new short [1];
  }

  public String [] getAddressSeries(String addr, short dt, int nb_items)
  {
    try
    {
      AddressUnite a_unite = AddressUnite.parse(addr);
      // Get the number of UNITE reference that dt will take.
      int numrefs = DT.getNumRefs(dt);
      String ret[] = new String[nb_items];
      for(int i=0; i<ret.length; i++)
      {
        // Each entry is recorded before the address advances. For example, numrefs 2 and nb_items
        // 3 starting at ref 10 give refs 10, 12 and 14.
        ret[i] = a_unite.toString();
        // Now increase the address of the number of reference used by dt,
        // using the type and access of AddressUnite to pick the field to advance.
        if(a_unite.isFipioAddress)
        {
          if(a_unite.type == 1)
            a_unite.channelInModule += numrefs;
          else
            a_unite.ref += numrefs;
        }
        else if(a_unite.access == AddressUnite.PERIODICAL)
          a_unite.channel += numrefs;
        else
          a_unite.ref += numrefs;
      }     
      return ret;
    }
    catch(FCIOException ex)
    {
      // On failure only the input address comes back, so the length can differ from nb_items.
      return new String[] { addr };
    }
  }

  public boolean isDirectAddress(String addr)
  {
    // Direct addresses start with '%'. Null or empty input gives false.
    if( addr != null && addr.length()>0 && 
        addr.charAt(0) == '%' )
      return true;
    return false;
  }

  public String normalizeAddress(String addr)
  {
    try
    {
      // Parse the address.
      AddressUnite parser = AddressUnite.parse(addr);
      // Get a normalized UNITE address.
      return parser.toString();
    }
    catch(Exception ex)
    {
    } 
    // In case of error just return the address as is.
    return addr;
  }
  
}
