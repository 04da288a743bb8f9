/*
 * Address and value conversion helpers for the subscription layer. Address checks and data-type
 * lookups go through Parser with the protocol set by setProtocol. getLongAddress prefixes direct
 * addresses with the host set by setlocalhostName. DataToDT and DTToData copy a value between an
 * IData and a typed array chosen by a numeric type code. buildResponse uses DataToDT to fill a
 * GetRefResponse, or falls back to buildBadResponse when the value's quality is not 1.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.GetRefResponse;
import com.prinofen.factorycast.comm.UtilInterface;
import com.prinofen.util.control.Parser;
import com.transparentfactory.data.IData;

import java.util.StringTokenizer;

public class Util implements UtilInterface {
	
	private String		localhostName = null;
	private String		mProtocol = null;
	
    public void setlocalhostName(String aName) {
    	localhostName = aName;
    }

    public void setProtocol(String aProt) {
    	mProtocol = aProt;
    }
    
    /**
     * A direct address gets the host name prefixed when one is set, and under MODBUS the type name
     * is appended after a semicolon. With host plc1, address %MW10 and type T the result is
     * plc1.%MW10;T, or plc1.%MW10 for another protocol. Other addresses, and any address while no
     * host is set, pass through unchanged.
     */
    public String getLongAddress( String address,String Type) throws Exception {
    	if (isDirectAddress(address) == true)
    	{
    		if (localhostName != null) {
    			if (mProtocol.equals("MODBUS"))
    				address+=";"+Type;
    			return localhostName + "." + address;
    		}
    		else
    			return address;
    	}
    	else
    		return address;
      }
    
    /**
     * An address is valid exactly when Parser accepts it for the current protocol; any exception
     * counts as invalid.
     */
    boolean IsValidAddress(String address) {
  		try {
			Parser.parse(mProtocol, address, null);
  		} catch(Exception e) {
  			return false;
  		}
  		return true;
    }
    
    /**
     * A null or empty address, or one the parser rejects, yields a one-element array holding 0
     * instead of an exception.
     */
    public short[] getDataTypesFromAddress(String address) throws Exception {
    	if ((address == null) || (address.length() == 0)) {
    		return new short[1];
    	}
  		try {
  		  return Parser.parse(mProtocol, address, null).getCompatibleDataTypes(false);
  		} catch(Exception e) {
  		    return new short[1];
  		}
    }
  
  
  /**
   * Splits the start address into a prefix and its trailing decimal number, then counts up from
   * that number: %MW10 with quantity 3 gives %MW10, %MW11, %MW12. An address made only of digits
   * has an empty prefix. quantity must be at least 1, since the first slot is always written.
   */
  public String[] getAddressSeries(String startAddress, short idDataType, int quantity) throws Exception {
    String[] result = new String[quantity];
    int rank = 0;
    int pow = 1;
    String address = "";
    for(int i = startAddress.length()-1; i >= 0; i--) {
      char c = startAddress.charAt(i);
      if (! Character.isDigit(c)) {
        int end = Math.min(i+1, startAddress.length());
        address = startAddress.substring(0, end);
        break;
      }
      // Digits are read right to left, each weighted by the next power of ten.
      rank += pow * (c-48);
      pow *= 10;
    }
    // Only the first entry keeps the address exactly as given: %MW007 with quantity 2 gives %MW007
    // and %MW8.
    result[0] = startAddress;
    for(int i = 1; i < quantity; i++) {
      result[i] = address + (rank+i);
    }
    return result;
  }

 

  	/**
  	 * An address is direct when it starts with % or forms a single token when split on dots: %MW10
  	 * and ABC are direct, but line.ABC is not. The address must not be empty, because its first
  	 * character is read directly.
  	 */
  	public boolean isDirectAddress(String address) throws Exception {
  		char firstcar = address.charAt(0);
  		if (firstcar == '%')
  			return true;
  		int count;
  		StringTokenizer asT = new StringTokenizer(address, ".");
  		count = asT.countTokens();
  		if (count == 1) {
  			return true;
  		}
  		else 
  		{  			
  			return false;
  		}
  	}
  


  /**
   * Returns the address as given, whatever its token count.
   */
  public String normalizeAddress(String address) throws Exception {
    StringTokenizer asT = new StringTokenizer(address, ". ");
    int count = asT.countTokens();
    if (count < 2) {
      return address;
    }
    return address;
  }


  	/**
  	 * Returns the part before the second dot, so a.b.c.d gives a.b. With fewer than two dots the
  	 * end index is -1 and substring throws.
  	 */
  	public String getInstance(String normalizedAddress) {
  		int firstPoint = normalizedAddress.indexOf('.');
  		int secondPoint = normalizedAddress.indexOf('.', firstPoint + 1);
  		return normalizedAddress.substring(0, secondPoint);
  	}

  	/**
  	 * Returns the part after the second dot, so a.b.c.d gives c.d. With fewer than two dots the
  	 * whole string is returned.
  	 */
  	public String getObject(String normalizedAddress) {
  		int firstPoint = normalizedAddress.indexOf('.');
  		int secondPoint = normalizedAddress.indexOf('.', firstPoint + 1);
  		return normalizedAddress.substring(secondPoint + 1);
  	}

   /**
     * Copy the data from an IData to the DT class.
     * @param dtValue the array that contains the data (Can't be null).
     * @param dtType the type of the DT value.
     * @param data the IData.
     **/
    public void DataToDT(Object dtValue, short dtType, IData data) {
        // Each case casts dtValue to the array type its code uses and writes slot 0 only, except
        // code 9, which fills the whole byte array.
        switch (dtType) {
            case 1:
            case 25: {
                boolean[] bools = (boolean[]) dtValue;
                bools[0] = data.getBoolean();
                break;
            }
            case 2: {
                byte[] bytes = (byte[]) dtValue;
                bytes[0] = data.getByte();
                break;
            }
            case 3:
            case 4: {
                short[] shorts = (short[]) dtValue;
                shorts[0] = data.getShort();
                break;
            }
            case 5: {
                int[] ints = (int[]) dtValue;
                // A negative signed value is raised by 65536 into the unsigned 16-bit range, so -1
                // becomes 65535.
                if (data.isSignedType() && data.getInt() < 0) {
                    ints[0] = data.getInt() + 65535 + 1;
                } else {
                    ints[0] = data.getInt();
                }
                break;
            }
            case 6:
            case 14:
            case 15: {
                int[] ints = (int[]) dtValue;
                ints[0] = data.getInt();
                break;
            }
            case 7: {
                long[] longs = (long[]) dtValue;
                // A negative signed value is raised by 2^32, so -1 becomes 4294967295.
                if (data.isSignedType() && data.getLong() < 0) {
                    longs[0] = data.getLong() + 4294967295L + 1L;
                } else {
                    longs[0] = data.getLong();
                }
                break;
            }
            case 8: {
                float[] floats = (float[]) dtValue;
                // We should get directly a float for a real.
                if(data.getValueType() == 12)
                  floats[0] = data.getFloat();
                // but to be compatible with the previous version,
                // we just to get a int that will be translated to a float.
                else
                  floats[0] = Float.intBitsToFloat(data.getInt());
                break;
            }
            case 9: {
                byte[] bytes = (byte[]) dtValue;
                String src = data.getString();
                // Each character is cast to a byte, keeping only its low 8 bits. The string must
                // be at least as long as the array.
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte)src.charAt(i);
                }
                break;
            }
            case 10:
            case 16: {
                long[] longs = (long[]) dtValue;
                longs[0] = data.getLong();
                break;
            }
            default: {
                // Codes not listed leave dtValue untouched and only print this message.
                System.out.println("UNKNOWN TYPE");
                break;
            }
        }
    }
    
    
    /**
     * Copy the data from a DT to the IData.
     * @param dtValue the array that contains the data (Can't be null).
     * @param dtType the type of the IO value.
     * @param data the IData.
     **/
    public void DTToData(Object dtValue, short dtType, IData data) {
        // Codes 3, 5 and 7 mark the value unsigned first, and 3 and 5 then fall through to the
        // handling of 4 and 6. Codes not listed leave data untouched.
        switch (dtType) {
            case 1:
            case 25: {
                boolean[] bools = (boolean[]) dtValue;
                data.setBoolean( bools[0] );
                break;
            }
            case 2: {
                byte[] bytes = (byte[]) dtValue;
                data.setByte( bytes[0] );
                break;
            }
            case 3:
                data.setSignedType(false);
            case 4: {
                short[] shorts = (short[]) dtValue;
                // types 3 and 4 always come as short[]; a value type 8 takes the value as an int
                if (data.getValueType() == 8) {
                  data.setInt( shorts[0] );
                }
                else data.setShort( shorts[0] );
                break;
            }
            case 5:
                data.setSignedType(false);
            case 6: {
                int[] ints = (int[]) dtValue;
                data.setInt( ints[0] );
                break;
            }
            case 7: {
                data.setSignedType(false);
                long[] longs = (long[]) dtValue;
                data.setLong( longs[0] );
                break;
            }
            case 8: {
                float[] floats = (float[]) dtValue;
                // We should get directly a float for a real.
                if (data.getValueType() == 12)
                  data.setFloat(floats[0]);
                // but to be compatible with the previous version,
                // we just to set a int that will be translated to a float.
                else
                  data.setInt(Float.floatToIntBits(floats[0]));
                break;
            }
            case 9: {
                data.setByteArray( (byte[]) dtValue );
                break;
            }
            // The time codes 10, 14, 15 and 16 each pass the value to setTime with a different
            // second argument.
            case 10: {
                long[] longs = (long[]) dtValue;
                data.setTime( longs[0], 21 );
                break;
            }
            case 14: {
                int[] ints = (int[]) dtValue;
                data.setTime( ints[0], 18 );
                break;
            }
            case 15: {
                int[] ints = (int[]) dtValue;
                data.setTime( ints[0], 19 );
                break;
            }
            case 16: {
                long[] longs = (long[]) dtValue;
                data.setTime( longs[0], 20 );
                break;
            }
        }
    }
    
    /**
     * A value whose quality is 1 is copied into a new response sized by the request's quantity.
     * For code 9 the size is the string's length cast to short instead. Any other quality gives an
     * error response with code 109.
     */
    public GetRefResponse buildResponse(GetRefRequest req, IData data) {
        GetRefResponse resp = null;
        if( data.getQuality() == 1 ) {
        	short dtType = req.getDatatype(); 
            if (dtType == 9) {
                short size = (short)data.getString().length();
                resp = new GetRefResponse(req.getXactID(), size, req.getDatatype());
            } else {
                resp = new GetRefResponse(req.getXactID(), req.getQuantity(), req.getDatatype());
            }
            Object dtValue = resp.getValues();
            DataToDT(dtValue, dtType, data);                
        }else {
            // The IData quality is bad.
        	resp = buildBadResponse(req, 109);
        }
        return resp;
    }
    
    /**
     * The error response carries the request's id, quantity and type together with the given code.
     */
    public GetRefResponse buildBadResponse(GetRefRequest req, int code) {
        GetRefResponse resp = new GetRefResponse(req.getXactID(), req.getQuantity(),req.getDatatype());
        resp.setErrorCode(code);
        return resp;
    }
}
