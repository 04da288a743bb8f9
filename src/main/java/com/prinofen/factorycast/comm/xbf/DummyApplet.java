package com.prinofen.factorycast.comm.xbf;

import java.applet.Applet;
import java.awt.Graphics;

/**
 * This applet does nothing but log its life cycle calls.
 */
public class DummyApplet extends Applet
{
	/**
	 * Applet initialization.
	 * 
	 */
	public void init()
	{
		// Every life cycle method here only prints its name, so the console shows the order in
		// which they are called.
		System.out.println("DummyApplet: init"); //$NON-NLS-1$
	}

	/**
	 * Applet starts execution.
	 * 
	 */
	public void start()
	{
		System.out.println("DummyApplet: start"); //$NON-NLS-1$
	}

	/**
	 * Applet stops execution.
	 * 
	 */
	public void stop()
	{
		System.out.println("DummyApplet: stop"); //$NON-NLS-1$
	}

	/**
	 * Applet destruction.
	 * 
	 */
	public void destroy()
	{
		System.out.println("DummyApplet: destroy"); //$NON-NLS-1$
	}

	/**
	 * Applet graphic update.
	 * 
	 */
	public void paint(Graphics g)
	{
		// Nothing is drawn. The call is only logged.
		System.out.println("DummyApplet: paint"); //$NON-NLS-1$
	}
}
