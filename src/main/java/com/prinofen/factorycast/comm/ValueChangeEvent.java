package com.prinofen.factorycast.comm;

import java.util.EventObject;

/**
 * <p>Title: <i>ValueChangeEvent</i> Class</p>
 *
 *
 * <p>Description: Object indicating a change of a value of an item</p>
 *
 */
public class ValueChangeEvent extends EventObject
{
    /**
     * This is the transaction id taken from the response, the same one set on the request.
     */
    private int id;
    private int status;
    private short idDatatype;
    /**
     * Either field may be null. Error and string events leave values null.
     */
    private Number[] values;
	private String strval;

    /**
     * @return the transaction id
     */
    public int getID()
    {
        return id;
    }

    /**
     * @return the number of values, 0 if there are none
     */
    public int getQuantity()
    {
		// A null array counts as zero values rather than throwing.
		if (values != null) 
        	return values.length;
		return 0;
    }

    /**
    * @return XBF data type(datatype) as a short 
    */
    public short getDatatype()
    {
        return idDatatype;
    }

    /**
    * @return true if the ValueChangeEvent contains a string value, false otherwise
    */
    public boolean isString()
    {
    	return (strval == null ? false : true);
    }

    /**
    * @return the status of the event
    */
    public int getStatus()
    {
    	return status;
    }

    /**
    * @return a copy of the values
    */
    public Number[] getValues()
    {
    	// Unlike the other getters, this throws NullPointerException when values is null.
    	return values.clone();
    }

    /**
    * @return the string value
    */
    public String getString()
    {
    	return strval;
    }

    /**
     * @param index
     *
     * @return Number
     */
    public Number getValue(int index)
    {
		// The index is not range checked; an out-of-range index throws
		// ArrayIndexOutOfBoundsException.
		if (values != null) 
        	return values[index];
		return null;
    }

    /**
     * @return Number
     */
    public Number getValue()
    {
		// This is element 0, so an empty array throws.
		if (values != null) 
        	return values[0];
		return null;
    }

    /**
     * @param index
     *
     * @return Class
     */
    public Class getValueType(int index)
    {
		// Slots created by the length constructor stay null until set, and then getClass throws.
		if (values != null) 
        	return values[index].getClass();
		return null;
    }

    /**
     * @return Class
     */
    public Class getValueType()
    {
		if (values != null) 
        	return values[0].getClass();
		return null;
    }

    /**
     * @param index
     *
     * @return byte
     */
    public byte getByteValue(int index)
    {
		// Narrowing follows Number.byteValue, e.g. an Integer 300 yields 44.
		if (values != null) 
        	return values[index].byteValue();
		return (byte)0;
    }

    /**
     * @return byte
     */
    public byte getByteValue()
    {
		if (values != null) 
        	return values[0].byteValue();
		return (byte)0;
    }

    /**
     * @param index
     *
     * @return short
     */
    public short getShortValue(int index)
    {
		if (values != null) 
        	return values[index].shortValue();
		return (short)0;
    }

    /**
     * @return short
     */
    public short getShortValue()
    {
		if (values != null) 
        	return values[0].shortValue();
		return (short)0;
    }

    /**
     * @param index
     *
     * @return int
     */
    public int getIntValue(int index)
    {
		if (values != null) 
        	return values[index].intValue();
		return 0;
    }

    /**
     * @return int
     */
    public int getIntValue()
    {
		if (values != null) 
        	return values[0].intValue();
		return 0;
    }

    /**
     * @param index
     *
     * @return long
     */
    public long getLongValue(int index)
    {
		if (values != null) 
        	return values[index].longValue();
		return 0;
    }

    /**
     * @return long
     */
    public long getLongValue()
    {
		if (values != null) 
        	return values[0].longValue();
		return 0;
    }

    /**
     * @param index
     *
     * @return float
     */
    public float getFloatValue(int index)
    {
		if (values != null) 
        	return values[index].floatValue();
		return (float)0;
    }

    /**
     * @return float
     */
    public float getFloatValue()
    {
		if (values != null) 
        	return values[0].floatValue();
		return (float)0;
    }

    /**
     * @param source
     * @param r
     */
    ValueChangeEvent(Object source, GetRefResponse r)
    {
        super(source);
        status = r.getErrorCode();
        id = r.getXactID();
        idDatatype = r.getDatatype();
        strval = r.getStringValue();
        // Error responses keep values null, so the numeric getters return 0 or null, while the
        // string, id and datatype are still copied.
        if (status != 0) return; // error situations dont have required array
        values = r.getNumberValues();	
    }

    /**
     * @param src
     * @param v
     * @param st
     * @param xact
     * @param idDatatype
     */
    ValueChangeEvent(Object src, Number[] v, int st, int xact, short idDatatype)
    {
        super(src);
        status = st;
        id = xact;
        values = v;
        this.idDatatype = idDatatype;
    }

    /**
     * @param src
     * @param len
     * @param st
     * @param xact
     * @param idDatatype
     */
    ValueChangeEvent(Object src, short len, int st, int xact, short idDatatype)
    {
        super(src);
        status = st;
        id = xact;
        this.idDatatype = idDatatype;
        // Every slot starts null and must be filled through setValue before it is read.
        values = new Number[len];
    }

    /**
     * @param src
     * @param v
     * @param st
     * @param xact
     * @param idDatatype
     */
    ValueChangeEvent(Object src, String v, int st, int xact, short idDatatype)
    {
        super(src);
        status = st;
        id = xact;
        strval = v;
        this.idDatatype = idDatatype;
    }

    /**
     * @param index
     * @param i
     */
    void setValue(int index, int i)
    {
        // The index must be below the length given at construction.
        values[index] = new Integer(i);
    }

    /**
     * @param index
     * @param i
     */
    void setValue(int index, float i)
    {
        values[index] = new Float(i);
    }

    /**
    * @param s
    */
    void setString(String s)
    {
    	strval = s;
    }
}
