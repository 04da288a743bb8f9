/*
 * Holds an update request's references alongside their UNITE addresses and an access code.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.UpdateRequest;

class UpdateRequestUnite extends UpdateRequest
{
  int access;
  AddressUnite addresses[];

  UpdateRequestUnite (int access, GetRefRequest ref, AddressUnite unite)
  {
    super(ref);
    // Wrapping the single address in a one-element array lets both constructors fill the same
    // field.
    addresses = new AddressUnite[1];
    addresses[0] = unite;
    this.access = access;
  }

  UpdateRequestUnite (int access, GetRefRequest refs[], AddressUnite[] addresses)
  {
    super(refs);
    this.addresses = addresses;
    this.access = access;
  }
}
