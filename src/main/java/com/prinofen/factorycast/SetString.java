package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.io.Serializable;

/**
 * Object used to encapsulate a reference to a STRING value. 
 */
public class SetString extends SetRef implements Serializable {
    /** Class Version */
    static final long serialVersionUID = 574447952539972163L;

    /** Constructor */
    public SetString() {
        // Datatype 9 is fixed at construction. setDatatype cannot switch it, and numeric setters
        // are ignored.
        super(DT.STR);
    }
    
    /** Constructor */
    public SetString(ClientHandlerInterface chi) {
        super(chi, DT.STR);
    }

    /**
     * Get string attribute of the SetString class.
     * @return String representing the value of this reference.
     */
    public String getValue() {
        String strval = getString();
        // Callers always get a string, with "" standing in for null.
        if (strval != null)
            return strval;
        else
            return "";
    }

    /**
     * Set string attribute of the SetString class.
     * @param value String to set as the value of this reference.
     */
    public void setValue(String value) {
        setString(value);
    }
}
