/*
 * A get-reference reply carrying a transaction ID, an error code and a primitive array of values
 * whose element type is chosen by a numeric data-type code and whose length is the quantity. The
 * constructor allocates that array, which callers fill through getValues. copy duplicates it,
 * getNumberValues boxes it, and getStringValue decodes byte data as text. equals compares the
 * header fields first, then the elements for the shared type code.
 */
package com.prinofen.factorycast.comm;

import com.prinofen.dt.DT;

import java.io.Serializable;

public class GetRefResponse extends Response implements Serializable {
	private short idDataType;
	private short cQty;
	/**
	 * Holds one of boolean[], byte[], short[], int[], long[] or float[] of length cQty, or null.
	 */
	private Object values;
	
	public GetRefResponse(int id, short qty, short dataType) {
		super(Response.MSG984_GETREF_RESP, id);
		
		// A zero or negative quantity returns early, leaving the type and quantity at 0 and values
		// null.
		if (qty <= 0) return;
		
		this.idDataType = dataType;
		this.cQty = qty;

		// The codes map to arrays as follows: 1 boolean, 2 and 9 byte, 3 and 4 short, 5 and 6
		// int, 7 and 10 long, 8 float. Any other code leaves values null.
		switch(dataType) {
			case 1:
				values = new boolean[qty];
				break;
			case 2:
			case 9:
				values = new byte[qty];
				break;
			case 3:
			case 4:
				values = new short[qty];
				break;
			case 5:
			case 6:
				values = new int[qty];
				break;
				case 7:
			case 10:
				values = new long[qty];
				break;
			case 8:
				values = new float[qty];
				break;
		}
	}
	
	public GetRefResponse copy() {
		// The constructor allocates an empty array of the same type and length, which arraycopy
		// then fills.
		GetRefResponse ret = new GetRefResponse(this.idXact, cQty, idDataType);
		// The elements are copied, so the copy does not share this response's array. With no values
		// (zero quantity or an unknown code) there is nothing to copy.
		if (values != null)
			System.arraycopy(values, 0, ret.values, 0, cQty);
		ret.idError = this.idError;
		return ret;
	}

	public short getQuantity() {
		return cQty;
	}
	
	public short getDatatype() {
		return idDataType;
	}	
	
	public Object getValues() {
		return values;
	}
	
	public String getStringValue() {
		// type 9 holds string data as bytes
		if (idDataType == DT.STR) {
			// Decodes the bytes with the platform's default charset.
			return new String((byte[]) values);
		} else {
			return null;
		}
	}
	
	public Number[] getNumberValues() {
		// Values are null when the quantity was non-positive or the type code is unknown. For
		// example, type 1 holding {true, false} gives [Byte 1, Byte 0].
		if (values == null) return null;
		
		// Each element is boxed: booleans as Byte 1 or 0. Code 9 and unknown codes give null.
		Number[] ret = new Number[cQty];
		
		switch(idDataType) {
			case 1:
				boolean[] booleans = (boolean[]) values;
				for (int i = 0; i < cQty; i++) {
					ret[i] = new Byte(booleans[i] ? (byte) 1 : (byte) 0);
				}
				break;
			case 2:
				byte[] bytes = (byte[]) values;
				for (int i = 0; i < cQty; i++) {
					ret[i] = new Byte(bytes[i]);
				}
				break;
			case 3:
			case 4:
				short[] shorts = (short[]) values;
				for (int i = 0; i < cQty; i++) {
					ret[i] = new Short(shorts[i]);
				}
				break;
			case 5:
			case 6:
				int[] ints = (int[]) values;
				for (int i = 0; i < cQty; i++) {
					ret[i] = new Integer(ints[i]);
				}
				break;
				case 7:
			case 10:
				long[] longs = (long[]) values;
				for (int i = 0; i < cQty; i++) {
					ret[i] = new Long(longs[i]);
				}
				break;
			case 8:
				float[] floats = (float[]) values;
				for (int i = 0; i < cQty; i++) {
					ret[i] = new Float(floats[i]);
				}
				break;
			default:
				ret = null;
				break;
		}
		
		return ret;
	}
	
	public boolean equals(GetRefResponse rsp) {
		// Equal type codes mean both value arrays have the same primitive type, and equal
		// quantities keep the loops in bounds. For unknown codes or a zero quantity, only the
		// header fields are compared.
		boolean ret = (rsp != null) &&
						  rsp.idError  == this.idError &&
						  rsp.idXact    == this.idXact &&
						  rsp.cQty     == this.cQty &&
						  rsp.idDataType == this.idDataType;
		if (ret) {
        	switch (idDataType) {
            	case 1: {
            		boolean[] v1 = (boolean[]) values;
            		boolean[] v2 = (boolean[]) rsp.values;
            
            		for (int i = 0; i < cQty; i++) {
                		if (v1[i] != v2[i]) { ret = false; break; }
            		}               		
            		break;
            	}            		
            	case 2:
            	case 9: {
                	byte[] v1 = (byte[]) values;
                	byte[] v2 = (byte[]) rsp.values;
                	
                	for (int i = 0; i < cQty; i++) {
                		if (v1[i] != v2[i]) { ret = false; break; }
                	}                  	
                	break;
           		}
            case 3:
          	case 4: {
               	short[] v1 = (short[]) values;
               	short[] v2 = (short[]) rsp.values;
               
               	for (int i = 0; i < cQty; i++) {
                	if (v1[i] != v2[i]) { ret = false; break; }
            	}               	
            	break;
        	}  
        	case 5:
        	case 6: {
               	int[] v1 = (int[]) values;
               	int[] v2 = (int[]) rsp.values;

               	for (int i = 0; i < cQty; i++) {
                	if (v1[i] != v2[i]) { ret = false; break; }
            	}               	
            	break;
        	}  
            case 7:
          	case 10: {
               	long[] v1 = (long[]) values;
               	long[] v2 = (long[]) rsp.values;
               	
               	for (int i = 0; i < cQty; i++) {
                	if (v1[i] != v2[i]) { ret = false; break; }
            	}               	
            	break;
        	}  
        	// Compared with !=, so NaN elements never match and 0.0 matches -0.0.
        	case 8: {
               	float[] v1 = (float[]) values;
               	float[] v2 = (float[]) rsp.values;
               	
               	for (int i = 0; i < cQty; i++) {
                	if (v1[i] != v2[i]) { ret = false; break; }
            	}               	
            	break;
        	}  
			default:
        		break;
        }
	}
	return ret;
	}
}
