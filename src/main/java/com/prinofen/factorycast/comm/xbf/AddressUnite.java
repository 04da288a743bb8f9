/*
 * Parses textual Unite addresses such as %MW100 or %MW102.3.7 into AddressUnite values and formats
 * them back to text. parse(Request, VarLookupInterface) resolves a symbol name through the lookup
 * when the text lacks a leading '%', hands the text to parse(String), then narrows lex_type
 * against the request's data type and copies the request quantity. parse(String) picks one of
 * three constructors: a standard one that maps the lexical type and segment to protocol codes, a
 * rack/module/channel I/O one, and a FIPIO one that also carries a four-byte access path. toString
 * rebuilds the text from the lexical fields and the access kind.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.BadDataTypeException;
import com.prinofen.factorycast.comm.FCIOException;
import com.prinofen.factorycast.comm.InvalidAddressException;
import com.prinofen.factorycast.comm.Request;
import com.prinofen.namespace.VarLookupInterface;
import com.prinofen.vars.VarInfo;

class AddressUnite {
    /**
     * Reference number: the integer after the type letter in a plain address, or the part after
     * the last dot in an I/O address; it is 0 for PERIODICAL and module addresses.
     */
    int ref;
    /**
     * Protocol data type: mapped by UNITEDataType in the standard constructor, the raw lexical
     * type in the FIPIO constructor, and left 0 by the rack I/O and module constructors.
     */
    short type;
    /**
     * Protocol segment from UNITEDataSegment; only the standard constructor sets it, so it stays 0
     * for I/O, FIPIO and module addresses.
     */
    short segment;
    /**
     * Access kind, one of STANDARD, IO, PERIODICAL or MODULE; toString uses it to decide which of
     * rack, channel and ref are written.
     */
    short access;
    short rack;
    short module;
    /**
     * Channel number, or 0xFF when the address text names MOD instead of a number.
     */
    short channel;
    short device;              // X-Way & FIPIO
    short moduleInDevice;      // FIPIO
    short channelInModule;     // FIPIO
    /**
     * For FIPIO addresses parse(String) fills four bytes in the order device, moduleInDevice,
     * channelInModule, channel.
     */
    byte[] accessPath;         // X-Way & FIPIO    
    /**
     * I/O code from UNITEIOCode, set only by the two I/O constructors.
     */
    short code;
    boolean hasAccessPath = false; // X-Way & FIPIO
    boolean isFipioAddress = false;
    /**
     * Copied from the request by parse(Request, VarLookupInterface); parse(String) alone leaves it
     * 0.
     */
    int quantity;
    int idXact;
    AddressXWAY adxway;

    // lexical parameters
    private short lex_segment;
    /**
     * Type and segment as written in the address text; setAddressDataType may later replace
     * lex_type, which leaves type, segment and code as they were computed at construction.
     */
    private short lex_type;

    // segment types
    final static short STANDARD   = 0x0100;
    /**
     * IO is chosen for word addresses that contain a dot, PERIODICAL for bit addresses on input or
     * output segments, and MODULE by the two rack/module constructors.
     */
    final static short IO         = 0x0200;
    final static short PERIODICAL = 0x0400;
    final static short MODULE     = 0x0800; // to perform action on the module

    // data types 
    final static short BOOL   = 1,
                       WORD   = 4,
                       UWORD  = 5,
                       DWORD  = 6,
                       UDWORD = 7,
                       FLOAT  = 8;

    // lexical identifier for segments
    final static short INTERNAL = 10,
                       CONSTANT = 11,
                       SYSTEM   = 12,
                       INPUT    = 19,
                       OUTPUT   = 20;

    // constructor
    AddressUnite(int ref, short type, short segment) {
        // Standard form for plain addresses: e.g. %MW100 arrives as ref 100, WORD, INTERNAL and
        // gets type UDWORD and segment NetworkProtocolUnite.INTERN_SEG.
        this.ref = ref;
        
        this.type = UNITEDataType(type, segment);
        this.segment = UNITEDataSegment(type, segment);
        this.lex_type = type;
        this.lex_segment = segment;
        this.access = STANDARD;
    }
    
    AddressUnite(int ref, short rack, short module, short channel, 
                 short type, short segment, short access) {
        // Rack-form I/O address; type and segment are not set here and stay 0, while code is
        // derived from ref, the lexical type and the segment.
        this.ref = ref;
        this.rack = rack;
        this.module = module;
        this.channel = channel;
        this.lex_type = type;
        this.lex_segment = segment;
        this.code = UNITEIOCode(ref, type, segment);        
        this.access = access;
    }    

    AddressUnite(int ref, short rack, short module, short channel,
                 short device, short moduleInDevice, short channelInModule, 
                 byte[] accessPath, boolean isFipioAddress, short type, 
                 short segment, short access) {
        // FIPIO form keeps the unmapped lexical type in type and sets hasAccessPath whenever a
        // path array is given.
        this.ref = ref;
        this.type = type;
        this.rack = rack;
        this.module = module;
        this.channel = channel;
        this.device = device;
        this.moduleInDevice = moduleInDevice;
        this.channelInModule = channelInModule;
        this.accessPath = accessPath;
        this.hasAccessPath = (accessPath != null) ? true : false;
        this.isFipioAddress = isFipioAddress;
        this.lex_type = type;
        this.lex_segment = segment;
        this.code = UNITEIOCode(ref, type, segment);        
        this.access = access;        
    }
    
    AddressUnite(short rack, short module) {
        // Module-level address: only rack and module are set, and ref, lex_type and lex_segment
        // stay 0.
        this.rack = rack;
        this.module = module;
        this.access = MODULE;
    }

    AddressUnite(short rack, short module, byte[] accessPath) {
        // Same as the module form with an optional access path; a null path leaves hasAccessPath
        // false.
        this.rack = rack;
        this.module = module;
        this.accessPath = accessPath;
        this.hasAccessPath = (accessPath != null) ? true : false;
        this.access = MODULE;
    }    

    /**
     * Returns the lexical type, which after parse(Request, VarLookupInterface) is the one
     * setAddressDataType chose, not the protocol type field.
     */
    short getDatatype() {
        return lex_type; 
    }

    short getSegment() {
        return lex_segment; 
    }

    boolean hasAccessPath() {
        return hasAccessPath;
    }

    // parse the item for Unite
    static AddressUnite parse(Request req, VarLookupInterface varLookup) 
                throws FCIOException {
        String temp_str = null;

        temp_str = req.getAddress();
        temp_str = temp_str.trim();
        // Blank text is rejected before any character access, since the steps below read fixed
        // indexes 0, 1 and 2.
        if(temp_str.length() == 0)
            throw new InvalidAddressException(req.getAddress());

        // A name that the lookup holds stands for its symbol's address. parse(String) takes
        // index 0 as the '%' and reads the segment letter at index 1.
        if(temp_str.charAt(0) != '%') {
            VarInfo info = null;
            // Any exception from the lookup is swallowed and treated like an unknown name, so both
            // cases end in InvalidAddressException carrying the original request text.
            try {
                if (varLookup != null)
                    info = varLookup.get(temp_str);
            } catch (Exception e) {}
            if (info == null)
                throw new InvalidAddressException(req.getAddress());
            temp_str = info.getAddress().trim();
        }

        // parse unite address
        AddressUnite addr = parse(temp_str);
        
        // here we check compatibility 
        setAddressDataType(addr, req.getDatatype());

        // in addition we fill up quantity
        addr.quantity = req.getQuantity();

        return addr;
    }
    
    // parse for unites addresses besides address with default name conventions 
    static AddressUnite parse(String item) throws InvalidAddressException {
        short addressType;
        int i;
        int pos, lastpos, lpos;
        String strRef;
        int IOAddress;
        int rack, module, channel;
        int device, moduleInDevice, channelInModule;
        boolean isFipioAddress = false;

        // Every failure inside, including NumberFormatException and
        // StringIndexOutOfBoundsException from short or malformed text, is turned into an
        // InvalidAddressException without the address text.
        try {
            // Upper-casing lets lowercase segment and type letters and the word mod be accepted.
            item = item.toUpperCase();
            lpos = 0;
            // retrieve the type of segment
            //
            switch (item.charAt(1)) {
                // Only the segment letters K, M and S are accepted here; any other letter is
                // rejected.
                case 'K':
                    addressType = CONSTANT;
                    break;
                case 'M':
                    addressType = INTERNAL;
                    break;
                case 'S':
                    addressType = SYSTEM;
                    break;
                default:
                    throw new FCIOException();
            }

            // update index to manage lexical type
            char ch=item.charAt(lpos = 2);
            // A type letter D, W or F moves lpos to 3; with no letter the address is a bit and the
            // number starts at index 2, e.g. %M5 gives BOOL with ref 5. The numeric type code is
            // stored back into the char ch.
            switch (ch) {
                case 'D':
                    lpos++;
                    ch = DWORD;
                    break;
                case 'W':
                    lpos++;
                    ch = WORD;
                    break;
                case 'F':
                    lpos++;
                    ch = FLOAT;
                    break;    
                default:
                    // A constant needs a type letter, so %K followed directly by a digit is
                    // rejected.
                    if ((Character.isDigit(ch)) && (addressType == CONSTANT))
                        throw new FCIOException();
                    else    
                        ch = BOOL;
            }

            // No dot after lpos means a plain address whose whole remainder is the ref: %MW100
            // gives ref 100, while trailing non-digit text makes the Integer constructor throw.
            if((i = item.indexOf(".", lpos)) == -1) {
                if( (addressType == INTERNAL)   ||
                    (addressType == CONSTANT)   ||
                    (addressType == SYSTEM)   )
                ;
                else
                    throw new Exception();
                
                IOAddress = new Integer(item.substring(lpos)).intValue();
                return new AddressUnite(IOAddress, (short)ch, addressType);
            
            } else {
                // check if we have an IO
                // WORD AND [INPUT/OUT/INTERNAL/CONSTANT] --> IO
                boolean isIO = (ch == WORD) && 
                                (((addressType == INPUT || addressType == OUTPUT) ||
                                    (addressType == INTERNAL) || 
                                    (addressType == CONSTANT)));

                // BOOL AND [INPUT/OUT] ---> PERIODICAL
                boolean isPeriodical = (ch == BOOL) && 
                                       (addressType == INPUT || addressType == OUTPUT);

                // Only WORD addresses with a dot become IO and only BOOL addresses on INPUT or
                // OUTPUT become PERIODICAL; anything else, e.g. %MD1.2 or %SW1.2, is rejected.
                int address_type;
                // check if IO'x is valid if so then store specific address type
                if (isIO == true)
                    address_type = IO;
                else if (isPeriodical == true)
                    address_type = PERIODICAL;
                else
                    throw new Exception();
                // with Unite the IOAddress is composed by rack, module, channel, 
                int pos2;
                // a backslash marks an address of fipio type
                if ((pos2 = item.indexOf("\\", lpos)) != -1) {
                    // FIPIO layout after the type letter: backslash, rack-module number, dot,
                    // device (must be 2), dot, module in device, backslash, channel in module,
                    // dot, then channel and ref. E.g. %MW\102.2.5\1.3.7 gives rack 1, module 2,
                    // device 2, moduleInDevice 5, channelInModule 1, channel 3, ref 7.
                    isFipioAddress = true;
                    // two character device address
                    IOAddress = Integer.parseInt(item.substring(pos2 + 1, i));
                    // The number before the first dot packs rack in the hundreds and module in the
                    // last two digits: 102 gives rack 1, module 2.
                    rack = IOAddress / 100;
                    module = IOAddress % 100;
                    if ((pos = item.indexOf(".", i + 1)) == -1) // if no other dot then invalid address
                        throw new Exception();

                    device = Short.parseShort(item.substring(i + 1, pos));
                    if (device != 0x02) // valid values allowed only 2
                        throw new Exception();

                    if ((pos2 = item.indexOf("\\", pos)) == -1) // if no other backslash then invalid address
                        throw new Exception();

                    moduleInDevice = Short.parseShort(item.substring(pos + 1, pos2));
                    if ((lastpos = item.indexOf(".", pos2 + 1)) == -1) // if no other dot then invalid address
                        throw new Exception();

                    channelInModule = Short.parseShort(item.substring(pos2 + 1, lastpos));
                    // From here lpos and i both point at the dot before the channel, so channel
                    // and ref are cut the same way as in the rack form.
                    lpos = i = lastpos;

                    // retrieve channel
                    String strchannel;

                    // A PERIODICAL address ends at the channel and uses ref 0; an IO address needs
                    // one more dot before the ref, and without it substring throws.
                    if (address_type == PERIODICAL) {
                        strchannel = item.substring(lpos + 1);
                        strRef = new String("0");
                    } else {
                        i = item.indexOf(".", lpos + 1);
                        strchannel = item.substring(lpos + 1, i);
                        strRef = item.substring(i + 1);
                    }
                    // The word MOD stands for channel 0xFF, which toString writes back as MOD.
                    try {
                        channel = Short.parseShort(strchannel);
                    } catch (NumberFormatException e) {
                        if (strchannel.equals("MOD")) {
                            channel = (short) 0xFF;
                        } else {
                            throw e;
                        }
                    }                    
                    IOAddress = Integer.parseInt(strRef);

                    // The casts keep only the low eight bits of each value.
                    byte [] access_path = new byte[4];
                    access_path[0] = (byte)device;
                    access_path[1] = (byte)moduleInDevice;
                    access_path[2] = (byte)channelInModule;
                    access_path[3] = (byte)channel;

                    AddressUnite au = new AddressUnite(IOAddress, (short) rack, (short) module, 
                                                       (short) channel, (short) device, 
                                                       (short) moduleInDevice, (short) channelInModule,
                                                       access_path, isFipioAddress,
                                                       (short)ch, addressType, (short) address_type);
                    return au;
                } 


                // Rack form, e.g. %MW102.3.7: i is the first dot at index 6, the channel is the
                // text up to the next dot (3), the rest is ref 7, and 102 splits into rack 1 and
                // module 2 as in the FIPIO branch.
                String strchannel;
                // with Unite the IOAddress is composed by rack, module, channel,
                //
                if (address_type == PERIODICAL) {
                    strchannel = item.substring(i + 1);
                    strRef = new String("0");
                } else {
                    pos = item.indexOf(".", i + 1);
                    strchannel = item.substring(i + 1, pos);
                    strRef = item.substring(pos + 1);
                }

                // two character rack address
                IOAddress = Integer.parseInt(item.substring(lpos, i));
                rack = IOAddress / 100;
                module = IOAddress % 100;

                try {
                    channel = Short.parseShort(strchannel);
                } catch (NumberFormatException e) {
                    if (strchannel.equals("MOD")) {
                        channel = (short) 0xFF;
                    } else {
                        throw e;
                    }
                }

                IOAddress = Integer.parseInt(strRef);
                AddressUnite au = new AddressUnite(IOAddress, (short) rack, (short) module, (short) channel,
                                                    (short) ch, addressType, (short) address_type);
                return au;
            
            }
            
        }

        catch (Exception e) {
            throw new InvalidAddressException();
        }
    }

    /**
     * Maps the lexical type to the protocol type kept in type: BOOL becomes DWORD on the system
     * segment and UWORD elsewhere, WORD becomes UDWORD, FLOAT becomes NetworkProtocolUnite.F_TYPE,
     * and every other value takes the default branch.
     */
    private static short UNITEDataType(int type, int segment) {

        switch (type) {
            case BOOL:
                return (segment == SYSTEM) ? DWORD : UWORD;
            case WORD:
                return UDWORD;
            case FLOAT:
                return NetworkProtocolUnite.F_TYPE;
            default:
                return FLOAT;
        }
    }

    /**
     * Every bit address maps to NetworkProtocolUnite.BIT_SEG whatever its segment; other types map
     * by segment, with 0 for an unknown segment.
     */
    private static short UNITEDataSegment(int type, int segment) {

        if (type == BOOL)
            return NetworkProtocolUnite.BIT_SEG;

        switch (segment) {
            case CONSTANT:
                    return NetworkProtocolUnite.CONST_SEG;
            case INTERNAL:
                    return NetworkProtocolUnite.INTERN_SEG;
            case SYSTEM:
                    return NetworkProtocolUnite.SYST_SEG;
            default:
                    return 0x00;
        }
    }

    /**
     * Only word addresses get a nonzero code: INTERNAL refs 0 and 1 give 5, other INTERNAL refs
     * give 6, and CONSTANT gives 9; input, output and every other combination give 0. E.g.
     * %MW102.3.7 has ref 7 and code 6.
     */
    private static short UNITEIOCode(int ref, short type, short segment) {
        int code = 0;
        switch(segment) {
            case INTERNAL:
                if (type == WORD) {
                     if (ref == 0 || ref == 1) 
                         code = 5;
                     else
                         code = 6;
                }
                break;
            case CONSTANT:
                if (type == WORD) 
                    code = 9;
                break;
            case INPUT:
            case OUTPUT:
                code = 0;
                break;
            default:
                code = 0;
        }
        return (short)code;
    }

    /**
     * Rebuilds the text from lex_segment, lex_type and access; an unknown segment or type throws
     * inside the try and the text built so far is returned, so a module address yields just "%".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("");
        try {
       
            sb.append("%");
            switch (lex_segment) {
                case CONSTANT:
                    sb.append("K");
                    break;
                case INTERNAL:
                    sb.append("M");
                    break;
                case SYSTEM:
                    sb.append("S");
                    break;
                case INPUT:
                    sb.append("I");
                    break;
                case OUTPUT:
                    sb.append("Q");
                    break;                
                default:
                    throw new Exception();
            }
            
            switch (lex_type) {
                case DWORD:
                case UDWORD:
                    sb.append("D");
                    break;
                case WORD:
                case UWORD:
                    sb.append("W");
                    break;
                case FLOAT:
                    sb.append('F');
                    break;
                case BOOL:
                    break;
                default:
                    throw new Exception();
            }
            
            if (access == IO || access == PERIODICAL) {
                // Rack and module are written as rack*100+module without leading zeros, so rack 0,
                // module 5 prints as 5. FIPIO fields are not written, so %MW\102.2.5\1.3.7 prints
                // as %MW102.3.7.
                sb.append(new Integer(rack*100+module));
                sb.append(".");
                if (channel == (short)0xFF)
                    sb.append("MOD");
                else                                
                    sb.append(new Integer(channel));
            }
            
            // Only IO carries both a channel and a ref, hence the extra dot; PERIODICAL stops
            // after the channel and STANDARD writes ref right after the type letter.
            if (access == IO) 
                sb.append(".");
            
            if (access == IO || access == STANDARD) 
                sb.append(new Integer(ref));            
        } catch (Exception e) {}        
        return sb.toString();
    }
    
    /**
     * A nonzero request type must appear in getCompatibleDataTypes, else BadDataTypeException
     * names it; zero picks the first compatible type. E.g. %MW100 keeps UWORD when asked for UWORD
     * and gets WORD when asked for 0, while %M5 asked for WORD is rejected. lex_type is cleared
     * before the search, so it is 0 when the exception is thrown.
     */
    private static void setAddressDataType(AddressUnite addr, short type) 
        throws BadDataTypeException {
        final short [] dataTypes = addr.getCompatibleDataTypes();        
        // is the type explicitely declared in the item?
        if(type != 0) {            
            addr.lex_type = 0;
            for(int i = 0; i < dataTypes.length; i++) {    
                if(type == dataTypes[i]) {
                    // the datatype is a valid one for the address 
                    addr.lex_type = type;
                    break;
                }
            }            
            if(addr.lex_type == 0) // the datatype is not a valid one
                throw new BadDataTypeException(DT.toName(type));            
        } else {            
            addr.lex_type = dataTypes[0];    
        }
    }
         
    /**
     * Each call returns a new array whose first entry is the default type; an unknown lex_type
     * yields a one-element array holding 0, which no nonzero request type can match.
     */
    final short [] getCompatibleDataTypes() {
        switch(lex_type) {            
            case BOOL:
                return new short [] {BOOL};
                
            case WORD:
                return new short []  {WORD, UWORD};
                
            case DWORD:
                return new short [] {DWORD, UDWORD};
                
            case FLOAT:
                return new short [] {FLOAT};
                
            default:
                return new short [1];    
        }
    }
}
