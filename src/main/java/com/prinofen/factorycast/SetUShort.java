package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * Object used to encapsulate a reference to an array of values for a
 * section of unsigned short integers. 
 */
public class SetUShort extends SetRef implements Serializable {
    /** Class Version */
    static final long serialVersionUID = -3138462105561679102L;

    /** Constructor */
    public SetUShort() {
        // Datatype 3. SetBits packs this type 8 bits per value.
        super(DT.USHORT);
    }
    
    /** Constructor */
    public SetUShort(ClientHandlerInterface chi) {
        super(chi, DT.USHORT);
    }

    /**
     * Get the first value in the values array
     * @return short
     */
    public short getValue() {
        // Narrowed to 16 bits, so a stored Integer 40000 reads as -25536.
        return getShortValue();
    }
    
    /**
     * Set the first value in the values array
     * @param value
     */
    public void setValue(short value) {
        // This replaces the whole array with one element, so the quantity becomes 1.
        setShortValue(value);
    }
    
    /**
     * Get the entire array of values.
     * @return short[]
     */
    public short[] getValues() {
        Number[] numbers = getNumbers();
        short[] values = new short[numbers.length];
        
        for (int i = 0; i < numbers.length; i ++) {
            values[i] = numbers[i].shortValue();
        }
        return values;
    }
    
    /**
     * Get a single value in the array of values.
     * @param index Index of the value in the array of values to return.
     * @return short
     */
    public short getValues(int index) {
        // The index must be below getQuantity(), or ArrayIndexOutOfBoundsException is thrown.
        return getNumbers()[index].shortValue();
    }
    
    /**
     * Set the entire array of values.
     * @param values
     */
    public void setValues(short[] values) {
        Number[] numbers = new Number[values.length];
        
        for (int i = 0; i < values.length; i ++) {
            numbers[i] = new Short(values[i]);
        }
        setNumberValues(numbers);
    }
    
    /**
     * Set one value in the existing array of values.
     * @param index Index of the value to set
     * @param value
     */
    public void setValues(int index, short value) {
        // This changes one element in place and keeps the quantity.
        setNumberValues(index, new Short(value));
    }

    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void fireValuePropertyChange(Object oldValue) {
        super.fireValuePropertyChange(oldValue);
        // The null old value makes "values" fire on every change, with a newly built short array.
        firePropertyChange("values", null, getValues()); 
    }
}
