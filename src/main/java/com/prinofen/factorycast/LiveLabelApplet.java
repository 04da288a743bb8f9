/*
 * Shows one live PLC value between a text label and a units label, which are read from applet
 * parameters and laid out side by side in a row. At start the applet waits for the single
 * LiveLabelMgrApplet and builds a MonitorNumber on that manager's CommBean adaptor, registered for
 * the configured address and data type. The monitor's property change events then drive the
 * display: "value" events are turned into text by on/off words, optional gain and bias scaling and
 * FT.formatValue, while "status" and "subscribeStatus" events switch the value label to or from
 * the error colour.
 */
package com.prinofen.factorycast;

import com.prinofen.dt.DT;
import com.prinofen.dt.FT;
import com.prinofen.factorycast.comm.StatusMessages;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A Java Applet showing a label, a live PLC value and its units.
 * The value is monitored through the comm manager applet ({@link LiveLabelMgrApplet})
 * and the label is updated whenever the value changes.
 * 
 * @see CommBean
 * @see MonitorNumber
 */
public class LiveLabelApplet extends Applet implements PropertyChangeListener {

	private static final int FONT_SERIF     = 0;
	private static final int FONT_SANSSERIF = 1;
	private static final int FONT_MONOSPACE = 2; // Java 1.1
	private static final int N_FONTS        = 3;

	private static final int ALIGN_LEFT   = 0;
	private static final int ALIGN_CENTER = 1;
	private static final int ALIGN_RIGHT  = 2;
	private static final int N_ALIGN      = 3;

	/**
	 * Sized by DT.typeNames so that any type id below N_DTYPES is a valid index; slots the static
	 * block leaves unset stay 0.
	 */
	private static final int N_DTYPES                                 = DT.typeNames.length;
	private static final int[] fmtLookupTable                         = new int[N_DTYPES];
	/**
	 * The index of a name here is the format id kept in idFormat and passed to FT.formatValue;
	 * slot 5 is left null, so no FORMAT parameter can match it.
	 */
	private static final String[] fmtNames                            = new String[8];
	private static final String[] fontNames                           = new String[N_FONTS];
	private static final String[] fontTable                           = new String[N_FONTS];
	private static final String[] alignNames                          = new String[N_ALIGN];
	private static final int[] alignTable                             = new int[N_ALIGN];
	/**
	 * The bean the current monitor was built on; start() compares it with the manager's bean so
	 * the monitor is rebuilt only when the bean changes.
	 */
	private CommBean comm;
	private MonitorNumber monitor;
	private String address = "", 
					label = "", 
					units = "";
	private String onWord = "ON", offWord = "OFF";
	private short idDataType 	= 0;
	/**
	 * Stays 2 ("DEC") unless the FORMAT parameter matches a name or the data type has a nonzero
	 * entry in fmtLookupTable.
	 */
	private int idFormat 		= 2;
	private boolean fScale 		= false;
	private float gain 			= 1.0F, bias;
	private Color foregrnd 	= Color.black, backgrnd = Color.lightGray, error = Color.magenta;

	private String fontName = "SansSerif";
	private int fontStyle 	= Font.PLAIN;
	private int fontSize 	= 12;
	/**
	 * A negative width means "not set": the first doLayout with a nonzero height replaces it with
	 * the label's minimum width, and that value is kept from then on.
	 */
	private int labelWidth 	= -1;
	private int unitsWidth 	= -1;
	private int labelAlign 	= ALIGN_LEFT;
	private int valueAlign 	= ALIGN_LEFT;
	private int unitsAlign 	= ALIGN_LEFT;
	private Label labelLbl 	= new Label();
	private Label valueLbl 	= new Label();
	private Label unitsLbl 	= new Label();

	static {

		// default display format for each data type
		fmtLookupTable[1] 	= 1;
		fmtLookupTable[2] 	= 2;
		fmtLookupTable[3] 	= 2;
		fmtLookupTable[4] 	= 2;
		fmtLookupTable[5] 	= 2;
		fmtLookupTable[6] 	= 2;
		fmtLookupTable[7] 	= 2;
		fmtLookupTable[8] 	= 2;
		fmtLookupTable[10] 	= 7;

		fmtNames[0] 	= "";
		fmtNames[1] 	= "BOOL";
		fmtNames[2]	= "DEC";
		fmtNames[3]	= "HEX";
		fmtNames[4]	= "BIN";
		fmtNames[6]	= "ASCII";
		fmtNames[7]	= "TIME";

		fontNames[FONT_SERIF] 		= "SERIF";
		fontNames[FONT_SANSSERIF] 	= "SANSSERIF";
		fontNames[FONT_MONOSPACE] 	= "MONOSPACE"; // Java 1.1

		fontTable[FONT_SERIF]		= "Serif";
		fontTable[FONT_SANSSERIF]	= "SansSerif";
		fontTable[FONT_MONOSPACE]	= "Monospaced"; // Java 1.1

		alignNames[ALIGN_LEFT] 		= "LEFT";
		alignNames[ALIGN_CENTER] 	= "CENTER";
		alignNames[ALIGN_RIGHT] 	= "RIGHT";

		alignTable[ALIGN_LEFT] 		= Label.LEFT;
		alignTable[ALIGN_CENTER] 	= Label.CENTER;
		alignTable[ALIGN_RIGHT] 	= Label.RIGHT;

	}

	/**
	 * Reads the applet parameters and sets up the labels.
	 * 
	 */
	@Override
	public void init() {

		// Parameters must be read before initLabels, which copies the alignment, text, colour and
		// font fields into the AWT labels.
		this.initParams("");

		this.initLabels();

	}

	/**
	 * Loads the values from the applet parameters, each name preceded by the given prefix.
	 */
	public void initParams(String prefix) {

		String temp;

		temp = getParameter(prefix + "ADDRESS");
		if (temp != null)
			this.address = temp;

		temp = getParameter(prefix + "LABEL");
		if (temp != null)
			this.label = temp;

		temp = getParameter(prefix + "UNITS");
		if (temp != null)
			this.units = temp;

		temp = getParameter(prefix + "ON_WORD");
		if (temp != null)
			this.onWord = temp;

		temp = getParameter(prefix + "OFF_WORD");
		if (temp != null)
			this.offWord = temp;

		// DATATYPE is read before FORMAT because the default format is looked up from idDataType
		// when no FORMAT is given.
		temp = getParameter(prefix + "DATATYPE");
		if (temp != null) {
			idDataType = DT.toDT(temp);
			if (idDataType == DT.STR)
				idDataType = 0; // don't use strings
		}

		temp = getParameter(prefix + "FORMAT");
		// An explicit FORMAT overrides the type's default; a name that matches nothing leaves
		// idFormat at 2, and the lookup table is not used.
		if (temp != null) {
			for (int i = 1; i < fmtNames.length; i++) {
				if (temp.equalsIgnoreCase(fmtNames[i])) {
					idFormat = i;
					break;
				}
			}
		} 
		else if (idDataType > 0 && idDataType < N_DTYPES)
			idFormat = fmtLookupTable[idDataType];

		// Either GAIN or BIAS turns scaling on, with the other keeping its default of 1 or 0; a
		// value that does not parse leaves both the factor and fScale as they were.
		temp = getParameter(prefix + "GAIN");
		if (temp != null) {
			try {
				gain = (new Float(temp)).floatValue();
				fScale = true;
			}
			catch (java.lang.NumberFormatException e) {
				e.printStackTrace();
			}
		}
		temp = getParameter(prefix + "BIAS");
		if (temp != null) {
			try {
				bias = (new Float(temp)).floatValue();
				fScale = true;
			}
			catch (java.lang.NumberFormatException e) {
				e.printStackTrace();
			}
		}

		temp = getParameter(prefix + "FOREGRND");
		if (temp != null) {
			Color color = AppletColorTable.lookupColor(temp);
			if (color != null)
				foregrnd = color;
		}
		temp = getParameter(prefix + "BACKGRND");
		if (temp != null) {
			Color color = AppletColorTable.lookupColor(temp);
			if (color != null)
				backgrnd = color;
		}
		temp = getParameter(prefix + "ERROR_COLOR");
		if (temp != null) {
			Color color = AppletColorTable.lookupColor(temp);
			if (color != null)
				error = color;
		}

		temp = getParameter(prefix + "FONT_NAME");
		if (temp != null) {
			for (int i = 0; i < N_FONTS; i++) {
				if (temp.equalsIgnoreCase(fontNames[i])) {
					fontName = fontTable[i];
					break;
				}
			}
		}
		temp = getParameter(prefix + "FONT_BOLD");
		// Font.PLAIN is 0, BOLD is 1 and ITALIC is 2, so setting both flags gives 3, which is bold
		// italic.
		if (temp != null && temp.equalsIgnoreCase("TRUE"))
			fontStyle++;
		temp = getParameter(prefix + "FONT_ITALIC");
		if (temp != null && temp.equalsIgnoreCase("TRUE"))
			fontStyle += 2;
		temp = getParameter(prefix + "FONT_SIZE");
		if (temp != null) {
			try {
				fontSize = Integer.parseInt(temp);
			}
			catch (java.lang.NumberFormatException e) {
				e.printStackTrace();
			}
		}

		temp = getParameter(prefix + "LABEL_WIDTH");
		if (temp != null) {
			try {
				labelWidth = Integer.parseInt(temp);
			}
			catch (java.lang.NumberFormatException e) {
				e.printStackTrace();
			}
		}
		temp = getParameter(prefix + "UNITS_WIDTH");
		if (temp != null) {
			try {
				unitsWidth = Integer.parseInt(temp);
			}
			catch (java.lang.NumberFormatException e) {
				e.printStackTrace();
			}
		}
		temp = getParameter(prefix + "LABEL_ALIGN");
		if (temp != null) {
			for (int i = 0; i < N_ALIGN; i++) {
				if (temp.equalsIgnoreCase(alignNames[i])) {
					labelAlign = alignTable[i];
					break;
				}
			}
		}
		temp = getParameter(prefix + "VALUE_ALIGN");
		if (temp != null) {
			for (int i = 0; i < N_ALIGN; i++) {
				if (temp.equalsIgnoreCase(alignNames[i])) {
					valueAlign = alignTable[i];
					break;
				}
			}
		}
		temp = getParameter(prefix + "UNITS_ALIGN");
		if (temp != null) {
			for (int i = 0; i < N_ALIGN; i++) {
				if (temp.equalsIgnoreCase(alignNames[i])) {
					unitsAlign = alignTable[i];
					break;
				}
			}
		}
	}

	/**
	 * Loads the labels.
	 */
	public void initLabels() {

		labelLbl.setAlignment(labelAlign);
		labelLbl.setText(label);

		valueLbl.setAlignment(valueAlign);
		valueLbl.setText("???");

		unitsLbl.setAlignment(unitsAlign);
		unitsLbl.setText(units);

		// With no layout manager, the labels are placed only by the doLayout override below.
		setLayout(null);
		setBackground(backgrnd);
		setForeground(foregrnd);

		setFont(new Font(fontName, fontStyle, fontSize));

		add(labelLbl);
		add(valueLbl);
		add(unitsLbl);

	}

	/**
	 * Places the label, value and units side by side.
	 */
	@Override
	public void doLayout() {

		Dimension d = getSize();

		// Nothing is placed while the applet has no height, so the widths are not fixed from a
		// zero-size pass.
		if (d.height > 0) {

			if (labelWidth < 0)
				labelWidth = labelLbl.getMinimumSize().width;
			if (unitsWidth < 0)
				unitsWidth = unitsLbl.getMinimumSize().width;

			// The value label takes the width left over, never less than 0; for example a
			// 300-pixel width with label 80 and units 40 puts the value at x=80 with width 180 and
			// the units at x=260.
			int valueWidth = Math.max(0, d.width - (labelWidth + unitsWidth));

			int xPos = 0;
			labelLbl.setBounds(xPos, 0, labelWidth, d.height);
			xPos += labelWidth;
			valueLbl.setBounds(xPos, 0, valueWidth, d.height);
			xPos += valueWidth;
			unitsLbl.setBounds(xPos, 0, unitsWidth, d.height);

		}
	}

	public Dimension getMinimumSize() {

		// Width 0 leaves the horizontal size to the page; only the height of one line of the value
		// label's font is asked for.
		return new Dimension(0, valueLbl.getMinimumSize().height);

	}

	public Dimension getPreferredSize() {

		return new Dimension(0, valueLbl.getPreferredSize().height);

	}

	/**
	 * Finds the comm manager applet and, if its comm bean changed,
	 * starts monitoring the value through it.
     */
	@Override
	public void start() {

		String temp = getParameter("GLOBAL_COMM_MGR");

		// When GLOBAL_COMM_MGR is TRUE, the search uses the static list of every manager instance
		// instead of the applets in this page's context.
		boolean global = (temp != null) ? temp.equalsIgnoreCase("TRUE") : false; // Not global
		LiveLabelMgrApplet mgr = LiveLabelMgrApplet.findCommMgr(global ? null : this.getAppletContext());

		if (mgr != null) {
			CommBean bean = mgr.getCommBean();
			// Re-entering the page with the same bean keeps the existing monitor, so no resubmit
			// is scheduled.
			if (comm != bean) {
				this.start(bean);
				comm = bean;
				// The manager's run loop restarts the bean once about 1.2 seconds pass with no
				// further client changes, so several labels starting together cause only one
				// restart.
				mgr.clientModified(); // schedule resubmit
			}
		}
		else
			setErrorState(); // No comm mgr found

	}

	/**
	 * Activates the monitoring of the value from the PLC
	 */
	public void start(CommBean bean) {

		// The old monitor is deregistered and unhooked first, so events from the previous bean can
		// no longer reach this applet.
		if (monitor != null) {
			monitor.deregister();
			monitor.removePropertyChangeListener(this);
		}

		monitor = new MonitorNumber(bean.getAdaptor());
		monitor.addPropertyChangeListener(this);
		// The data type and address are set before register(), so the monitor is registered with
		// its final settings.
		monitor.setDatatype(idDataType);

		monitor.setAddress(address);
		monitor.register();

	}

	/**
	 * Called when the page is left: deregisters the monitor, so the comm bean, which may outlive
	 * this page, neither keeps polling for it nor holds this applet as a listener.
	 */
	@Override
	public void destroy() {

		if (monitor != null) {
			monitor.deregister();
			monitor.removePropertyChangeListener(this);
		}

	}

	/**
	 * Sets the color for errors
	 */
	public void setErrorState() {
		valueLbl.setForeground(error);
	}

	/**
	 * Handles the monitor's property change events:
     * <ul>
	 * <li>value: shows the formatted value
	 * <li>status: restores the normal color or prints the status error
	 * <li>subscribeStatus: prints a non-empty message as error
	 * </ul>
     * 
     * @param event (PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {

		String sTemp = event.getPropertyName();

		if (sTemp.equals("value")) {

			Number value = (Number) event.getNewValue();

			// For BOOL format, any nonzero value shows onWord and zero shows offWord; scaling is
			// not applied.
			if (idFormat == 1) {
				boolean bOn = (value.longValue() != 0);
				sTemp = (bOn) ? onWord : offWord;
			}
			else {
				short type = monitor.getValueType();
				// Scaling applies only in DEC format; for example gain 0.1 and bias 5 turn a raw
				// 200 into 25.0, which is formatted as a Float with the type set to 8.
				if (fScale && (idFormat == 2)) {
					type = 8;
					value = new Float(value.floatValue() * gain + bias);
				}
				sTemp = FT.formatValue(value, idFormat, type);
			}

			// A space is added on the side where two neighbouring labels would otherwise meet with
			// no gap, for example a right-aligned label next to a left-aligned value.
			if (labelAlign == Label.RIGHT && valueAlign == Label.LEFT)
				sTemp = " " + sTemp;
			else if (valueAlign == Label.RIGHT && unitsAlign == Label.LEFT)
				sTemp += " ";

			valueLbl.setText(sTemp);

		}
		else if (sTemp.equals("status")) {

			Number status = (Number) event.getNewValue();
			// A status of 0 clears the error colour; any other code is turned into a message by
			// StatusMessages and shown as an error.
			if (status.intValue() == 0)
				valueLbl.setForeground(foregrnd);
			else
				printError(StatusMessages.get(status));

		}
		else if (sTemp.equals("subscribeStatus")) {

			sTemp = (String) event.getNewValue();
			// An empty message means no subscription error, so the current colour is kept.
			if (sTemp.length() > 0)
				printError(sTemp);

		}

	}

	/**
	 * Shows the error state and prints the error message to standard output
	 * @param message (String)
	 */
	private void printError(String message) {

		setErrorState();
		System.out.println("LiveLabelApplet " + label + " (" + this.address + "): " + message);

	}

}
