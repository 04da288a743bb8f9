/*
 * Turns property events from a source it listens to into string properties, which it caches and
 * then fires again to its own listeners. propertyChange handles 'value', 'values', 'status',
 * 'subscribeStatus', 'subscribed' and 'registered' events, and ignores any other name. Each
 * handled event updates its cached field before boundSupport fires, so a listener that calls a
 * getter during the event reads the new string. The getters return fixed defaults until the first
 * event, and again after deserialization, because the cached fields are transient.
 */
package com.prinofen.factorycast;

import com.prinofen.factorycast.comm.StatusMessages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Listens to a MonitorRef and re-fires its 'value', 'values', 'status',
 * 'registered' and 'subscribed' properties as strings.
 */

public class MonitorAdapter implements PropertyChangeListener, Serializable {
	static final long serialVersionUID = 7692511955667220836L;

	// transient: not needed for serialization
	private transient String[]						values;
	private transient String						status;
	private transient String						registered;
	private transient String						subscribed;
	protected PropertyChangeSupport boundSupport = new PropertyChangeSupport(this);

public String getValue() {
	// Returns "0" when no value has arrived; after a 'values' event it returns the first element
	// of that array.
	return values != null ? values[0] : "0";
}

public String[] getValues ()
{
	// Returns the cached array itself, the same object fired with 'values'; before any event each
	// call builds a new one-element array holding "0".
	return values != null ? values : new String[] { "0" };
}

public String getValues (int index) {
	// An index outside the cached array throws ArrayIndexOutOfBoundsException; with nothing
	// cached, every index yields "0".
	return values != null ? values[index] : "0";
}

public String getStatus () {
	return status != null ? status : "";
}

public String getRegistered () {
	return registered != null ? registered : "false";
}

public String getSubscribed () {
	return subscribed != null ? subscribed : "false";
}

public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
	boundSupport.addPropertyChangeListener(listener);
}

public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
	boundSupport.removePropertyChangeListener(listener);
}
/**
 * Converts the received property into strings and fires it to this adapter's listeners.
 * @param evt java.beans.PropertyChangeEvent
 */
public void propertyChange(PropertyChangeEvent evt) {
	String eventname = evt.getPropertyName();
	if (eventname.equals("value")) {
		// value == a single value
		values = new String[1];
		// A single value replaces any earlier array, so getValues() then has one element; the new
		// value must be non-null because toString() is called on it.
		values[0] = evt.getNewValue().toString();
		// The old value is passed as null, and PropertyChangeSupport suppresses only events whose
		// old and new values are equal and non-null, so every update reaches listeners even when
		// the value is unchanged.
		boundSupport.firePropertyChange ("value", null, values[0]);
		return;
	} else
		if (eventname.equals("values")) {
			Object obj = evt.getNewValue();
			// values == array of Number objects or of primitives
			if (obj instanceof Number[]) {
				Number[] nums = (Number[])obj;
				values = new String[nums.length];
				for (int i=0; i<nums.length; i++) {
					values[i] = nums[i].toString();
				}
			}
			else {
				if (obj instanceof boolean[]) {
					boolean[] bnums = (boolean[])obj;
					values = new String[bnums.length];
					for (int i=0; i<bnums.length; i++) {
						// Booleans become "1" and "0", so {true, false} gives {"1", "0"}.
						values[i] = bnums[i] ? "1" : "0";
					}
				}
				else {
					if (obj instanceof byte[]) {
						byte[] bnums = (byte[])obj;
						values = new String[bnums.length];
						for (int i=0; i<bnums.length; i++) {
							values[i] = String.valueOf(bnums[i]);
						}
					}
					else {
						if (obj instanceof short[]) {
							short[] snums = (short[])obj;
							values = new String[snums.length];
							for (int i=0; i<snums.length; i++) {
								values[i] = String.valueOf(snums[i]);
							}
						}
						else {
							if (obj instanceof int[]) {
								int[] inums = (int[])obj;
								values = new String[inums.length];
								for (int i=0; i<inums.length; i++) {
									values[i] = String.valueOf(inums[i]);
								}
							}
							else {
								if (obj instanceof long[]) {
									long[] lnums = (long[])obj;
									values = new String[lnums.length];
									for (int i=0; i<lnums.length; i++) {
										values[i] = String.valueOf(lnums[i]);
									}
								}
								else {
									if (obj instanceof float[]) {
										float[] fnums = (float[])obj;
										values = new String[fnums.length];
										for (int i=0; i<fnums.length; i++) {
											values[i] = String.valueOf(fnums[i]);
										}
									}
									else {
										// Any other type, such as double[] or a non-array, is
										// reported and dropped; the previous values stay cached
										// and no 'values' event fires.
										System.out.println ("Unknown value type for 'values' property!");
										return;
									}
								}
							}
						}
					}
				}
			}
			boundSupport.firePropertyChange ("values", null, values);
			return;
		}
		else
			if (eventname.equals("status")) {
				// StatusMessages maps the numeric status to its message text, which replaces the
				// cached status.
				status = StatusMessages.get((Number)evt.getNewValue());
				boundSupport.firePropertyChange ("status", null, status);
			}
			else
				if (eventname.equals("subscribeStatus")) {
					String msg = (String)evt.getNewValue();
					if (msg.length() > 0) {
						// an empty message keeps the old status
						status = msg;
						boundSupport.firePropertyChange ("status", null, status);
					}
				}
				else
					if (eventname.equals("subscribed")) {
						subscribed = evt.getNewValue().toString();
						boundSupport.firePropertyChange ("subscribed", null, subscribed);
						// The new value must be a Boolean; on false the status string is also
						// cleared, so listeners see 'subscribed' first and then 'status'.
						if ( ! ((Boolean)evt.getNewValue()).booleanValue()) {
							// clear status when unsubscribed
							status = "";
							boundSupport.firePropertyChange ("status", null, status);
						}
					}
					else
						if (eventname.equals("registered")) {
							registered = evt.getNewValue().toString();
							boundSupport.firePropertyChange ("registered", null, registered);
							// Same order as for 'subscribed': 'registered' fires first, then an
							// empty 'status' when the new value is false.
							if ( ! ((Boolean)evt.getNewValue()).booleanValue()) {
								// clear status on deregister
								status = "";
								boundSupport.firePropertyChange ("status", null, status);
							}
						}
}
}
