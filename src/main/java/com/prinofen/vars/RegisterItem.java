/*
 * Holds a start and an end of a range as strings and saves them as one pipe-delimited line.
 * writeData produces "|start|end", and readData splits the next line back into the two fields.
 */
package com.prinofen.vars;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.StringTokenizer;

public class RegisterItem implements Serializable
{
	private String rangeStart;
	private String rangeEnd;
	
	public RegisterItem()
	{
	}

	public RegisterItem ( String rangeStart, String rangeEnd ) 
	{
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}

	public String getRangeStart()
	{
		return rangeStart; 
	}

	public String getRangeEnd()
	{
		return rangeEnd;
	}

	public void setRangeStart( String rangeStart )
	{
		this.rangeStart = rangeStart;
	}

	public void setRangeEnd( String rangeEnd )
	{
		this.rangeEnd = rangeEnd;
	}

	/**
	 * write data in the following order:
	 * 1.rangestart, 2.rangeend 
	 */	
	public void writeData(PrintWriter out) throws IOException
	{
    	out.print ( "|" + rangeStart );
   		out.println ( "|" + rangeEnd );
	}

	/** 
	 * read data from one line.
	 */	
	public boolean readData(BufferedReader in) throws IOException
	{
			String s = in.readLine();
			// At end of stream this returns false and leaves both fields unchanged.
			if (s == null)
				return false;			
	    	// StringTokenizer skips empty tokens, so the leading pipe is ignored. A line with
	    	// fewer than two tokens throws NoSuchElementException.
	    	StringTokenizer st = new StringTokenizer(s, "|");
			rangeStart = st.nextToken();
			rangeEnd = st.nextToken();

    	return true;
	}

}
