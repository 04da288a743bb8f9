package com.prinofen.factorycast.comm;

import com.prinofen.dt.DT;

import java.io.Serializable;

/**
 * A type 6 request that holds its payload as a primitive array, converted from numbers by
 * setValues according to idDataType.
 */
public class SetRefRequest extends Request implements Serializable
{
    private Object values;

    public SetRefRequest(String Name, short dataType, Number value)
    {
        super((short)6, Name, (short)1, dataType);
        Number number[] = new Number[1];
        number[0] = value;
        setValues(number);
    }

    /**
     * Values are converted again only when the type was 0 and the base class accepts the new one.
     * While the type is 0, values holds the Number[] exactly as given. Any other change keeps the
     * existing array unchanged.
     */
    public boolean setDataType(short dataType)
    {
        boolean flag = idDataType == 0;
        boolean flag1 = super.setDataType(dataType);
        if(flag && flag1)
            setValues((Number[])values);
        return flag1;
    }

    public SetRefRequest(String Name, boolean value[])
    {
        // Booleans go out as data type 1, with one element per entry encoded as 1 or 0.
        super((short)6, Name, (short)value.length, (short)1);
        Number number[] = new Number[value.length];
        for(int i = 0; i < value.length; i++)
            number[i] = new Integer(value[i] ? 1 : 0);

        setValues(number);
    }

    public SetRefRequest(String Name, String value)
    {
        // The count is the payload's length in bytes, in the platform default charset.
        super((short)6, Name, (short)value.getBytes().length, (short)9);
        values = value.getBytes();
    }

    public SetRefRequest(String Name, short dataType, Number value[])
    {
        // A null array gives a count of 0 and leaves values null.
        super((short)6, Name, value != null ? (short)value.length : 0, dataType);
        setValues(value);
    }

    public SetRefRequest(String Name, boolean value)
    {
        super((short)6, Name, (short)1, (short)1);
        Number number[] = new Number[1];
        number[0] = new Integer(value ? 1 : 0);
        setValues(number);
    }

    /**
     * A null input leaves values unchanged, and an unlisted type sets it to null. Conversions
     * narrow silently: for example, 300 stored as type 2 becomes the byte 44.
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

            case 0:
                values = value;
                break;

            case 5:
            case 6:
                int j[] = new int[value.length];
                for(i = 0; i < j.length; i++)
                    j[i] = value[i].intValue();

                values = j;
                break;

            case 1:
                boolean flag[] = new boolean[value.length];
                for(i = 0; i < flag.length; i++)
                    flag[i] = value[i].intValue() != 0;

                values = flag;
                break;

            case 7:
            case 10:
                long al[] = new long[value.length];
                for(i = 0; i < al.length; i++)
                    al[i] = value[i].longValue();

                values = al;
                break;

            case 2:
                byte abyte0[] = new byte[value.length];
                for(i = 0; i < abyte0.length; i++)
                    abyte0[i] = value[i].byteValue();

                values = abyte0;
                break;

            case 3:
            case 4:
                short aword0[] = new short[value.length];
                for(i = 0; i < aword0.length; i++)
                    aword0[i] = value[i].shortValue();

                values = aword0;
                break;

            case 8:
                float af[] = new float[value.length];
                for(i = 0; i < af.length; i++)
                    af[i] = value[i].floatValue();

                values = af;
                break;
            }
        }
    }

    public Object getValues()
    {
        return values;
    }

    /**
     * Only type 9 holds raw bytes. Every other type returns null here.
     */
    public String getString()
    {
        if(idDataType == DT.STR && values != null)
            return new String((byte[])values);
        else
            return null;
    }
}
