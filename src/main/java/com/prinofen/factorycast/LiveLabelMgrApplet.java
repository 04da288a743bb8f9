package com.prinofen.factorycast;

import java.applet.Applet;
import java.applet.AppletContext;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Communication manager applet shared by the live label applets.
 * 
 */
public class LiveLabelMgrApplet extends Applet implements Runnable {

    private CommBean comm;
	private Thread engine;
	private int clientModified;
	private boolean fInitDone = false;

	/**
	 * Vector containing each manager {@link #LiveLabelMgrApplet()}
	 */
	private static final Vector managers = new Vector();     
	
	/**
	 * Constructor
	 */
	public LiveLabelMgrApplet() {
		// keep a list of all the instances of ourself
		managers.addElement(this);
	}

	/**
	 * Called once for applet initialization. 
	 */
	public void init() {
		
		// raise the applet pruning threshold where the browser offers it
		try {
			// Reflection lets this run where the class does not exist; any failure is ignored.
			Class.forName("netscape.applet.Control").getMethod("setAppletPruningThreshold", int.class)
					.invoke(null, Integer.valueOf(40));
		}
		catch (Exception e) {}
		
		// Only the language is kept, and the country is dropped.
		this.setLocale(new Locale(Locale.getDefault().getLanguage(), ""));
		comm = new CommBean(this.getLocale());
		try {
		    String temp = getParameter("POLLING_DELAY");
		    if (temp != null) {
		        try {
		            comm.setPollingDelay(Integer.parseInt(temp));
		        } catch (NumberFormatException e) {
		            System.err.println("NumberFormatException setting polling delay time: " + e.getMessage());
		        }
		    }
			// This connects to the host the applet was loaded from. If it throws, no engine thread
			// starts.
			comm.connect(this.getCodeBase().getHost(), true);
			engine = new Thread(this);
			engine.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// This is set even after a failed connect, so threads waiting in getCommBean are always
		// released.
		synchronized (this) {
			fInitDone = true;
			notifyAll();
		}

	}

	/**
	 * Called when the applet is about to be visible. 
	 */
	@Override
	public void start() {
		
        try {
            comm.resume();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

	}

	/**
	 * Called when the applet is no longer visible. 
	 */
	@Override
	public void stop() {
		
        try {
            comm.suspend();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

	}

	/**
	 * Called before the Applet is unloaded. 
	 */
	@Override
	public void destroy() {
		
	    if (engine != null) {
	        // Clearing engine before join ends the run loop within about one 100 ms tick.
	        Thread temp = engine;
	        engine = null;
	        try {
	            temp.join();
	        }
	        catch (InterruptedException e) {}
	    }
	    
        try {
            comm.disconnect();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
		
		// Removal keeps the static list matching the live managers; a leftover entry would count
		// as a second match.
		managers.removeElement(this);

	}

	/**
	 * Restarts the communication once clients have stopped changing.
	 */
	public void run() {

	    final int interval = 100; // .1 second interval
	    final int tries = 12; // 1.2 second elapsed

	    for(;engine!=null;) {
	        try {
	            Thread.sleep(interval);
	        }
	        catch (InterruptedException e) {
	        }
	        boolean fRestart = false;
	        synchronized(this) {
	            // The counter starts at 1 and rises once per tick; each clientModified() call puts
	            // it back to 1. The restart comes once it passes 12, about 1.2 s after the last
	            // client change, so labels starting together cause a single restart.
	            if (clientModified > 0 && ++clientModified > tries) {
	                clientModified = 0; // disable restart clients
	                fRestart = true;
	            }
	        }
	        if (fRestart) {
	            this.restart();
	        }        
	    }

	}

	/**
	 * Restarts the communication.
	 *
     */
	protected void restart()  {
	   
	    comm.stop();
	    comm.start();
	    
	}

	/**
	 * Notifies of a modified client.
     */
	public final synchronized void clientModified() {
	    // schedule restart 
		clientModified = 1;
	}
	
	/**
	 * Returns the communication bean, waiting until init has finished.
	 * 
	 * @return Communication bean ({@link CommBean}).
	 */
	public synchronized CommBean getCommBean() {

		// This loops to cope with spurious wakeups and interrupts.
		while (fInitDone == false) {
			try {
				wait();
			}
			catch (InterruptedException e) {}
		}
		return comm;

	}

	/**
	 * If exactly one is found, then this returns the comm manager. 
	 * 
	 * @param context Applet context for this manager, or null to search all managers
	 * @return Comm manager ({@link LiveLabelMgrApplet}), or null. 
	 */
	public static LiveLabelMgrApplet findCommMgr(AppletContext context) {

		int nMatches = 0;

		// Search every 200 msec, 5 times per second, up to 20 seconds
		for (int nChecks = 0; ++nChecks < 100;) {
			// Sleep for time interval
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException e) {}
			// Reset counters
			nMatches = 0;
			LiveLabelMgrApplet mgr = null;
			// Count the manager applets
			try {
				Enumeration e = (context != null) ? context.getApplets() : managers.elements();
				while (e.hasMoreElements()) {
					Object o = e.nextElement();
					if (o instanceof LiveLabelMgrApplet) {
						nMatches++;
						mgr = (LiveLabelMgrApplet) o;
					}
				}
			}
			catch (Exception ex) {
				// A failed enumeration skips this round's count.
				continue;
			} 
			if (nMatches == 1)
				return mgr;
			
			// Otherwise try again, in case there is an initialization delay
			// which is likely when the applets are all loaded at once
		}
		
		if (nMatches == 0)
			System.out.println("Comm Manager Applet not found!");
		else
			System.out.println("More than one Comm Manager Applet found!");
		
		return null;

	}

}
