package com.prinofen.factorycast.comm.xbf;

import java.util.Vector;

/**
 * Status of one module slot; submodules are held as nested StatusModule objects.
 */
public class StatusModule {
	// has the module data is valid? the data is not valid if something prevented it to be read
	public boolean containsValidData() {
		return containsValidData;
	}

	public void setDataValidity(boolean b) {
		containsValidData = b;
	}

	// slot number
	public void setSlot(short s) {
		slot = s;
	}

	public short getSlot() {
		return slot;
	}

	// connexion point
	public void setConnexionPoint(short s) {
		connexionPoint = s;
	}

	public short getConnexionPoint() {
		return connexionPoint;
	}

	// is the module present?
	public void setPresent(boolean b) {
		present = b;
	}

	public boolean isPresent() {
		return present;
	}

	// is the module configured?
	public void setConfigured(boolean b) {
		configured = b;
	}

	public boolean isConfigured() {
		return configured;
	}

	// the configured module identification
	public void setConfiguredModuleIdent(int header, int model, int sizes, int version) {
		// Setting either identification also marks the data valid, so a later
		// setDataValidity(false) is needed to undo it.
		configuredKey = new ModuleKey(header, model, sizes, version);
		containsValidData = true;
	}

	public ModuleKey getConfiguredModuleIdent()
	{
		return configuredKey;
	}

	public void setPresentModuleIdent(int header, int model, int sizes, int version) {
		presentKey = new ModuleKey(header, model, sizes, version);
		containsValidData = true;
	}

	public ModuleKey getPresentModuleIdent()
	{
		return presentKey;
	}

	public void setStatus(byte b) {
		status = b;
	}

	public byte getStatus() {
		return status;
	}

	public void setVersion(String s) {
		version = s;
	}

	public String getVersion() {
		return version;
	}

	public void setLedsStates(byte b) {
		ledsStates = b;
	}

	public byte getLedsStates() {
		return ledsStates;
	}
	
	public void setSubmoduleChannel(int n)
	{
		submoduleChannel = n;
	}
	
	public int getSubmoduleChannel()
	{
		return submoduleChannel;
	}
	
	/**
	 * The list is created on first add and keeps insertion order.
	 */
	public void addSubmodule(StatusModule submodule)
	{
		if(submodulesList == null)
			submodulesList = new Vector();
		submodulesList.addElement(submodule);
	}
	
	/**
	 * Returns null until the first addSubmodule call.
	 */
	public Vector getSubmodulesList()
	{
		return submodulesList;
	}
	
	public int getSubmodulesNumber()
	{
		if(submodulesList == null)
			return 0;
		return submodulesList.size();
	}
	
	/**
	 * Slot, connexion point, submodule channel and submodules are not compared. Two modules
	 * without valid data are equal whatever else they hold.
	 */
	public boolean equals(Object other)
	{
		if(other == null)
			return false;
		
		// Exact class match, so a subclass instance never equals a plain StatusModule.
		if(!other.getClass().equals(this.getClass()))
			return false;
		
		StatusModule op = (StatusModule) other;
		if(op.containsValidData != containsValidData)
			// containsValidData is different
			return false;
		if(!containsValidData)
			// nothing to compare
			return true;
		
		if(op.present != present)
			// present is different
			return false;
		
		if(op.configured != configured)
			// configured is different
			return false;
		
		if(configured) {
			// When configured is true, both sides need their configured identification set.
			if(!this.getConfiguredModuleIdent().equals(op.getConfiguredModuleIdent()))
				// different configured module
				return false;
			// Configured but absent: the present-module fields are ignored.
			if(!present)
				// configured module but module is missing
				return true;
		}
			
		if(present) {
			if(!this.getPresentModuleIdent().equals(op.getPresentModuleIdent()))
				// different present module
				return false;
			if(this.status != op.status)
				// different module status
				return false;
			// When present is true, this module's version must be set.
			if(!this.version.equals(op.version))
				// different firmware version
				return false;
			if(this.ledsStates != op.ledsStates)
				// different leds states
				return false;
			
		}
		return true;
	}

	// each slot has its own status
	boolean containsValidData = false;
	boolean present;
	boolean configured;
	ModuleKey configuredKey;
	ModuleKey presentKey;
	byte status;
	String version;
	byte ledsStates;
	int submoduleChannel;
	Vector submodulesList;
	short slot;         // slot number
	short connexionPoint; // connexion point
}
