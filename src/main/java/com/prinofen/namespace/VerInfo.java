package com.prinofen.namespace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class defines the symbol csv file version information class
 */
public class VerInfo implements Serializable
{
    /**
     * Milliseconds of 1984-01-01 00:00 in the default time zone. Stored timestamps count from this
     * instant.
     */
    private static final long Jan_1_1984 = new GregorianCalendar(1984,Calendar.JANUARY,1,0,0,0).getTime().getTime();

    /**
     * The following string is formatted as "Label:TimeStamp"
     */	
    private String value;
		
    public VerInfo()
    {
        value = new String("");
    }

    public VerInfo( String str)
    {
        value = str;	
    }

    public VerInfo( String modelPrefix, long millisSinceJan_1_1984, int dayOffset)
    {
        // Days are converted at 86400000 ms each, with long arithmetic to avoid int overflow. For
        // example, dayOffset 2 and millis 500 give "172800500".
        String timeStamp = new String( ""+(dayOffset*86400000L+millisSinceJan_1_1984));									
        value = new String( modelPrefix + ":" + timeStamp );
    }

    public VerInfo( String modelPrefix, String utcTimeStamp )
    {
        value = new String( modelPrefix+":"+utcTimeStamp );
    }

    /**
     * The comparison ignores case and uses the other object's toString. A non-VerInfo argument
     * throws ClassCastException.
     */
    public boolean equals(Object otherVerInfoObj) 
    {
        if( otherVerInfoObj == null) return false;
	VerInfo otherVerInfo = (VerInfo) otherVerInfoObj;
	return value.equalsIgnoreCase(otherVerInfo.toString());
    }

    /**
     * Follows equals: values that differ only in case give the same hash code.
     */
    public int hashCode()
    {
        return value.toLowerCase(Locale.ROOT).hashCode();
    }

    public String toString()
    {
        return value;
    }


    // if value is in the format of 
    //   <string> + ":" + <number>
    // then convert it into this format
    //   <string> + ":" + <string(number)>
    // if not return a copy of toString
    public String toDisplayString()
    {
        String rtnVal;
        try
        {
            // assume format
            int index = value.indexOf(':') + 1;
            long time = Long.parseLong(value.substring(index));

            // format the date
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
            // The stored number counts from 1984, so the offset is added to get Java epoch time.
            java.util.Date date = new java.util.Date(time+Jan_1_1984);
            rtnVal = value.substring(0, index) + df.format(date);
        }
        catch(Exception e)
        {
            // Any failure, such as a non-numeric tail, returns the value unchanged.
            rtnVal = value;
        }
        return(rtnVal);
    }
    
    public void writeData( PrintWriter out) throws IOException
    {
        // The leading "|" pairs with readData, which splits on "|".
        out.println( "|" + value);
    }
		  
    public boolean readData( BufferedReader in) throws IOException
    {
        String s = in.readLine();
	if( s == null) return false;
	
	// Only the first "|"-separated field is kept. A line made only of delimiters sets value to
	// null but still returns true. The method returns false only at end of stream.
	StringTokenizer st = new StringTokenizer( s, "|");
	try {
    	    value = st.nextToken();
	} 
	catch (NoSuchElementException e) {
    	    value = null;
	}	
	return true;
    }    	
}
