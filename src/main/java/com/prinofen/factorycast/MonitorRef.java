package com.prinofen.factorycast;

import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.ValueAdaptor;
import com.prinofen.factorycast.comm.ValueChangeEvent;

import java.io.Serializable;

/**
 * A reference that registers itself with a ValueAdaptor and receives value
 * updates through the "updateValue" callback.
 * <pre>
 * The address is set with setAddress(), the number of registers with
 * setQuantity() and the datatype with setDatatype(). register() then sends
 * the request to the adaptor.
 *
 * Changing the address, quantity or datatype of a registered reference
 * deregisters it and registers it again with the new settings. A change of
 * server (serverChanged) deregisters from the old adaptor and registers with
 * the new one, if any.
 * </pre>
 */
public class MonitorRef extends ReadRef implements ServerChangeListener, Serializable {
	static final long serialVersionUID = 6151484835299385166L;

	private static final String callbackName = "updateValue";
	/**
	 * Lock for updateValue only; register, deregister and the setters lock the instance, so an
	 * update can run alongside them.
	 */
	private UpdateControl updateControl = new UpdateControl();

	// transient: adaptor and transaction id are not serialized
	private transient ValueAdaptor adaptor;
	/**
	 * Id returned by registerEventHandler; deregister hands it back to find the item.
	 */
	private transient int xactID;
	private transient boolean fRegistered;
	private transient boolean fSubscribed;
	private transient String subscribeMsg;

	// set when an update comes directly from the adaptor (startup value)
	protected transient boolean fInitialUpdate;

/**
 * No adaptor until serverChanged supplies one; register and deregister only print until then.
 */
protected MonitorRef (short defaultDatatype)
{
	super (defaultDatatype);
}
/**
 * Constructor sets a reference to the adaptor.
 */
protected MonitorRef (ValueAdaptor adaptor, short defaultDatatype)
{
	super (defaultDatatype);
	this.adaptor = adaptor;
}
/**
 * Indicates whether this ref is registered with the current adaptor.
 * Subscription may not have succeeded; see the SubscribeStatus property.
 * @return boolean
 */
public boolean isRegistered ()
{
	return fRegistered;
}
/**
 * Indicates whether the subscription with the current adaptor succeeded.
 * @return boolean
 */
public boolean isSubscribed ()
{
	return fSubscribed;
}
/**
 * Last subscription status message, or an empty string.
 * @return java.lang.String
 */
public String getSubscribeStatus ()
{
	return subscribeMsg != null ? subscribeMsg : "";
}
/**
 * Sets the location of the reference. Re-registers the reference when it
 * is registered and the address changes.
 * @param		ref string REQUIRED
 */
public synchronized void setAddress (String ref)
{
	// A null ref throws here; an unchanged address does not re-register.
	if (! ref.equals (getAddress()))
	{
		super.setAddress(ref);
		// Deregister first: register refuses while fRegistered is set, and it builds the request
		// from the new address.
		if (fRegistered)
		{
			// reregister with existing adaptor
			deregister();
			register();
		}
	}
}
/**
 * Sets the number of registers to be retrieved. Values below 1 are ignored.
 * Re-registers the reference when it is registered and the quantity changes.
 */
public synchronized void setQuantity (short num)
{
	// Zero or negative quantities are ignored and cause no re-registration.
	if (num != getQuantity() && num > 0)
	{
		super.setQuantity(num);
		if (fRegistered)
		{
			// reregister with existing adaptor
			deregister();
			register();
		}
	}
}
/**
 * Registers this reference with the current adaptor through
 * adaptor.registerEventHandler().
 */
public synchronized void register ()
{
	if (adaptor == null)
	{
		System.out.println ("MonitorRef: adaptor == null!");
		return;
	}
	if (fRegistered)
	{
		System.out.println ("MonitorRef: xact already registered!");
		return;
	}
	GetRefRequest req = new GetRefRequest (getAddress(), getQuantity(), getDatatype());
	// The 'registered' event fires before the adaptor is called.
	setRegistered(true);
	xactID = adaptor.registerEventHandler(this,callbackName,req);
}
/**
 * Removes this reference from the current adaptor through
 * adaptor.deregisterEventHandler(). A message is printed if the adaptor
 * did not find the item.
 */
public synchronized void deregister ()
{
	if (adaptor == null)
	{
		System.out.println ("MonitorRef: adaptor == null!");
		return;
	}
	if ( ! fRegistered)
	{
		System.out.println ("MonitorRef: xact not registered!");
		return;
	}
	// The same callback name and id as at registration identify the item.
	boolean deregisterok = adaptor.deregisterEventHandler(this,callbackName,xactID);
	if (! deregisterok )
		System.out.println ("MonitorRef.deregister(): Item not found by adaptor!");
	// Flags are cleared even when the adaptor did not find the item; 'subscribed' fires before
	// 'registered'.
	setSubscribed(false);
	setRegistered(false);
	setSubscribeStatus("");
}
/**
 * @param event ServerChangeEvent
 */
public synchronized void serverChanged(ServerChangeEvent event)
{
	//reregister on new server context
	if (fRegistered)
		deregister();
	// Deregistration uses the old adaptor, so it must come before this; a null adaptor leaves the
	// ref unregistered.
	adaptor = event.getAdaptor();
	if (adaptor != null)
		register();
}
/**
 * Callback invoked by the adaptor with new values or status.
 * @param evt com.prinofen.factorycast.comm.ValueChangeEvent
 */
public void updateValue (ValueChangeEvent evt)
{
	synchronized(updateControl) {
		try {
			int status = evt.getStatus();
			// Handled before the subscription check, and leaves flags, values and fInitialUpdate
			// untouched.
			if (status == ValueAdaptor.SUBSCRIPTION_REJECTED) {
				// connect message only
				setSubscribeStatus(evt.getString());
				return;
			}
			// fInitialUpdate indicates a startup value sent by the adaptor itself
			fInitialUpdate = (evt.getSource() == adaptor)?true:false;
			// if not subscribed, allow only startup values
			if (fSubscribed || fInitialUpdate) {
				if (status == 0) {
					setSubscribed (true);
					// The type is set first so subclasses firing from setValues, such as
					// MonitorBits, read the new type.
					setValueType(evt.getDatatype());
					if (evt.isString()) {
						setString (evt.getString());
					}
					else {
						setValues (evt.getValues());
					}
					setSubscribeStatus("");
					// Status is stored after the values, so 'value' fires before 'status'.
					setStatus(status);
				}
				else if (status == ValueAdaptor.SUBSCRIPTION_CANCELLED) {
					// Ends the subscription; stored values and status stay as they were.
					setSubscribed (false);
					setSubscribeStatus("");
				}
				else if (status == ValueAdaptor.SUBSCRIPTION_UNAVAILABLE) {
					// The subscription flag is left unchanged.
					setStatus(status);
					setSubscribeStatus(evt.getString());
				}
				else {
					// any other status counts as subscribed
					setSubscribed (true);
					setSubscribeStatus("");
					setStatus(status);
				}
			}
		}
		catch (Exception e) {
			// Any exception, including one from a listener, is printed and not passed to the
			// adaptor.
			e.printStackTrace();
		}
	}
	return;
}
/**
 * Override of fireValuePropertyChange in ReadRef; the old value is dropped
 * on the first update.
 * @param oldValue java.lang.Object
 */
protected void fireValuePropertyChange (Object oldValue)
{
	// A startup update passes no old value to the listeners.
	if (fInitialUpdate)
		oldValue = null;
	super.fireValuePropertyChange(oldValue);
}
/**
 * Override of fireStatusPropertyChange in ReadRef; the old value is dropped
 * on the first update.
 * @param oldStatus java.lang.Integer
 */

protected void fireStatusPropertyChange (Integer oldStatus)
{
	if (fInitialUpdate)
		oldStatus = null;
	super.fireStatusPropertyChange(oldStatus);
}
/**
 * Sets the datatype; a registered reference is re-registered when it changes.
 * @param datatype short
 */
protected synchronized void setDatatype(short datatype)
{
	// Same rule as setAddress: only a change re-registers.
	if (datatype != getDatatype())
	{
		super.setDatatype(datatype);
		if (fRegistered)
		{
			// reregister with existing adaptor
			deregister();
			register();
		}
	}
}

private void setRegistered (boolean value) {
	Boolean oldValue = new Boolean(fRegistered);
	fRegistered = value;
	this.firePropertyChange("registered", oldValue, new Boolean(fRegistered));
}

private void setSubscribed (boolean value) {
	Boolean oldValue = new Boolean(fSubscribed);
	fSubscribed = value;
	this.firePropertyChange("subscribed", oldValue, new Boolean(fSubscribed));
}

private void setSubscribeStatus(String value) {
	String oldValue = subscribeMsg;
	subscribeMsg = value;
	this.firePropertyChange("subscribeStatus", oldValue, subscribeMsg);
}
}
