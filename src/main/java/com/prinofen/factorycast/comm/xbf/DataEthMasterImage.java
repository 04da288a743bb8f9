/*
 * Extends the channel image with five IP diagnostic strings: address, mask, gateway, MAC and
 * device name. They are set together by addIPDiagnosticDatas or one by one by setters. Validity
 * and equality first apply the parent's rules and then check these strings.
 */
package com.prinofen.factorycast.comm.xbf;

public class DataEthMasterImage extends DataChannelImage
{	
    String ipAddress;
    String netMask;
    String defaultGateway;
    String macAddress;
    String deviceName;
	 
	public DataEthMasterImage()
	{
		
	}    

	public void addIPDiagnosticDatas(String ipAddress,String netMask,String defaultGateway, String macAddress,String deviceName)
	{
		this.ipAddress=ipAddress;
		this.netMask=netMask; 
		this.defaultGateway=defaultGateway;
		this.macAddress=macAddress; 
		this.deviceName=deviceName; 		
	}
	
	public String getDefaultGateway() {
		return defaultGateway;
	}



	public void setDefaultGateway(String defaultGateway) {
		this.defaultGateway = defaultGateway;
	}



	public String getDeviceName() {
		return deviceName;
	}



	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}



	public String getIpAddress() {
		return ipAddress;
	}



	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}



	public String getMacAddress() {
		return macAddress;
	}



	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}



	public String getNetMask() {
		return netMask;
	}



	public void setNetMask(String netMask) {
		this.netMask = netMask;
	}



	/**
	 * Valid only when the parent flag is set and all five strings are present. Any null string
	 * makes the image invalid even if setDataValidity(true) was called.
	 */
	public boolean getDataValidity()
	{
		 if(!super.getDataValidity())
			 return false;
		 if(ipAddress==null ||netMask==null ||defaultGateway==null ||macAddress==null ||deviceName==null  )
			 return false;		 
		 return true;
	}	
	
	/**
	 * The parent check runs first and returns false for a null o, so o's fields are never reached
	 * when o is null. The String comparisons need this object's five strings to be non-null,
	 * otherwise a NullPointerException is thrown.
	 */
	public boolean equals(DataEthMasterImage o) 
	{
		if(!super.equals(o))
			return false;
		if(!ipAddress.equals(o.ipAddress))
			return false;
		if(!netMask.equals(o.netMask))
			return false;
		if(!defaultGateway.equals(o.defaultGateway))
			return false;
		if(!macAddress.equals(o.macAddress))
			return false;
		if(!deviceName.equals(o.deviceName))
			return false;
		return true;
	}
}
