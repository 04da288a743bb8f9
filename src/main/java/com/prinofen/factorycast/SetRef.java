package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.InvalidAccessException;
import com.prinofen.factorycast.comm.SetRefRequest;
import com.prinofen.factorycast.comm.xbf.Util;
import com.prinofen.namespace.VarLookupInterface;
import com.prinofen.vars.VarInfo;

import java.io.Serializable;

/** 
 * Object used to set the values of a reference on the server. 
 */
public class SetRef extends Ref implements ServerChangeListener, Serializable {
    /** Class Version */
    static final long serialVersionUID = 2385222702371577736L;

    /**
     * Numeric types use values and datatype 9 uses strval; each setter clears the other. values
     * stays non-null for numeric types.
     */
    private Number[] values;
    private String strval;
    /**
     * Transient: after deserialization this is null, and sendValues does nothing until
     * serverChanged supplies a server.
     */
    private transient ClientHandlerInterface server;
    /**
     * Transient and null by default, which means no read-only check runs.
     */
    private transient VarLookupInterface varLookup;

    /** Constructor */
    protected SetRef(short idDatatype) {
        super(idDatatype);
        // initVals depends on the datatype already set by the super constructor.
        initVals();
    }

    /** Constructor */
    protected SetRef(ClientHandlerInterface server, short idDatatype) {
        super(idDatatype);
        this.server = server;
        initVals();
    }

    /**
     * Get the number of values set with this object.
     * @return short
     */
    public short getQuantity() {
        if (values != null)
            return (short)values.length;
        // Zero only for a string reference.
        return 0;
    }

    /**
     * Set a way for this to check if addresses are Read Only.
     */
    public void enableAccessChecking(VarLookupInterface varLookup) {
        this.varLookup = varLookup;
    }

    /**
     * Send this reference's values to the server.
     */
    public synchronized void sendValues() throws Exception {
        // With no server, nothing is sent, the status is left unchanged, and no exception is
        // thrown.
        if (server == null) {
            System.out.println("SetRef: server == null!");
            return;
        }

        SetRefRequest req;
        if (values != null) {
            // A direct address (such as %MW0) is sent with all values.
            // A named variable is sent with its first value only.
            if (isDirectAddress(getAddress()) || values.length <= 1) {
                req = new SetRefRequest(getAddress(), getDatatype(), values);
            }
            else {
                // Send only the first address with one data value only.
                Number[] num = { values[0] };
                req = new SetRefRequest(getAddress(), getDatatype(), num);
            }
        } else if (strval != null) {
            req = new SetRefRequest(getAddress(), strval);
        } else {
            System.out.println("SetRef: values == null!");
            return;
        }
        // Check if it's Read Only. Only throw exception when there is a Read Only Addr.
        if (varLookup != null) {
            if (isDirectAddress(req.getAddress())) {
                // The item count times the addresses each item spans gives the full range to
                // check.
                int nAddrsPerDataItem =
                    Util.getNumRefsFromDataType(req.getDatatype());
                if (varLookup.isReadOnly(req.getAddress(),
                    req.getQuantity() * nAddrsPerDataItem)) {
                    // The message names the first address, or "first - last" when the range spans
                    // more than one.
                    String[] addrs = Util.getAddressSeries(req.getAddress(), req.getDatatype(),
                            req.getQuantity());
                    StringBuffer sb = new StringBuffer(addrs[0]);
                    if (addrs.length > 1) {
                        StringBuffer sbTemp = new StringBuffer(" - ");
                        sbTemp.append(addrs[addrs.length - 1]);
                        sb.append(sbTemp.toString());
                    }
                throw new InvalidAccessException(sb.toString());
                }
            } else {
                // A name the lookup does not know yields null and is sent unchecked.
                VarInfo v = varLookup.get(req.getAddress());
                if (null != v && v.isReadOnly()) {
                    throw new InvalidAccessException(req.getAddress());
                }
            }
        }
        // The status event fires even when the error code repeats, because of the null old value
        // below.
        setStatus(server.setRef(req).getErrorCode());
    }

    /**
     * Send the values, printing the message of any error.
     */
    public void doAction() {
        // Errors, including read-only refusals, are only printed, and the status keeps its
        // previous value.
        try {
            sendValues();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return;
    }

    /**
     * Notify this object of a change on the server.
     */
    public synchronized void serverChanged(ServerChangeEvent event) {
        server = event.getServer();
    }
    
    /**
     * Get the array of values as numbers (byte, short, int, etc.)
     * @see com.prinofen.factorycast.Ref#getNumbers()
     */
    protected final Number[] getNumbers() {
        // The live array is returned. Callers that write into it bypass change detection and
        // events.
        return values;
    }

    /**
     * Get the string value if the datatype is STRING
     * @see com.prinofen.factorycast.Ref#getString()
     */
    protected final String getString() {
        return strval;
    }

    /**
     * Set the byte value of this reference.
     * @param b
     */
    protected final void setByteValue(byte b) {
        setNumberValue(new Byte(b));
    }

    /**
     * Set the short integer value of this reference.
     * @param s
     */
    protected final void setShortValue(short s) {
        setNumberValue(new Short(s));
    }

    /**
     * Set the integer value.
     * @param i
     */
    protected final void setIntValue(int i) {
        setNumberValue(new Integer(i));
    }

    /**
     * Set the long integer value.
     * @param l
     */
    protected final void setLongValue(long l) {
        setNumberValue(new Long(l));
    }

    /**
     * Set the single-precision floating point value.
     * @param f
     */
    protected final void setFloatValue(float f) {
        setNumberValue(new Float(f));
    }

    /**
     * Set a single value based on the data type of this reference.
     * @param b
     */
    protected final synchronized void setNumberValue(Number b) {
        // This always replaces the whole array, so a multi-value reference drops to quantity 1.
        Number[] newvalues = new Number[1];
        newvalues[0] = b;
        setNumberValues(newvalues);
    }

    /**
     * Set multiple numeric (int, byte, short, long, float, etc.) values.
     * @param newvalues Array of numeric objects to set values to.
     */
    protected final synchronized void setNumberValues(Number[] newvalues) {
        // Numeric setters are ignored silently on a string reference.
        if (getDatatype() == DT.STR) {
            // We need to differentiate between numeric calls and string calls
            // on this class.
            return;
        }
        strval = null;
        short oldcount = 0;
        if (values != null)
            oldcount = (short)values.length;

        // A null argument or null element fails here or in the equals loop, so neither is allowed.
        boolean fQuantityChanged = oldcount != newvalues.length;

        Number[] oldvalues = values;

        boolean fValueChanged = fQuantityChanged;
        if (fValueChanged == false) {
            for (int i = 0; i < newvalues.length && !fValueChanged; i ++) {
                // Comparison uses Number.equals, so Integer(1) against Byte(1) counts as a change.
                if (!newvalues[i].equals(oldvalues[i])) {
                    fValueChanged = true;
                }
            }
        }
        // An unchanged array is not adopted, so the existing array stays stored.
        if (fValueChanged) {
            values = newvalues;
        }

        // values is assigned before either event so listeners read the new length. The quantity
        // event precedes the value event.
        if (fQuantityChanged)
            fireQuantityPropertyChange(new Short(oldcount));

        if (fValueChanged)
            fireValuePropertyChange(oldvalues);
    }

    /**
     * Set the value at a certain index. Fire the value property change event.
     * @param index Index at which to set the value
     * @param data Numeric object to set the value to.
     * @exception ArrayIndexOutOfBoundsException
     */
    protected final synchronized void setNumberValues(int index, Number data) {
        // If this array of values is null (quantity = 0) then throw an
        // ArrayIndexOutOfBoundsException.
        if (values == null) {
            // A string reference has no array, so any index is out of range.
            throw new ArrayIndexOutOfBoundsException();
        }
        // Check if the new value is the same as the old one.
        if (!data.equals(values[index])) {
            // Set the value and fire the event.
            values[index] = data;
            // The null old value makes the single-value "value" event report null as its previous
            // value.
            fireValuePropertyChange(null);
        }
    }
    
    /**
     * Set this reference's string value.
     * @param strval New string to set
     */
    protected final synchronized void setString(String strval) {
        if (getDatatype() != DT.STR) {
            // We need to differentiate between numeric calls and string calls
            // on this class.
            return;
        }
        values = null;
        
        String oldval = this.strval;
        // Setting an equal string keeps the current one and fires nothing.
        boolean fValueChanged = oldval == null || !strval.equals(oldval);
        
        if (fValueChanged) {
            this.strval = strval;
            fireValuePropertyChange(oldval);
        }
    }

    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void fireValuePropertyChange(Object oldValue) {
        // The base class reports "value" only for a single element. Multi-value changes reach
        // listeners only through the subclass "values" event.
        if (values != null) {
            if (values.length == 1) {
                Number oldVal = null;
                if (oldValue != null)
                    oldVal = ((Number[])oldValue)[0];
                firePropertyChange("value", oldVal, values[0]);
            }
        } else if (strval != null){
            firePropertyChange("value", oldValue, strval);
        }
    }

    /**
     * Convenience method to fire a property change event; subclasses may need
     * to override this method to handle their value property type.
     * @param oldValue The return value of the property's previous accessor.
     */
    protected void fireQuantityPropertyChange(Object oldValue) {
        // Called only after values is reassigned, so the length is the new quantity.
        firePropertyChange("quantity", oldValue, new Short((short)values.length));
    }

    protected void fireStatusPropertyChange(Integer oldStatus) {
        // A null old value makes the status event fire every time the status
        // is set.
        super.fireStatusPropertyChange(null); 
    }

    /**
     * Sets the data type of this reference.
     * @param idDatatype
     */
    protected synchronized void setDatatype(short idDatatype) {
        // A reference cannot move between the string type 9 and a numeric type. Such calls change
        // nothing and fire no event.
        if (getDatatype() == DT.STR || idDatatype == DT.STR) {
            // We need to differentiate between numeric calls and string calls
            // on this class. We cannot switch between numeric and string
            // datatypes on this reference once it has been instantiated as one
            // or the other.
            return;
        }
        super.setDatatype(idDatatype);
    }

    /**
     * Initializes the value: an empty string for STRING references, otherwise
     * a one-element array holding zero.
     */
    private void initVals() {
        if (getDatatype() == DT.STR) {
            strval = "";
            return;
        }
        values = new Number[1];
        // Datatype 8 starts with a Float zero and every other numeric type with a Long zero.
        if (getDatatype() == DT.REAL) {
            values[0] = new Float(0);
        } else {
            values[0] = new Long(0);
        }
    }
    
    /**
     * Returns true if the reference is a direct address (starting with '%')
     * or a plain number.
     */
    private boolean isDirectAddress(String reference) {
        boolean bRval = false;
        // Strings of one character never count. "7" is false, "12" is true and "1A" is false.
        if (reference != null && reference.length() > 1) {
            if (reference.charAt(0) == '%') {
                bRval = true;
            }
            else if (Character.isDigit(reference.charAt(0))) {
                try {
                    Long.parseLong(reference);
                    bRval = true;
                }
                catch (NumberFormatException e) {
                    bRval = false;
                }
            }
        }
        return bRval;
    }
}
