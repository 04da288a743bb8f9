/*
 * Collects the bytes of a read object as unsigned values in a fixed-size int array and decodes a
 * network statistics layout from it. add fills slots in order, and each getter reads a fixed
 * offset through extractIntValue, which joins one, two or four consecutive values big-endian. The
 * layout runs from a 6-byte MAC at offset 0 and a 2-byte status at 8, through one-byte rack and
 * module fields, to 4-byte counters ending with the retry count at offsets 72 to 75, so a full
 * record needs 76 values.
 */
package com.prinofen.factorycast.comm.xbf;

/**
 * This class allows to extract information of an object.
 */
public class ObjectValues
{
    ObjectValues (int size)
    {
        // The array is sized once; index counts the filled slots and is also the next free slot.
        values = new int[size];
        index = 0;
    }

    /**
     * Signed byte input is mapped into 0..255, so -1 becomes 255 and 127 stays 127; adding past
     * the constructed size throws ArrayIndexOutOfBoundsException.
     */
    int add(int n)
    {
        // correct the sign.
        values[index] = n<0?256+n:n;
        // Returns the slot just filled, then advances.
        return index++;
    }

    int get(int index)
    {
        return values[index];
    }

    public int getSize()
    {
        // Reports capacity, not how many values add has filled.
        return values.length;
    }

    public String toString()
    {
        // Lists only the filled slots, each as [position,value].
        String s = "ObjectValues: (lg="+index+")";
        int i;
        for (i=0;i<index;i++)
            s+=" ["+i+","+values[i]+"]";
        return s;


    }
    /**
     * Reads offsets 0 to 5 only; each value becomes two lower-case hex digits and a space, so 10
     * gives "0a ".
     */
    public String getMacAddress()
    {
        String s = "";
        for (int i = 0;i<MAC_SIZE;i++)
            s += (values[i]<16?"0":"") + Integer.toHexString(values[i]) + " ";
        return s;
    }
    public String getStatus()
    {
        String s;
        // Status is the two values at offsets 8 and 9; only 0, 1 and 2 get their own names, and a
        // failed read yields 0 and so ETH_STATUS_DOWN.
        switch (extractIntValue(STATUS_INDEX,STATUS_SIZE))
        {
            case 0 : s = "ETH_STATUS_DOWN" ; break;
            case 1 : s = "ETH_STATUS_10MB" ; break;
            case 2 : s = "ETH_STATUS_100MB" ; break;
            default : s = "ETH_DEFAULT_STR" ; break;
        }

        return s;
    }
    public int getRack()
    {
        return extractIntValue(RACK_INDEX,RACK_SIZE);

    }
    public int getModule()
    {
        return extractIntValue(MODULE_INDEX,MODULE_SIZE);
    }
    public int getRCVInterrupts()
    {
        return extractIntValue(RCV_IT_INDEX,RCV_IT_SIZE);
    }
    public int getXMTInterrupts()
    {
        return extractIntValue(XMT_IT_INDEX,XMT_IT_SIZE);
    }
    public int getXMTTimeoutErrors()
    {
        return extractIntValue(XMT_TO_ERR_INDEX,XMT_TO_ERR_SIZE);
    }
    public int getCollisionErrors()
    {
        return extractIntValue(COL_ERR_INDEX,COL_ERR_SIZE);
    }

    public int getMissingPacketErrors()
    {
        return extractIntValue(MISS_PKT_ERR_INDEX,MISS_PKT_SIZE);
    }

    public int getMemoryErrors()
    {
        return extractIntValue(MEM_ERR_INDEX,MEM_ERR_SIZE);
    }

    public int getDriverRestartedNumber()
    {
        return extractIntValue(NB_DRV_RST_INDEX,NB_DRV_RST_SIZE);
    }

    public int getFrameErrors()
    {
        return extractIntValue(FRM_ERR_INDEX,FRM_ERR_SIZE);
    }

    public int getOverflowErrors()
    {
        return extractIntValue(OVF_ERR_INDEX,OVF_ERR_SIZE);
    }

    public int getCRCErrors()
    {
        return extractIntValue(CRC_ERR_INDEX,CRC_ERR_SIZE);
    }

    public int getRCVBufferErrors()
    {
        return extractIntValue(RCV_BUF_ERR_INDEX,RCV_BUF_ERR_SIZE);
    }

    public int getSNDBufferErrors()
    {
        return extractIntValue(SND_BUF_ERR_INDEX,SND_BUF_ERR_SIZE);
    }

    public int getSiloUnderflow()
    {
        return extractIntValue(SILO_UDF_INDEX,SILO_UDF_SIZE);
    }

    public int getLateCollision()
    {
        return extractIntValue(LATE_COL_INDEX,LATE_COL_SIZE);
    }

    public int getLostCarrier()
    {
        return extractIntValue(LOST_CARR_INDEX,LOST_CARR_SIZE);
    }

    public int getRetry()
    {
        return extractIntValue(RETRY_INDEX,RETRY_SIZE);
    }

    /**
     * Sizes 1, 2 and 4 are read big-endian from sindex. Any other size returns 0. A
     * read past the end of values is caught, printed and also returns 0, so callers cannot tell it
     * from a real zero.
     */
    protected int extractIntValue(int sindex,int size)
    {
        int tmp = 0;
        try
        {
            switch (size)
            {
                case 1:
                    tmp = values[sindex];
                    break;
                case 2:
                    tmp = values[sindex]*256+values[sindex+1];
                    break;
                case 4:
                    // Example: values 0, 0, 1, 2 give 2 + 256*(1 + 256*0) = 258. A leading value
                    // of 128 or more overflows int and comes out negative.
                    tmp = values[sindex + 3] +
                          256*(values[sindex + 2] +
                               256*(values[sindex + 1] +
                                    256*values[sindex]));
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception! pb in extract int value.");
            tmp=0;
        }
        return tmp;

    }

    protected int values[];
    protected int index;

    protected static final int MAC_INDEX        = 0;
    protected static final int MAC_SIZE         = 6;
    /**
     * Offsets 6 and 7 belong to no field.
     */
    protected static final int STATUS_INDEX     = 8;
    protected static final int STATUS_SIZE      = 2;
    protected static final int RACK_INDEX       = STATUS_INDEX   + STATUS_SIZE;
    protected static final int RACK_SIZE        = 1;
    protected static final int MODULE_INDEX     = RACK_INDEX     + RACK_SIZE;
    protected static final int MODULE_SIZE      = 1;
    /**
     * Each index is the previous index plus its size, so RCV_IT_INDEX is 12 and every later
     * counter starts four higher.
     */
    protected static final int RCV_IT_INDEX     = MODULE_INDEX   + MODULE_SIZE;
    protected static final int RCV_IT_SIZE      = 4;
    protected static final int XMT_IT_INDEX     = RCV_IT_INDEX   + RCV_IT_SIZE;
    protected static final int XMT_IT_SIZE      = 4;
    protected static final int XMT_TO_ERR_INDEX = XMT_IT_INDEX   + XMT_IT_SIZE;
    protected static final int XMT_TO_ERR_SIZE  = 4;
    protected static final int COL_ERR_INDEX    = XMT_TO_ERR_INDEX   + XMT_TO_ERR_SIZE;
    protected static final int COL_ERR_SIZE     = 4;
    protected static final int MISS_PKT_ERR_INDEX    = COL_ERR_INDEX   + COL_ERR_SIZE;
    protected static final int MISS_PKT_SIZE     = 4;
    protected static final int MEM_ERR_INDEX    = MISS_PKT_ERR_INDEX   + MISS_PKT_SIZE;
    protected static final int MEM_ERR_SIZE     = 4;
    protected static final int NB_DRV_RST_INDEX    = MEM_ERR_INDEX   + MEM_ERR_SIZE;
    protected static final int NB_DRV_RST_SIZE     = 4;
    protected static final int FRM_ERR_INDEX    = NB_DRV_RST_INDEX   + NB_DRV_RST_SIZE;
    protected static final int FRM_ERR_SIZE     = 4;
    protected static final int OVF_ERR_INDEX    = FRM_ERR_INDEX   + FRM_ERR_SIZE;
    protected static final int OVF_ERR_SIZE     = 4;
    protected static final int CRC_ERR_INDEX    = OVF_ERR_INDEX   + OVF_ERR_SIZE;
    protected static final int CRC_ERR_SIZE     = 4;
    protected static final int RCV_BUF_ERR_INDEX    = CRC_ERR_INDEX   + CRC_ERR_SIZE;
    protected static final int RCV_BUF_ERR_SIZE     = 4;
    protected static final int SND_BUF_ERR_INDEX    = RCV_BUF_ERR_INDEX   + RCV_BUF_ERR_SIZE;
    protected static final int SND_BUF_ERR_SIZE     = 4;
    protected static final int SILO_UDF_INDEX    = SND_BUF_ERR_INDEX   + SND_BUF_ERR_SIZE;
    protected static final int SILO_UDF_SIZE     = 4;
    protected static final int LATE_COL_INDEX    = SILO_UDF_INDEX   + SILO_UDF_SIZE;
    protected static final int LATE_COL_SIZE     = 4;
    protected static final int LOST_CARR_INDEX   = LATE_COL_INDEX   + LATE_COL_SIZE;
    protected static final int LOST_CARR_SIZE    = 4;
    protected static final int RETRY_INDEX       = LOST_CARR_INDEX  + LOST_CARR_SIZE;
    protected static final int RETRY_SIZE        = 4;
}
