package com.prinofen.factorycast.comm.xbf;

/**
 * The result byte of a read of the next error in the diagnostic buffer: 0 when the buffer holds
 * no further error.
 */
public class ResultReadNextError
{
    private byte result;

    public void setResult(byte result)
    {
        this.result = result;
    }

    public byte getResult()
    {
        return result;
    }
}
