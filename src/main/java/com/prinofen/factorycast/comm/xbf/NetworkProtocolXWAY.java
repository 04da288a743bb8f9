/*
 * Builds an XWAY network header once, in the constructor, from a source and a destination address,
 * and keeps it ready to copy into outgoing frames. A five-byte base holds a type byte, the two
 * stations and two network/gate bytes. A network or gate of 16 or more and any NUM address go into
 * one chain of extension entries, and FIPIO addresses into a second chain, each entry led by an
 * identifier byte. map copies the prebuilt bytes; unmap skips the same layout in a received frame
 * and throws when the type byte flags an error.
 */
package com.prinofen.factorycast.comm.xbf;

/**
 * Network communication header manager for protocol XWAY.
 *
 */

class NetworkProtocolXWAY
{

    NetworkProtocolXWAY(AddressXWAY src,AddressXWAY dst)
    {
        // Either endpoint on gate 7 allows the 1024-byte APDU limit; every other pair gets 256.
        APDUSize = (dst.getGate()==7 || src.getGate()==7)
                   ? APDU_MAXSIZE
                   : GATE0_APDU_MAXSIZE;

        // This pass only sizes the header: a large network or gate costs an identifier plus a
        // number byte, each optional address its length plus an identifier. usedIdCount and
        // fipioCount count each chain so its last entry can be flagged.
        headersize = 5;
        int usedIdCount = 0;
        int fipioCount = 0;
        if (src.getNetwork()>=16) {headersize+=2; usedIdCount++;}
        if (src.getGate()   >=16) {headersize+=2; usedIdCount++;}

        byte [] srcNum = src.getNUMModulesAddress();
        if (srcNum!=null) {headersize+=srcNum.length+1; usedIdCount++;}

        byte [] srcFipioPhyDev = src.getFIPIOPhysicalAddress();
        if (srcFipioPhyDev!=null) {headersize+=srcFipioPhyDev.length+1; fipioCount++;}

        byte [] srcFipioLogDev = src.getFIPIOLogicalAddress();
        if (srcFipioLogDev!=null) {headersize+=srcFipioLogDev.length+1; fipioCount++;}




        if (dst.getNetwork()>=16) {headersize+=2; usedIdCount++;}
        if (dst.getGate()   >=16) {headersize+=2; usedIdCount++;}

        byte [] dstNum = dst.getNUMModulesAddress();
        if (dstNum!=null) {headersize+=dstNum.length+1; usedIdCount++;}

        byte [] dstFipioPhyDev = dst.getFIPIOPhysicalAddress();
        if (dstFipioPhyDev!=null) {headersize+=dstFipioPhyDev.length+1; fipioCount++;}

        byte [] dstFipioLogDev = dst.getFIPIOLogicalAddress();
        if (dstFipioLogDev!=null) {headersize+=dstFipioLogDev.length+1; fipioCount++;}


        headtmp = new byte[headersize];

        // Example: source network 20 gate 0 and destination network 1 gate 0 give a 7-byte header:
        // byte 0 is 0xF1, byte 2 is 0, byte 4 is 0x10, and bytes 5 and 6 are
        // getIdentifier(1,true,2)=0x29 and 20.
        int movingIndex = 5; // starts just after the first 5 bytes.
        if (usedIdCount != 0)
        {
            headtmp[0] = (byte)0xF1;                  // source address type = physical address on source network
            headtmp[1] = (byte)src.getStation();      // src station
            int number;
            if ((number = src.getNetwork())>=16)
            {
                // Decrementing before each entry makes usedIdCount reach zero exactly on the last
                // one, which then gets the last-entry flag.
                usedIdCount--;
                headtmp[movingIndex++] = getIdentifier(1,usedIdCount==0,2); // source address network
                headtmp[movingIndex++] = (byte)number; // the network number

                headtmp[2] = (byte)0; // network is not significant there
            }
            else
                headtmp[2] = (byte)(number*16); // the network number
            if ((number= src.getGate())>=16)
            {
                usedIdCount--;
                headtmp[movingIndex++] = getIdentifier(1,usedIdCount==0,0); // source address gate
                headtmp[movingIndex++] = (byte)number ; // the gate number

                // gate is not significant in byte 2
            }
            else
                headtmp[2] += (byte)number ; // the gate number


            headtmp[3] = (byte)dst.getStation();      // dst station
            if ((number = dst.getNetwork())>=16)
            {
                usedIdCount--;
                headtmp[movingIndex++] = getIdentifier(1,usedIdCount==0,3); // destination address network
                headtmp[movingIndex++] = (byte)number; // the network number

                headtmp[4] = (byte)0 ; // network is not significant there
            }
            else
                headtmp[4] = (byte)(number*16);
            if ((number= dst.getGate())>=16)
            {
                usedIdCount--;
                headtmp[movingIndex++] = getIdentifier(1,usedIdCount==0,1); // destination address gate
                headtmp[movingIndex++] = (byte)number ; // the gate number

                // gate is not significant in byte 4
            }
            else
                headtmp[4] += (byte)number;

            // now processes NUM source and dest addresses if present.
            if (srcNum != null)
            {
                usedIdCount--;
                headtmp[movingIndex++] = getIdentifier(2,usedIdCount==0,4);
                headtmp[movingIndex++] = srcNum[0];
                headtmp[movingIndex++] = srcNum[1];
            }
            if (dstNum!=null)
            {
                headtmp[movingIndex++] = getIdentifier(2,true,5); // last one here
                headtmp[movingIndex++] = dstNum[0];
                headtmp[movingIndex++] = dstNum[1];
            }
        }
        else
        {
            // Without extension entries each endpoint packs network and gate into one byte as
            // network*16+gate, so network 3 gate 5 gives 0x35.
            headtmp[0] = (byte)0xF0;
            headtmp[1] = (byte)src.getStation();
            headtmp[2] = (byte)(src.getNetwork()*16+src.getGate());

            headtmp[3] = (byte)dst.getStation();
            headtmp[4] = (byte)(dst.getNetwork()*16+dst.getGate());

        }

        // FIPIO entries are written in rank order 6 to 9; physical addresses copy two or three
        // bytes and put that count in the identifier, logical ones always two.
        if (srcFipioPhyDev!=null)
        {
            fipioCount--;
            headtmp[movingIndex++] = getIdentifier(srcFipioPhyDev.length,fipioCount==0,6);
            headtmp[movingIndex++] = srcFipioPhyDev[0];
            headtmp[movingIndex++] = srcFipioPhyDev[1];
            if (srcFipioPhyDev.length==3)
                headtmp[movingIndex++] = srcFipioPhyDev[2];
        }
        if (dstFipioPhyDev!=null)
        {
            fipioCount--;
            headtmp[movingIndex++] = getIdentifier(dstFipioPhyDev.length,fipioCount==0,7);
            headtmp[movingIndex++] = dstFipioPhyDev[0];
            headtmp[movingIndex++] = dstFipioPhyDev[1];
            if (dstFipioPhyDev.length==3)
                headtmp[movingIndex++] = dstFipioPhyDev[2];
        }

        if (srcFipioLogDev!=null)
        {
            fipioCount--;
            headtmp[movingIndex++] = getIdentifier(2,fipioCount==0,8);
            headtmp[movingIndex++] = srcFipioLogDev[0];
            headtmp[movingIndex++] = srcFipioLogDev[1];
        }

        if (dstFipioLogDev!=null)
        {
            headtmp[movingIndex++] = getIdentifier(2,true,9); // last one here
            headtmp[movingIndex++] = dstFipioLogDev[0];
            headtmp[movingIndex++] = dstFipioLogDev[1];
        }

    }

    byte getIdentifier(int length, boolean isTheLast, int rank)
    {
        // Low three bits hold the entry length, bit 0x08 marks the last entry of a chain and the
        // high nibble holds the rank; length 2, last, rank 3 gives 0x3A. Ranks 8 and 9 set the top
        // bit, giving 0x80 and 0x90.
        return (byte) (
            (byte)length
          | (byte)(isTheLast?0x08:0x00)
          | (byte)(rank*16));
    }

    int map(byte [] binary,int index)
    {
        // The target array needs headersize free bytes from index; the return value is the count
        // written.
        System.arraycopy(headtmp,0,binary,index,headersize);
        return headersize;
    }

    int getHeaderSize()
    {
        return headersize;
    }

    int unmap(byte [] binary,int index)
    	throws XWAYException
    {
    	boolean hasObjectAddress=false;
        int size,i=index;
        // the next five bytes correspond to the MDAE, MSAE, APIcode,
        // Transaction Identifier and the Information Code LS.
        i += 5;
        boolean end;
        int itmp=i;
        // Bit 0x01 of the type byte announces an extension chain; the constructor's 0xF1 sets it
        // and 0xF0 does not. Each entry is skipped as its 3-bit length plus the identifier byte
        // until one carries the 0x08 flag.
        if ((binary[index]&0x01) == 0x01)
        {
            end = false;
            while (end==false)
            {
                size=binary[itmp]&0x07;
                end = (binary[itmp]&0x08)>0;
                itmp +=size+1;
            }
        }
        // A low nibble of 8 or 9 in either network/gate byte means a second chain follows, skipped
        // the same way.
        if ((binary[index+2]&0x0f)==0x08 || (binary[index+2]&0x0f)==0x09 ||
            (binary[index+4]&0x0f)==0x08 || (binary[index+4]&0x0f)==0x09)
        {
            hasObjectAddress = true;
        }
        if (hasObjectAddress)
        {
            end = false;
            while (end==false)
            {
                size=binary[itmp]&0x07;
                end = (binary[itmp]&0x08)>0;
                itmp +=size+1;
            }
        }
        // Bit 0x02 flags an error reply, and the byte just after the current position feeds the
        // exception; neither type byte the constructor writes sets this bit.
        if ((binary[index]&0x02) == 0x02)
            throw new XWAYException(binary[itmp+1]);

        // Returns an absolute position in binary, not a length: for the 7-byte example header at
        // index 0 it is 7.
        return itmp;
    }

    int headersize;
    byte [] headtmp;
    int APDUSize;
    static final int GATE0_APDU_MAXSIZE = 256;
    static final int GATE7_APDU_MAXSIZE = 1024;
    static final int APDU_MAXSIZE = GATE7_APDU_MAXSIZE;
}
