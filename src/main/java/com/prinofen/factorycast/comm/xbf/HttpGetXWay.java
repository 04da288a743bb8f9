/*
 * Opens a plain socket, sends one HTTP/1.0 GET to a fixed path with the local IP appended, and
 * parses the reply by hand. getXWayAddress pulls the "Network:" and "Station:" values out of the
 * page body to build a three-part address, or falls back to a default. Headers and body come from
 * the same socket stream: getHeaders consumes the lines up to the blank separator, and getAll
 * reads whatever is left until end of stream. The order of those calls therefore decides what each
 * one sees.
 */
package com.prinofen.factorycast.comm.xbf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class HttpGetXWay extends HttpURLConnection {
  String file;              // URL file
  String user, password;
  private static final char keySeparator = ':';
  // header keys mapped to their values
  Hashtable keys = new Hashtable();
  // raw header lines
  Vector headers = new Vector();
  /**
   * Set once headers have been read, so they are parsed at most once per instance.
   */
  boolean gotten = false;

  Socket sock = null;

  public HttpGetXWay(String url) throws Exception {
    // The argument is host[:port] with an optional path; the scheme is added here.
    super(new URL("http://" + url));
    // The path ends with "?" so that connect can append the local IP address as the query.
    file = "/unsecure/embedded/get?getxway?";
  }

  public String getXWayAddress() {
    String address, body, netw, stat;
    // Returned whenever the body is missing, lacks either label, or parsing throws.
    address = "101.63.0";
    try {
      body = getBody();
      int i, j;
      i = body.indexOf("Network:");
      j = body.indexOf("Station:");
      if (i == -1 || j == -1) {
        return address;
      }
      // 8 is the length of "Network:" and of "Station:". A body "Network:2Station:5" yields "2"
      // and "5", giving "2.5.0". If Station comes before Network, substring throws and the default
      // is kept.
      netw = body.substring(i + 8, j);
      stat = body.substring(j + 8);
      address = netw + "." + stat + ".0";
    } catch (Exception e) {
      // fall back to the default address
    }
    return address;
  }

  public void connect() throws IOException {
    String request;

    // Once connected, later calls send nothing, so the request goes out only once.
    if (connected) return;

    InetAddress ia = InetAddress.getByName(getURL().getHost());
    int port = getURL().getPort();
    // URL reports -1 when no port was given, so the HTTP default of 80 is used.
    if (port == -1) port = 80;

    sock = new Socket(ia, port);


    OutputStream os = sock.getOutputStream();

    // The address of the local interface this socket used to reach the host.
    String ip = sock.getLocalAddress().getHostAddress();

    // Request the XWay address, passing the local ip address

    request = "GET " + file + ip + " HTTP/1.0\r\n\r\n";

    send(os, request);

    connected = true;
  }

  /**
   * Close errors are ignored. Clearing the socket and the flag lets a later connect open a new
   * socket.
   */
  public void disconnect() {
    if (sock != null) {
      try {
        sock.close();
      } catch (IOException e) { ; } // ignore
      sock = null;
    }
    connected = false;
  }

  public Object getAll() throws IOException {
    InputStream in = getInputStream();
    StringBuffer buf = new StringBuffer();
    int c;

    // Each byte becomes one char and reading stops only at end of stream. Closing the socket's
    // input stream afterwards also closes the socket.
    while ((c = in.read()) >= 0) {
      buf.append((char) c);
    }
    in.close();
    return buf.toString();
  }

  public Object getContent() throws IOException {
    String content;
    int i;

    //Skip everything before the <HTML> tag

    content = getAll().toString();
    if (content != null) {
      // The match is case-sensitive. When "<HTML>" is absent the whole reply, headers included, is
      // returned.
      i = content.indexOf("<HTML>");
      if (i < 0) i = 0;
      return (content.substring(i));
    } else {
      new IOException("getContent Exception : No response from the server");
    }
    return null;
  }

  public String getBody() throws IOException {
    String content;
    int j, k;

    //Get value out of <BODY> </BODY>

    content = getContent().toString();
    if (content != null) {
      // The tags are looked for in upper case, whatever case the page writes them in.
      String upper = content.toUpperCase();
      // Positions found in the upper-case copy are applied to the original text, which lines up
      // while upper-casing keeps each character's length. For "<body
      // bgcolor=x>Network:1Station:2</body>" the result is "Network:1Station:2".
      j = upper.indexOf("<BODY");
      k = upper.indexOf(">", j);
      j = upper.indexOf("</BODY>");
      if (k < 0 || j < 0) {          // Invalid format
        new IOException("getBody Exception : No tag <BODY> or </BODY> in the Web page");
        return null;
      } else {
        return content.substring(k + 1, j);
      }
    } else {
      new IOException("getBody Exception : No content in the Web page");
      return null;
    }
  }

  /**
   * The socket always connects straight to the URL's host.
   */
  public boolean usingProxy() {
    return false;
  }

  /**
   * Connects on demand, which also sends the request.
   */
  public InputStream getInputStream() throws IOException {
    if (!connected) connect();
    return sock.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException {
    if (!connected) connect();
    return sock.getOutputStream();
  }

  /**
   * An index at or past the header count gives null, and a header line without a colon comes back
   * whole.
   */
  public String getHeaderField(int n) {
    getHeaders();
    if (n < headers.size())
      return getField((String) headers.elementAt(n));
    else return null;
  }

  /**
   * Keys are stored lower-case, so lookup ignores case. For repeated header names, the last value
   * read wins.
   */
  public String getHeaderField(String name) {
    getHeaders();
    return (String) keys.get(name.toLowerCase());
  }

  public String getHeaderFieldKey(int n) {
    getHeaders();
    if (n < headers.size())
      return getKey((String) headers.elementAt(n));
    else return null;
  }

  // low level routines

  static void send(OutputStream os, String s) throws IOException {
    // Each char is written as its low byte, so only characters up to 0xFF pass through unchanged.
    for (int i = 0; i < s.length(); ++i)
      os.write((byte) s.charAt(i));
    os.flush();
  }

  /**
   * Returns one line without CR or LF. At end of stream it returns what it has, possibly empty,
   * which also ends the header loop.
   */
  static String recv(InputStream is) throws IOException {
    String s = "";
    int c = is.read();
    // recv line
    while (c >= 0 && c != '\n') {
      if (c != '\r')
        s += (char) c;
      c = is.read();
    }
    return s;
  }

  // split a "key: value" line into key and value

  static String getKey(String line) {
    if (line == null) return null;
    // For "Content-Type: text/html" this gives "content-type", and getField gives "text/html".
    int j = line.indexOf(keySeparator);
    if (j >= 0)
      return line.substring(0, j).toLowerCase();
    else
      return null;
  }

  static String getField(String line) {
    if (line == null) return null;
    int j = line.indexOf(keySeparator);
    if (j >= 0)
      return line.substring(j + 1).trim();
    else
      return line;
  }

  // get http headers
  void getHeaders() {
    if (gotten) return;
    // The flag is set before reading, so a failed read is not retried.
    gotten = true;
    String line, k;
    try {

      connect();

      InputStream is = sock.getInputStream();

      // Stops at the blank line that ends the headers, leaving the body unread in the stream.
      while ((line = recv(is)).length() != 0) {
        headers.addElement(line);
        if ((k = getKey(line)) != null)
          keys.put(k, getField(line));
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

  }
}
