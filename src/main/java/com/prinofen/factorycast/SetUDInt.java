package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * Object used to encapsulate a reference to an array of values for a
 * section of unsigned double integers. 
 */
public class SetUDInt extends SetRef implements Serializable {
    /** Class Version */
    static final long serialVersionUID = -1764062459195921928L;
    
    /** Constructor */
    public SetUDInt() {
        // Datatype 7. SetBits packs this type 32 bits per value.
        super(DT.UDINT);
    }
    
    /** Constructor */
    public SetUDInt(ClientHandlerInterface chi) {
        super(chi, DT.UDINT);
    }

    /**
     * Get the first value in the values array
     * @return long
     */
    public long getValue() {
        return getLongValue();
    }
    
    /**
     * Set the first value in the values array
     * @param value
     */
    public void setValue(long value) {
        // This replaces the whole array with one element, so the quantity becomes 1.
        setLongValue(value);
    }
    
    /**
     * Get the entire array of values.
     * @return long[]
     */
    public long[] getValues() {
        Number[] numbers = getNumbers();
        long[] values = new long[numbers.length];
        
        for (int i = 0; i < numbers.length; i ++) {
            // An Integer element widens with its sign, so one stored as -1 reads as -1, not
            // 4294967295.
            values[i] = numbers[i].longValue();
        }
        return values;
    }
    
    /**
     * Get a single value in the array of values.
     * @param index Index of the value in the array of values to return.
     * @return long
     */
    public long getValues(int index) {
        // The index must be below getQuantity(), or ArrayIndexOutOfBoundsException is thrown.
        return getNumbers()[index].longValue();
    }
    
    /**
     * Set the entire array of values.
     * @param values
     */
    public void setValues(long[] values) {
        Number[] numbers = new Number[values.length];
        
        for (int i = 0; i < values.length; i ++) {
            numbers[i] = new Long(values[i]);
        }
        setNumberValues(numbers);
    }
    
    /**
     * Set one value in the existing array of values.
     * @param index Index of the value to set
     * @param value
     */
    public void setValues(int index, long value) {
        // This changes one element in place and keeps the quantity.
        setNumberValues(index, new Long(value));
    }

    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void fireValuePropertyChange(Object oldValue) {
        super.fireValuePropertyChange(oldValue);
        // The null old value makes "values" always fire, with a newly built long array.
        firePropertyChange("values", null, getValues()); 
    }
}
