/*
 * Sends two kinds of UMAS request through the inherited Extension helpers and decodes the replies
 * into UmasAppInfoAndFlags and UmasPLCStatus. Each method follows the same order: startRequest
 * with a function code, optional mapByte for a sub-code, processRequest, then unmap calls that
 * read reply fields strictly in sequence. Each method holds the lock on the inherited server
 * object for the whole sequence, so no other request synchronized on it can run between sending
 * and reading.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.umas.Extension;

public class UmasPlc  extends Extension implements UmasPLCInterface {
	
	
	  static final byte UMAS_GET_APP_INFO = 0x03;
	  static final byte UMAS_GET_APP_INFO_SUB_CODE_NO = 0x00;
	  static final byte UMAS_GET_APP_INFO_SUB_CODE_FLAGS = 0x02;	  
	  static final byte UMAS_GET_PLC_STATUS = 0x04;

	/**
	 * Sends function 0x03 twice under one lock. Sub-code 0x00 returns the identity fields that
	 * build the result. Sub-code 0x02 returns the flag word, which is then applied with
	 * setAppFlag.
	 */
	public UmasAppInfoAndFlags getAppInfoAndFlags() throws Exception
	{		
		UmasAppInfoAndFlags result;
		synchronized (server) 
		{	  
		   startRequest(UMAS_GET_APP_INFO);
		   mapByte((short) UMAS_GET_APP_INFO_SUB_CODE_NO);	  
		   processRequest();
		   byte progRef1[]=new byte[9];
	       unmapBytes(progRef1,0,9);
	       byte progRef2[]=new byte[9];
	       unmapBytes(progRef2,0,9);        
	       byte buildDateTime1[]=new byte[8];
	       unmapBytes(buildDateTime1,0,8);
	       byte buildDateTime2[]=new byte[8];
	       unmapBytes(buildDateTime2,0,8);
	       long usrVersion=unmapDWordUnsigned();        
	       // The application name is length-prefixed by one unsigned byte, so it is 0 to 255 bytes
	       // long.
	       short len=unmapByteUnsigned();
	       byte app[]=new byte[len];
	       unmapBytes(app,0,len);
	       result=new UmasAppInfoAndFlags(progRef1,progRef2,buildDateTime1,buildDateTime2,usrVersion,
	    		   com.prinofen.factorycast.comm.umas.Util.umasAppName(app));
	       startRequest(UMAS_GET_APP_INFO);
	       mapByte((short) UMAS_GET_APP_INFO_SUB_CODE_FLAGS);		   
		   processRequest();
		   // skip the fields preceding the application flags
		   unmapDWordUnsigned();
		   unmapWordUnsigned();
		   long flag2=unmapDWordUnsigned();
		   result.setAppFlag(flag2);		  
		}
		return result;	
	}
	
	/**
	 * Every field up to the HMI list must be read, even unused ones, because each unmap call
	 * advances the read position. Only the values passed to the UmasPLCStatus constructor are
	 * kept.
	 */
	public UmasPLCStatus getPLCStatus() throws Exception
	{
		UmasPLCStatus result;
		synchronized (server) 
		{
			startRequest(UMAS_GET_PLC_STATUS);
		    processRequest();
		    short plcState=unmapByteUnsigned();
		    int ucStatus=unmapWordUnsigned();
		    unmapByteUnsigned();
		    long mLIDs[]=new long[8];
	    	// Eight dwords are read to keep the position aligned. UmasPLCStatus keeps only the
	    	// first five.
	    	unmapDWordsUnsigned(mLIDs,0,8);
	    	int nbForcedEvents=unmapWordUnsigned();
	    	int nbForcedBits=unmapWordUnsigned();
	    	// forced words count and debug sessions count are not used
	    	unmapWordUnsigned();
	    	unmapByteUnsigned();
	    	short extendedState1=unmapByteUnsigned();
	    	short extendedState2=unmapByteUnsigned();
	    	
	    	byte [] locks=new byte[11];
	    	unmapBytes(locks,0,11);	    	
	    	short nbIhmConnected=unmapByteUnsigned();
	    	unmapByteUnsigned();
	    	// skip the entries of the connected HMIs
	    	for (int i=0;i<nbIhmConnected;i++)
	    	{
	    		unmapWordUnsigned();
	    		unmapByteUnsigned();
	    		unmapByteUnsigned();
	    		unmapWordUnsigned();
	    		unmapWordUnsigned();
	    	}
	    	result=new UmasPLCStatus(plcState, ucStatus, mLIDs, nbForcedEvents, nbForcedBits, extendedState1, extendedState2);	
		}
		return result;
	}
}
