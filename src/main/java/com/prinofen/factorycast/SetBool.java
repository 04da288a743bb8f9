package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * Object used to encapsulate a reference to an array of values for a
 * section of discretes.
 */
public class SetBool extends SetRef implements Serializable {
    /** Class Version */
    static final long serialVersionUID = -5842231542723535794L;
    
    /** Constructor */
    public SetBool() {
        // Datatype 1. SetBits packs this type one bit per value.
        super(DT.BOOL);
    }
    
    /** Constructor */
    public SetBool(ClientHandlerInterface chi) {
        super(chi, DT.BOOL);
    }

    /**
     * Get the first value in the values array
     * @return boolean
     */
    public boolean getValue() {
        // Any non-zero low byte reads true. Because of narrowing, a stored Integer 256 reads
        // false.
        if (getByteValue() == 0)
            return false;
        else
            return true;
    }
    
    /**
     * Set the first value in the values array
     * @param value
     */
    public void setValue(boolean value) {
        // This replaces the whole array with one element. A larger quantity shrinks to 1 and fires
        // a quantity event.
        if (value)
            setByteValue((byte)1);
        else
            setByteValue((byte)0);
    }
    
    /**
     * Get the entire array of values.
     * @return boolean[]
     */
    public boolean[] getValues() {
        Number[] numbers = getNumbers();
        boolean[] values = new boolean[numbers.length];
        
        for (int i = 0; i < numbers.length; i ++) {
            if (numbers[i].byteValue() == 0)
                values[i] = false;
            else
                values[i] = true;
        }
        return values;
    }
    
    /**
     * Get a single value in the array of values.
     * @param index Index of the value in the array of values to return.
     * @return boolean
     */
    public boolean getValues(int index) {
        // The index must be below getQuantity(), or ArrayIndexOutOfBoundsException is thrown.
        if (getNumbers()[index].byteValue() == 0)
            return false;
        else
            return true;
    }
    
    /**
     * Set the entire array of values.
     * @param values
     */
    public void setValues(boolean[] values) {
        Number[] numbers = new Number[values.length];
        
        for (int i = 0; i < values.length; i ++) {
            if (values[i])
                numbers[i] = new Byte((byte)1);
            else
                numbers[i] = new Byte((byte)0);
        }
        // A different length changes the quantity. Equal contents fire no events.
        setNumberValues(numbers);
    }
    
    /**
     * Set one value in the existing array of values.
     * @param index Index of the value to set
     * @param value
     */
    public void setValues(int index, boolean value) {
        // This changes one element in place, so the quantity is kept. An index outside the current
        // array throws.
        if (value)
            setNumberValues(index, new Byte((byte)1));
        else
            setNumberValues(index, new Byte((byte)0));
    }

    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void fireValuePropertyChange(Object oldValue) {
        super.fireValuePropertyChange(oldValue);
        // The null old value makes "values" fire on every change, carrying a fresh array.
        firePropertyChange("values", null, getValues()); 
    }
}
