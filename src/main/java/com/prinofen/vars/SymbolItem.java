/*
 * Extends VarInfo with per-symbol data: an initial value, a reference count, a protected-memory
 * flag, comments, start and end addresses as strings, and a range-conflict flag. The first eight
 * constructor arguments go to VarInfo unchanged and the rest are stored here. Each added field has
 * a plain getter and setter.
 */
package com.prinofen.vars;

import java.io.Serializable;

public class SymbolItem extends VarInfo implements Serializable
{
	private int initValue;
	private int referenceCount;
	private boolean protectedMemory;
	private String comments;
	/**
	 * Start and end are kept as strings, unlike the int address passed to VarInfo, so no parsing
	 * or range checking happens here.
	 */
	private String startAddress;
	private String endAddress;
	/**
	 * Not a constructor argument: it starts false and changes only through setRangeConflict.
	 */
	private boolean rangeConflict;

	public SymbolItem(String shortname, String absname, int length, int address, short typecode, short dqmflags, short s_flags, boolean readOnlyMem, int initValue, int referenceCount, boolean protectedMemory, String comments, String startAddress, String endAddress)
	{
		super(shortname, absname, length, address, typecode, dqmflags, s_flags, readOnlyMem);
		this.initValue = initValue;
		this.referenceCount = referenceCount;
		this.protectedMemory = protectedMemory;
		this.comments = comments;
		this.startAddress = startAddress;
		this.endAddress = endAddress;
		rangeConflict = false;
	}
	
	public int getInitValue()
	{
		return initValue;
	}
	
	public int getReferenceCount()
	{ 
		return referenceCount;
	}
	
	public boolean getProtectedMemory()
	{
		return protectedMemory;
	}
	
	public String getComments()
	{
		return comments;
	}
	
	public String getStartAddress()
	{
		return startAddress;
	}
	
	public String getEndAddress()
	{
		return endAddress;
	}

	public boolean getRangeConflict()
	{
		return rangeConflict;
	}

	public void setInitValue(int initValue)
	{
		this.initValue = initValue;
	}
	
	public void setReferenceCount(int referenceCount)
	{
		this.referenceCount = referenceCount;
	}
	
	public void setProtectedMemory(boolean protectedMemory)
	{
		this.protectedMemory = protectedMemory;
	}
	
	public void setComments(String comments)
	{
		this.comments = comments;
	}
	
	public void setStartAddress(String startAddress)
	{
		this.startAddress = startAddress;
	}
	
	public void setEndAddress(String endAddress)
	{
		this.endAddress = endAddress;
	}

	public void setRangeConflict(boolean rangeConflict)
	{
		this.rangeConflict = rangeConflict;
	}


}
