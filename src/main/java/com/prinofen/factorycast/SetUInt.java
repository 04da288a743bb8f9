package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * Object used to encapsulate a reference to an array of values for a
 * section of unsigned integers. 
 */
public class SetUInt extends SetRef implements Serializable {
    /** Class Version */
    static final long serialVersionUID = 3577045743081628722L;
    
    /** Constructor */
    public SetUInt() {
        // Datatype 5. SetBits packs this type 16 bits per value.
        super(DT.UINT);
    }
    
    /** Constructor */
    public SetUInt(ClientHandlerInterface chi) {
        super(chi, DT.UINT);
    }

    /**
     * Get the first value in the values array
     * @return int
     */
    public int getValue() {
        return getIntValue();
    }
    
    /**
     * Set the first value in the values array
     * @param value
     */
    public void setValue(int value) {
        // This replaces the whole array with one element, so the quantity becomes 1.
        setIntValue(value);
    }
    
    /**
     * Get the entire array of values.
     * @return int[]
     */
    public int[] getValues() {
        Number[] numbers = getNumbers();
        int[] values = new int[numbers.length];
        
        for (int i = 0; i < numbers.length; i ++) {
            // A Long element keeps only its low 32 bits through intValue.
            values[i] = numbers[i].intValue();
        }
        return values;
    }
    
    /**
     * Get a single value in the array of values.
     * @param index Index of the value in the array of values to return.
     * @return int
     */
    public int getValues(int index) {
        // The index must be below getQuantity(), or ArrayIndexOutOfBoundsException is thrown.
        return getNumbers()[index].intValue();
    }
    
    /**
     * Set the entire array of values.
     * @param values
     */
    public void setValues(int[] values) {
        Number[] numbers = new Number[values.length];
        
        for (int i = 0; i < values.length; i ++) {
            numbers[i] = new Integer(values[i]);
        }
        setNumberValues(numbers);
    }
    
    /**
     * Set one value in the existing array of values.
     * @param index Index of the value to set
     * @param value
     */
    public void setValues(int index, int value) {
        // This changes one element in place and keeps the quantity.
        setNumberValues(index, new Integer(value));
    }

    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void fireValuePropertyChange(Object oldValue) {
        super.fireValuePropertyChange(oldValue);
        // The null old value makes "values" fire on every change, carrying a fresh int array.
        firePropertyChange("values", null, getValues()); 
    }
}
