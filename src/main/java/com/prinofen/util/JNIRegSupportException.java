/*
 * Unchecked exception with an optional message and no fields of its own.
 */
package com.prinofen.util;

public class JNIRegSupportException extends RuntimeException
{
  public JNIRegSupportException()
  {
	  super();
  }
  public JNIRegSupportException(String strMsg)
  {
	 super(strMsg);
  }
}
