/*
 * Keeps a list of text tokens split from a semicolon- or newline-separated string and converts
 * them on demand into typed arrays: a bit set, boxed numbers, booleans, floats, and byte, short,
 * int and long arrays. setValues reparses the text and takes a snapshot of every conversion while
 * holding the object lock, then fires one bound property event per array. As a TextListener, it
 * feeds each edit of an AWT text component straight into setValues. When no tokens exist and empty
 * results are not allowed, the array getters return a single zero or false element instead of an
 * empty array.
 */
package com.prinofen.factorycast;

import java.awt.TextComponent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.BitSet;
import java.util.StringTokenizer;
import java.util.Vector;

public class ValuesArray implements TextListener, Serializable {
	static final long serialVersionUID = 1795866395554377065L;
	/**
	 * Trimmed, non-empty tokens from the last parse, stored as Strings; every getter reads and
	 * converts these.
	 */
	private Vector items = new Vector();
	private PropertyChangeSupport boundSupport = new PropertyChangeSupport(this);
	/**
	 * When false, an empty token list makes the array getters return one default element instead
	 * of an empty array.
	 */
	private boolean fAllowNoValues = false;

	public ValuesArray() {
		super();
	}
	
	/**
	 * Parses directly, so no property events fire here.
	 */
	public ValuesArray(String text) {
		super();
		parse(text);
	}

	public ValuesArray(String text, boolean fAllowNoValues) {
		super();
		this.fAllowNoValues = fAllowNoValues;
		parse(text);
	}
	
	/**
	 * The number's toString becomes the whole text, so Integer 5 yields the single token "5".
	 */
	public void setNumberValue(Number num) {
		setValues(num.toString());
	}
	
	public void setValues(String text) {
		BitSet bits;
		Number[] numbers;
		boolean[] bools;
		float[] reals;
		byte[] shorts;
		short[] ints;
		short[] ushorts;
		int[] dints;
		int[] uints;
		long[] udints;

		// All conversions are taken under the lock, so the fired arrays come from the same parse
		// even if another thread calls setValues at the same time; the events then fire after the
		// lock is released.
		synchronized(this) {
			parse(text);

			bits = getBITS();
			numbers = getNUMBERS();
			bools = getBOOLS();
			reals = getREALS();
			shorts = getSHORTS();
			ints = getINTS();
			ushorts = getUSHORTS();
			dints = getDINTS();
			uints = getUINTS();
			udints = getUDINTS();
		}
			
		// A null old value makes PropertyChangeSupport fire every time, even when the new array
		// matches the previous one.
		boundSupport.firePropertyChange("BITS", null, bits);
		boundSupport.firePropertyChange("NUMBERS", null, numbers);
		boundSupport.firePropertyChange("BOOLS", null, bools);
		boundSupport.firePropertyChange("REALS", null, reals);
		boundSupport.firePropertyChange("SHORTS", null, shorts);
		boundSupport.firePropertyChange("INTS", null, ints);
		boundSupport.firePropertyChange("USHORTS", null, ushorts);
		boundSupport.firePropertyChange("DINTS", null, dints);
		boundSupport.firePropertyChange("UINTS", null, uints);
		boundSupport.firePropertyChange("UDINTS", null, udints);
	}
	
public void textValueChanged(TextEvent event) {
	// The event source must be an AWT TextComponent, or the cast throws ClassCastException.
	setValues(((TextComponent)event.getSource()).getText());
}
	
public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
	boundSupport.addPropertyChangeListener(l);
}

public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
	boundSupport.removePropertyChangeListener(l);
}

/**
 * Get the BITS array
 * @return the array
 */

	public synchronized BitSet getBITS() {
		// Each token that parses as a non-negative int sets that bit index; negative and
		// non-integer tokens are skipped. For example, "3;x;-1;5" gives bits {3, 5}.
		BitSet ret = new BitSet();
		
		for (int i = 0; i < items.size(); i++) {
			try {
				int bit = Integer.parseInt((String)items.elementAt(i));
				if (bit >= 0) ret.set(bit);
			} catch (NumberFormatException e) {
				// snuff
			}
		}
		
		return ret;
	}

/**
 * Get the NUMBERS array
 * @return the array
 */

	public synchronized Number[] getNUMBERS() {
		// Tokens are uppercased so that a lowercase exponent is detected. Without '.' or 'E' a
		// token becomes a Long, otherwise a Float, and failures become Integer 0. For example,
		// "12;1.5;2e3;abc" gives 12L, 1.5f, 2000.0f, 0.
		if (items.size() == 0 && !fAllowNoValues) {
			return new Number[] {new Integer(0)};
		}

		Number[] ret = new Number[items.size()];
		
		for (int i = 0; i < ret.length; i++) {
			String s = ((String)items.elementAt(i)).toUpperCase();
			try {
				if ((s.indexOf(".") < 0) && (s.indexOf("E") < 0)) {
					ret[i] = new Long(s);
				} else {
					ret[i] = new Float(s);
				}
			} catch (NumberFormatException e) {
				ret[i] = new Integer(0);
			}
		}
		
		return ret;
	}

/**
 * Get the BOOLS array
 * @return the array
 */

	public synchronized boolean[] getBOOLS() {		
		if (items.size() == 0 && !fAllowNoValues) {
			return new boolean[1];
		}

		boolean[] ret = new boolean[items.size()];
		
		for (int i = 0; i < ret.length; i++) {
			// Only the exact token "0" is false, so "00" or "false" yield true.
			ret[i] = !items.elementAt(i).equals("0");
		}
		
		return ret;
	}

/**
 * Get the REALS array
 * @return the array
 */

	public synchronized float[] getREALS() {
		if (items.size() == 0 && !fAllowNoValues) {
			return new float[1];
		}

		float[] ret = new float[items.size()];
		
		for (int i = 0; i < ret.length; i++) {
			try {
				// Unparseable tokens become 0.0f.
				ret[i] = Float.valueOf((String)items.elementAt(i)).floatValue();
			} catch (NumberFormatException e) {
				ret[i] = 0.0f;
			}
		}
		
		return ret;
	}

/**
 * Get the SHORTS array
 * @return the array
 */

	public synchronized byte[] getSHORTS() {
		if (items.size() == 0 && !fAllowNoValues) {
			return new byte[1];
		}

		byte[] ret = new byte[items.size()];

		for (int i = 0; i < ret.length; i++) {
			try {
				// Parsed as bytes, so values outside -128..127 fail and become 0 instead of
				// wrapping; "200" gives 0.
				ret[i] = Byte.parseByte((String)items.elementAt(i));
			} catch (NumberFormatException e) {
				ret[i] = 0;
			}
		}

		return ret;
	}

/**
 * Get the USHORTS array
 * @return the array
 */

	public synchronized short[] getUSHORTS() {
		if (items.size() == 0 && !fAllowNoValues) {
			return new short[1];
		}

		short[] ret = new short[items.size()];

		for (int i = 0; i < ret.length; i++) {
			try {
				ret[i] = Short.parseShort((String)items.elementAt(i));
				// Negative results are routed to the catch, so entries stay within 0..32767; "-5"
				// and "40000" both give 0.
				if (ret[i] < 0) throw new NumberFormatException();
			} catch (NumberFormatException e) {
				ret[i] = 0;
			}
		}

		return ret;
	}

/**
 * Get the INTS array
 * @return the array
 */

	public synchronized short[] getINTS() {
		if (items.size() == 0 && !fAllowNoValues) {
			return new short[1];
		}

		short[] ret = new short[items.size()];

		for (int i = 0; i < ret.length; i++) {
			try {
				// Signed short range -32768..32767; anything else gives 0.
				ret[i] = Short.parseShort((String)items.elementAt(i));
			} catch (NumberFormatException e) {
				ret[i] = 0;
			}
		}

		return ret;
	}

/**
 * Get the UINTS array
 * @return the array
 */

	public synchronized int[] getUINTS() {
		if (items.size() == 0 && !fAllowNoValues) {
			return new int[1];
		}

		int[] ret = new int[items.size()];

		for (int i = 0; i < ret.length; i++) {
			try {
				ret[i] = Integer.parseInt((String)items.elementAt(i));
				// Negatives are rejected as failures, so entries range from 0 to
				// Integer.MAX_VALUE.
				if (ret[i] < 0) throw new NumberFormatException();
			} catch (NumberFormatException e) {
				ret[i] = 0;
			}
		}

		return ret;
	}

/**
 * Get the DINTS array
 * @return the array
 */

	public synchronized int[] getDINTS() {
		if (items.size() == 0 && !fAllowNoValues) {
			return new int[1];
		}

		int[] ret = new int[items.size()];

		for (int i = 0; i < ret.length; i++) {
			try {
				// Signed int range; non-integers and overflow give 0.
				ret[i] = Integer.parseInt((String)items.elementAt(i));
			} catch (NumberFormatException e) {
				ret[i] = 0;
			}
		}

		return ret;
	}

/**
 * Get the UDINTS array
 * @return the array
 */

	public synchronized long[] getUDINTS() {
		if (items.size() == 0 && !fAllowNoValues) {
			return new long[1];
		}

		long[] ret = new long[items.size()];

		for (int i = 0; i < ret.length; i++) {
			try {
				ret[i] = Long.parseLong((String)items.elementAt(i));
				// Negatives are rejected, so entries range from 0 to Long.MAX_VALUE.
				if (ret[i] < 0) throw new NumberFormatException();
			} catch (NumberFormatException e) {
				ret[i] = 0;
			}
		}

		return ret;
	}

/**
 * Parses items from a single string to array list
 * @param text the semicolon/new line delimited string
 */

	private void parse(String text) {
		// Clearing first makes each parse replace the token list rather than append to it.
		items.removeAllElements();

		// Runs of delimiters produce no empty tokens, and tokens that trim to nothing are dropped.
		// For example, "1; 2;;\n 3 " gives "1", "2", "3".
		StringTokenizer st = new StringTokenizer(text, ";\n");

		while (st.hasMoreTokens()) {
			String t = st.nextToken().trim();
			if (t.length() > 0) items.addElement(t);
		}
	}
}
