/*
 * Maps transaction requests onto channel topics, and for every value that arrives on a topic it
 * queues one response per transaction. addList turns each request into a Transaction keyed by its
 * xact id in txIds, and groups transactions that share a long address under one Subscription in
 * subscriptions. The channel subscriber is dropped before such a change and rebuilt afterwards for
 * the full topic list. The inner adapter receives channel values, builds responses through util
 * and hands them to the UpdateQueue, whose thread passes them to the server. setUtil must be
 * called before requests are added or values arrive, and startProcessing must supply a channel
 * before addList, which otherwise throws.
 */
package com.prinofen.factorycast.comm.xbf;

import com.prinofen.dt.DT;
import com.prinofen.factorycast.comm.CommUpdateInterface;
import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.GetRefResponse;
import com.prinofen.factorycast.comm.ServerHandlerInterface;
import com.prinofen.factorycast.comm.UpdateRequest;
import com.transparentfactory.data.IData;
import com.transparentfactory.orb.space.IChannel;
import com.transparentfactory.orb.space.ISubscriber;
import com.transparentfactory.orb.space.Subscriber;
import com.transparentfactory.orb.space.ValueListenerSupport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SubscriptionList {
    private CommUpdateInterface client = null ;
    private ServerHandlerInterface server = null;
    /**
     * Transactions by Integer xact id; remove uses this table to find the subscription a
     * transaction belongs to.
     */
    private Hashtable txIds = null;
    /**
     * Subscriptions by topic, the long address. This table is also the lock that every read or
     * change of both tables takes.
     */
    private Hashtable subscriptions = null;
    private HMIAdapter hmiAdapter = null;
    private UpdateQueue updateQueue = null;
    /**
     * Holds the last array returned by addList.
     */
    private GetRefResponse[] responses = null;
    /**
     * Channel subscription covering all topics, or null while unsubscribed; unsubscribe relies on
     * that null to skip a second unSubscribe.
     */
    private ISubscriber subscriber = null;
    private Util util = null;
    private IChannel channel = null;
    private String localhostName=null;
    
    public void setlocalhostName(String aName) {
    	localhostName = aName;
    }

    SubscriptionList(CommUpdateInterface client, ServerHandlerInterface server) {
        this.client = client;
        this.server = server;
        this.txIds = new Hashtable();
        this.subscriptions = new Hashtable();
        this.updateQueue = new UpdateQueue(server);
        this.hmiAdapter = new HMIAdapter();
    }

    public void setUtil(Util aUtil) {
	   this.util=aUtil;
    }
    
    /**
     * The queue thread is started before subscribing because UpdateQueue.add drops responses while
     * its thread is not set, so values delivered right away would be lost otherwise.
     */
    public void startProcessing(IChannel channel) {
        this.channel = channel;
        updateQueue.start();
        subscribe();
    }
    
    /**
     * Order matters. Unsubscribing first stops new values, and invalidation then queues an error
     * response for each transaction while the subscriptions still exist. Stopping the queue last
     * lets its thread deliver those queued responses before it ends.
     */
    public void stopProcessing(boolean fClearList) {
        unsubscribe();
        invalidateSubscriptions();
        synchronized(subscriptions) {
            int subscriptionCount = subscriptions.size();
            if (subscriptionCount > 0) {
                Subscription sub;
                // Every subscription is removed from the table whatever the flag is, so the flag
                // only decides whether txIds is emptied as well.
                for (Enumeration MyEnum = subscriptions.elements(); MyEnum.hasMoreElements();) {
                    sub = ( Subscription )MyEnum.nextElement();
                    removeSubscription(sub);
                }
            }
            if (fClearList) {
                txIds.clear();
                subscriptions.clear();
            }
        }
        updateQueue.stop();
    }
    
    public void suspendProcessing() {
        updateQueue.suspendProcessing();
    }

    public void resumeProcessing() {
        updateQueue.resumeProcessing();
    }    
    
    /**
     * Wraps one request in a single-element array and returns the first response of addList, or
     * null if that array is empty.
     */
    public GetRefResponse add(GetRefRequest request) throws Exception {
        GetRefResponse[] responses = null;
        GetRefRequest[] requests = new GetRefRequest[1];
        requests[0] = request;
        responses = addList(requests);
        return (responses.length > 0) ? responses[0] : null;
    }

	/**
	 * Builds one initial response per request of the update, each an error response. The code is
	 * 65539 by default and is replaced by 104 when the address is direct but fails to parse under
	 * the current protocol.
	 */
	public GetRefResponse[] getFirstRefs(UpdateRequest updateRequest)
		throws Exception {
		GetRefRequest[] requests = updateRequest.getRequests();
		GetRefResponse responses[] = new GetRefResponse[requests.length];

		for (int i = 0; i < responses.length; i++) {
			String address = util.normalizeAddress(requests[i].getAddress());
			//assume there will be error
			responses[i] =
				util.buildBadResponse(
					requests[i],
					65539);
			//check address validity
			if (util.isDirectAddress(address)
				&& (!util.IsValidAddress(address))) {
				responses[i] =
					util.buildBadResponse(
						requests[i],
						104);
				continue;
			}
		}
		return responses;
	}

    /**
     * Throws HMIException while startProcessing has not supplied a channel. Only the first
     * UpdateRequest built by client.createRequests is used, for the initial responses. The
     * subscriber is released before the tables change and recreated afterwards, so the new one
     * covers every topic in the table.
     */
    public GetRefResponse[] addList(GetRefRequest[] requests) throws Exception {
        if (channel == null) {
            throw new HMIException("HMI Channel is not available");
        }
        Vector v = client.createRequests(requests);
        UpdateRequest update = (UpdateRequest)v.elementAt(0);
        unsubscribe();
        GetRefRequest request;
        synchronized(subscriptions) {
            for (int i = 0; i < requests.length; i++) {
                request = requests[i];
                Integer id = new Integer(request.getXactID());
                // Requests whose long address comes out equal (address plus host and, under
                // MODBUS, the type name) share one Subscription, so one channel value fans out to
                // all of them.
                String topic = util.getLongAddress( request.getAddress(),DT.toName(requests[i].getDatatype()));
                Transaction tx = new Transaction();
                tx.id = id;
                tx.request = request;
                // A later request with the same xact id replaces the earlier entry in txIds.
                txIds.put(id, tx);
                Subscription sc = getSubscription(topic);
                sc.addTransaction(tx);
            }
        }
        subscribe();
        responses = getFirstRefs(update);
        return responses;
    }
    
    /**
     * Returns the subscription for a topic, creating and registering an empty one on first use;
     * callers hold the subscriptions lock.
     */
    private Subscription getSubscription(String topic) {
        Subscription sc = (Subscription)subscriptions.get(topic);
        if (sc == null) {
            sc = new Subscription();
            sc.topic = topic;
            subscriptions.put(topic, sc);
        }
        return sc;
    }
    
    private void removeSubscription(Subscription sc) {
        if (sc != null) {
            subscriptions.remove(sc.topic);
        }
    }
    
    /**
     * Collects every topic in the table under the lock and registers one subscriber for all of
     * them, with hmiAdapter as listener.
     */
    private void subscribe() {
        String[] topics;
        synchronized(subscriptions) {
            Subscription sub;
            int subscriptionCount = subscriptions.size();
            topics = new String[subscriptionCount];
            if (channel != null && subscriptionCount > 0) {
                int i = 0;
                for (Enumeration MyEnum = subscriptions.elements(); MyEnum.hasMoreElements();) {
                    sub = (Subscription)MyEnum.nextElement();
                    topics[i++] = sub.topic;
                }
            }
        }
        subscriber = (Subscriber)channel.subscribe(topics, hmiAdapter);
    }
    
    /**
     * Releases the subscriber only when both the channel and the subscriber are set, so repeated
     * calls do nothing further.
     */
    private void unsubscribe() {
        if (channel != null && subscriber != null) {
            channel.unSubscribe(subscriber);
            subscriber = null;
        }
    }

    /**
     * Queues an error response with code 520 for every transaction currently held.
     */
    public void invalidateSubscriptions() {
        hmiAdapter.invalidateSubscriptions();
    }
    
    /**
     * Queues a freshly read value for every held transaction, read through the client's getRef.
     */
    public void refreshSubscriptions() {
        hmiAdapter.refreshSubscriptions();
    }    
    
    /**
     * Returns false for an unknown id. A subscription is dropped together with its last
     * transaction; the channel subscriber is rebuilt for the topics that remain, as in addList.
     */
    public boolean remove(int xactID) {
        Integer id = new Integer(xactID);
        unsubscribe();
        try {
            synchronized(subscriptions) {
                Transaction tx = (Transaction)txIds.get(id);
                if (tx != null) {
                    Subscription sc = tx.sc;
                    if (sc != null) {
                        sc.removeTransaction(tx);
                        if (sc.isEmpty()) {
                            removeSubscription(sc);
                        }
                    }
                    txIds.remove(tx.id);
                    return true;
                }
                return false;
            }
        } finally {
            // With no topics left no subscriber is recreated, so subscriber stays null until the
            // next addList.
            if (channel != null && !subscriptions.isEmpty())
                subscribe();
        }
    }

    public int getPollingDelay()
    {
      throw new RuntimeException("Method getPollingDelay() not yet implemented.");
    }

    public void setPollingDelay(int delay)
    {
      throw new RuntimeException("Method setPollingDelay() not yet implemented.");
    }
    
    private class HMIAdapter extends ValueListenerSupport {
        
        /**
         * The first value after subscribing is handled exactly like a later change.
         */
        public void initValueChange(IData data, String topic) {
            valueChange(data, topic);
        }
        
        /**
         * Builds one response per transaction of the topic's subscription through
         * util.buildResponse, which gives an error response when the value quality is not 1.
         * Values for topics no longer in the table are ignored.
         */
        public void valueChange(IData data, String topic) {
        synchronized(subscriptions) {
                Subscription sc = (Subscription)subscriptions.get(topic);
                if (sc != null) {
                    GetRefResponse resp;
                    GetRefRequest req;
                    Transaction[] txs = sc.getTransactions();
                    for (int i = 0; i < txs.length; i++) {
                        Transaction tx = txs[i];
                        req = tx.request;
                        resp = util.buildResponse(req, data);
                        updateQueue.add(resp);
                    }
                }
            }
        }
        
        public void invalidateSubscriptions() {
            synchronized(subscriptions) {
                Subscription sc;
                for (Enumeration MyEnum = subscriptions.elements(); MyEnum.hasMoreElements();) {
                    sc = (Subscription)MyEnum.nextElement();
                    Transaction[] txs = sc.getTransactions();
                    for (int i = 0; i < txs.length; i++) {
                        Transaction tx = txs[i];
                        GetRefRequest req = tx.request;
                        GetRefResponse resp = 
                            util.buildBadResponse(req, 520);
                        updateQueue.add(resp);
                    }
                }
            }
        }

        public void refreshSubscriptions() {
            synchronized(subscriptions) {
                Subscription sc;
                for (Enumeration MyEnum = subscriptions.elements(); MyEnum.hasMoreElements();) {
                    sc = (Subscription)MyEnum.nextElement();
                    Transaction[] txs = sc.getTransactions();
                    for (int i = 0; i < txs.length; i++) {
                        Transaction tx = txs[i];
                        GetRefRequest req = tx.request;
                        GetRefResponse resp;
                        try {
                        	// The client is cast to ClientHandler to read the current value. A
                        	// failure for one transaction is printed, and the loop goes on with
                        	// the next.
                        	resp = ((ClientHandler)client).getRef(req);                        
                            updateQueue.add(resp);
                        } catch (Exception ex) {
                            ex.printStackTrace(System.err);
                        }
                    }
                }
            }
        }
    }    
    
    /**
     * Transactions that share one topic, kept in insertion order.
     */
    private class Subscription {
        String topic = null;
        private Vector txs = new Vector();
        
        void addTransaction(Transaction tx) {
            // contains uses Transaction.equals, which compares ids. A transaction whose id is
            // already present is therefore not added, and its sc is left unchanged.
            if (!txs.contains(tx)) {
                txs.addElement(tx);
                // The back link lets remove reach the subscription from the transaction alone.
                tx.sc = this;
            }
        }
        
        void removeTransaction(Transaction tx) {
            txs.removeElement(tx);
            tx.sc = null;
        }
        
        boolean isEmpty() {
            return txs.isEmpty();
        }
        
        /**
         * Returns a copy taken under the vector's lock, so callers can loop over it while
         * transactions are added or removed.
         */
        Transaction[] getTransactions() {
            Transaction[] tab = null;
            synchronized(txs) {
                int size = txs.size();
                tab = new Transaction[size];
                for (int i = 0; i < size; i++) {
                    tab[i] = (Transaction)txs.elementAt(i);
                }
                return tab;
            }
        }
    }
    
    /**
     * One request bound to its xact id and to the subscription holding it. Equality is by id, so
     * two transactions with the same id are equal even if their requests differ.
     */
    private class Transaction {
        Integer     id = null;
        GetRefRequest request = null;
        Subscription sc = null;
        public int hashcode() {
            return id.hashCode();
        }
        public boolean equals(Object o) {
            if (super.equals(o)) return true;
            boolean result = false;
            if (o instanceof Transaction) {
                Transaction tx = (Transaction)o;
                result = id.equals(tx.id);
            }
            return result;
        }
    }
}
