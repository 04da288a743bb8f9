/*
 * Holds one alarm record as plain fields, filled through Set... methods and read back through
 * Get... methods. Start and end dates arrive as packed 4-byte values that GetTime unpacks into a
 * Date. Both the acknowledgement state and whether the alarm may be deleted are derived from bits
 * of Status. Test_IO_term dumps every field to standard output, and main uses it as a small demo.
 */
package com.prinofen.factorycast.comm.xbf;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AlarmObject 
{
    /**
     * Return values of getAckStatus.
     */
    public static final byte ACKALARM = 1;
    public static final byte NOACKALARM = 2;
    public static final byte NOACKREQUIRED = 3;

    private String InstanceName;
    private String Comment;
    private String address_program;
    private String file_name;
    private int Index_Number;
    private int Xi_t;
    private int first_status;
    private int pStsHandle;
    private byte Class;
    private byte Status;
    private byte zone;
    /**
     * These stay null until set; the byte[] setters decode packed bytes, while SetDate_ack stores
     * the given Date as is.
     */
    private Date Date_start;
    private Date Date_end;
    private Date Date_ack;
    private int Number;

    // specific GR7
    private byte module_number_gr7;
    private byte step_number_gr7;
    private byte page_number_gr7;
    private short reference_time_gr7;

    public void SetPage_number_gr7(byte page_number_gr7)
    {
        this.page_number_gr7 = page_number_gr7;
    }

    public byte GetPage_number_gr7()
    {
        return page_number_gr7;
    }

    /**
     * bytes must hold at least four elements, since GetTime reads indexes 0 to 3.
     */
    public void SetDate_start(byte[] bytes)
    {
        this.Date_start = GetTime(bytes);
    }

    public Date GetDate_start()
    {
        return Date_start;
    }

    public void SetDate_end(byte[] bytes)
    {
        this.Date_end = GetTime(bytes);
    }

    public Date GetDate_end()
    {
        return Date_end;
    }

    // decodes a packed 4-byte date: seconds, minutes, hours, day, month, years since 1997
    private Date GetTime(byte[] bytes)
    {
        // Fields are packed from low bits to high: seconds sit in bits 0-5 of byte 0, and minutes
        // span the top two bits of byte 0 plus the low nibble of byte 1.
        int second = bytes[0] & 0x3f;
        int minute = ((bytes[0] & 0xc0) >> 6) | ((bytes[1] & 0x0f) << 2);

        // The high nibble of byte 1 gives the hour's low four bits and bit 0 of byte 2 gives bit
        // 4, so the range is 0..31.
        int hour = ((bytes[1] & 0xf0) >> 4) | ((bytes[2] & 0x01) << 4);

        int day = ((bytes[2] & 0x3e) >> 1);

        // The month's low two bits come from the top of byte 2 and its high two bits from the
        // bottom of byte 3.
        int month = ((bytes[3] & 0x03) << 2) | ((bytes[2] & 0xc0) >> 6);

        // Six bits of byte 3 give 0..63 years after 1997.
        int year = ((bytes[3] & 0xfc) >> 2);
        year += 1997;

        // Calendar months are zero-based, hence month - 1. The calendar is lenient by default and
        // uses the default time zone, so out-of-range fields roll over instead of failing. For
        // example, {0x00, 0x00, 0x42, 0x04} decodes to day 1, month 1, year 1998, at midnight.
        Calendar cal = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        return cal.getTime();
    }

    public void SetDate_ack(Date date_ack)
    {
        this.Date_ack = date_ack;
    }

    public Date GetDate_ack()
    {
        return Date_ack;
    }

    public void SetIndex_Number(int index)
    {
        this.Index_Number = index;
    }

    public int GetIndex_Number()
    {
        return Index_Number;
    }

    public void SetInstanceName(String instanceName)
    {
        InstanceName = instanceName;
    }

    public String GetInstanceName()
    {
        return InstanceName;
    }

    public void SetComment(String comment)
    {
        Comment = comment;
    }

    public String GetComment()
    {
        return Comment;
    }

    public void SetAddress_program(String addresseProgram)
    {
        address_program = addresseProgram;
    }

    public String GetAddress_program()
    {
        return address_program;
    }

    public void SetFileName(String name)
    {
        file_name = name;
    }

    public String GetFileName()
    {
        return file_name;
    }

    public void SetXi_t(int xit)
    {
        Xi_t = xit;
    }

    public int GetXi_t()
    {
        return Xi_t;
    }

    public void SetFirst_status(int firstStatus)
    {
        first_status = firstStatus;
    }

    public int GetFirst_status()
    {
        return first_status;
    }

    public void SetpStsHandle(int stsHandle)
    {
        pStsHandle = stsHandle;
    }

    public int GetpStsHandle()
    {
        return pStsHandle;
    }

    public void SetNumber(int number)
    {
        Number = number;
    }

    public int GetNumber()
    {
        return Number;
    }

    public void SetClass(byte class_)
    {
        Class = class_;
    }

    public byte GetClass()
    {
        return Class;
    }

    public void SetStatus(byte status)
    {
        Status = status;
    }

    public byte GetStatus()
    {
        return Status;
    }

    public void SetModule_number_gr7(byte module_number_gr7)
    {
        this.module_number_gr7 = module_number_gr7;
    }

    public byte GetModule_number_gr7()
    {
        return module_number_gr7;
    }

    public void SetStep_number_gr7(byte step_number_gr7)
    {
        this.step_number_gr7 = step_number_gr7;
    }

    public byte GetStep_number_gr7()
    {
        return step_number_gr7;
    }

    public void SetZone(byte zone)
    {
        this.zone = zone;
    }

    public byte GetZone()
    {
        return zone;
    }

    public void SetReference_time_gr7(short reference_time_gr7)
    {
        this.reference_time_gr7 = reference_time_gr7;
    }

    public short GetReference_time_gr7()
    {
        return reference_time_gr7;
    }
/**
     * Constructor for AlarmObject.
     */
    public AlarmObject()
    {
        super();
    }

    /**
     * Constructor for AlarmObject.
     */
    public AlarmObject(
        String _InstanceName,
        String _Comment,
        int _Number,
        byte _Class,
        byte _Status)
    {
        super();

        // Only these five fields are set; the dates stay null and the other numbers stay 0.
        InstanceName = _InstanceName;
        Comment = _Comment;
        Number = _Number;
        Class = _Class;
        Status = _Status;
    }

    /**
     * get byte equivalent of the status of acknowledgement of the alarm
     * can be: ACKALARM,  NOACKALARM, NOACKREQUIRED
     */
    public byte getAckStatus() {
    	// Bit 0x04 marks acknowledgement as required, and bit 0x02 under it marks it as still
    	// pending: 0x04 gives ACKALARM, 0x06 gives NOACKALARM, and 0x02 alone gives NOACKREQUIRED.
    	if ( (Status & 0x04) == 0x04 ) {			// acknowledgment is required
    		if ( (Status & 0x02) != 0x02 ) {			
    			return ACKALARM;								//alarm is already aknowledged
    		}
    		else {
    			return NOACKALARM;							// not yet acknowledged
    		}
    	}
    	else {
    		return NOACKREQUIRED;							// acknowledgement is not required
    	}
    }
    
    /**
     * returns true if the alarm is deletable
     * returns false otherwise (status bit 0x01 or 0x02 set)
     */
    public boolean isDeletable() {
    	// For example, status 0x04 is deletable while 0x06 or 0x01 is not, so a pending
    	// acknowledgement blocks deletion.
    	if (((Status & 0x01) == 0x01)|| ((Status & 0x02) == 0x02)) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Prints all fields to standard output.
     */
    public void Test_IO_term()
    {
        // String concatenation prints unset references as "null" and prints dates in Date.toString
        // form.
        System.out.println("InstanceName: " + InstanceName);
        System.out.println("Comment: " + Comment);
        System.out.println("addresse program: " + address_program);
        System.out.println("file_name: " + file_name);
        System.out.println("number: " + Number);
        System.out.println("index number: " + Index_Number);
        System.out.println("Xi_t: " + Xi_t);
        System.out.println("first_status: " + first_status);
        System.out.println("pStsHandle: " + pStsHandle);
        System.out.println("Class: " + Class);
        System.out.println("Status: " + Status);
        System.out.println("zone: " + zone);
        System.out.println("date_start: " + Date_start);
        System.out.println("date_end: " + Date_end);
        System.out.println("date_ack: " + Date_ack);
        System.out.println("module_number_gr7: " + module_number_gr7);
        System.out.println("step_number_gr7: " + step_number_gr7);
        System.out.println("reference_time_gr7: " + reference_time_gr7);
        System.out.println("m_page_number_gr7:" + page_number_gr7);
    }

    public static void main(String[] args)
    {
        // Only the name and number are set, so the dump shows null or 0 for every other field.
        AlarmObject IOC = new AlarmObject();

        IOC.SetInstanceName("toto");
        IOC.SetNumber(4);
        IOC.Test_IO_term();
    }
}
