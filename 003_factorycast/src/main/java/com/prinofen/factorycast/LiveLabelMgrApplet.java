package com.prinofen.factorycast;

import com.prinofen.misc.GlobalConfig;

import java.applet.Applet;
import java.applet.AppletContext;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

/**
 LiveLabelMgrApplet is a thin wrapper around CommBean,
 maintaining the applet lifecycle (start/stop, init/destroy).

 LiveLabelMgrApplet also looks for changes made by the client
 and will restart the connection to reflect those changes.
 */
public class LiveLabelMgrApplet extends Applet implements Runnable {
    private CommBean comm;                // real work done by CommBean
    private Thread engine;                // thread to look for changes made
    // by the client
    private int clientModified = 0;        // stage of restart
    // 0 = no change
    // 1 = modification detected
    // 2..n = waiting for restart
    private boolean fInitDone = false;    // fInitDone signals init() done
    /**
     * Every constructed instance registers here and is removed in destroy(); findCommMgr searches
     * this list when it has no AppletContext.
     */
    private static final Vector managers = new Vector();

    public LiveLabelMgrApplet() {
        managers.addElement(this);
    }

    /**
     Initialize the applet
     */
    public void init() {
        GlobalConfig.setFtpRoot(getParameter("FTP_ROOT"));

        // The Control class is loaded and invoked dynamically, since it may
        // not be available in every applet environment.
        try {
            Class control = Class.forName("netscape.applet.Control");
            Method setThreshold =
                    control.getMethod("setAppletPruningThreshold",
                            new Class[] { int.class });
            // The threshold of 40 is set by reflection, so a missing class or method only skips
            // this step.
            setThreshold.invoke(null, new Object[] { new Integer(40) });
        } catch (Exception e) {
            // Ignore errors. If the class isn't available it's also ok.
            // Applet pruning/un-pruning simply won't be attempted.
        }
        // The locale must be set before the CommBean is built, because the CommBean takes
        // getLocale().
        setLocale(GlobalConfig.getLocale()); // make sure we have this done ASAP

        comm = new CommBean(getLocale());

        try {
            // find out if the applet parameter "POLLING_DELAY" exists,
            // if so use it's value for the polling delay in the CommBean
            String polling_delay_str = getParameter("POLLING_DELAY");
            if (polling_delay_str != null) {
                try {
                    comm.setPollingDelay(Integer.parseInt(polling_delay_str));  // delay is in msec
                } catch (NumberFormatException e) {
                    System.err.println("NumberFormatException setting polling delay time: " + e.getMessage());
                }
            }
            comm.connect(getCodeBase().getHost()
                    , true);

            engine = new Thread(this);
            engine.start();                                //  We are ready to look for changes soon.
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even when connect() or starting the thread threw, so getCommBean() callers are
        // always released once init() ends.
        synchronized (this) {
            fInitDone = true;
            this.notifyAll();
        }
    }

    /**
     Start the applet, resume operation
     */
    public void start() {
        try {
            comm.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     Stop the applet, suspend operation
     */
    public void stop() {
        try {
            comm.suspend();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     Destroy the applet, free resources, disconnect completely.
     */
    public void destroy() {
        if (engine != null) {
            Thread t = engine;
            // Clearing engine first makes run() leave its loop after at most one 100 ms sleep;
            // join() then waits for any restart in progress before disconnecting.
            engine = null;
            try {
                t.join();
            } catch (InterruptedException e) {
            }
        }

        try {
            comm.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        managers.removeElement(this);
    }

    /**
     Run() is a thread for testing and restarting the connection
     to the server caused by changes in client data.
     <p>
     It runs until destroy() clears the engine thread.
     */
    public void run() {
        final int POLLING_DELAY = 100;
        final int MAX_EVENTS = 12;
        while (engine != null) {
            try {
                Thread.sleep(POLLING_DELAY);
            } catch (InterruptedException ie) {
            }


            // Apply 12-tick polling to modified status in order to
            // throttle back significant events, e.g., memory table modifications.
            boolean restart = false;
            synchronized (this) {
                if (clientModified > 0) {
                    // clientModified() sets the stage to 1 and each 100 ms tick adds one, so stage
                    // 13 (about 1.2 s later) triggers the restart. A new change resets the stage
                    // to 1, so a burst of changes gives one restart 1.2 s after the last change.
                    if (++clientModified > MAX_EVENTS) {
                        clientModified = 0;
                        restart = true;
                    }
                }
            }

            // The restart runs outside the lock, so clientModified() callers are not blocked while
            // the link stops and starts.
            if (restart) {
                restart();
            }

        }
    }

    /**
     Restart communication link managed by the CommBean, i.e., implements
     the applet stop/start operations, but on demand.
     */
    protected void restart() {
        comm.stop();
        comm.start();

    }

    /**
     Client has made changes; the connection is restarted shortly afterwards.
     */
    public final synchronized void clientModified() {
        clientModified = 1;
    }

    /*
     get the object that does all of the real work, accessed from
     other components; waits until init() is done.
     */
    public synchronized CommBean getCommBean() {
        // The loop guards against spurious wakeups, and interrupts are ignored, so this returns
        // only after init() has finished.
        while (!fInitDone) {
            try {
                this.wait();
            } catch (InterruptedException ie) {
            }
        }
        return comm;
    }

    /**
     static method findCommMgr will find the single LiveLabelMgrApplet.
     */
    public static LiveLabelMgrApplet findCommMgr(AppletContext ac) {
        Enumeration applets;
        int count = 0;
        LiveLabelMgrApplet A = null;

        // wait up to 60 seconds for exactly one applet to be found
        int wait_cnt = 0;
        // This makes 119 passes of 500 ms, about 60 s, and it sleeps before the first check.
        while (++wait_cnt < 120) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {
            }

            // Counts are reset on each pass, so only the latest enumeration decides the result.
            count = 0;
            A = null;

            try {
                if (ac != null) {
                    applets = ac.getApplets();
                } else {
                    applets = managers.elements();
                }

                while (applets.hasMoreElements()) {
                    Object obj = applets.nextElement();
                    if (obj instanceof LiveLabelMgrApplet) {
                        ++count;
                        A = (LiveLabelMgrApplet) obj;
                    }
                }
            } catch (Exception e) {
                // An enumeration failure counts as a pass with no match.
                continue;
            }

            if (count == 1) {
                return A;
            }
        }

        // The message reflects only the last pass.
        if (count == 0) {
            System.out.println("Comm Manager Applet not found!");
        } else {
            System.out.println("More than one Comm Manager Applet found!");
        }
        return null;
    }
}
