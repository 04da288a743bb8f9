/*
 * Holds a snapshot of a digital I/O module: a validity flag, a default value, a configurable flag,
 * input and output counts, and two per-channel arrays of flags and state words, all set and read
 * through plain accessors. equals treats two images without valid data as equal whatever else they
 * hold. Otherwise it compares every scalar and then each channel position.
 */
package com.prinofen.factorycast.comm.xbf;

/**
 * Digital Module Image.
 */
public class DigitalModuleImage
{
    public boolean containsValidData()
    {
        return containsValidData;
    }
    public void setDataValidity(boolean containsValidData)
    {
        this.containsValidData = containsValidData;
    }
    public int getDefault()
    {
        return defaultValue;
    }
    public void setDefault(int def)
    {
        defaultValue = def;
    }
    public void setConfigurable(boolean isConf)
    {
        this.isConf = isConf;
    }
    public boolean isConfigurable()
    {
        return this.isConf;
    }
    public void setInputNumber(int inputNumber)
    {
        this.inputNumber = inputNumber;
    }
    public int getInputNumber()
    {
        return inputNumber;
    }
    public void setOutputNumber(int outputNumber)
    {
        this.outputNumber = outputNumber;
    }
    public int getOutputNumber()
    {
        return outputNumber;
    }
    public void setStructure(boolean [] channel)
    {
        this.channel = channel;
    }
    public boolean[] getStructure()
    {
        return channel;
    }
    /**
     * Stores the caller's array itself; equals reads it at the same indexes as the channel array,
     * so it should be at least as long.
     */
    public void setState(int [] state)
    {
        this.state = state;
    }
    public int [] getState()
    {
        return state;
    }
    public boolean equals(Object o)
    {
        if (o == null)
            return false;
        if (!o.getClass().equals(this.getClass()))
            return false;
        DigitalModuleImage other = (DigitalModuleImage)o;
        if (other.containsValidData != containsValidData)
            return false;
        // Once both sides agree the data is invalid, the remaining fields are never looked at.
        if (!containsValidData)
            return true;
        if (other.defaultValue != defaultValue)
            return false;
        if (other.isConf != isConf)
            return false;
        if (other.inputNumber != inputNumber)
            return false;
        if (other.outputNumber != outputNumber)
            return false;
        // Walks this image's channel length and reads the other image's arrays at the same
        // indexes, so both images must hold arrays at least that long.
        for (int i = 0;i<channel.length;i++)
            if (channel[i] != other.channel[i] ||
                state[i] != other.state[i])
                return false;
        return true;
    }

    boolean    containsValidData = false;
    int        defaultValue;
    boolean    isConf;
    boolean [] channel;
    int [] state;
    int inputNumber;
    int outputNumber;
    static int NON_SIGNIFICATIVE = 0x00;

    // mask for state.
    static int INTERNAL_DEFAULT      = 0x01;
    static int FONCTIONNAL_DEFAULT   = 0x02;
    static int COMMUNICATION_DEFAULT = 0x04;
    /**
     * AUTOTEST is 0x08 and the next mask jumps to 0x20, so bit 0x10 has no state mask; a state
     * word of 0x41 carries INTERNAL_DEFAULT and ABSENT.
     */
    static int AUTOTEST = 0x8;
    static int CONFIGURATION_DEFAULT = 0x20;
    static int ABSENT                = 0x40;
    static int DOWN_DEFAULT          = 0x80;

    // mask for value
    static int ON = 0x01;
    static int FORCED = 0x04;
    static int DEFAULT = 0x10;
    static int FALLING_BACK = 0x20;

    /**
     * Lists the value masks in bit order 0x01, 0x04, 0x10, 0x20; a value byte of 0x14 tests true
     * for FORCED and DEFAULT.
     */
    static int [] STATE = {
            ON,
            FORCED,
            DEFAULT,
            FALLING_BACK
    };
    
}
