package com.prinofen.factorycast.comm;

import com.prinofen.dt.DT;
import com.prinofen.misc.GlobalConfig;

import java.util.Vector;

/**
 * Polls subscribed reads on a background thread and pushes changed values to the client. comm
 * groups the requests into transactions held in a singly linked list. Each cycle the thread sleeps
 * for pollingDelay, waits while suspended, takes the next transaction round-robin and re-reads it.
 * This object's monitor guards the list and the engine field. getNext waits on the monitor until
 * addList or stopProcessing calls notify.
 */
public class SubscriptionList implements Runnable {

	private CommUpdateInterface comm;
	private ClientUpdateInterface client;
	private Thread engine;
	private SuspendControl suspend = new SuspendControl();
	private int pollingDelay = GlobalConfig.MIN_POLLING_DELAY;

	private RefXact head;
	private RefXact tail;
	private RefXact current;

	SubscriptionList(CommUpdateInterface cui, ClientUpdateInterface clientUpdateInterface) {
		comm = cui;
		client = clientUpdateInterface;
	}

	@Override
	public void run() {
		while (engine != null) {
			try {
				Thread.sleep(pollingDelay);
			} catch (InterruptedException e) {
			}
			suspend.waitUntilResume();
			RefXact rx = getNext();
			processXact(rx);
		}
	}

	void setPollingDelay(int pollingDelay) {
		// Clamps into the configured range, so a value below the minimum becomes the minimum.
		this.pollingDelay = Math.min(Math.max(pollingDelay, GlobalConfig.MIN_POLLING_DELAY), GlobalConfig.MAX_POLLING_DELAY);
	}

	int getPollingDelay() {
		return pollingDelay;
	}

	synchronized void startProcessing() {
		if (engine == null) {
			engine = new Thread(this);
			engine.start();
			suspend.resume();
		}
	}

	/**
	 * Clears engine and wakes any waits first, so the thread can leave getNext or processXact. The
	 * join runs outside the lock because the thread needs this monitor to get there.
	 */
	void stopProcessing(boolean clear) {
		Thread e;
		synchronized (this) {
			e = engine;
			engine = null;
			notify();
			suspend.resume();
			if (clear)
				removeAll();
		}
		if (e != null)
			try {
				e.join();
			} catch (InterruptedException exc) {

			}
	}

	synchronized void suspendProcessing() {
		suspend.suspend();
	}

	synchronized void resumeProcessing() {
		suspend.resume();
	}

	synchronized GetRefResponse add(GetRefRequest r) throws Exception {
		GetRefResponse[] rx = addList(new GetRefRequest[] { r });
		if (rx.length > 0)
			return rx[0];
		else
			return null;
	}

	synchronized GetRefResponse[] addList(GetRefRequest[] r) throws Exception {
		if (engine == null)
			return new GetRefResponse[0];
		Vector reqs = comm.createRequests(r);
		RefXact[] xacts = new RefXact[reqs.size()];
		UpdateRequest[] ur = new UpdateRequest[reqs.size()];
		int resCount = 0;
		for (int i = 0; i < ur.length; i++) {
			ur[i] = (UpdateRequest) reqs.elementAt(i);
			// Sizes the result to one response per original request, success or failure, in group
			// order.
			resCount += ur[i].getRequests().length;
		}
		GetRefResponse[] resp = new GetRefResponse[resCount];
		int next = 0;
		for (int i = 0; i < xacts.length; i++) {
			try {
				GetRefResponse[] rr = comm.getRefs(ur[i]);
				xacts[i] = new RefXact(ur[i], rr);
				System.arraycopy(rr, 0, resp, next, rr.length);
				next += rr.length;
			} catch (FCIOException ex) {
				GetRefRequest[] er = ur[i].getRequests();
				for (int j = 0; j < er.length; j++)
					resp[next++] = createErrorResponse(er[j].getXactID(), ex.getMessage(), 65536);
			}
		}
		for (int i = 0; i < xacts.length; i++) {
			if (xacts[i] != null) {
				if (head == null)
					head = xacts[i];
				else
					tail.next = xacts[i];
				tail = xacts[i];
			}
		}
		notify();
		return resp;
	}

	synchronized boolean remove(int xactID) {
		RefXact prev = null;
		for (RefXact e = head; e != null; e = e.next) {
			GetRefRequest[] reqs = e.request.getRequests();
			for (int i = 0; i < reqs.length; i++) {
				if (reqs[i].getXactID() == xactID) {
					// Zeroing the ID makes processXact skip this slot. The transaction stays
					// listed until its last active request is gone.
					reqs[i].setXactID(0);
					client.purgeValue(xactID);
					e.nActive--;
					if (e.nActive == 0) {
						if (prev != null)
							prev.next = e.next;
						else
							head = e.next;
						if (e == tail)
							tail = prev;
						// Stepping current back to prev makes getNext continue with the removed
						// node's successor.
						if (e == current)
							current = prev;
					}
					return true;
				}
			}
			prev = e;
		}
		return false;
	}

	synchronized void removeAll() {
		head = null;
		tail = null;
		current = null;
	}

	private synchronized RefXact getNext() {
		while (head == null && engine != null)
			try {
				wait();
			} catch (Exception e) {
			}
		// When processing stops with an empty list, this returns null. processXact returns on its
		// engine check before touching the result.
		if (current == null)
			current = head;
		else if (current.next == null)
			current = head;
		else
			current = current.next;
		return current;
	}

	private void processXact(RefXact x) {
		synchronized (this) {
			if (engine == null)
				return;
		}
		GetRefRequest[] reqs = x.request.getRequests();
		try {
			GetRefResponse[] rr = comm.getRefs(x.request);
			for (int i = 0; i < rr.length; i++)
				if (reqs[i].getXactID() != 0 && !(rr[i].equals(x.response[i])))
					client.updateValue(rr[i].copy());
			x.response = rr;
		} catch (Exception e) {
			for (int i = 0; i < x.response.length; i++) {
				Response r = x.response[i];
				// Code 65538 marks a slot already reported as failed, so a lasting fault is sent
				// once, until a successful read replaces the responses.
				if (reqs[i].getXactID() != 0 && r.getErrorCode() != 65538) {
					r.setErrorCode(65538);
					client.updateValue(createErrorResponse(r.getXactID(), e.getMessage(), 65538));
				}
			}
		}
	}

	public static GetRefResponse createErrorResponse(int xactID, String message, int errCode) {
		if (message == null)
			message = "";
		// The appended space keeps the payload at least one byte; a 7-character ASCII message
		// gives 8.
		byte[] bytes = (message + " ").getBytes();
		GetRefResponse r = new GetRefResponse(xactID, (short) bytes.length, DT.STR);
		r.setErrorCode(errCode);
		System.arraycopy(bytes, 0, r.getValues(), 0, bytes.length);
		return r;
	}

}
