package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.UnsupportedDataTypeException;

import java.io.Serializable;
import java.util.BitSet;

/**
 * Object used to encapsulate a reference to a value or group of values
 * which contain one or more bits and are sent as bytes, shorts or ints.
 * To use this object, get the bitset value, set or flip its bits according
 * to what you want, and then call sendValues to send the bits to the assigned
 * datatype, quantity, and reference address.
 */
public class SetBits extends SetRef implements Serializable {
    /** Class Version */
    static final long serialVersionUID = -4211260980049956054L;
    
    /**
     * Null until setValue is first called. sendValues reads it without a null check, so setValue
     * must come first.
     */
    private BitSet bitset;
    /**
     * Number of groups packed on send. It starts at 1, and setQuantity accepts only positive
     * values.
     */
    private short qty = 1;
    /**
     * Transient, so it is false after deserialization. It is true only while sendValues converts
     * bits to numbers.
     */
    private transient boolean fSuppressValueChangeEvent;
    
    /** Constructor */
    public SetBits() {
        // Datatype 0 is not handled by setNumberValues. setDatatype must choose 1 to 7 before
        // sendValues, or UnsupportedDataTypeException is thrown.
        super(DT.UNDEFINED);
    }
    
    /** Constructor */
    public SetBits(ClientHandlerInterface chi) {
        super(chi, DT.UNDEFINED);
    }

    /**
     * @return Returns the quantity.
     */
    public short getQuantity() {
        return qty;
    }

    /**
     * @param qty The quantity to set.
     */
    public void setQuantity(short qty) {
        // A zero, negative or unchanged quantity is ignored silently and fires no event.
        if (this.qty != qty && qty > 0) {
            Short oldQuantity = new Short(this.qty);
            
            this.qty = qty;
            fireQuantityPropertyChange(oldQuantity);
        }
    }
        
    public synchronized void setValue(BitSet set) {
        if (set != null) {
            BitSet oldSet = bitset;
            
            // Must clone this; if we don't, then the value property changed bound
            // event won't get fired because the oldSet and bitset variables both
            // point to the same object after setting, and PropertyChangeSupport
            // fires the event after ensuring the old and new value references
            // are not equal.
            bitset = (BitSet)set.clone();
            // oldSet is null on the first call. The event carries a clone so listeners cannot
            // change the stored set.
            fireValuePropertyChange(oldSet);
        }        
    }
    
    /**
     * Returns the cloned BitSet representing the value or group of values
     * encapsulated by this object.
     * @return java.util.BitSet A BitSet representing the value or group of values
     * encapsulated by this object.
     */
    public BitSet getValue() {
        if (bitset != null) {
            // A copy is returned, so changing it has no effect until it is passed back to
            // setValue.
            return (BitSet)bitset.clone();
        } else {
            return new BitSet();
        }
    }

    /**
     * Ensures all bits set in the value represented by this object are correctly
     * formed into numeric values (based on the datatype specified) before they
     * are sent to the server.
     * @throws Exception Unable to send values.
     */
    public synchronized void sendValues() throws Exception {
        try {
            // The flag mutes the "value" and "quantity" events that the inherited numeric setter
            // would fire with Number arrays. Listeners of this class see only BitSet values.
            fSuppressValueChangeEvent = true;
            
            // Convert the bits into the byte, short, int, etc. values.
            setNumberValues();
        } catch (Exception e) {
            throw e;
        } finally {
            // The flag is reset in finally so an unsupported datatype does not leave events muted.
            fSuppressValueChangeEvent = false;
        }
        // This runs after the flag is cleared, so the status event from the send still reaches
        // listeners.
        super.sendValues();
    }

    /**
     * Sets the data type of this reference.
     * @param datatype
     */
    public void setDatatype(short datatype) {
        super.setDatatype(datatype);
    }

    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * Does not notify any listeners of the change in value if the value is set
     * internally via a call to setNumberValues.
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void fireValuePropertyChange(Object oldValue) {
        if (!fSuppressValueChangeEvent)
            firePropertyChange("value", oldValue, bitset.clone()); 
    }
    
    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * Does not notify any listeners of the change in value if the quantity is
     * set internally via a call to setNumberValues.
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void fireQuantityPropertyChange(Object oldValue) {
        if (!fSuppressValueChangeEvent)
            firePropertyChange("quantity", oldValue, new Short(qty)); 
    }
    
    /**
     * Internal method to set the datatype of each element of the underlying byte,
     * short, or int array according to the bits which have been set by the user.
     * This method does not cause any events to be sent. All listeners are notified
     * of changes to this instance's underlying bitset value by the firing of a
     * value change property event.
     */
    private void setNumberValues() throws UnsupportedDataTypeException {
        int nBitsPerGroup = 0;
        
        switch (getDatatype()) {
            case 1:     // DISCRETE
                nBitsPerGroup = 1;
                break;
            case 2:     // SHORT
            case 3:     // USHORT
                nBitsPerGroup = 8;
                break;
            case 4:     // INT
            case 5:     // UINT
                nBitsPerGroup = 16;
                break;
            case 6:     // DINT
            case 7:     // UDINT
                nBitsPerGroup = 32;
                break;
            default:
                throw new UnsupportedDataTypeException();
        }

        // Pack each group of bits into one number of the values array.
        int mask = 1 << (nBitsPerGroup - 1);    // MSB must be set first
        // Group i reads bits i*n to i*n+n-1 across the whole set. Bits past qty*n are ignored.
        int nHowManyBits = 0;
        Integer intObj;
        Number [] numbers = new Number[qty];

        for (int i = 0; i < qty; i++) {
            int val = 0;

            for (int j = 0; j < nBitsPerGroup; j++) {
                if (bitset.get(nHowManyBits++)) {
                    val |= mask >>> j;
                }    
            }
            intObj = new Integer(val);
            // Every group is stored as an Integer whatever the datatype. The stored array's length
            // becomes qty.
            numbers[i] = intObj;
        }
        setNumberValues(numbers);
    }
}
