/*
 * Drives an FTP client session over one control socket to port 21, with each download, upload and
 * listing on its own passive-mode data socket. connectHost opens the control connection and reads
 * the 220 greeting, and login sends USER and PASS. Most later methods send one command and read
 * its three-digit reply code, many through doCmd. Every control-line read runs on a short-lived
 * thread that hands the line back through the shared strData field, so a reply that never arrives
 * ends the wait. getFile and putFile return streams over the data socket; the caller reads or
 * writes them and then calls readComplete or writeComplete to take the final reply. Failures
 * surface as FtpSessionException with a numeric code and the resource bundle loaded by setLocale.
 */
package com.prinofen.ftpsession;

import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class FTPSession implements Runnable
{
	/**
	 * Set only at the end of a successful connectHost, and used by doIOCmd as the host for every
	 * data connection.
	 */
	String currentHostName = null;
	Socket ctrlSocket = null;
	/**
	 * Milliseconds; used both as the read timeout of each socket and as the longest wait for one
	 * control reply in ctrlReadLine and clearCtrlLine.
	 */
	int SocketTimeoutValue = 60000;
	boolean Connected = false;
	boolean LoggedIn = false;
	PrintStream ftpctrlout = null;
	BufferedReader ftpctrlin = null;
	PrintStream ftpdataout = null;
	BufferedReader ftpdatain = null;
	Vector fileList = null;
	Vector files = null;
	Vector dirs = null;
	private boolean dataRead = false;
	TextArea textArea = null;
	/**
	 * Data socket of the upload opened by putFile, kept here so writeComplete can close it; a
	 * second putFile before writeComplete replaces it.
	 */
	Socket writerSocket = null;
	FTPSessionErrors sessionErrs = null;
	ResourceBundle ftpResourceBundle;
	/**
	 * Hand-off slot between the reader thread and the caller waiting in ctrlReadLine or
	 * clearCtrlLine; null means no line was read.
	 */
	String strData;
	private Boolean fContinue;

	/**
	* Describes BINARY(1) and ASCII(0) transferMode
	* constants.
	*/
	public final static int ASCII = 0;
	public final static int BINARY = 1;
	private int transferMode = BINARY;
	private boolean modeChange = true;

	public FTPSession() throws FtpSessionException {
		// Default constructor
		Connected = false;
		// null selects the bundle for the default locale; a missing bundle makes the constructor
		// throw.
		this.setLocale(null);
	}

	public FTPSession(Locale l) throws FtpSessionException {
		Connected = false;
		this.setLocale(l);
	}

	public void  setLocale(Locale l) throws FtpSessionException {
		try {
			if (l == null) {
				ftpResourceBundle = ResourceBundle.getBundle(
											"com.prinofen.ftpsession.res.FTPStrBundle");
			}

			else {
				ftpResourceBundle = ResourceBundle.getBundle(
											"com.prinofen.ftpsession.res.FTPStrBundle", l);
			}
		}

		catch (MissingResourceException mre) {
			// Code 0 carries the loader's own message, since no bundle exists to look the text up
			// in.
			throw new FtpSessionException(0, mre.getMessage());
		}
	}

	public boolean isConnected(String hostName) {
		if (currentHostName == null) {
			return false;
		}

		// Uses String.equals, so "Example.com" and "example.com" count as different hosts.
		if (currentHostName.equals(hostName) && Connected) {
			return true;
		}

		return false;
	}

	public boolean isConnected() {
		return Connected;
	}

	public boolean isLoggedIn() {
		return LoggedIn;
	}

	public boolean connectHost(String sHost) throws FtpSessionException {
		String strTemp = null;
		int iReply;
		// Cleared first so that any failure below leaves the session marked as not connected.
		currentHostName = null;
		Connected = false;
		LoggedIn = false;

		// Makes connection to the FTP server
		try {
			ctrlSocket = new Socket(sHost, 21);
		}

		catch (UnknownHostException uhe) {
			throw new FtpSessionException(600, ftpResourceBundle);
		}

		catch (IOException ioe) {
			throw new FtpSessionException(601, ftpResourceBundle);
		}

		try {
			// Bounds each blocking read on the control connection, including the readLine in
			// semaphoreMethod.
			ctrlSocket.setSoTimeout(SocketTimeoutValue);
		}

		catch (SocketException se) {
			throw new FtpSessionException(627, ftpResourceBundle);
		}

		try {
			ftpctrlout = new PrintStream(ctrlSocket.getOutputStream());
			ftpctrlin = new BufferedReader(new
										   InputStreamReader(ctrlSocket.getInputStream()));
		}

		catch (IOException ioe) {
			throw new FtpSessionException(602, ftpResourceBundle);
		}

		// Read the return value. On any failure below the control connection is closed.
		try {
			strTemp = ctrlReadLine();
		}

		catch (IOException ioe) {
			Connected = false;
			LoggedIn = false;
			closeSession();
			throw new FtpSessionException(603, ftpResourceBundle);
		}

		try {
			// The code is the first three characters, e.g. "220 Service ready" gives 220; a line
			// under three characters gives 605, non-digits give 604.
			iReply = Integer.parseInt(strTemp.substring(0, 3));
		}

		catch (NumberFormatException nfe) {
			closeSession();
			throw new FtpSessionException(604, ftpResourceBundle);
		}

		catch (StringIndexOutOfBoundsException sioobe) {
			closeSession();
			throw new FtpSessionException(605, ftpResourceBundle);
		}

		// The greeting must be 220 (service ready).
		if (iReply != 220) {
			closeSession();
			throw new FtpSessionException(606, ftpResourceBundle);
		}

		// A greeting of several lines ("220-" first) is read up to its last line ("220 "), so
		// that none of it is taken for the reply to a later command.
		String strLine = strTemp;
		try {
			// For "220-Welcome", "220-Rules", "220 Ready" the loop reads two more lines and stops
			// at "220 Ready"; a single-line "220 Ready" skips the loop.
			while (strTemp.startsWith(iReply + "-") && !strLine.startsWith(iReply + " ")) {
				strLine = ctrlReadLine();
			}
		}

		catch (IOException ioe) {
			closeSession();
			throw new FtpSessionException(603, ftpResourceBundle);
		}

		currentHostName = sHost;
		Connected = true;
		return true;
	}

	public void login(String strUser, String strPass) throws FtpSessionException {
		// On successful completion of this method the user is logged in,
		// else errors are thrown
		LoggedIn = false;

		// A null user is rejected with 607 before anything is sent.
		if (strUser != null) {
			// Send USER
			try {
				checkArgument(strUser, 609);
				checkArgument(strPass, 609);

				// Only 331, a password request, goes on to PASS; a 230 reply to USER alone, or any
				// other code, gives 608.
				if (doCmd("USER " + strUser + "\n") == 331) {
					// Everything is fine
					// Send Password
					if (doCmd("PASS " + strPass + "\n") != 230) {
						throw new FtpSessionException(608, ftpResourceBundle);
					}

					LoggedIn = true;
				}

				else {
					throw new FtpSessionException(608, ftpResourceBundle);
				}
			}

			catch (FtpSessionException ftpe) {
				// Every failure inside, including 608, rejected arguments and read errors from
				// doCmd, reaches the caller as 609.
				throw new FtpSessionException(609, ftpResourceBundle);
			}
		}

		else {
			throw new FtpSessionException(607, ftpResourceBundle);
		}
	}

	/**
	* Sets the transfer mode. All transfers after this
	* method has been called will use the new transfer mode.
	* The transfer mode can be either ASCII(0) or BINARY(1).
	* The default transfer mode is BINARY(1).
	*/
	public void setTransferMode(int transferMode) {
		// Every path sets modeChange, so the next transfer resends TYPE even for an unchanged
		// mode; a value other than ASCII or BINARY keeps the current mode.
		if (transferMode == this.transferMode) {
			modeChange = true;
		}

		else if ((transferMode == ASCII) || (transferMode == BINARY)) {
			this.transferMode = transferMode;
			modeChange = true;
		}

		modeChange = true;
	}

	/**
	 * Starts a reader thread and waits on this object up to SocketTimeoutValue ms for it to fill
	 * strData. The reader's semaphoreMethod also synchronizes on this, so it can only enter once
	 * wait releases the monitor, and the wait cannot return while the reader holds the monitor
	 * inside readLine, which the socket timeout bounds.
	 */
	private synchronized String ctrlReadLine() throws IOException {
		strData = null;
		new Thread(this).start();

		try {
			wait(SocketTimeoutValue); // use the socket timeout to wait
		}

		catch (InterruptedException ie) {
			throw new IOException();
		}

		// Null covers a timeout, end of stream and a read error alike; all become IOException so
		// callers can mark the session down.
		if (strData == null) { //read was timed out
			throw new IOException();
		}

		return strData;
	}

	/**
	 * Same hand-off as ctrlReadLine, but a missing line is returned as null instead of thrown,
	 * which lets writeComplete treat it as no reply.
	 */
	private synchronized String clearCtrlLine() throws IOException {
		strData = null;
		new Thread(this).start();

		try {
			wait(SocketTimeoutValue);

		}

		catch (InterruptedException e) {
			throw new IOException();
		}

		return strData;
	}

	private synchronized void semaphoreMethod() {

		try {
			// readLine returns null at end of stream, which leaves strData null just as an error
			// does.
			strData = ftpctrlin.readLine();

		}

		catch (IOException ie) {
			strData = null;
		}

		// Wakes the caller waiting in ctrlReadLine or clearCtrlLine.
		notify();
	}

	/**
	 * Body of the reader thread started by ctrlReadLine and clearCtrlLine; each run consumes
	 * exactly one line from the control connection.
	 */
	public void run() {
		this.semaphoreMethod();
	}

	public String getPWD() throws FtpSessionException {
		String strTemp = null;
		int iReply;
		// Send PWD
		ftpctrlout.print("XPWD\n");

		// Read server reply
		try {
			strTemp = ctrlReadLine();
		}

		catch (IOException ioe) {
			Connected = false;
			LoggedIn = false;
			throw new FtpSessionException(603, ftpResourceBundle);
		}

		// Get the FTP return value
		try {
			iReply = Integer.parseInt(strTemp.substring(0, 3));
		}

		catch (NumberFormatException nfe) {
			throw new FtpSessionException(604, ftpResourceBundle);
		}

		catch (StringIndexOutOfBoundsException sioobe) {
			throw new FtpSessionException(605, ftpResourceBundle);
		}

		// Only 257 carries the directory; any other code gives 610.
		if (iReply != 257) {
			throw new FtpSessionException(610, ftpResourceBundle);
		}

		// The directory is the second token, enclosed in quotes
		StringTokenizer tok = new StringTokenizer(strTemp, "\"");
		// "257 "/pub/docs" is current directory" splits on quotes into "257 ", "/pub/docs" and the
		// rest, so the second token is the path; a reply with no quote makes nextToken throw
		// NoSuchElementException.
		tok.nextToken();
		return tok.nextToken();
	}

	/**
	 * Changes into strDir and deletes each entry of its LIST output by name; the working directory
	 * stays at strDir afterwards.
	 */
	public boolean deleteFiles(String strDir) throws FtpSessionException {
		FileInfo fileInfo = null;
		Vector fileList;

		try {
			if (this.changeDir(strDir) == false) {
				return false;
			}

			// An empty listing, including a refused LIST, counts as success.
			if ((fileList = getFileList()).isEmpty()) {

				return true;
			}

			for (int i = 0; i < fileList.size(); i++) {
				fileInfo = (FileInfo) fileList.elementAt(i);

				if (this.deleteFile(fileInfo.getName()) == false) {
					// getFileList also stores this Vector in the fileList field, so clearing it
					// here empties that field too.
					fileList.removeAllElements();
					return false;
				}
			}

			fileList.removeAllElements();
		}

		catch (FtpSessionException fe) {
			// Any failure, including from changeDir or deleteFile, which throw rather than return
			// false, is reported as 611.
			throw new FtpSessionException(611, ftpResourceBundle);
		}

		return true;
	}

	public boolean deleteDir(String strDir) throws FtpSessionException {
		checkArgument(strDir, 612);

		// Send RMD
		if (doCmd("RMD " + strDir + "\n") != 250) {
			throw new FtpSessionException(612, ftpResourceBundle);
		}

		return true;
	}

	public String literalCommand(String cmd) throws FtpSessionException {
		// The command is sent as given, without the line-break check other commands get.
		ftpctrlout.print(cmd + "\n");

		// Only "free" and "format", in any case, have their reply read here; for other commands
		// nothing is read and null is returned.
		if (cmd.equalsIgnoreCase("free")) {
			return literalFree();
		}

		if (cmd.equalsIgnoreCase("format")) {
			literalFormat();
		}

		return null;
	}

	public String literalFree() throws FtpSessionException {
		String strTemp = null;
		int iReply;
		int iPosition = 0;
		// Read server reply

		try {
			strTemp = ctrlReadLine();
		}

		catch (IOException ioe) {
			Connected = false;
			LoggedIn = false;
			throw new FtpSessionException(627, ftpResourceBundle);
		}

		// Get the FTP return value
		try {
			iReply = Integer.parseInt(strTemp.substring(0, 3));
		}

		catch (NumberFormatException nfe) {
			throw new FtpSessionException(604, ftpResourceBundle);
		}

		catch (StringIndexOutOfBoundsException sioobe) {
			throw new FtpSessionException(605, ftpResourceBundle);
		}

		if (iReply != 250) {
			throw new FtpSessionException(627, ftpResourceBundle);
		}

		// "250 Free space: 10240" has its last colon before the number, so "10240" is returned; no
		// colon, or one at position 0, gives 627.
		iPosition = strTemp.lastIndexOf(":");

		if (iPosition <= 0) {
			throw new FtpSessionException(627, ftpResourceBundle);
		}

		return strTemp.substring(iPosition + 1).trim();
	}

	public void literalFormat() throws FtpSessionException {
		String strTemp = null;
		int iReply;
		// Read server reply

		try {
			strTemp = ctrlReadLine();
		}

		catch (IOException ioe) {
			Connected = false;
			LoggedIn = false;
			throw new FtpSessionException(627, ftpResourceBundle);
		}

		// Get the FTP return value
		try {
			iReply = Integer.parseInt(strTemp.substring(0, 3));
		}

		catch (NumberFormatException nfe) {
			throw new FtpSessionException(604, ftpResourceBundle);
		}

		catch (StringIndexOutOfBoundsException sioobe) {
			throw new FtpSessionException(605, ftpResourceBundle);
		}

		// Codes other than 250, 501 and 550 are read past, so the loop keeps fetching lines until
		// the final 250 or an error.
		while (iReply != 250) {
			if (iReply == 501) {
				throw new FtpSessionException(630, ftpResourceBundle);
			}

			if (iReply == 550) {
				throw new FtpSessionException(630, ftpResourceBundle);
			}

			// Read server reply
			try {
				strTemp = ctrlReadLine();
			}

			catch (IOException ioe) {
				Connected = false;
				LoggedIn = false;
				throw new FtpSessionException(627, ftpResourceBundle);
			}

			// Get the FTP return value
			try {
				iReply = Integer.parseInt(strTemp.substring(0, 3));
			}

			catch (NumberFormatException nfe) {
				throw new FtpSessionException(604, ftpResourceBundle);
			}

			catch (StringIndexOutOfBoundsException sioobe) {
				throw new FtpSessionException(605, ftpResourceBundle);
			}
		}
	}

	public boolean makeDIR(String strDir) throws FtpSessionException {
		// Make a new directory in the server
		String strTemp = null;
		int iReply;
		checkArgument(strDir, 613);

		// Send MKD
		ftpctrlout.print("MKD " + strDir + "\n");

		// Read server reply
		try {
			// Only one reply line is read, so a multi-line MKD reply is not consumed here.
			strTemp = ctrlReadLine();
		}

		catch (IOException ioe) {
			Connected = false;
			LoggedIn = false;
			throw new FtpSessionException(603, ftpResourceBundle);
		}

		// Get the FTP return value
		try {
			iReply = Integer.parseInt(strTemp.substring(0, 3));
		}

		catch (NumberFormatException nfe) {
			throw new FtpSessionException(604, ftpResourceBundle);
		}

		catch (StringIndexOutOfBoundsException sioobe) {
			throw new FtpSessionException(605, ftpResourceBundle);
		}

		if (iReply != 257) {
			throw new FtpSessionException(613, ftpResourceBundle);
		}

		return true;
	}

	public boolean renameFile(String strOrigFile, String strNewFile) throws FtpSessionException {
		int iReply;
		String strTemp = null;
		checkArgument(strOrigFile, 629);
		checkArgument(strNewFile, 629);

		// Send RNFR

		ftpctrlout.print("RNFR " + strOrigFile + "\n");

		// Read Server reply

		try {
			strTemp = ctrlReadLine();
		}

		catch (IOException ioe) {
			Connected = false;
			LoggedIn = false;
			throw new FtpSessionException(603, ftpResourceBundle);
		}

		// Get the FTP return value
		try {
			iReply = Integer.parseInt(strTemp.substring(0, 3));
		}

		catch (NumberFormatException nfe) {
			throw new FtpSessionException(604, ftpResourceBundle);
		}

		catch (StringIndexOutOfBoundsException sioobe) {
			throw new FtpSessionException(605, ftpResourceBundle);
		}

		// RNFR must answer 350 before RNTO is sent; any other code, or a non-250 answer to RNTO,
		// gives 629.
		if (iReply == 350) { // Pending more information
			// Send RNTO NewFileName
			ftpctrlout.print("RNTO " + strNewFile + "\n");

			// Read server reply

			try {
				strTemp = ctrlReadLine();
			}

			catch (IOException ioe) {
				Connected = false;
				LoggedIn = false;
				throw new FtpSessionException(603, ftpResourceBundle);
			}

			// Get the FTP return value
			try {
				iReply = Integer.parseInt(strTemp.substring(0, 3));
			}

			catch (NumberFormatException nfe) {
				throw new FtpSessionException(604, ftpResourceBundle);
			}

			catch (StringIndexOutOfBoundsException sioobe) {
				throw new FtpSessionException(605, ftpResourceBundle);
			}

			if (iReply != 250)
			{
				throw new FtpSessionException(629, ftpResourceBundle);
			}
		}

		else
		{
			throw new FtpSessionException(629, ftpResourceBundle);
		}

		return true;
	}

	public boolean changeDir(String strDir) throws FtpSessionException {
		checkArgument(strDir, 614);

		// Only 250 counts as success for CWD; other codes give 614.
		if (doCmd("CWD " + strDir + "\n") != 250) {
			throw new FtpSessionException(614, ftpResourceBundle);
		}

		return true;
	}

	public BufferedInputStream getFile(String strFileName) throws FtpSessionException {

		int iReply = 0;

		Socket ioSocket = null;

		// modeChange is cleared only on a 200 reply, so a refused TYPE is sent again on the next
		// transfer; TYPE goes out before the file name is checked.
		if (modeChange) {
			if (transferMode == ASCII) {
				iReply = doCmd("TYPE A\n");
			}

			else {
				iReply = doCmd("TYPE I\n");
			}

			if (iReply == 200) {
				modeChange = false;
			}

			else {
				throw new FtpSessionException(615, ftpResourceBundle);
			}
		}

		checkArgument(strFileName, 618);

		// doIOCmd opens the data connection and sends RETR; the transfer's final reply stays on
		// the control connection for readComplete once the stream has been read.
		ioSocket = doIOCmd("RETR " + strFileName + "\n");

		if (ioSocket == null) {
			throw new FtpSessionException(618, ftpResourceBundle);
		}

		try {
			ioSocket.setSoTimeout(SocketTimeoutValue);
		}

		catch (SocketException se) {
			throw new FtpSessionException(627, ftpResourceBundle);
		}

		try {
			// The session keeps no reference to ioSocket, so the caller closes it through this
			// stream.
			return new BufferedInputStream(ioSocket.getInputStream());
		}

		catch (IOException ioe) {
			throw new FtpSessionException(621, ftpResourceBundle, ioe.getMessage());
		}
	}

	public BufferedOutputStream putFile(String strFile) throws FtpSessionException {
		int iReply = 0;

		if (modeChange) {
			if (transferMode == ASCII) {
				iReply = doCmd("TYPE A\n");
			}

			else {
				iReply = doCmd("TYPE I\n");
			}

			if (iReply == 200) {
				modeChange = false;
			}

			else {
				throw new FtpSessionException(615, ftpResourceBundle);
			}
		}

		checkArgument(strFile, 618);

		// STOR's final reply is only sent after the data socket closes, which writeComplete does.
		writerSocket = doIOCmd("STOR " + strFile + "\n");

		if (writerSocket == null) {
			throw new FtpSessionException(618, ftpResourceBundle);
		}

		try {
			writerSocket.setSoTimeout(SocketTimeoutValue);

		}

		catch (SocketException e) {
			throw new FtpSessionException(627, ftpResourceBundle);
		}

		try {
			return new BufferedOutputStream(writerSocket.getOutputStream());
		}

		catch (IOException ioe) {
			throw new FtpSessionException(622, ftpResourceBundle, ioe.getMessage());
		}
	}

	public boolean deleteFile(String strFile)
		   throws FtpSessionException
	{
		checkArgument(strFile, 617);
		if (doCmd("DELE " + strFile + "\n") != 250)
		{
			throw new FtpSessionException(617, ftpResourceBundle);
		}
		return true;
	}

	/**
	 * Pauses the calling thread up to sleepTime ms by waiting on this object; 0 waits until a
	 * notify on this object, a negative value throws IllegalArgumentException, and an interrupt
	 * gives 618.
	 */
	public synchronized void timeOut(long sleepTime) throws FtpSessionException {
		try {
			wait(sleepTime);
		}

		catch (InterruptedException ie) {
			throw new FtpSessionException(618, ftpResourceBundle);
		}
	}

	public int getPASV() throws FtpSessionException {
		String strTemp = null;
		int iReply = 0;
		StringTokenizer tok = null;
		int iCount = 0;

		// Send PASV
		ftpctrlout.print("PASV\n");

		try {
			strTemp = ctrlReadLine();
		}

		catch (IOException ioe) {
			throw new FtpSessionException(603, ftpResourceBundle);
		}

		try {
			iReply = Integer.parseInt(strTemp.substring(0, 3));
		}

		catch (NumberFormatException nfe) {
			throw new FtpSessionException(604, ftpResourceBundle);
		}

		catch (StringIndexOutOfBoundsException sioobe) {
			throw new FtpSessionException(605, ftpResourceBundle);
		}

		iCount = 0;

		// While the server answers 425, PASV is resent about every 2 s; after the 61st resend
		// iCount is 61, the loop ends and the check below throws 618.
		while ((iReply == 425) && (iCount <= 60))
		{
			try
			{
				java.lang.Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
			}
			iCount++;

			ftpctrlout.print("PASV\n");

			try {
				strTemp = ctrlReadLine();
			}

			catch (IOException ioe) {
				throw new FtpSessionException(603, ftpResourceBundle);
			}

			try {
				iReply = Integer.parseInt(strTemp.substring(0, 3));
			}

			catch (NumberFormatException nfe) {
				throw new FtpSessionException(604, ftpResourceBundle);
			}

			catch (StringIndexOutOfBoundsException sioobe) {
				throw new FtpSessionException(605, ftpResourceBundle);
			}
		}

		if (iCount > 60) {
			throw new FtpSessionException(618, ftpResourceBundle);
		}

		// "227 Entering Passive Mode (192,168,1,2,19,137)" splits on parentheses and commas into
		// seven tokens; text after the closing parenthesis, such as a period, adds an eighth and
		// is rejected with 603.
		tok = new StringTokenizer(strTemp, "(,)");

		// Get the Port from the string
		if (tok.countTokens() != 7) {
			throw new FtpSessionException(603, ftpResourceBundle);
		}

		// Skip the reply text and the four address bytes
		for (int iIndex = 0; iIndex <= 4; iIndex++) {
			tok.nextToken();
		}

		// The port is the high byte times 256 plus the low byte: 19 and 137 give 5001. The four
		// address bytes are skipped, so data always goes to currentHostName.
		return (((int) Long.parseLong(new String(tok.nextToken()))) * 256 + ((int) Long.parseLong(new String(tok.nextToken()))));
	}

	private Socket doIOCmd(String strCmd) throws FtpSessionException {
		Socket ioSocket = null;
		int iPort;
		int iCount = 0;

		try {
			// The result is discarded; the call only makes an unresolvable local host fail with
			// 600 before PASV is sent.
			InetAddress.getLocalHost();
		}

		catch (UnknownHostException ioe) {
			throw new FtpSessionException(600, ftpResourceBundle);
		}

		iPort = this.getPASV();

		// connect to the passive data port, retrying while it is not yet open
		iCount = 0;

		// Up to 61 connects, 1 s apart; a success breaks with iCount at most 60, so only 61
		// failures reach the throw below.
		while (iCount <= 60)
		{
			try
			{
				ioSocket = new Socket(currentHostName, iPort);
				break;
			}
			catch (IOException e)
			{
				try
				{
					java.lang.Thread.sleep(1000);
				}
				catch (InterruptedException ex)
				{
				}
				iCount++;
			}
		}

		if (iCount > 60) {
			throw new FtpSessionException(600, ftpResourceBundle);
		}

		try {
			// Sets the read timeout before the command is sent, so the returned socket always
			// carries it.
			ioSocket.setSoTimeout(SocketTimeoutValue);
		}

		catch (SocketException se) {
			throw new FtpSessionException(627, ftpResourceBundle);
		}

		// An error reply (such as 550, the file or listing is not available) refuses the transfer:
		// the data connection is closed, and callers treat the null result as that failure.
		if (doCmd(strCmd) >= 400) {
			// STOR or RETR command failed;
			try {
				ioSocket.close();
			}

			catch (IOException ioe) {
			}
			return null;
		}

		return ioSocket;
	}

	/**
	 * A null argument passes and is sent as the text "null". Refusing CR and LF keeps one argument
	 * from ending the command line and starting another command on the control connection.
	 */
	private void checkArgument(String strArg, int iError) throws FtpSessionException {
		// A command argument must not contain line breaks
		if ((strArg != null) && ((strArg.indexOf('\r') >= 0) || (strArg.indexOf('\n') >= 0))) {
			throw new FtpSessionException(iError, ftpResourceBundle);
		}
	}

	/**
	 * Sends one command line and returns the code of the first reply line, consuming every line of
	 * a multi-line reply so the next command reads its own reply; "230-Welcome", "some text", "230
	 * Logged in" returns 230 after all three are read.
	 */
	private int doCmd(String strCmd) throws FtpSessionException {
		int iReply = 0;
		String strTemp = null;
		ftpctrlout.print(strCmd);

		try {
			strTemp = ctrlReadLine();
		}

		catch (IOException ioe) {
			Connected = false;
			LoggedIn = false;
			throw new FtpSessionException(603, ftpResourceBundle);
		}

		try {
			iReply = Integer.parseInt(strTemp.substring(0, 3));

		}

		catch (NumberFormatException nfe) {
			throw new FtpSessionException(604, ftpResourceBundle);
		}

		catch (StringIndexOutOfBoundsException sioobe) {
			throw new FtpSessionException(605, ftpResourceBundle);
		}

		// Only exactly 100 is skipped; other 1xx codes such as 150 are returned, which leaves a
		// transfer's final reply for readComplete.
		while (iReply == 100) { //wait
			try {
				strTemp = ctrlReadLine();
			}

			catch (IOException ioe) {
				Connected = false;
				LoggedIn = false;
				throw new FtpSessionException(603, ftpResourceBundle);
			}

			try {
				iReply = Integer.parseInt(strTemp.substring(0, 3));
			}

			catch (NumberFormatException nfe) {
				throw new FtpSessionException(604, ftpResourceBundle);
			}

			catch (StringIndexOutOfBoundsException sioobe) {
				throw new FtpSessionException(605, ftpResourceBundle);
			}
		}

		// Multi-line reply: read until the line with the same code followed by a space
		if (strTemp.length() > 3 && strTemp.charAt(3) == '-') {
			int iCodeValue = 0;
			String strReadValue = null;

			do {
				try {
					strReadValue = ctrlReadLine();
				}

				catch (IOException ie) {
					Connected = false;
					LoggedIn = false;
					throw new FtpSessionException(603, ftpResourceBundle);
				}

				// -1 marks a line without a numeric prefix, which never ends the loop; a line ends
				// it only when its code equals iReply and it has a space at index 3 or is just the
				// three digits.
				iCodeValue = -1;

				// A line inside the reply may be plain text without a code.
				if (strReadValue.length() > 0) {
					try {
						iCodeValue = Integer.parseInt(strReadValue.substring(0, 3));
					}

					catch (NumberFormatException nfe) {
					}

					catch (StringIndexOutOfBoundsException sioobe) {
					}
				}
			} while ((iCodeValue != iReply) || (strReadValue.length() > 3 && strReadValue.charAt(3) != ' '));
		}

		return iReply;
	}

	/**
	 * Closing the control reader and writer also closes the control socket. Host name and flags
	 * are reset on both paths, so isConnected is false even when 609 is thrown.
	 */
	public void closeSession() throws FtpSessionException {
		// Close all the resources held by the session, after Quit(), also those of a session whose
		// reply timed out
		if (ftpctrlin != null) {
			try {
				ftpctrlin.close();
				ftpctrlout.close();
			}

			catch (IOException ioe) {
				currentHostName = null;
				Connected = false;
				LoggedIn = false;
				dataRead = false;
				throw new FtpSessionException(609, ftpResourceBundle);
			}
		}

		currentHostName = null;
		Connected = false;
		LoggedIn = false;
		dataRead = false;
	}

	public void quit() throws FtpSessionException {
		// Close the connection to the server
		if (Connected) {
			try {
				// The QUIT reply is read through doCmd; if that fails the session is still closed
				// before 609 is thrown.
				doCmd("QUIT\n");
			}

			catch (FtpSessionException fe) {
				closeSession();
				throw new FtpSessionException(609, ftpResourceBundle);
			}
		}

		closeSession();
	}

	/**
	 * Reads the final reply of a transfer after its data has been read; the preliminary reply was
	 * already taken by doCmd in doIOCmd. 226 ends the loop, any 1xx means another line follows,
	 * anything else throws 620.
	 */
	public void readComplete() throws FtpSessionException {
		String strTemp = null;
		int iReply = 0;
		// Read the Response from the server, after data tarnsfer is complete

		try {
			strTemp = ctrlReadLine();
		}

		catch (IOException ioe) {
			Connected = false;
			LoggedIn = false;
			throw new FtpSessionException(603, ftpResourceBundle);
		}

		while (strTemp != null) {
			try {
				iReply = Integer.parseInt(strTemp.substring(0, 3));
			}

			catch (NumberFormatException nfe) {
				throw new FtpSessionException(604, ftpResourceBundle);
			}

			catch (StringIndexOutOfBoundsException sioobe) {
				throw new FtpSessionException(605, ftpResourceBundle);
			}

			if (iReply == 226) {
				break;
			}
			else if ((iReply >= 100) && (iReply < 200)) {
				try {
					strTemp = ctrlReadLine();
				}

				catch (IOException ioe) {
					Connected = false;
					LoggedIn = false;
					throw new FtpSessionException(621, ftpResourceBundle, ioe.getMessage());
				}
			}
			else {
				throw new FtpSessionException(620, ftpResourceBundle);
			}
		}
	}

	public void writeComplete() throws FtpSessionException {
		String strTemp = null;
		int iReply = 0;
		// Read the Response from the server, after data tarnsfer is complete

		try {
			// Closing the data socket first marks the end of the upload, after which the server
			// sends its completion reply.
			writerSocket.close();
			// A timeout here returns null, which skips the loop and ends without error.
			strTemp = clearCtrlLine();
		}

		catch (IOException ioe) {
			Connected = false;
			LoggedIn = false;
			throw new FtpSessionException(621, ftpResourceBundle,
										  ioe.getMessage());
		}

		while (strTemp != null) {
			try {
				iReply = Integer.parseInt(strTemp.substring(0, 3));
			}

			catch (NumberFormatException nfe) {
				throw new FtpSessionException(604, ftpResourceBundle);
			}

			catch (StringIndexOutOfBoundsException sioobe) {
				throw new FtpSessionException(605, ftpResourceBundle);
			}

			if (iReply == 226) {
				break;
			}
			else if ((iReply >= 100) && (iReply < 200)) {
				try {
					strTemp = ctrlReadLine();
				}

				catch (IOException ioe) {
					Connected = false;
					LoggedIn = false;
					throw new FtpSessionException(621, ftpResourceBundle, ioe.getMessage());
				}
			}
			else {
				throw new FtpSessionException(620, ftpResourceBundle);
			}
		}
	}

	public Vector getFileList() throws FtpSessionException {

		String strLine = null;
		boolean fLastLine = true;
		BufferedReader ioInputStream = null;
		Socket ioSocket = null;

		// A new Vector is built on each call, kept in the fileList field and returned.
		fileList = new Vector(100);

		// Connect to the server and get the buffered  input stream
		ioSocket = doIOCmd("LIST\n");

		// A refused LIST (an error reply such as 550) yields an empty list rather than an error.
		if (ioSocket == null) {

			return fileList;
		}

		try {
			ioSocket.setSoTimeout(SocketTimeoutValue);
		}

		catch (SocketException se) {
			throw new FtpSessionException(627, ftpResourceBundle);
		}

		try {
			ioInputStream = new BufferedReader(new
											   InputStreamReader(ioSocket.getInputStream()));
		}

		catch (IOException ioe) {
			throw new FtpSessionException(625, ftpResourceBundle, ioe.getMessage());
		}

		fLastLine = false;

		// Lines are read until end of stream, when the server closes the data connection after the
		// last entry; only then is the final reply read by readComplete.
		while (fLastLine == false) {

			try {
				strLine = ioInputStream.readLine();

				if (strLine == null) {
					fLastLine = true;
					continue;
				}

				fileList.addElement(new FileInfo(strLine));
			}

			catch (IOException ioe) {
				throw new FtpSessionException(603, ftpResourceBundle, ioe.getMessage());
			}
		}

		this.readComplete();

		try {
			ioSocket.close();

		}

		catch (IOException ioe) {
			throw new FtpSessionException(626, ftpResourceBundle, ioe.getMessage());
		}
		return fileList;
	}

	/**
	 * Returns the last whitespace-separated token minus its last character, e.g. "drwxr-xr-x 2 u g
	 * 512 docs/" gives "docs"; a blank line leaves strTemp null and throws NullPointerException.
	 */
	public String getDirName(String strLine) {
		String strTemp = null;
		//The last token will have the dir name
		StringTokenizer tok = new StringTokenizer(strLine);

		while (tok.hasMoreElements()) {
			strTemp = tok.nextToken();
		}

		strTemp = strTemp.substring(0, strTemp.length() - 1);
		return strTemp;
	}

	/**
	 * Only the last whitespace-separated token is kept, so "my notes.txt" gives "notes.txt"; a
	 * trailing '*', '@' or '=' is then cut, so "run.sh*" gives "run.sh".
	 */
	public String getFileName(String strLine)
	{
		String strTemp = null;
		char cTemp = ' ';

		StringTokenizer tok = new StringTokenizer(strLine);

		while (tok.hasMoreElements())
		{
			strTemp = tok.nextToken();
		}
		cTemp = strTemp.charAt(strTemp.length() - 1);

		//determine if there is a special character at the end of the file.
		if ((cTemp == '*') || (cTemp == '@') || (cTemp == '='))
		{
			strTemp = strTemp.substring(0, strTemp.length() - 1);
		}
		return strTemp;
	}
}
