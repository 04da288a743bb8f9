package com.prinofen.factorycast.comm.umas.pbf;

import com.prinofen.factorycast.comm.umas.Extension;
import com.prinofen.factorycast.comm.xbf.DigitalModuleImage;
import com.prinofen.factorycast.comm.xbf.PremiumIOInterface;
import com.prinofen.factorycast.comm.xbf.StatusModule;

/**
 * Reads module status and digital I/O images from a Premium PLC. Each public call chains several
 * UMAS requests, and every reply is decoded before the next request is mapped.
 */
public class PremiumIO extends Extension implements PremiumIOInterface
{
	static final byte UMAS_READ_IO_OBJECT = (byte)0x70 ; //112 ReadIOObject
	static final byte UMAS_READ_MODULE =    (byte)0x73 ; //115 ReadModule
	static final byte IO_IX = (byte)0x01 ;
	static final byte IO_QX = (byte)0x02 ;
	static final byte IO_MS = (byte)0x06 ;
	
	public PremiumIO()
	{
	
	}
	
	/************************************* API ********************************************/
	
	public StatusModule getStatusModule(short rack, short module)
		throws Exception
	{
		StatusModule status = new StatusModule() ;
		// The lock is held from the first map to the last unmap, so no other caller using the same
		// server lock can run its own request between these steps.
		synchronized(server)
		{
			mapReadModule(rack, module) ; //map du ReadModule
			processRequest() ; //execution du ReadModule
			// This object replaces the one created above; only the status byte from the second
			// request is added to it.
			status = unmapReadModule() ; //recuperation de la trame du ReadModule
			mapReadIoObjectForStatus(rack, module) ; // map du ReadIoObjectForStatus
			processRequest() ; //execution du ReadIoObjectForStatus
			//recuperation de la trame du ReadIoObjectForStatus
			//et stockage de la variable STATUS dans le champ status de StatusModule
			status.setStatus((byte)unmapStatus()) ;
		}
	
		return status ;
	}
	
	/**
	 * Routed form: the path is written as voie, device, rack, moduleInDevice instead of rack and
	 * module.
	 */
	public StatusModule getStatusModule(short rack, short module, short voie, short device, short moduleInDevice)
		throws Exception
	{
		StatusModule status = new StatusModule() ;
		synchronized(server)
		{
			mapReadModule(rack, module, voie, device, moduleInDevice) ; //map du ReadModule
			processRequest() ; //execution du ReadModule
			status = unmapReadModule() ; //recuperation de la trame du ReadModule
			mapReadIoObjectForStatus(rack, module, voie, device, moduleInDevice) ; // map du ReadIoObjectForStatus
			processRequest() ; //execution du ReadIoObjectForStatus
			//recuperation de la trame du ReadIoObjectForStatus
			//et stockage de la variable STATUS dans le champ status de StatusModule
			status.setStatus((byte)unmapStatus()) ;
		}
	
		return status ;
	}
	
	public DigitalModuleImage getDigitalModuleImage(short rack, short module)
		throws Exception
	{
		DigitalModuleImage image=null;
		synchronized(server)
		{
			//recupere la table IX
			mapReadIoObject(IO_IX, rack, module); // map du readIoObject IX
			processRequest(); // execution du readIoObject IX
			image=unmapReadIoObject(); //recuperation de la trame de la table IX
			
			//recupere la table QX
			mapReadIoObject(IO_QX, rack, module); // map du readIoObject QX
			processRequest(); // execution du readIoObject QX
			DigitalModuleImage imageQ=unmapReadIoObject(); // recuperation de la trame de la table QX
			image.add(imageQ);
			//recuperation de la table de status du module
			mapReadIoObjectForStatus(rack, module); //map du ReadIoObjectForStatus
			processRequest(); //execution du ReadIoObjectForStatus
			// An exception from any of the three requests leaves the method before the image is
			// marked valid.
			image.setDefault(unmapStatus()); //recuperation de la trame du ReadIoObjectForStatus + mise a jour des defauts	
		}
		//la table contient une image correcte
		image.setDataValidity(true);	
		return image;
	}
	
	public DigitalModuleImage getDigitalModuleImage(short rack, short module, short voie, short device, short moduleInDevice)
		throws Exception
	{
		DigitalModuleImage image=null;
		synchronized(server)
		{
			//recupere la table IX
			mapReadIoObject(IO_IX, rack, module, voie, device, moduleInDevice); //map du readIoObject IX
			processRequest(); //execution du readIoObject IX
			image=unmapReadIoObject(); // recuperation de la trame de la table IX
			//recupere la table QX
			mapReadIoObject(IO_QX, rack, module, voie, device, moduleInDevice); // map du readIoObject QX 
			processRequest(); // execution du readIoObject QX
			DigitalModuleImage imageQ=unmapReadIoObject(); // recuperation de la trame de la table QX
			image.add(imageQ);
			//recupere la table de status du module	
			mapReadIoObjectForStatus(rack, module, voie, device, moduleInDevice); // map du ReadIoObjectForStatus
			processRequest(); //execution du ReadIoObjectForStatus
			image.setDefault(unmapStatus()); //recuperation de la trame du readIoObjectForStatus + mise a jour des defauts
		}
		//la table contient une image correcte
		image.setDataValidity(true);
		return image;
	}
	
	/*************** mapLight *********************/
	private void mapReadModule(short rack, short module)
	{
		// A leading 4 marks the short rack/module path and 8 marks the routed path. Both end with
		// -1 here.
		startRequest(UMAS_READ_MODULE);
		mapWord(4);
		mapWord(rack);
		mapWord(module);
		mapWord(-1);
	}
	
	private void mapReadModule(short rack, short module, short voie, short device, short moduleInDevice)
	{
		startRequest(UMAS_READ_MODULE);
		mapWord(8);
		mapWord(voie);
		mapWord(device);
		mapWord(rack);
		mapWord(moduleInDevice);
		mapWord(-1);
	}
	
	private void mapReadIoObject(byte object, short rack, short slot)
	{
		startRequest(UMAS_READ_IO_OBJECT);
		mapWord(4);
		mapWord(rack);
		mapWord(slot);
		// One-byte references (0x01) of I/O object type (0x20), followed by the object code IX or
		// QX.
		mapByte((short)0x01);
		mapByte((short)0x20);
		mapByte(object); // IO_IX , IO_QX
		mapWord(0); // comnpact
		mapWord(0);
		mapWord(0);
		mapWord(0);
	}
	
	private void mapReadIoObject(byte object, short rack, short module, short voie, short device, short moduleInDevice)
	{
		startRequest(UMAS_READ_IO_OBJECT);
		mapWord(8);
		mapWord(voie);
		mapWord(device);
		mapWord(rack);
		mapWord(moduleInDevice);
		mapWord(-1);//OFFSET
		mapByte((short)0x01);//SIZE OF ONE REFERENCE
		mapByte((short)0x20);//One Reference is an IO_OBJ_TYPE ie Byte
		mapByte(object);//IO_ObjType ie IO_IX
		mapWord(0);//compact
		mapWord(0);
		mapWord(0);
		mapWord(0);
	}
	
	/**************** unmapHight *******************/
	private StatusModule unmapReadModule()
	{
		// The reply begins with a presence byte: bit 0 means present, bit 1 means configured. The
		// configured block comes before the present block, so the read order must stay as it is.
		StatusModule status = new StatusModule() ;
	
		StatusModule subModule = null ;
		byte presence = unmapByte();
		boolean isPresent = ((presence & 0x01) == 0x01);
		boolean isConfigured = ((presence & 0x02) == 0x02);
		status.setPresent(isPresent) ;
		status.setConfigured(isConfigured) ;
	
		int productRange=0;
		int businessType=0;
		int productType=0;
		int catalogRef=0;
	
		if(isConfigured)
		{
			// Each identity block is four unsigned bytes followed by two ignored words.
			productRange = unmapByteUnsigned() ;
			businessType = unmapByteUnsigned() ;
			productType = unmapByteUnsigned() ;
			catalogRef = unmapByteUnsigned() ;
			unmapWord() ;
			unmapWord() ;
			status.setConfiguredModuleIdent(productRange, businessType, productType, catalogRef) ;
		}
	
		if(isPresent)
		{
			productRange = unmapByteUnsigned() ;
			businessType = unmapByteUnsigned() ;
			productType = unmapByteUnsigned() ;
			catalogRef = unmapByteUnsigned() ;
			unmapWord() ;
			unmapWord() ;
			status.setPresentModuleIdent(productRange, businessType, productType, catalogRef) ;
			short version = unmapWord() ;
			unmapWord() ;
			// The version word is split into hex high and low bytes, e.g. 0x0210 becomes "2.10".
			int msb=version>>8;
			int lsb=version & 0x00FF;
			status.setVersion(Integer.toHexString(msb) + "." + Integer.toHexString(lsb)) ;
			short ledstate = unmapWord() ;
			// Only the low byte of the LED word is kept.
			status.setLedsStates((byte)ledstate) ;
			// Two length-prefixed byte runs, separated by one byte, are skipped. They must still
			// be consumed to reach the trailing byte.
			short length = unmapByte() ;
			for(int i = 0 ; i < length ; i++)
			{
				unmapByte() ; // reserved byte [] ;
			}
			//Puis 0
			unmapByte();
			length = unmapByte() ;
			for(int i = 0 ; i < length ; i++)
			{
				unmapByte() ;
			}
		}
	
		// The trailing byte exists only when at least one identity block was sent.
		if(isConfigured || isPresent)
		{
			unmapByte();
		}
	
		return status ;
	}
	
	
	/**
	 * Reply layout: operation count, one ignored byte, then per operation an object code and an
	 * ack. Only ack 0 carries a channel count and one flag word per channel. If no operation
	 * succeeds, the state and structure arrays stay null and both counts stay 0.
	 */
	private DigitalModuleImage unmapReadIoObject()
	{
		DigitalModuleImage image = new DigitalModuleImage() ;
	
		int nbi = 0 ;
		int nbo = 0 ;
		boolean[] channel = null ;
		int[] stateio = null ;
	
	
		short numberOfReadOperations = unmapByte();
		unmapByte();
		
	
		for (int i = 0; i < numberOfReadOperations; i++)
		{
			short object = (short)unmapByte();
			short ack = unmapByte();
	
			if (ack == 0)
			{
	
				short numberOfChannels = unmapWord();
	
	
				// The arrays are sized by the first acknowledged operation only. Later operations
				// fill the same slots.
				if(channel==null && stateio==null)
				{
					channel = new boolean[numberOfChannels] ;
					stateio = new int[numberOfChannels] ;
				}
				for (short j = 0; j < numberOfChannels; j++)
				{
					int channelFlag = unmapWord();
					// A flag other than 1 carries no state byte, so that channel keeps false and
					// 0.
					if (channelFlag == 1)
					{
						stateio[j] = unmapByteUnsigned();
						if (object == IO_QX)
						{
							// Channels read through QX count as outputs; any other object counts
							// as inputs.
							channel[j] = true ;
							nbo ++ ;
						}
						else
						{
							channel[j] = false ;
							nbi ++ ;
						}
					}
				}
			}
		}
	
		image.setInputNumber(nbi) ;
		image.setOutputNumber(nbo) ;
		image.setState(stateio) ;
		image.setStructure(channel) ;
	
		return image ;
	}
	
	/**
	 * The routed status read uses object type 0x20 with the IO_MS object. The rack/module form
	 * uses 0x30.
	 */
	private void mapReadIoObjectForStatus(short rack, short module, short voie, short device, short moduleInDevice)
	{
		startRequest(UMAS_READ_IO_OBJECT);
		mapWord(8);//NUMBER OF REFERENCES
		mapWord(voie);//ROUTING PATH
		mapWord(device);
		mapWord(rack);
		mapWord(moduleInDevice);
		mapByte((short)0x01);//SIZE OF ONE REFERENCE
		mapByte((short)0x20);//One Reference is an IO_OBJ_TYPE ie Byte
		mapByte(IO_MS);//IO_ObjType ie IO_IOS
		mapWord(0x0001);
		mapWord(-1);
		mapWord(0x0002);
		mapWord(0);
	}
	
	private void mapReadIoObjectForStatus(short rack, short module)
	{
		startRequest(UMAS_READ_IO_OBJECT);
		mapWord(4);//NUMBER OF REFERENCES
		mapWord(rack);//ROUTING PATH
		mapWord(module);
		mapByte((short)0x01);//SIZE OF ONE REFERENCE
		mapByte((short)0x30);//One Reference is an MODULE_OBJ_TYPE ie Byte
		mapByte(IO_MS);//MODUEL_ObjType ie IO_IOS
		mapWord(0x0001);//OFFSET IN REFERANCE where to start the reading block
		mapWord(0);
		mapWord(0x0002);
		mapWord(0);
	}
	
	/**
	 * Skips three header bytes and reads the ack. Returns -1 when the ack is non-zero, otherwise
	 * the status word found after two ignored words.
	 */
	private short unmapStatus()
	{
		short st = -1;
		short next = -1 ; 
		
		unmapByte();
		next=unmapByte(); // on met a jour le next
		unmapByte();
		
		short ack = unmapByte();
		if (ack == 0)
		{
			unmapWord();
			unmapWord();
			st = unmapWord() ;
		}
		return st;        
	}
}
