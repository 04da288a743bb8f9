/*
 * Represents an XWAY address as network, station and gate numbers, with an optional two-byte NUM
 * or FIPIO extension, and builds one from text. parseETG splits a node string on dots and picks a
 * constructor by how many tokens it finds. That constructor packs the extension bytes only when
 * the gate matches: 0x05 for NUM, 0x08 for FIPIO physical. Separately, takeStation and freeStation
 * hand out station numbers from one static counter that all callers share under the class lock.
 */
package com.prinofen.factorycast.comm.xbf;

import java.util.StringTokenizer;

class AddressXWAY {

  // ---  attributes  ---

  int station;
  int net;
  int gate;

  /**
   * Each stays null until its setter, or a constructor given the matching gate, builds a new
   * two-byte array.
   */
  byte[] numaddress;
  byte[] fipiophysicaladd;
  byte[] fipiologicaladd;

  // ---  internal  ---

  private static final int MAX_STATION = 63;

  // ---  static  ---
  
  static final int DEFAULT_STATION = 0;
  static final int DEFAULT_NETWORK = 127;

  /**
   * Next station number to hand out; it counts down from MAX_STATION.
   */
  private static int currentStation = MAX_STATION;

  // ---  constructor  ---

  AddressXWAY(int n, int s, int g) {
    station = s;
    net = n;
    gate = g;

    numaddress = null;
    fipiophysicaladd = null;
    fipiologicaladd = null;
  }

  AddressXWAY(int n, int s) {
    this(n, s, 0);
  }

  AddressXWAY(int n, int s, int g, int b1, int b2) {
    station = s;
    net = n;
    gate = g;

    numaddress = null;
    fipiophysicaladd = null;
    fipiologicaladd = null;

    // b1 holds two nibbles, so b1=0x12 and b2=4 give numaddress {0x12, 0x04}; any other gate
    // leaves numaddress null.
    if (gate == 0x05) {
        setNUMModulesAddress((byte) ((b1&0xf0)>>4), (byte) (b1&0xf), b2);
    }
  }

  AddressXWAY(int n, int s, int g, int b1, int b2, int b3) {
    station = s;
    net = n;
    gate = g;

    numaddress = null;
    fipiologicaladd = null;

    if (gate == 0x08) {
        // b1 and b3 become the high and low nibbles of the first byte, and b2 is split and
        // rejoined unchanged: b1=1, b2=0x23, b3=4 give {0x14, 0x23}.
        setFIPIOPhysicalAddress(b1, b3, (byte) ((b2&0xf0)>>4), (byte) (b2&0xf));
    }
  }

  void setNUMModulesAddress(byte g1, byte g2, int j) {
    numaddress = new byte[2];
    numaddress[0] = (byte) (g1 * 16 + g2);
    numaddress[1] = (byte) j;
  }

  void setFIPIOPhysicalAddress(int m, int c, byte g, byte s) {
    fipiophysicaladd = new byte[2];

    fipiophysicaladd[0] = (byte) (m * 16 + c);
    fipiophysicaladd[1] = (byte) (g * 16 + s);
  }

  void setFIPIOLogicalAddress(int li, int ci, byte cd, byte ad) {
    fipiologicaladd = new byte[2];

    fipiologicaladd[0] = (byte) (li * 16 + ci);
    fipiologicaladd[1] = (byte) (cd * 16 + ad);
  }
  
  byte[] getNUMModulesAddress() {
    return numaddress;
  }

  byte[] getFIPIOPhysicalAddress() {
    return fipiophysicaladd;
  }

  byte[] getFIPIOLogicalAddress() {
    return fipiologicaladd;
  }

  int getStation() {
    return station;
  }

  int getNetwork() {
    return net;
  }

  int getGate() {
    return gate;
  }

  /**
   * Returns 63, 62 and so on down to 1, then wraps back to 63 on the next call, so it never
   * returns 0; it is synchronized because the counter is static and shared.
   */
  static synchronized int takeStation() {
    if (currentStation == 0) {
      currentStation = MAX_STATION;
    } 
    return currentStation--;
  }

  /**
   * Moves the counter back up by one, capped at MAX_STATION; it keeps no record of which station
   * was freed.
   */
  static synchronized void freeStation() {
    if (currentStation < MAX_STATION) {
      currentStation++;
    } 
  }

  /**
   * Expects "net.station": "1.3" gives net 1, station 3 and gate 0; only a NumberFormatException
   * is turned into XWAYAddressException.
   */
  static AddressXWAY parse(String s) throws Exception
  {
      try {
          int p = s.indexOf(".");
          int n = Integer.parseInt(s.substring(0,p));
          int st = Integer.parseInt(s.substring(p+1));
          return new AddressXWAY(n,st);
      }
      catch(NumberFormatException e) {
          throw new XWAYAddressException(s);
      }
  }
  
  /**
   * Sizes the array as the dot count plus one, so "0.254.5" gives three tokens; StringTokenizer
   * skips empty tokens, so for "1..2" the array has length 3 and its last slot stays null.
   */
  private static String[] utilTokenDot(String nodeFromURL)
  {    
      int nbTokens = 1;
      for(int i = 0; i < nodeFromURL.length(); i++) {
        if(nodeFromURL.charAt(i) == '.') {
          nbTokens++;
        }
      }
      
      StringTokenizer stk = new StringTokenizer(nodeFromURL,".");
      
      String tokens[] = new String[nbTokens];
      int current = 0;
      while(stk.hasMoreTokens()) {
          tokens[current] = stk.nextToken();
          current++;
      }

      return tokens;
  }
  
  /**
   * Parse node string. Format is "{net.st}s.p.t" (machine Xway.Premium) or { "}S.t'{'f[.m.e] (rack)
   * or "}S.t'{'f[.d1.d2.m.e]" (rack in percent quote)
   * 
   * @param nodestring
   *          node string to parse
   * @return Xway address
   * @throws Exception if the string is not a valid XWAY address
   */
  public static AddressXWAY parseETG(String nodestring) throws Exception {
    AddressXWAY n;
    try {
      int step; // if station is present
      String[] aux, auxmachine = null;
      // In the quoted form, 3 tokens are net.station.gate, 5 tokens add two NUM bytes and 6 tokens
      // add three FIPIO bytes; any other count fails.
      if ((nodestring.charAt(0) == '"' && nodestring.charAt(nodestring.length() - 1) == '"')
          || (nodestring.charAt(0) == '\''
              && nodestring.charAt(nodestring.length() - 1) == '\'')) { // rack in percent
                                                                        // quote
        // search for additionnal tokens
        aux = utilTokenDot(nodestring.substring(1, nodestring.length() - 1));

        if (aux.length == 3)// RACK
        {
          int h, s, m;

          h = Integer.parseInt(aux[0]);
          s = Integer.parseInt(aux[1]);
          m = Integer.parseInt(aux[2]);

          // Gates 0x05 and 0x08 are refused here because their extension bytes come only from the
          // 5- and 6-token forms.
          if (h < 0 || h > 255 || s < 0 || s > 255 || (m < 0 || m > 255) || m == 0x05 || m == 0x08) {
            throw new Exception("Invalid station id, must be a valid XWAY address");
          }
          else {
            n = new AddressXWAY(h, s, m);
          }
        }
        else if (aux.length == 5) {// NUM
          int h, s, m, b1, b2;

          h = Integer.parseInt(aux[0]);
          s = Integer.parseInt(aux[1]);
          m = Integer.parseInt(aux[2]);
          b1 = Integer.parseInt(aux[3]);
          b2 = Integer.parseInt(aux[4]);

          if (h < 0 || h > 255 || s < 0 || s > 255 || (m < 0 || m > 255) || m == 0x08 || b1 < 0
              || b1 > 255 || b2 < 0 || b2 > 255) {
            throw new Exception("Invalid station id, must be a valid XWAY address");
          }
          else {
            // The NUM bytes are kept only when m is 0x05; for any other gate, b1 and b2 are
            // checked and then dropped.
            n = new AddressXWAY(h, s, m, b1, b2);
          }
        }
        else if (aux.length == 6) {// FIPIO 0-255 f | l c m = 0x00
                                   // destination gate 0x08,
          int h, s, m, b1, b2, b3;

          h = Integer.parseInt(aux[0]);
          s = Integer.parseInt(aux[1]);
          m = Integer.parseInt(aux[2]);
          b1 = Integer.parseInt(aux[3]);
          b2 = Integer.parseInt(aux[4]);
          b3 = Integer.parseInt(aux[5]);

          if (h < 0 || h > 255 || s < 0 || s > 255 || (m < 0 || m > 255) || b1 < 0 || b1 > 255
              || b2 < 0 || b2 > 255 || b3 < 0 || b3 > 255) {
            throw new Exception("Invalid station id, must be a valid XWAY address");
          }
          else {
            // Any gate passes the check, but the FIPIO bytes are stored only when m is 0x08.
            n = new AddressXWAY(h, s, m, b1, b2, b3);
          }
        }
        else {
          throw new Exception("Invalid station id, must be a valid XWAY address");
        }

      }
      else// old rack whithout quote
      {
        step = 0;

        if (nodestring.charAt(0) == '{') {// if net.station present
          // After the post-increment, step points just past '}', so the rack part starts after the
          // braces.
          step = nodestring.indexOf('}', 1);
          auxmachine = utilTokenDot(nodestring.substring(1, step++));
        }
        // -- rest of rack part
        aux = utilTokenDot(nodestring.substring(step, nodestring.length()));

        // check of the two address
        if ((auxmachine != null && auxmachine.length != 2)
            || (aux.length != 1 && aux.length != 3)) {
          throw new Exception("Invalid station id, must be a valid XWAY address");
        }
        else {
          int h, s, m, f, c, ext;

          // Without a {net.station} prefix, the address defaults to network 0, station 254.
          if (auxmachine == null) {
            h = 0;
            s = 254;
          }
          else {
            h = Integer.parseInt(auxmachine[0]);
            s = Integer.parseInt(auxmachine[1]);
          }

          if (aux.length == 1) {
            if (aux[0].equalsIgnoreCase("SYS")) {
              f = 0x00;
              c = 0x00;
              m = 0x00;
              ext = 0;
            }
            else {
              throw new Exception("Invalid station id, must be a valid XWAY address");
            }

          }
          else {
            m = 0x05;

            int m1 = Integer.parseInt(aux[0]);

            // The first rack token is read as decimal hundreds and units, then repacked as
            // nibbles: 102 gives b1=1, b2=2 and f=0x12; if either part exceeds 15, f becomes 0x100
            // and fails the range check below.
            int b1 = m1 / 100;
            int b2 = m1 % 100;
            if (b1 <= 0xF && b2 <= 0xF) {
              f = b1 * 16 + b2;
            }
            else {
              f = 0x100;
            }

            c = Integer.parseInt(aux[2]);
            ext = Integer.parseInt(aux[1]);

            // ext 1 raises c by 100, so c=4 becomes 104; an ext outside 0..1 is rejected below.
            if (ext == 1) {
              c = c + 100;
            }

          }

          if (h < 0 || h > 255 || s < 0 || s > 255 || m < 0 || m > 255 || m == 0x08 || f < 0
              || f > 255 || c < 0 || c > 255
              || ext < 0 || ext > 1) {
            throw new Exception("Invalid station id, must be a valid XWAY address");
          }
          else {
            // The rack form sets m to 0x05, so f and c become numaddress; SYS sets m to 0 and
            // keeps no extension. For example, "{1.3}102.0.4" yields net 1, station 3, gate 5 and
            // numaddress {0x12, 0x04}.
            n = new AddressXWAY(h, s, m, f, c);
          }
        }

      }

    }

    catch (Exception e) {
      // Every failure ends here with one generic message and its cause dropped, whether a bad
      // number, a wrong token count or an index error from a too-short string.
      throw new Exception("Invalid station id, must be a valid XWAY address");
    }

    return n;
  }

}
