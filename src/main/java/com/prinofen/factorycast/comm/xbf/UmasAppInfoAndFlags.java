/*
 * Holds an application's identity as decoded from UMAS reply bytes: the creating and modifying
 * product versions, build dates, user version, name and a set of boolean flags. The six-argument
 * constructor decodes the raw arrays read by UmasPlc, and setAppFlag applies the separately read
 * flag word afterwards. equals compares the decoded values.
 */
package com.prinofen.factorycast.comm.xbf;

import java.util.GregorianCalendar;

public class UmasAppInfoAndFlags {
	
	/**
	 * Indexed by the first byte of each product reference. A byte outside 0 to 5, including a
	 * negative one, makes the constructor throw ArrayIndexOutOfBoundsException.
	 */
	public final static String progId[] =
	    {"UnityPro","UnityPro M","UnityPro L","UnityPro XL","UnityPro XLS","UnityPro S"};
	
	

	
    static final long APP_SEALED = 0x01;
    static final long  APP_PROTECT_SECTION=0x02;
    static final long  APP_AUTO_RUN=0x04;
    static final long  APP_KEEP_MW=0x08;
    static final long  APP_HAS_DIAG=0x10;
    static final long  APP_LINK_ANIM=0x20;    
    static final long  APP_AUTO_INCREMENT_VERSION=0x40;
    static final long  APP_KEEP_UDS=0x80;
	
    protected String versionOfCreatingProduct;
	protected String versionOfModificatingProduct;
	protected GregorianCalendar createDate;
	protected GregorianCalendar modifDate;
	protected long usrVersion;
	protected String appName;
	protected boolean autorun;
	protected boolean razMW;
	protected boolean appliNotUpload;
	protected boolean sectionProtected;
	protected boolean diagnostic;	

	public UmasAppInfoAndFlags(byte progRef1[],byte progRef2[],byte buildDateTime1[],byte buildDateTime2[],long usrVersion,String appName)
	{
		// Byte 0 selects the product name. Bytes 1 to 3 give three dot-separated unsigned numbers,
		// and bytes 4 to 7 give a little-endian 32-bit number built in long arithmetic so that
		// values of 2^31 and above stay positive. For example, {1,14,0,0,0x10,0x27,0,0} yields
		// "UnityPro M v14.0.0.10000", because 0x10 + (0x27<<8) = 10000.
		versionOfCreatingProduct = progId[progRef1[0]]+" v"+(progRef1[1]&0xFF)+"."+(progRef1[2]&0xFF)+"."+(progRef1[3]&0xFF)+"."+(
    			(progRef1[4]&0xFFL)+
    			((progRef1[5]&0xFFL)<<8)+
    			((progRef1[6]&0xFFL)<<16)+
    			((progRef1[7]&0xFFL)<<24));
		versionOfModificatingProduct = progId[progRef2[0]]+" v"+(progRef2[1]&0xFF)+"."+(progRef2[2]&0xFF)+"."+(progRef2[3]&0xFF)+"."+(
    			(progRef2[4]&0xFFL)+
    			((progRef2[5]&0xFFL)<<8)+
    			((progRef2[6]&0xFFL)<<16)+
    			((progRef2[7]&0xFFL)<<24));
		this.usrVersion=usrVersion;
		this.appName=appName;
		// Bytes 6 and 7 form a little-endian year, and bytes 5 down to 1 give month, day, hour,
		// minute and second. The month byte has 1 subtracted because GregorianCalendar months are
		// zero-based, so a byte of 12 becomes 11, which is December. Byte 0 is not read.
		createDate=new GregorianCalendar(
				((buildDateTime1[7]&0xFF)<<8)+(buildDateTime1[6]&0xFF),
				(buildDateTime1[5]&0xFF)-1,
				buildDateTime1[4]&0xFF,
				buildDateTime1[3]&0xFF,
				buildDateTime1[2]&0xFF,
				buildDateTime1[1]&0xFF
		);				
	    modifDate=new GregorianCalendar(
	    		  ((buildDateTime2[7]&0xFF)<<8)+(buildDateTime2[6]&0xFF),
	    		  (buildDateTime2[5]&0xFF)-1,
	    		  buildDateTime2[4]&0xFF,
	    		  buildDateTime2[3]&0xFF,
	    		  buildDateTime2[2]&0xFF,
	    		  buildDateTime2[1]&0xFF
	    );	    		  
	}

	/**
	 * Leaves all references null, so the string and date fields must be set through setters before
	 * equals is used.
	 */
	public UmasAppInfoAndFlags()
	{
		
	}
	
    /**
     * Each flag tests one bit. razMW is the inverse of the keep-MW bit. For example, flag2 = 0x05
     * gives autorun true, appliNotUpload true, razMW true (bit 0x08 is clear), sectionProtected
     * false and diagnostic false.
     */
    public void setAppFlag(long flag2)
    {
    	autorun=((flag2 & APP_AUTO_RUN)==APP_AUTO_RUN);
    	razMW=!((flag2 & APP_KEEP_MW)==APP_KEEP_MW);
    	appliNotUpload=((flag2 & APP_SEALED)==APP_SEALED);
    	sectionProtected=((flag2 & APP_PROTECT_SECTION)==APP_PROTECT_SECTION);    	
    	diagnostic=((flag2 & APP_HAS_DIAG)==APP_HAS_DIAG);
    }
    
	/**
	 * Compares the version strings, dates, name and the five flags. usrVersion is not part of the
	 * comparison. String and date fields on this object must be non-null, otherwise a
	 * NullPointerException is thrown.
	 */
	public boolean equals(UmasAppInfoAndFlags st) {
		if(st==null)
			return false;
		if(!versionOfCreatingProduct.equals(st.versionOfCreatingProduct))
			return false;
		if(!versionOfModificatingProduct.equals(st.versionOfModificatingProduct))
			return false;
		if(!createDate.equals(st.createDate))
			return false;
		if(!modifDate.equals(st.modifDate))
			return false;
		if(!appName.equals(st.appName))
			return false;
		if(autorun != st.autorun)
			return false;
		if(razMW != st.razMW)
			return false;
		if( appliNotUpload != st.appliNotUpload)
			return false;
		if(sectionProtected != st.sectionProtected )
			return false;
		if(diagnostic != st.diagnostic)
			return false;
		return true;
	}

	public boolean isAppliNotUpload() {
		return appliNotUpload;
	}

	public void setAppliNotUpload(boolean appliNotUpload) {
		this.appliNotUpload = appliNotUpload;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public boolean isAutorun() {
		return autorun;
	}

	public void setAutorun(boolean autorun) {
		this.autorun = autorun;
	}

	public GregorianCalendar getCreateDate() {
		return createDate;
	}

	public void setCreateDate(GregorianCalendar createDate) {
		this.createDate = createDate;
	}

	public boolean isDiagnostic() {
		return diagnostic;
	}

	public void setDiagnostic(boolean diagnostic) {
		this.diagnostic = diagnostic;
	}

	public GregorianCalendar getModifDate() {
		return modifDate;
	}

	public void setModifDate(GregorianCalendar modifDate) {
		this.modifDate = modifDate;
	}

	public boolean isRazMW() {
		return razMW;
	}

	public void setRazMW(boolean razMW) {
		this.razMW = razMW;
	}

	public boolean isSectionProtected() {
		return sectionProtected;
	}

	public void setSectionProtected(boolean sectionProtected) {
		this.sectionProtected = sectionProtected;
	}

	public long getUsrVersion() {
		return usrVersion;
	}

	public void setUsrVersion(long usrVersion) {
		this.usrVersion = usrVersion;
	}

	public String getVersionOfCreatingProduct() {
		return versionOfCreatingProduct;
	}

	public void setVersionOfCreatingProduct(String versionOfCreatingProduct) {
		this.versionOfCreatingProduct = versionOfCreatingProduct;
	}

	public String getVersionOfModificatingProduct() {
		return versionOfModificatingProduct;
	}

	public void setVersionOfModificatingProduct(String versionOfModificatingProduct) {
		this.versionOfModificatingProduct = versionOfModificatingProduct;
	}
}
