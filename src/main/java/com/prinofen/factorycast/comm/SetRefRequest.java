/*
 * Builds a set-reference write request whose payload is kept as a primitive array of the element
 * data type. Constructors box their inputs as Number values and pass them to setValues, which
 * converts them by type code. Strings are stored as raw bytes instead. A request typed UNDEFINED
 * keeps the boxed numbers until setDataType supplies a type.
 */
package com.prinofen.factorycast.comm;

import com.prinofen.dt.DT;

import java.io.Serializable;

public class SetRefRequest extends Request implements Serializable
{
    /**
     * Holds an int, boolean, long, byte, short or float array by type, the Number[] while
     * UNDEFINED, the string's bytes for STR, or null.
     */
    private Object values;

    public SetRefRequest(String address, short dataType, Number value)
    {
        super(Request.MSG984_SETREF, address, (short)1, dataType);
        Number number[] = new Number[1];
        number[0] = value;
        setValues(number);
    }

    /**
     * Reconverts only when the old type was UNDEFINED and the superclass accepted the new one,
     * since only then does values still hold the Number[] the cast needs.
     */
    public boolean setDataType(short dataType)
    {
        boolean wasUndefined = idDataType == DT.UNDEFINED;
        boolean accepted = super.setDataType(dataType);
        if(wasUndefined && accepted)
            setValues((Number[])values);
        return accepted;
    }

    public SetRefRequest(String address, boolean value[])
    {
        super(Request.MSG984_SETREF, address, (short)value.length, DT.BOOL);
        // Booleans are boxed as 1 or 0, so {true, false} becomes Number {1, 0} and then boolean
        // {true, false} again.
        Number number[] = new Number[value.length];
        for(int i = 0; i < value.length; i++)
            number[i] = new Integer(value[i] ? 1 : 0);

        setValues(number);
    }

    public SetRefRequest(String address, String value)
    {
        // The count is the payload's length in bytes, in the platform default charset.
        super(Request.MSG984_SETREF, address, (short)value.getBytes().length, DT.STR);
        values = value.getBytes();
    }

    public SetRefRequest(String address, short dataType, Number value[])
    {
        // A null array gives a count of 0 and leaves values null, because setValues ignores null.
        super(Request.MSG984_SETREF, address, value != null ? (short)value.length : 0, dataType);
        setValues(value);
    }

    public SetRefRequest(String address, boolean value)
    {
        super(Request.MSG984_SETREF, address, (short)1, DT.BOOL);
        Number number[] = new Number[1];
        number[0] = new Integer(value ? 1 : 0);
        setValues(number);
    }

    /**
     * Narrows each Number with Java's conversion for the target width, so out-of-range values wrap
     * instead of failing; unlisted types, STR included, give null.
     */
    private void setValues(Number value[])
    {
        if(value != null)
        {
            int i;
            switch(idDataType)
            {
            default:
                values = null;
                break;

            case DT.UNDEFINED:
                values = value;
                break;

            case DT.UINT:
            case DT.DINT:
                int ints[] = new int[value.length];
                for(i = 0; i < ints.length; i++)
                    ints[i] = value[i].intValue();

                values = ints;
                break;

            case DT.BOOL:
                boolean bools[] = new boolean[value.length];
                for(i = 0; i < bools.length; i++)
                    bools[i] = value[i].intValue() != 0;

                values = bools;
                break;

            case DT.UDINT:
            case DT.TIME:
                long longs[] = new long[value.length];
                for(i = 0; i < longs.length; i++)
                    longs[i] = value[i].longValue();

                values = longs;
                break;

            // For SHORT, 300 becomes the byte 44 (300 minus 256).
            case DT.SHORT:
                byte bytes[] = new byte[value.length];
                for(i = 0; i < bytes.length; i++)
                    bytes[i] = value[i].byteValue();

                values = bytes;
                break;

            // For USHORT, 40000 is stored as the short -25536, the same 16 bits read as signed.
            case DT.USHORT:
            case DT.INT:
                short shorts[] = new short[value.length];
                for(i = 0; i < shorts.length; i++)
                    shorts[i] = value[i].shortValue();

                values = shorts;
                break;

            case DT.REAL:
                float floats[] = new float[value.length];
                for(i = 0; i < floats.length; i++)
                    floats[i] = value[i].floatValue();

                values = floats;
                break;
            }
        }
    }

    public Object getValues()
    {
        return values;
    }

    /**
     * Decodes with the platform default charset, matching the string constructor; other types give
     * null.
     */
    public String getString()
    {
        if(idDataType == DT.STR && values != null)
            return new String((byte[])values);
        else
            return null;
    }
}
