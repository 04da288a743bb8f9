package com.prinofen.factorycast.comm.xbf;

public class ENetStatsExt {

	/** 8-bit byte mask */
	private static final long MASK = 0x000000FF;
	
	
	private byte[] data;
	private int idx;
	
	/**
	 * Network port status (DLR status or link status)
	 * For M340:
	 * <ul>
	 * <li>0 normal
	 * <li>1 error
	 * <li>2 backup
	 * <li>3 unused
	 * </ul>
	 * For XBet:
	 * <ul>
	 * <li> Bit 0:
	 * 	<ul>
	 * 	<li>if DLR is enabled: 0 redundant ring OK, 1 supervisor detection
	 * 	<li>if DLR is disabled: 0 link detected, 1 no link detected
	 * 	</ul>
	 * <li>Bit 1:
	 * 	<ul>
	 * 	<li>if DLR is enabled: 0 normal state, 1 ring recovery state
	 * 	<li>if DLR is disabled: 0 speed detected, 1 speed not detected
	 * 	</ul>
	 * <li>Bit 2: not used
	 * <li>Bit 3: not used
	 * <li>Bit 4: 0 IP duplication not detected, 1 IP duplication detected
	 * </ul>
	 */
	public int status;      
    /** Product reference of the module */
	public short[] productRef;
	public short rack;
	public short module;
	/**
	 * Each entry holds one byte, and the parsing constructor reads 32 of them.
	 */
	public short[] name; // INT[16]
	public short[] ipMask; // INT[2]
	public short[] ipGateway; // INT [2]
	/** Networkport transmission speed:
	 * <ul>
	 * <li>0 no link
	 * <li>10 10Mbits/s
	 * <li>100 100Mbits/s
	 * <li>1000 1Gbits/s
	 * </ul>
	 */
	public short speed;
	/** Cable connected to the Network port:
	 * <ul>
	 * <li>0 no cable
	 * <li>1 CAT3 (STP)
	 * <li>2 CAT5/6 (UTP)
	 * <li>3 CAT5e/6 (<link)
	 * <li>4 RJ45
	 * <li>5 MT-RJ
	 * </ul>
	 */
	public short cableType;
	/** Link status:
	 * <ul>
	 * <li>0 link detected
	 * <li>1 no link detected
	 * </ul>
	 */
	public short linkStatus;
	/** Duplex status:
	 * <ul>
	 * <li>0 full duplex
	 * <li>1 autodetection
	 * </ul>
	 */
	public short duplexStatus;
	public long tryAfterErr;
	public long carrierLostErr;
	public long TxErr;
	public long txDelayErr;
	public long txDeferredErr;	
	
	/**
	 * The array lengths match what the parsing constructor reads: 16, 32, 4 and 4.
	 */
	public ENetStatsExt() {
		productRef = new short[16];
		name = new short[32];
		ipMask = new short[4];
		ipGateway = new short[4];
	}
	
	/**
	 * Parses the statistics from a raw buffer
	 * @param data raw buffer
	 * @param i start offset in the buffer
	 */
	ENetStatsExt(byte[] data, int i) {
		// Fields are read in a fixed little-endian order, so reordering these lines changes the
		// layout. The layout is 2 + 16 + 1 + 1 + 32 + 4 + 4 + 4 + 5*4 = 84 bytes. data must hold i
		// + 84 bytes, or ArrayIndexOutOfBoundsException is thrown.
		this.data = data;
		idx = i;
		status = nextINT();
		productRef = new short[] {nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT(),
				nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT(),
				nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT(),
				nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT()
		}; 
		rack = nextUSHORT();
		module = nextUSHORT();
		name = new short[] { nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT(),
				nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT(),
				nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT(),
				nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT(),
				nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT(),
				nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT(),
				nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT(),
				nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT(),
		};
		ipMask = new short[] { nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT()};
		ipGateway = new short[] { nextUSHORT(), nextUSHORT(), nextUSHORT(), nextUSHORT()};
		speed = nextUSHORT();
		cableType = nextUSHORT();
		linkStatus = nextUSHORT();
		duplexStatus = nextUSHORT();
		
		tryAfterErr = nextUDINT();
		carrierLostErr = nextUDINT();
		TxErr = nextUDINT();
		txDelayErr = nextUDINT();
		txDeferredErr = nextUDINT();
	}
	
	/**
	 * Parses an unsigned BYTE
	 * @return result
	 */
	private short nextUSHORT() {
		// Masking gives 0..255 instead of a negative value for bytes above 0x7F, so 0xFF becomes
		// 255.
		return (short) (data[idx++] & 0xFF);		
	}
	
	/**
	 * Parses a signed WORD
	 * @return result
	 */
	private short nextINT() {
		// The low byte comes first. The high byte is not masked, so it carries the sign: bytes
		// {0x34,0x12} give 0x1234, and {0xFE,0xFF} give -2.
		short r = (short) ((data[idx+1]<<8) | (data[idx] & 0xFF));
		idx+=2;
		return r;
	}
	
	/**
	 * Parses an unsigned DWORD
	 * @return result
	 */
	private long nextUDINT() {
		// MASK is a long, so the shifts happen in 64 bits and the result stays unsigned in
		// 0..4294967295. Bytes {0xFF,0xFF,0xFF,0xFF} give 4294967295, not -1.
		long r = (data[idx+3] & MASK) << 24 | (data[idx+2] & MASK) << 16
		| (data[idx+1] & MASK) << 8 | (data[idx] & MASK);
		idx+=4;
		return r;
	}	
}
