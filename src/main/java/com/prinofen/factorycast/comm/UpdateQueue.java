/*
 * Runs one background thread that hands queued responses to server.valueChanged in arrival order.
 * add, stop and the thread's take step share the queue's monitor. add drops responses while
 * processing is suspended or before start. stop clears the thread field, wakes the thread and
 * waits for it to end, and the thread then delivers whatever is still queued.
 */
package com.prinofen.factorycast.comm;

import java.util.Vector;

class UpdateQueue implements Runnable, ClientUpdateInterface {
	private Vector queue = new Vector(32, 32);
	private ServerHandlerInterface server = null;
	private SuspendControl suspend = new SuspendControl();
	private Thread updateEngine = null;
	UpdateQueue(ServerHandlerInterface server) {
		this.server = server;
	}
	void add(GetRefResponse resp) {
		synchronized (queue) {
			if (!suspend.isSuspended()) {
				if (updateEngine != null) {
					queue.addElement(resp);
					queue.notify();
				}
			}
		}
	}
	void start() {
		if (updateEngine == null) {
			updateEngine = new Thread(this, "UpdateQueue");
			updateEngine.start();
			suspend.resume();
		}
	}
	void stop() {
		Thread t = null;
		synchronized (queue) {
			t = updateEngine;
			updateEngine = null;
			queue.notify();
			suspend.resume();
		}
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
	}
	public void updateValue(GetRefResponse resp) {
		add(resp);
	}
	/**
	 * Drops the responses still queued for a transaction that is no longer subscribed.
	 */
	public void purgeValue(int xactID) {
		synchronized (queue) {
			for (int i = queue.size() - 1; i >= 0; i--) {
				if (((GetRefResponse) queue.elementAt(i)).getXactID() == xactID) {
					queue.removeElementAt(i);
				}
			}
		}
	}
	public void suspendProcessing() {
		suspend.suspend();
	}
	public void resumeProcessing() {
		suspend.resume();
	}
	public void run() {
		GetRefResponse resp = null;
		// The loop ends once stop clears updateEngine; after each wait it continues, so the field
		// is checked again before anything is taken.
		while (updateEngine != null) {
			suspend.waitUntilResume();
			synchronized (queue) {
				if (queue.size() == 0) {
					try {
						queue.wait();
						continue;
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
				resp = (GetRefResponse) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			server.valueChanged(resp);
		}
		// Responses still queued after stop are delivered in order before the thread ends.
		while (queue.size() > 0) {
			resp = (GetRefResponse) queue.elementAt(0);
			queue.removeElementAt(0);
			server.valueChanged(resp);
		}
	}
}
