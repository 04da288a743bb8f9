/*
 * Snapshot of a PLC's status, built by the seven-argument constructor from values that
 * UmasPlc.getPLCStatus reads from a reply. The constructor keeps some values as they are, narrows
 * five identifier dwords to int and splits the two extended-state bytes into boolean flags. equals
 * then compares every stored field.
 */
package com.prinofen.factorycast.comm.xbf;

public class UmasPLCStatus {

	protected short plcState;
    protected int ucStatus;    
    protected int nbForcedBits;
    /**
     * cid, mid, aid, lid and did are filled from positions 0 to 4 of the identifier array, in that
     * order.
     */
    protected int cid;
    protected int mid;
    protected int aid;
    protected int lid;
    protected int did;
    protected boolean appDiffRobSDCard;
    protected boolean sdCardDisaled;
    protected boolean sdCardWriteProtected;
    protected boolean sdCardAcceptsBackup;
    protected boolean crashInfoAvailable;
    protected boolean anaChForced;    
    protected boolean eventsDisabled;
	
	public UmasPLCStatus(short plcState,int ucStatus,long mLIDs[],int events,int nbForcedBits, short extendedState1,short extendedState2)
	{
		this.plcState=plcState;
		this.ucStatus=ucStatus;
		// The events argument receives a forced-events count from getPLCStatus. Zero sets
		// eventsDisabled, and any other count clears it.
		eventsDisabled=events==0;
		this.nbForcedBits=nbForcedBits;
	    // The array needs at least five entries. The narrowing cast keeps the low 32 bits, so an
	    // unsigned value such as 0xFFFFFFFF is stored as -1.
	    cid=(int) mLIDs[0];
	    mid=(int) mLIDs[1];
	    aid=(int) mLIDs[2];
	    lid=(int) mLIDs[3];
	    did=(int) mLIDs[4];	    
	    // Reads bits 0, 1, 2 and 7 of the first extended-state byte, and other bits are ignored.
	    // For example, 0x83 sets appDiffRobSDCard, sdCardDisaled and sdCardAcceptsBackup, and
	    // leaves sdCardWriteProtected false.
	    appDiffRobSDCard=(extendedState1 & 0x01)==0x01;
	    sdCardDisaled=(extendedState1 & 0x02)==0x02;
	    sdCardWriteProtected=(extendedState1 & 0x04)==0x04;
	    sdCardAcceptsBackup=(extendedState1 & 0x80)==0x80;	    
	    // Only bits 0 and 1 of the second extended-state byte are used. For example, 0x02 gives
	    // crashInfoAvailable false and anaChForced true.
	    crashInfoAvailable=(extendedState2 & 0x01)==0x01;
	    anaChForced=(extendedState2 & 0x02)==0x02;		
	}	
	
	/**
	 * Leaves every field at zero or false, which equals can compare without error because all
	 * fields are primitives.
	 */
	public UmasPLCStatus()
	{
		
	}
	
	
	/**
	 * Returns false at the first field that differs. Because the parameter is UmasPLCStatus rather
	 * than Object, this overload is chosen only when the argument's static type is UmasPLCStatus.
	 */
	public boolean equals(UmasPLCStatus st) 
	{
		if(st==null)
			return false;
		if(plcState!=st.plcState)
			return false;
		if(ucStatus!=st.ucStatus)
			return false;
		if(nbForcedBits!=st.nbForcedBits)
			return false;
		if(cid!=st.cid)
			return false;
		if(mid!=st.mid)
			return false;
		if(aid!=st.aid)
			return false;
		if(lid!=st.lid)
			return false;
		if(did!=st.did)
			return false;
		if(appDiffRobSDCard!=st.appDiffRobSDCard)
			return false;
		if(sdCardDisaled!=st.sdCardDisaled)
			return false;
		if(sdCardWriteProtected!=st.sdCardWriteProtected)
			return false;
		if(sdCardAcceptsBackup!=st.sdCardAcceptsBackup)
			return false;		
		if(crashInfoAvailable!=st.crashInfoAvailable)
			return false;
		if(anaChForced!=st.anaChForced)
			return false;
		if(eventsDisabled!=st.eventsDisabled)
			return false;
		return true;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public boolean isAnaChForced() {
		return anaChForced;
	}

	public void setAnaChForced(boolean anaChForced) {
		this.anaChForced = anaChForced;
	}

	public boolean isAppDiffRobSDCard() {
		return appDiffRobSDCard;
	}

	public void setAppDiffRobSDCard(boolean appDiffRobSDCard) {
		this.appDiffRobSDCard = appDiffRobSDCard;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public boolean isCrashInfoAvailable() {
		return crashInfoAvailable;
	}

	public void setCrashInfoAvailable(boolean crashInfoAvailable) {
		this.crashInfoAvailable = crashInfoAvailable;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public boolean isEventsDisabled() {
		return eventsDisabled;
	}

	public void setEventsDisabled(boolean eventsDisabled) {
		this.eventsDisabled = eventsDisabled;
	}

	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getNbForcedBits() {
		return nbForcedBits;
	}

	public void setNbForcedBits(int nbForcedBits) {
		this.nbForcedBits = nbForcedBits;
	}

	public short getPlcState() {
		return plcState;
	}

	public void setPlcState(short plcState) {
		this.plcState = plcState;
	}

	public boolean isSdCardAcceptsBackup() {
		return sdCardAcceptsBackup;
	}

	public void setSdCardAcceptsBackup(boolean sdCardAcceptsBackup) {
		this.sdCardAcceptsBackup = sdCardAcceptsBackup;
	}

	public boolean isSdCardDisaled() {
		return sdCardDisaled;
	}

	public void setSdCardDisaled(boolean sdCardDisaled) {
		this.sdCardDisaled = sdCardDisaled;
	}

	public boolean isSdCardWriteProtected() {
		return sdCardWriteProtected;
	}

	public void setSdCardWriteProtected(boolean sdCardWriteProtected) {
		this.sdCardWriteProtected = sdCardWriteProtected;
	}

	public int getUcStatus() {
		return ucStatus;
	}

	public void setUcStatus(int ucStatus) {
		this.ucStatus = ucStatus;
	}	
}
