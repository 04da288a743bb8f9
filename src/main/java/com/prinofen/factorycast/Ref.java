package com.prinofen.factorycast;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/** 
 * Parent class of reference objects.
 */
public abstract class Ref implements Serializable {
    /** Class Version */
    static final long serialVersionUID = 8742209513681298795L;
        
    /**
     * Transient, so a deserialized reference starts with status 0 until the next send sets it.
     */
    private transient int status;
    private String address = "";
    private short idDataType;
    /**
     * All events from this reference go out with this object as their source.
     */
    private PropertyChangeSupport boundSupport = 
        new PropertyChangeSupport(this);

    /** Constructor */
    protected Ref(short idDataType) {
        this.idDataType = idDataType;
    }

    /** Return the status of the operation */
    public int getStatus() {
        return status;
    }

    /** Return the address associated with this reference */
    public String getAddress() {
        return address;
    }
    
    /** Return the datatype of this reference */
    public short getDatatype() {
        return idDataType;
    }

    /**
     * Set the address.
     */
    public void setAddress(String address) {
        // The old value is taken before the overwrite so the event carries both values.
        // PropertyChangeSupport fires nothing when old and new are equal and non-null, so setting
        // the same address again notifies no one.
        String   oldAddress = this.address;

        this.address = address;
        firePropertyChange("address", oldAddress, this.address);
    }

    /**
     * Add a property change listener to this reference.
     */
    public synchronized void addPropertyChangeListener(
        PropertyChangeListener listener) {
        boundSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove a property change listener from this reference.
     */
    public synchronized void removePropertyChangeListener(
        PropertyChangeListener listener) {
        boundSupport.removePropertyChangeListener(listener);
    }
    
    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void firePropertyChange(String prop, Object oldValue, 
        Object newValue) {
        // Every event in this class hierarchy goes through here. An event whose old and new values
        // are equal and non-null is dropped by PropertyChangeSupport. Passing a null old value
        // always delivers it.
        boundSupport.firePropertyChange(prop, oldValue, newValue);
    }

    /**
     * Get the first byte value of the first number in the array of numbers
     * representing the value of this reference. If no value exists, returns
     * zero.
     * @return byte First byte value of the first number in the numeric values
     * array for this reference.
     */
    protected final byte getByteValue() {
        // A non-null array is expected to have at least one element, because isValue reads index
        // 0. The narrowing keeps the low 8 bits: an Integer 300 reads as 44.
        if (isValue())
            return getNumbers()[0].byteValue();
        else {
            return 0;
        }
    }

    /**
     * Get the short integer value of the first number in the array of numbers
     * representing the value of this reference. If no value exists, returns
     * zero.
     * @return short First short integer value of the first number in the 
     * numeric values array for this reference.
     */
    protected final short getShortValue() {
        // Narrowing keeps the low 16 bits, so an Integer 40000 reads as -25536.
        if (isValue())
            return getNumbers()[0].shortValue();
        else {
            return 0;
        }
    }

    /**
     * Get the integer value of the first number in the array of numbers
     * representing the value of this reference. If no value exists, returns
     * zero.
     * @return int First integer value of the first number in the numeric values
     * array for this reference.
     */
    protected final int getIntValue() {
        if (isValue())
            return getNumbers()[0].intValue();
        else {
            return 0;
        }
    }

    /**
     * Get the long integer value of the first number in the array of numbers
     * representing the value of this reference. If no value exists, returns
     * zero.
     * @return long First long integer value of the first number in the numeric
     * values array for this reference.
     */
    protected final long getLongValue() {
        if (isValue())
            return getNumbers()[0].longValue();
        else {
            return 0;
        }
    }

    /**
     * Get the single-precision floating point value of the first number in the
     * array of numbers representing the value of this reference. If no value
     * exists, returns zero.
     * @return float First single-precision floating point value of the first
     * number in the numeric values array for this reference.
     */
    protected final float getFloatValue() {
        if (isValue())
            return getNumbers()[0].floatValue();
        else {
            return 0;
        }
    }

    /**
     * Get the first number in the array of numbers representing the value of 
     * this reference. If no value exists, returns zero.
     * @return Number First number in this reference's array of values.
     */
    protected final Number getNumberValue() {
        if (isValue())
            return getNumbers()[0];
        else {
            // The fallback is a Long zero whatever the datatype, so callers cannot tell "no value"
            // from a stored zero.
            return new Long(0);
        }
    }

    /**
     * Get an array of numbers representing the values of this reference.
     * @return Number []
     */
    protected abstract Number[] getNumbers();
    
    /**
     * Get the string value of this reference.
     * @return String
     */
    protected abstract String getString();

    /**
     * Set the status of this reference.
     * @param status
     */
    protected void setStatus(int status) {
        // The status is boxed before the overwrite. SetRef overrides the fire method and ignores
        // this old value.
        Integer oldStatus = new Integer(this.status);

        this.status = status;
        fireStatusPropertyChange(oldStatus);
    }

    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * @param oldStatus The previous status.
     */
    protected void fireStatusPropertyChange(Integer oldStatus) {
        firePropertyChange("status", oldStatus, new Integer(status));
    }

    /**
     * Sets the data type of this reference.
     * @param idDataType
     */
    protected void setDatatype(short idDataType) {
        // The old datatype is captured first so the "datatype" event reports the change.
        Short oldDatatype = new Short(this.idDataType);

        this.idDataType = idDataType;
        firePropertyChange("datatype", oldDatatype, new Short(this.idDataType));
    }

    /**
     * Returns true if the array containing the values of this reference exists
     * and its first element is set. False otherwise.
     * @return boolean
     */
    private boolean isValue() {
        // A null first element counts as "no value", the same as a null array.
        if (getNumbers() == null || getNumbers()[0] == null) {
            return false;
        } else {
            return true;
        }
    }
}
