/*
 * Holds eight int arrays of channel image data and a validity flag. Setters and getters store and
 * return the array references themselves, so callers share them. add fills gaps from another
 * image. equals compares every array element by element through compareTabs and ignores the
 * validity flag.
 */
package com.prinofen.factorycast.comm.xbf;

public class DataChannelImage
{    
  
    int percentIErr[]=null;
    int percentQ[]=null;
    int percentQW[]=null;
    int percentI[]=null;
    int percentIW[]=null;
    int percentMWStatus[]=null;
    int percentMWParam[]=null;
    int percentMWCmd[]=null;
    /**
     * Stays false until setDataValidity is called. Subclasses can add further conditions on top of
     * it.
     */
    private boolean containsValidData=false;    
	
    public void setPercentIErr(int percentIErr[])
    {
    	this.percentIErr=percentIErr; 
    } 
    public void setPercentQ(int percentQ[])
    {
    	this.percentQ=percentQ; 
    } 
    public void setPercentI(int percentI[])
    {
    	this.percentI=percentI;
    }
    public void setPercentIW(int percentIW[])
    {
    	this.percentIW=percentIW; 
    }
    public void setPercentQW(int percentQW[])
    {
    	this.percentQW=percentQW; 
    }
    public void setPercentMWStatus(int percentMWStatus[])
    {
    	this.percentMWStatus=percentMWStatus; 
    }
    public void setPercentMWParams(int percentMWParams[])
    {
    	this.percentMWParam=percentMWParams; 
    }
    public void setPercentMWCmd(int percentMWCmd[])
    {
    	this.percentMWCmd=percentMWCmd; 
    }
    
    
    
    public int [] getPercentIErr()
    {
    	return percentIErr;
    }
    
    public int [] getPercentI()
    {
    	return percentI;
    }
    public int [] getPercentIW()
    {
    	return percentIW;
    }
    public int [] getPercentQ()
    {
    	return percentQ;
    }
    public int [] getPercentQW()
    {
    	return percentQW;
    }
    public int [] getPercentMWStatus()
    {
    	return percentMWStatus;
    }
    public int [] getPercentMWParam()
    {
    	return percentMWParam;
    }
    public int [] getPercentMWCmd()
    {
    	return percentMWCmd;
    }
    
    
    
    /**
     * Copies only the fields that are still null here, so data already set always wins. For
     * example, if this image has percentI and p has percentI and percentQ, only p's percentQ is
     * taken. Copied arrays are shared with p, not duplicated. A null p is ignored.
     */
    public void add(DataChannelImage p)
    {
        if(p==null)
            return;
        if(percentIErr==null)
            percentIErr=p.percentIErr;
        if(percentI==null)
            percentI=p.percentI;
        if(percentQ==null)
            percentQ=p.percentQ;
        if(percentIW==null)
            percentIW=p.percentIW;
        if(percentQW==null)
            percentQW=p.percentQW;
        if(percentMWStatus==null)
            percentMWStatus=p.percentMWStatus;
        if(percentMWParam==null)
            percentMWParam=p.percentMWParam;
        if(percentMWCmd==null)
            percentMWCmd=p.percentMWCmd;
    }
    
    public void setDataValidity(boolean v)
    {
    	containsValidData=v;    			
    }
    public boolean getDataValidity()
    {
    	return containsValidData;
    }
    /**
     * Returns false on the first array that differs. Because the parameter is DataChannelImage
     * rather than Object, this overload is chosen only when the argument's static type is
     * DataChannelImage or a subclass.
     */
    public boolean equals(DataChannelImage o) 
	{
		if(o==null)
			return false;
		if(!compareTabs(percentIErr,o.percentIErr))
			return false;
		if(!compareTabs (percentI,o.percentI))
			return false;
		if(!compareTabs(percentQ,o.percentQ))
			return false;
		if(!compareTabs(percentIW,o.percentIW))
			return false;
		if(!compareTabs(percentQW,o.percentQW))
			return false;
		if(!compareTabs(percentMWStatus,o.percentMWStatus))
			return false;
		if(!compareTabs(percentMWParam,o.percentMWParam))
			return false;
		if(!compareTabs(percentMWCmd,o.percentMWCmd))
			return false;
		return true;
	}
	
	/**
	 * Two null arrays are equal, and exactly one null (the XOR test) is not. Otherwise lengths
	 * must match and every element must match. For example, {1,2} and {1,3} fail at index 1, and
	 * {1} and {1,0} fail on length. After the XOR check, a non-null t1 guarantees a non-null t2.
	 */
	public static boolean compareTabs(int t1[],int t2 [])
	{
		if(t1==null ^ t2==null)
			return false;
		if(t1!=null)
		{
			if(t1.length!=t2.length)
				return false;
			for(int i=0;i<t1.length;i++)
				if(t1[i]!=t2[i])
					return false;
		}
		return true;
	}

}
