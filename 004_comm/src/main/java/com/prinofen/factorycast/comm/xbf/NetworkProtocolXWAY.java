package com.prinofen.factorycast.comm.xbf;

/**
 * Protocole réseau XWAY.
 * Encapsule les fonctionnalités de découpage en réseaux routés des trames XWAY
 */
class NetworkProtocolXWAY{
	/**
	 * Builds the XWAY header once per source/destination pair; map copies it into each frame.
	 */
	int headersize,APDUSize;
	byte[] headtmp;
	final static int GATE0_APDU_MAXSIZE=256;
	final static int GATE7_APDU_MAXSIZE=1024;
	final static int APDU_MAXSIZE=GATE7_APDU_MAXSIZE;

	/* un réseau routé comporte des paramètres de niveau IV et V */
	NetworkProtocolXWAY(AddressXWAY source,AddressXWAY dest) {
		// détermination de la taille de la surcharge en fonction du nombre de paramètres
		int numberIV=0, numberV=0;

		// Détermine la taille de l'APDU minimale selon l'adresse de départ et d'arrivée
		// Si GATE=7 (source ou destination) alors l'APDU peut atteindre 1024 octets
		APDUSize= dest.getGate() !=7 && source.getGate() !=7 ? GATE0_APDU_MAXSIZE : GATE7_APDU_MAXSIZE;

		// Détermine la taille de l'en-tête niveau IV
		headersize=5; //minimum
		// A network or gate of 0x10 or more does not fit in a nibble of the five-byte base header.
		// It goes into a two-byte level IV parameter instead (identifier plus value).
		if(source.getNetwork() >= 0x10){ headersize+=2; numberIV++; }
		if(source.getGate() >= 0x10){ headersize+=2; numberIV++; }

		// Comptabilisation des extensions de source
		byte[] srcnumaddress=source.getNUMModulesAddress();
		if(srcnumaddress != null){
			// An extension costs one identifier byte plus its own bytes, e.g. a two-byte NUM
			// address adds 3.
			headersize+=srcnumaddress.length+1;
			numberIV++;
		}
		byte[] srcfipiophysaddr=source.getFIPIOPhysicalAddress();
		if(srcfipiophysaddr != null){
			headersize+=srcfipiophysaddr.length+1;
			numberV++;
		}
		byte[] srcfipiologiaddr=source.getFIPIOLogicalAddress();
		if(srcfipiologiaddr != null){
			headersize+=srcfipiologiaddr.length+1;
			numberV++;
		}

		// Comptabilisation des extensions de destination
		if(dest.getNetwork() >= 0x10){ headersize+=2; numberIV++; }
		if(dest.getGate() >= 0x10){ headersize+=2; numberIV++; }

		byte[] destnumaddress=dest.getNUMModulesAddress();
		if(destnumaddress != null){
			headersize+=destnumaddress.length+1;
			numberIV++;
		}
		byte[] destfipiophysaddr=dest.getFIPIOPhysicalAddress();
		if(destfipiophysaddr != null){
			headersize+=destfipiophysaddr.length+1;
			numberV++;
		}
		byte[] destfipiologiaddr=dest.getFIPIOLogicalAddress();
		if(destfipiologiaddr != null){
			headersize+=destfipiologiaddr.length+1;
			numberV++;
		}
		headtmp= new byte[headersize];// réutilisée par chaque transaction XWAY
		int position=5,tmpadd;

		// 0xF1 sets bit 0, which tells unmap that a parameter list follows the five base bytes.
		if(numberIV != 0){
			headtmp[0]=(byte)0xF1;
			headtmp[1]=(byte)source.getStation();
			if((tmpadd=source.getNetwork()) >= 0x10){
				// The parameter whose decrement brings numberIV to 0 gets the "last" flag.
				headtmp[position++]=getIdentifier(1,(--numberIV)==0,0x02);
				headtmp[position++]=(byte)tmpadd;
				headtmp[2]=0;
			}
			else headtmp[2]=(byte)(tmpadd*0x10);
			if((tmpadd=source.getGate()) >= 0x10){
				headtmp[position++]=getIdentifier(1,(--numberIV)==0,0x00);
				headtmp[position++]=(byte)tmpadd;
			}
			else headtmp[2]+=(byte)tmpadd;
			//
			headtmp[3]=(byte)dest.getStation();
			if((tmpadd=dest.getNetwork()) >= 0x10){
				headtmp[position++]=getIdentifier(1,(--numberIV)==0,0x03);
				headtmp[position++]=(byte)tmpadd;
				headtmp[4]=0;
			}
			else headtmp[4]=(byte)(tmpadd*0x10);
			if((tmpadd=dest.getGate()) >= 0x10){
				headtmp[position++]=getIdentifier(1,(--numberIV)==0,0x01);
				headtmp[position++]=(byte)tmpadd;
			}
			else headtmp[4]+=(byte)tmpadd;

			if(srcnumaddress != null){
				headtmp[position++]=getIdentifier(2,(--numberIV)==0,0x04);
				headtmp[position++]=srcnumaddress[0];
				headtmp[position++]=srcnumaddress[1];
			}

			if(destnumaddress!=null)
			{
				// Destination NUM is the final level IV parameter written, so it is always flagged
				// last.
				headtmp[position++]=getIdentifier(2,true,0x05);
				headtmp[position++]=destnumaddress[0];
				headtmp[position++]=destnumaddress[1];
			}
		}
		else//direct connection
		{
			// No parameters are written, so position stays at 5.
			headtmp[0]= (byte)0xF0;
			headtmp[1]=(byte)source.getStation();
			headtmp[2]=(byte)(source.getNetwork()*0x10 + source.getGate());
			headtmp[3]=(byte)dest.getStation();
			headtmp[4]=(byte)(dest.getNetwork()*0x10 + dest.getGate());
		}
		// Level V parameters follow level IV, and numberV marks the last one.
		if(srcfipiophysaddr != null){
			headtmp[position++]=getIdentifier(srcfipiophysaddr.length,(--numberV)==0,0x6);
			headtmp[position++]=srcfipiophysaddr[0];
			headtmp[position++]=srcfipiophysaddr[1];
			if(srcfipiophysaddr.length==3) headtmp[position++]=srcfipiophysaddr[2];
		}
		if(destfipiophysaddr != null){
			headtmp[position++]=getIdentifier(destfipiophysaddr.length,(--numberV)==0,0x07);
			headtmp[position++]=destfipiophysaddr[0];
			headtmp[position++]=destfipiophysaddr[1];
			if(destfipiophysaddr.length==3) headtmp[position++]=destfipiophysaddr[2];
		}
		if(srcfipiologiaddr != null){
			headtmp[position++]=getIdentifier(2,(--numberV)==0,0x08);
			headtmp[position++]=srcfipiologiaddr[0];
			headtmp[position++]=srcfipiologiaddr[1];
		}
		if(destfipiologiaddr != null){
			headtmp[position++]=getIdentifier(2,true,0x09);
			headtmp[position++]=destfipiologiaddr[0];
			headtmp[position++]=destfipiologiaddr[1];
		}
	}
	/**
	 * Example: getIdentifier(2, true, 0x05) = 0x02 | 0x08 | 0x50 = 0x5A.
	 */
	byte getIdentifier(int paramnb, boolean last, int idparam)
	{
		// bits 0-2 : nombre d'octets, bit 3 : dernier paramètre, bits 4-7 : identifiant
		return (byte)((byte)paramnb | (byte)(last?8:0) | (byte)(idparam*0x10));

	}
	int map(byte[] frame,int offset)
	{
		// The frame must have headersize bytes free from offset.
		System.arraycopy(headtmp,0,frame,offset,headersize);
		return headersize;
	}
	int getHeaderSize()
	{
		return headersize;
	}
	/**
	 * Each parameter's low three bits give its byte count and bit 3 ends the list. A level V list
	 * is expected when either gate nibble is 8 or 9. Bit 1 of the first byte is the error flag.
	 */
	int unmap(byte[] frame,int offset) throws XWAYException
	{
		// retourne la position après l'en-tête XWAY ; exception si le bit d'erreur est positionné
		int position=offset+5;
		int paramnb=0;
		boolean stop=false,ferror=false;
		ferror=(frame[offset] & 0x2)==2;
		if((frame[offset] & 0x1)==1){
			while(!stop){
				paramnb=frame[position] & 0x7;
				stop=(frame[position] & 0x8) > 0;
				position+=paramnb+1;
			}
		}
		boolean hasV5extension=false;
		int gate=frame[offset+2] & 0xf;
		if((gate==8) || (gate==9)){
			hasV5extension=true;
		}
		else if((gate=frame[offset+4] & 0xf)==8 || gate==9){
			hasV5extension=true;
		}
		if(hasV5extension){
			stop=false;
			while(!stop){
				paramnb=frame[position] & 0x7;
				stop=(frame[position] & 0x8) > 0;
				position+=paramnb+1;
			}
		}
		if(ferror){
			position++;// amène sur l'octet contenant le code erreur
			throw new XWAYException(frame[position]);
		}
		return position;
	}
}
