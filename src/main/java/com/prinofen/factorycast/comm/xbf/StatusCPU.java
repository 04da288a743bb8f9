/*
 * Carries a decoded CPU status: processor memory and addressing, memory cartridge state,
 * application identity and flags, eight application signatures, four LED states and rack data. The
 * fields are package-private and only validity has a setter, so values are filled from inside the
 * package and exposed to others through getters alone. equals treats two objects without valid
 * data as equal and otherwise compares the scalar fields, the application name, all signatures and
 * all LEDs.
 */
package com.prinofen.factorycast.comm.xbf;

/**
 * This class contains CPU status.
 */
public class StatusCPU
{
    public boolean containsValidData()
    {
        return containsValidData;
    }
    public void setDataValidity(boolean validity)
    {
      containsValidData = validity;
    }

    public boolean equals(Object o)
    {
        if (o == null)
            return false;
        if (!o.getClass().equals(this.getClass()))
            return false;
        StatusCPU other = (StatusCPU)o;
        if (other.containsValidData != containsValidData)
            return false;
        // Invalid data ends the comparison as equal, so whatever the other fields hold is ignored.
        if (!containsValidData)
            return true;
        // nbRackMax, rackUC and slotUC take no part in equality; appName is compared with equals,
        // so it must be non-null whenever data is valid.
        if ( procRAMSize!=other.procRAMSize ||
             procFlashSize!=other.procFlashSize ||
             procInternalVersion!=other.procInternalVersion ||
             procNetworkMainAddress!=other.procNetworkMainAddress ||
             procStationMainAddress!=other.procStationMainAddress ||
             procNetworkNumber!=other.procNetworkNumber ||
             procRunStopConnected!=other.procRunStopConnected ||
             procSafetyOutput!=other.procSafetyOutput ||
             procClockCalendar!=other.procClockCalendar ||
             cartridgeSize!=other.cartridgeSize ||
             cartridgeTypeRAM!=other.cartridgeTypeRAM ||
             cartridgeStatus!=other.cartridgeStatus ||
             cartridgeBatteryOK!=other.cartridgeBatteryOK ||
             cartridgeWriteProtected!=other.cartridgeWriteProtected ||
             !appName.equals(other.appName) ||
             appVersion!=other.appVersion ||
             appProtected!=other.appProtected ||
             appStatus!=other.appStatus ||
             appModifying!=other.appModifying ||
             appChecksumOK!=other.appChecksumOK ||
             appForcedBitMeter!=other.appForcedBitMeter
           )
            return false;
        int i;
        // Both arrays are allocated in their declarations at eight and four entries, matching the
        // loop bounds.
        for (i = 0;i<appSignatures.length;i++)
            if (appSignatures[i]!=other.appSignatures[i])
                return false;
        for (i = 0;i<4;i++)
            if (ledsState[i]!=other.ledsState[i])
                return false;
        return true;
    }

    /**
     * Index with LED_RUN, LED_ERR, LED_IO or LED_OTHER and compare the result with the LED_OFF to
     * LED_UNSIGNIFIANT constants; an index outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    public byte getLedState(int txtLed)
    {
        return ledsState[txtLed];
    }
    public int getProcRAMSize()
    {
        return procRAMSize;
    }
    public int getProcFlashSize()
    {
        return procFlashSize;
    }
    /**
     * Byte fields widen with sign extension, so a stored 0xC8 is returned as -56; the network,
     * station, cartridge-status and application-status getters behave the same.
     */
    public int getProcInternalVersion()
    {
        return procInternalVersion;
    }
    public int getProcNetwork()
    {
        return procNetworkMainAddress;
    }
    public int getProcStation()
    {
        return procStationMainAddress;
    }
    public int getNetworkNumber()
    {
        return procNetworkNumber;
    }
    public boolean isRunStopInputEnabled()
    {
        return procRunStopConnected;
    }
    public boolean isSafetyOutputConfigured()
    {
        return procSafetyOutput;
    }
    public boolean isClockCalendarAvailable()
    {
        return procClockCalendar;
    }
    public int getCartridgeSize()
    {
        return cartridgeSize;
    }
    public boolean isCartridgeRAM()
    {
        return cartridgeTypeRAM;
    }
    /**
     * Compare the result with CARTRIDGE_OK, CARTRIDGE_MISSING or CARTRIDGE_INCOMP.
     */
    public int getCartridgeStatus()
    {
        return cartridgeStatus;
    }
    public boolean isCartridgeBatteryOK()
    {
        return cartridgeBatteryOK;
    }
    public boolean isCartridgeWriteProtected()
    {
        return cartridgeWriteProtected;
    }
    public String getApplicationName()
    {
        return appName;
    }
    public int getApplicationVersion()
    {
        return appVersion;
    }
    public boolean isApplicationProtected()
    {
        return appProtected;
    }
    public int getApplicationStatus()
    {
        return appStatus;
    }
    public boolean isApplicationModifying()
    {
        return appModifying;
    }
    public boolean isApplicationChecksumOK()
    {
        return appChecksumOK;
    }
    public int getForcedBitsCounter()
    {
        return appForcedBitMeter;
    }
    /**
     * Returns the field array itself, indexed by the SIGNATURE_ constants 0 to 7, so writes by the
     * caller change this object.
     */
    public short[] getApplicationSignatures()
    {
        return appSignatures;
    }
    public short getNbRackMax()
    {
        return nbRackMax;
    }
    public short getRackUC()
    {
        return rackUC;
    }
    public short getSlotUC()
    {
        return slotUC;
    }

    byte [] ledsState = new byte[4];
    /**
     * Starts false, so a new object equals any other object that lacks valid data.
     */
    boolean containsValidData = false;
    short           procRAMSize;
    short           procFlashSize;
    byte            procInternalVersion;
    byte            procNetworkMainAddress;
    byte            procStationMainAddress;
    byte            procNetworkNumber;
    boolean         procRunStopConnected;
    boolean         procSafetyOutput;
    boolean         procClockCalendar;
    short           cartridgeSize;
    boolean         cartridgeTypeRAM;
    byte            cartridgeStatus;
    boolean         cartridgeBatteryOK;
    boolean         cartridgeWriteProtected;
    String          appName;
    short           appVersion;
    boolean         appProtected;
    byte            appStatus;
    boolean         appModifying;
    boolean         appChecksumOK;
    short           appForcedBitMeter;
    short           nbRackMax;
    short           rackUC;
    short           slotUC;

    public static final int SIGNATURE_APPLICATION  = 0;
    public static final int SIGNATURE_LOCAL_IO     = 1;
    public static final int SIGNATURE_REMOTE_IO    = 2;
    public static final int SIGNATURE_BINARY_CODE  = 3;
    public static final int SIGNATURE_GRAPHICS     = 4;
    public static final int SIGNATURE_CONSTANT     = 5;
    public static final int SIGNATURE_SYMBOL       = 6;
    public static final int SIGNATURE_RESERVED     = 7;
    short[] appSignatures = new short[8];

    public static final byte LED_OFF         =  0;
    public static final byte LED_BLINKING    =  1;
    public static final byte LED_ON          =  2;
    public static final byte LED_UNSIGNIFIANT=  3;

    public static final int LED_RUN          =  0;
    public static final int LED_ERR          =  1;
    public static final int LED_IO           =  2;
    public static final int LED_OTHER        =  3;

    public static final byte CARTRIDGE_OK       =  0;
    public static final byte CARTRIDGE_MISSING  =  1;
    public static final byte CARTRIDGE_INCOMP   =  2;
}
