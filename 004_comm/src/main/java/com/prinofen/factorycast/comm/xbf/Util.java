/*
 * Answers address queries by parsing strings with AddressUnite; on a parse failure each method
 * returns a fallback instead of throwing.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.UtilInterface;

class Util implements UtilInterface
{
	
	public short[] getDataTypesFromAddress(String address)
	{
		try
		{
			AddressUnite addr=AddressUnite.parse(address);
			return new short[]{addr.getDatatype()};
		}
		catch(Exception e)
		{
			// Fallback: a single element holding the default 0.
			return new short[1];
		}
	}
	
	public String[] getAddressSeries(String startAddress, short idDataType, final int quantity)
	{
		try
		{
			AddressUnite address=AddressUnite.parse(startAddress);
			int size=DT.getNumRefs(idDataType);
			String[] series=new String[quantity];
			// Each entry is the current address text, then one field advances by the type's
			// reference count, e.g. size 2 from ref 10 gives 10, 12, 14; FIPIO type 1 steps
			// channelInModule, periodical addresses step channel, others step ref.
			for(int i=0;i<series.length;i++)
			{
				series[i]=address.toString();
				if(address.isFipioAddress)
				{
					if(address.type==1)
					{
						address.channelInModule+=(size);
					}
					else
					{
						address.ref+=(size);
					}
				}
				else
				{
					if(address.access==AddressUnite.PERIODICAL)
					{
						address.channel+=size;
					}
					else
					{
						address.ref+=size;
					}
				}
			}
			return series;
		}
		catch(FCIOException e)
		{
			// Quantity is ignored here: the series is just the unparsed start address.
			String[] series=new String[1];
			series[0]=startAddress;
			return series;
		}
	}
	
	public boolean isDirectAddress(String address)
	{
		if(address!=null && address.length()>0 && address.charAt(0)=='%')
		{
			return true;
		}
		return false;
	}
	
	public String normalizeAddress(String address)
	{
		try
		{
			return AddressUnite.parse(address).toString();
		}
		catch(Exception e)
		{
			return address;
		}
	}
	
}
