/*
 * Signals UNITE errors through XBFException under the tag "UNITE"; the two-string constructor
 * joins its details with one space.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.XBFException;

class UniteException extends XBFException
{
  UniteException()
  {
    super("UNITE");
  }

  UniteException(String str)
  {
    super("UNITE", str);
  }

  UniteException(String str, String str2)
  {
    super("UNITE", str + " " + str2);
  }
}
