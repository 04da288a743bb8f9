/*
 * Checked exception that carries a numeric code beside its message; getCode returns the code.
 */
package com.prinofen.util;

public class FCSException extends Exception
{
    private int myCode;
    
    public FCSException( int code, String txt)
    {
        super( txt);
        myCode = code;
    }

     public int getCode()
    {
        return myCode;
    }
    
}
