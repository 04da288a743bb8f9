package com.prinofen.factorycast.comm.xbf;

/**
 * Designe une adresse de bus XWAY. Você pode adicionar endereços específicos de dispositivos para o módulo PCMCIA FIPIO ou para PLCs NUM que são acessados via XWAY.
 * Encapsula os detalhes do formato de endereço XWAY.
 */
class  AddressXWAY
{
	static final int MAX_STATION = 63;
	static final int DEFAULT_STATION = 0;
	static final int DEFAULT_NETWORK = 127;
	int station, net, gate;
	byte[] numaddress, fipiophysicaladd, fipiologicaladd;
	/**
	 * The extension addresses start as null. The header builder treats null as "no extension".
	 */
	AddressXWAY(int network,int station, int gate)
	{
		this.station=station;
		this.net=network;
		this.gate=gate;
		this.numaddress=null;
		this.fipiophysicaladd=null;
		this.fipiologicaladd=null;
	}
	AddressXWAY(int network,int station)
	{
		this(network,station,0);
	}
	/**
	 * Rack goes in the high nibble and module in the low one, e.g. rack 2, module 5 gives 0x25.
	 * Values above 15 spill into the other nibble.
	 */
	void setNUMModulesAddress (byte rack, byte module, int channel)
	{
		numaddress = new byte[2];
		numaddress[0] = (byte)(rack * 16 + module);
		numaddress[1] = (byte)channel;
	}
	/** 
	 * octet 0 = selector * 16 + ref
	 * octet 1 = rack * 16 + module
	 */
	void setFIPIOPhysicalAddress (int selector, int ref, byte rack, byte module)
	{
		fipiophysicaladd = new byte[2];
		// Same packing, e.g. selector 1, ref 3 gives 0x13.
		fipiophysicaladd[0] = (byte)(selector * 16 + ref);
		fipiophysicaladd[1] = (byte)(rack * 16 + module);
	}
	/** 
	 * octet 0 = selector * 16 + ref
	 * octet 1 = rack * 16 + module
	 */
	void setFIPIOLogicalAddress (int selector, int ref, byte rack, byte module)
	{
		fipiologicaladd = new byte[2];
		fipiologicaladd[0] = (byte)(selector * 16 + ref);
		fipiologicaladd[1] = (byte)(rack * 16 + module);
	}
	byte[] getNUMModulesAddress()
	{
		return numaddress;
	}
	byte[] getFIPIOPhysicalAddress()
	{
		return fipiophysicaladd;
	}
	byte[] getFIPIOLogicalAddress()
	{
		return fipiologicaladd;
	}
	int getStation()
	{
		return station;
	}
	int getNetwork()
	{
		return net;
	}
	int getGate()
	{
		return gate;
	}
	
	/**
	 * Expects "network.station", e.g. "1.63" gives network 1, station 63, gate 0. Only
	 * number-format failures become XWAYAddressException; a string without a dot fails earlier in
	 * substring.
	 */
	static AddressXWAY parse(String address) throws Exception
	{
		try{
			int ind1=address.indexOf(".");
			int network=Integer.parseInt(address.substring(0,ind1));
			int station=Integer.parseInt(address.substring(ind1+1));
			return new AddressXWAY(network,station);
		}
		catch(java.lang.NumberFormatException e)
		{
			throw new XWAYAddressException(address);
		}
	}
}
