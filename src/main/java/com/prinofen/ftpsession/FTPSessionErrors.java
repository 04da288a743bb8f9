/*
 * Maps FTP error reply codes to short text messages, filling a table from two parallel arrays on
 * construction and answering lookups by integer code.
 */
package com.prinofen.ftpsession;

import java.util.Hashtable;

class FTPSessionErrors {
  Hashtable errTable = new Hashtable();
  public static final int[] errs = { 500, 501, 502, 503, 504, 530, 532, 550, 551, 552, 553 };

  /**
   * Entry i describes errs[i], so both arrays must keep the same length and order.
   */
  public static final String[] errstr = { "Syntax error, command unrecognized", "Syntax error in parameters or arguments", "Command not implemented", "Bad sequence of commands", "Command not implemented for that parameter", "Not logged in", "Need account for storing files", "Requested action not taken", "Requested action aborted: page type unknown", "Requested file action aborted", "Requested action not taken" };

  public FTPSessionErrors() {
    for (int i = 0; i < errs.length; i++) {
      errTable.put(new Integer(errs[i]), errstr[i]);
    }
  }

  public String getError(int code) {
    // Returns null for any code not listed in errs, for example 421.
    return (String) errTable.get(new Integer(code));
  }
}
