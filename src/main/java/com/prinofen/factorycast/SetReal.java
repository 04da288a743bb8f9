package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * Object used to encapsulate a reference to an array of values for a
 * section of real (floating point) numbers.  
 */
public class SetReal extends SetRef implements Serializable {
    /** Class Version */
    static final long serialVersionUID = 6095456471486067865L;
    
    /** Constructor */
    public SetReal() {
        // Datatype 8, for which SetRef starts with a Float zero instead of a Long.
        super(DT.REAL);
    }
    
    /** Constructor */
    public SetReal(ClientHandlerInterface chi) {
        super(chi, DT.REAL);
    }

    /**
     * Get the first value in the values array
     * @return float
     */
    public float getValue() {
        return getFloatValue();
    }
    
    /**
     * Set the first value in the values array
     * @param value
     */
    public void setValue(float value) {
        // This replaces the whole array with one element, so the quantity becomes 1.
        setFloatValue(value);
    }
    
    /**
     * Get the entire array of values.
     * @return float[]
     */
    public float[] getValues() {
        Number[] numbers = getNumbers();
        float[] values = new float[numbers.length];
        
        for (int i = 0; i < numbers.length; i ++) {
            // Integer or Long elements convert to float, and can lose precision above 2^24.
            values[i] = numbers[i].floatValue();
        }
        return values;
    }
    
    /**
     * Get a single value in the array of values.
     * @param index Index of the value in the array of values to return.
     * @return float
     */
    public float getValues(int index) {
        // The index must be below getQuantity(), or ArrayIndexOutOfBoundsException is thrown.
        return getNumbers()[index].floatValue();
    }
    
    /**
     * Set the entire array of values.
     * @param values
     */
    public void setValues(float[] values) {
        Number[] numbers = new Number[values.length];
        
        for (int i = 0; i < values.length; i ++) {
            numbers[i] = new Float(values[i]);
        }
        setNumberValues(numbers);
    }

    /**
     * Set one value in the existing array of values.
     * @param index Index of the value to set
     * @param value
     */
    public void setValues(int index, float value) {
        // This changes one element in place and keeps the quantity.
        setNumberValues(index, new Float(value));
    }

    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void fireValuePropertyChange(Object oldValue) {
        super.fireValuePropertyChange(oldValue);
        // The null old value makes "values" fire on every change.
        firePropertyChange("values", null, getValues()); 
    }
}
