package com.prinofen.factorycast.comm.umas;

import com.prinofen.factorycast.comm.UtilInterface;

// implements UtilInterface for UMAS
class Util implements UtilInterface{
	Util(){}
	/** Returns 'true' if the address is a direct address (it begins with '%')*/
	public boolean isDirectAddress(String addr){
		return addr!=null && addr.length()>0 && addr.charAt(0)=='%';
	}
	/** returns the list of data types which are compatible with the given address.
	 * the first item in the list is the most probable type to use.
	 The returned value is a list of static values defined by this interface.*/
	public short[] getDataTypesFromAddress(String addr){
		try
		{
			AddressUMAS a=AddressUMAS.parse(addr);
			return a.getCompatibleDataTypes(false);
		}
		catch (Exception e) {
			// Any parse failure yields a one-element array holding 0 rather than an empty one, so
			// callers always get at least one entry.
			return new short[]{0}; // the given address seems wrong !!!
		}
	}
	/** generates a series of addresses, beginning with the given address and having the complete length of the 
		series.*/
	public String[] getAddressSeries(String addr,short dataType, int length){
		try
		{
			AddressUMAS a=AddressUMAS.parse(addr);
			String[] adrs=new String[length];
			for (int i=0;i<length;i++)
			{
				adrs[i]=a.toString();
				// The address is stored before incrementing, so the series starts with the given
				// address itself.
				a.increment();
			}
			return adrs;
		}
		catch (Exception e) {
			// On failure the requested length is ignored and only the raw address comes back. A
			// negative length also lands here.
			return new String[]{addr}; // the given address seems wrong !!!
		}
	}
	/** returns the address in the normalized form.*/
	public String normalizeAddress(String addr){
		try
		{
			AddressUMAS a=AddressUMAS.parse(addr);
			return a.toString(true);
		}
		catch (Exception e) {
			return addr; // the given address seems wrong !!!
		}
	}
}
