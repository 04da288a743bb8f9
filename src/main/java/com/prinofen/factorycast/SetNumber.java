package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * Object used to encapsulate a reference to an array of values for a
 * numeric data type.
 */
public class SetNumber extends SetRef implements Serializable {
    /** Class Version */
    static final long serialVersionUID = 4348888481677211695L;
    
    /** Constructor */
    public SetNumber() {
        // Datatype 0 until setDatatype is called. Switching to or from 9 is ignored by SetRef.
        super(DT.UNDEFINED);
    }
    
    /** Constructor */
    public SetNumber(ClientHandlerInterface chi) {
        super(chi, DT.UNDEFINED);
    }

    /**
     * Get the first number in the values array
     * @return Number
     */
    public Number getValue() {
        // Returns the initial Long zero until a value is set.
        return getNumberValue();
    }
    
    /**
     * Set the first value in the values array
     * @param number
     */
    public void setValue(Number number) {
        setNumberValue(number);
    }

    /**
     * Get the entire array of values.
     * @return Number[]
     */
    public Number[] getValues() {
        // This is the stored array itself, not a copy. Writing into it changes the values without
        // firing any event.
        return getNumbers();
    }
    
    /**
     * Get a single value in the array of values.
     * @param index Index of the value in the array of values to return.
     * @return Number
     */
    public Number getValues(int index) {
        return getNumbers()[index];
    }
    
    /**
     * Set the entire array of values.
     * @param numbers
     */
    public void setValues(Number [] numbers) {
        // Elements must be non-null, because the change check calls equals on each. Mixed Number
        // types are kept as given.
        setNumberValues(numbers);
    }
    
    /**
     * Set one value in the existing array of values.
     * @param number Number
     * @param index Index in the numbers array to set to this number
     */
    public void setValues(int index, Number number) {
        setNumberValues(index, number);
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
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void fireValuePropertyChange(Object oldValue) {
        super.fireValuePropertyChange(oldValue);
        // The old value is the replaced array, or null after a single-index change. Arrays compare
        // by identity, so the event fires on any replacement.
        firePropertyChange("values", oldValue, getNumbers()); 
    }
}
