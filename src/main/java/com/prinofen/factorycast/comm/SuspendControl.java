package com.prinofen.factorycast.comm;

/**
 * A flag that lets a worker thread wait while it is suspended.
 */
class SuspendControl {
	private boolean fSuspend = false;
	synchronized boolean isSuspended() {
		return fSuspend;
	}
	synchronized void suspend() {
		fSuspend = true;
	}
	synchronized void resume() {
		fSuspend = false;
		notify();
	}
	synchronized void waitUntilResume() {
		while (fSuspend) {
			try {
				wait();
			} catch (Exception e) {			;
			}
		}
	}
}
