package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * Object used to encapsulate a reference to an array of values for a
 * section of short integers. 
 */
public class SetShort extends SetRef implements Serializable {
    /** Class Version */
    static final long serialVersionUID = -962117115740160393L;

    /** Constructor */
    public SetShort() {
        // Datatype 2. SetBits packs this type 8 bits per value, and this class exposes the values
        // as bytes.
        super(DT.SHORT);
    }
    
    /** Constructor */
    public SetShort(ClientHandlerInterface chi) {
        super(chi, DT.SHORT);
    }

    /**
     * Get the first value in the values array
     * @return byte
     */
    public byte getValue() {
        // Narrowed to 8 bits: a stored Integer 200 reads as -56.
        return getByteValue();
    }
    
    /**
     * Set the first value in the values array
     * @param value
     */
    public void setValue(byte value) {
        // This replaces the whole array with one element, so the quantity becomes 1.
        setByteValue(value);
    }
    
    /**
     * Get the entire array of values.
     * @return byte[]
     */
    public byte[] getValues() {
        Number[] numbers = getNumbers();
        byte[] values = new byte[numbers.length];
        
        for (int i = 0; i < numbers.length; i ++) {
            values[i] = numbers[i].byteValue();
        }
        return values;
    }
    
    /**
     * Get a single value in the array of values.
     * @param index Index of the value in the array of values to return.
     * @return byte
     */
    public byte getValues(int index) {
        // The index must be below getQuantity(), or ArrayIndexOutOfBoundsException is thrown.
        return getNumbers()[index].byteValue();
    }
    
    /**
     * Set the entire array of values.
     * @param values
     */
    public void setValues(byte[] values) {
        Number[] numbers = new Number[values.length];
        
        for (int i = 0; i < values.length; i ++) {
            numbers[i] = new Byte(values[i]);
        }
        setNumberValues(numbers);
    }
    
    /**
     * Set one value in the existing array of values.
     * @param index Index of the value to set
     * @param value
     */
    public void setValues(int index, byte value) {
        // This changes one element in place and keeps the current quantity.
        setNumberValues(index, new Byte(value));
    }

    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void fireValuePropertyChange(Object oldValue) {
        super.fireValuePropertyChange(oldValue);
        // The null old value makes "values" fire on every change, with a fresh byte array.
        firePropertyChange("values", null, getValues()); 
    }
}
