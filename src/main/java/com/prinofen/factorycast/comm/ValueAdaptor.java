package com.prinofen.factorycast.comm;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Title: <i>ValueAdaptor</i> Class</p>
 *
 *
 * <p>Description: This class is responsible for matching the handlerList and sending the 
 * update information.</p>
 *
 */
public class ValueAdaptor implements ValueChangeListener
{
    /**
     * Shared by every adaptor instance, so ids keep counting across instances. The first id handed
     * out is 1.
     */
    private static int idLastXact;
    private Hashtable handlerList = new Hashtable();
    private boolean fStarted = false;
    private ClientHandlerInterface server;


    // values used for error notification
	public static final int MAX_XBF_STATUS_ID			= 0xFFFF;
	/**
	 * These local codes start just above MAX_XBF_STATUS_ID, so they stay apart from any status in
	 * the range 0 to 0xFFFF.
	 */
	public static final int SUBSCRIPTION_REJECTED       = 0x00010000;
	public static final int SUBSCRIPTION_CANCELLED      = 0x00010001;
	public static final int SUBSCRIPTION_UNAVAILABLE   	= 0x00010002;


	
	public void valueChanged(ValueChangeEvent vChEvent)
	{
		// Events whose transaction id is not registered are dropped without notice.
		Xact xact = (Xact) handlerList.get(new XactKey(vChEvent));
		if (xact != null)
			xact.notifyTarget(vChEvent); // pass the event on to our listeners
	}



    /**
    * Returns the status of communication.
    *
    * @return true if communication with the server is started	
    */
    public boolean isStarted()
    {
        return fStarted;
    }

    /**
     * Registers a callback for the given request and subscribes it if communication is started.
     *
     * @param callbackObject
     * @param callbackMethod
     * @param refreq
     *
     * @return the transaction id assigned to the request
     */
    public int registerEventHandler(Object callbackObject, String callbackMethod, GetRefRequest refreq)
    {
        Xact x;
        int idxact;
        boolean communicating = false;
        synchronized (this) 
        {
            // The id is stored on the request before the put, so the map key and the request
            // always carry the same id.
            // The counter is shared by all instances, so it is stepped under the class lock.
            synchronized (ValueAdaptor.class) {
                idxact = ++idLastXact;
            }
            refreq.setXactID(idxact);
			x = new Xact(refreq,new Target(callbackObject,callbackMethod));
        	handlerList.put(new XactKey(idxact), x);
            // The flag is read under the lock, but the server call runs outside it, so a slow
            // subscribe never blocks other register or deregister calls.
            communicating = fStarted;
        }
        // communicate with the remote server - we must do this outside the synchronize block.
        if (communicating)
        {
            subscribe(x);
        }
        return idxact;
    }

    /**
    * Removes the handler registered under the given transaction id and unsubscribes it
    * if communication is started.
    *
    * @param callbackObject
    * @param callbackMethod
    * @param idxact
    *
    * @return false if no handler was registered under idxact
    */
    public boolean deregisterEventHandler(Object callbackObject, String callbackMethod, int idxact)
    {
        Xact x; 
        boolean communicating = false;
        synchronized (this) // update hash and decide what to communicate
        {
            // An unknown id, or one already removed, returns false and contacts no server.
            x = (Xact) handlerList.remove(new XactKey(idxact));
			if (x == null)
            	return false;
        	x.removeTarget();
            communicating = fStarted;
        }
        if (communicating)
        {
            unsubscribe(x);
        }
        return true;
    }

    /**
    * Starts communication with the server and subscribes all registered handlers with one call.
    *
    * @param server
    */
    public void start(ClientHandlerInterface server)
    {
        Enumeration e = null;
        int count = 0;
        synchronized (this)
        {
            // A null server or a repeated start leaves the state unchanged.
            if (server == null || fStarted)
					return;
            // A copy taken under the lock: a handler deregistered after it is released cannot
            // shorten the enumeration below the count that fixes the length of the request array.
            e = ((Hashtable) handlerList.clone()).elements();
			count = handlerList.size();
			this.server = server;
    		fStarted = true;
        }
        if (e != null)
        {
            GetRefResponse[] responses = null;
            GetRefRequest[] requests = new GetRefRequest[count];
            for (int i=0; i<count; i++)
            {
                requests[i] = ((Xact)e.nextElement()).getRequest();
            }
            try
            {
                responses = server.subscribeList(requests);
            }
            catch (Exception ase)
            {
				System.err.println("Unexpected exception subscribing list: " + ase);
            	// On failure, every request gets a SUBSCRIPTION_REJECTED response, so each handler
            	// still hears back once.
            	responses = new GetRefResponse[count];
            	for (int i=0; i<count; i++)
            		responses[i] = SubscriptionList.createErrorResponse(requests[i].getXactID(),ase.getMessage(),SUBSCRIPTION_REJECTED);
            }
            for (int i=0; i<responses.length; i++)
            {
                // Responses are matched back by transaction id, not by position. Handlers
                // deregistered in the meantime are skipped.
                Xact x = (Xact) handlerList.get(new XactKey(responses[i].getXactID()));
				if (x != null)
                	x.notifyTarget(new ValueChangeEvent(this,responses[i])); // pass the event on to our listeners
            }
        }
    }

    /**
    * Stops communication and unsubscribes all registered handlers.
    */
    public void stop()
    {
        Enumeration e = null;
        synchronized (this) {
            if (!fStarted)
					return;
            e = handlerList.elements();
            // The flag is cleared before unsubscribing, so a concurrent deregister does not also
            // call the server.
            fStarted = false;
        }
        if (e != null)
        { 
            // we have the list - now unsubscribe all the Xacts
            while (e.hasMoreElements())
            {
                unsubscribe((Xact) e.nextElement());
            }
        }
    }

    /**
    * Marks communication as stopped after a disconnect.
    */
    public synchronized void disconnectOccured()
    {
        // Only the flag is cleared; handlers stay registered, so a later start subscribes them all
        // again.
        fStarted = false;
    }


    /**
    * Subscribes a single registered handler and notifies the caller with the response.
    */
    private void subscribe(Xact x)
    {
		GetRefRequest request = x.getRequest();
		GetRefResponse response;
        try
        {
            response = server.subscribe(request);
        }
        catch (Exception ase)
        {
            // A failed subscribe is delivered to the handler as a rejection instead of being
            // thrown.
            response = SubscriptionList.createErrorResponse(request.getXactID(),ase.getMessage(),SUBSCRIPTION_REJECTED);
        }
		if (response != null)
        	x.notifyTarget(new ValueChangeEvent(this,response)); // pass the event on to our listeners
    }

    /**
    * Unsubscribe, notifying the caller that we've done so
    *
    * @param x
    */
    private void unsubscribe(Xact x)
    {
        try
        {
            int idxact = x.getRequest().getXactID();
            // The target is told of the cancellation before the server call, so it hears it even
            // if unsubscribe throws.
            x.notifyTarget(new ValueChangeEvent(this,"",SUBSCRIPTION_CANCELLED,idxact,(short)0));
            server.unsubscribe(idxact);
        }
        catch (Exception e)
        {
        	// Exceptions are swallowed so stop goes on with the remaining handlers.
        	System.out.println("Unsubscribe Exception: " + e.getMessage());
        }
    }

}
