package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.FCIOException;

public class Util
{

	/**
	 * transform an address string into an array holding its datatype
	 * 
	 * @param address
	 * @return
	 */
	public static short[] getDataTypesFromAddress(String address) {
		try {
			AddressUnite unite = AddressUnite.parse(address);
			return new short[] { unite.getDatatype() };
		}
		catch (Exception e) {
			// On any parse failure this returns one element holding 0.
			return new short[1];
		}
	}

	public static int getNumRefsFromDataType(short dataType)
	{
		// Always 1 whatever the type, so a series advances one reference per element.
		return 1;
	}

	/**
	 * returns an array containing a serie of addresses, following the datatype size;
	 * if the address cannot be parsed, the array holds only the address itself
	 * @param address the first address of the serie
	 * @param dataType
	 * @param nbElements number of addresses in the serie
	 * @return array of String containing the following addresses 
	 */
	public static String[] getAddressSeries(String address, short dataType, int nbElements) {
		// Only FCIOException is caught; a negative nbElements throws. Zero gives an empty array.
		try {
			AddressUnite unite = AddressUnite.parse(address);
			int step = getNumRefsFromDataType(dataType);
			String sAddresses[] = new String[nbElements];
			for (int i=0; i<sAddresses.length; i++)  {
				// Recorded before advancing, so element 0 is the parsed start. With ref 5 and 3
				// elements, refs are 5, 6, 7.
				sAddresses[i] = unite.toString();
				if (unite.isFipioAddress) {
						if (unite.type == 1) {
							unite.channelInModule += step;
						}
						else {
							unite.ref = unite.ref + step;
						}
				}
				else {
					// extended address
					if (unite.access == AddressUnite.PERIODICAL) {
						unite.channel += step;
					}
					else {
						unite.ref = unite.ref + step;
					}
				}
			}
			return sAddresses;
		} catch (FCIOException e) {
			return new String[] { address };
		}
	}

}
