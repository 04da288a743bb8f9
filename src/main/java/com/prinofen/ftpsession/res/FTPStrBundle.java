/*
 * Supplies message texts keyed by three-digit code strings. The 5xx keys follow standard FTP
 * server failure replies, while the 6xx keys name failures on the client side, such as host
 * lookup, sockets, streams and single commands.
 */
package com.prinofen.ftpsession.res;

import java.util.ListResourceBundle;

/**
 * The base (English) bundle for the FTP session's messages. FTPSession loads it by this name,
 * and the language bundles beside it fall back on it.
 */
public class FTPStrBundle extends ListResourceBundle {

    /**
     * Keys are strings, not numbers, so a lookup must pass the code as text, for example "530"
     * rather than the int 530. A key found neither here nor in a language bundle makes
     * ResourceBundle.getString throw MissingResourceException.
     */
    static final Object[][] contents = {
    	    {"500","Syntax error, command unrecognized"},
    	    {"501","Syntax error in parameters or arguments"},
    	    {"502","Command not implemented"},
    	    {"503","Bad sequence of commands"},
    	    {"504","Command not implemented for that parameter"},
    	    {"530","Not logged in"},
    	    {"532","Need account for storing files"},
    	    {"550","Requested action not taken"},
    	    {"551","Requested action aborted: page type unknown"},
    	    {"552","Requested file action aborted"},
    	    {"553","Requested action not taken"},
    	    {"600","Unknown host"},
    	    {"601","Connection with the host failed"},
    	    {"602","Setting up the input or output stream failed"},
    	    {"603","Command failed, cannot read from the input stream"},
    	    {"604","Command failed, bad number format"},
    	    {"605","Command failed, string index out of range"},
    	    {"606","Invalid reply code"},
    	    {"607","A user name must be entered"},
    	    {"608","Check the user name"},
    	    {"609","Communication failure"},
    	    {"610","PWD command failed"},
    	    {"611","Deleting the file list failed"},
    	    {"612","Cannot delete the directory"},
    	    {"613","Cannot create the directory"},
    	    {"614","Cannot change the directory"},
    	    {"615","Cannot change the transfer mode"},
    	    {"617","Cannot delete the file"},
    	    {"618","Cannot open the data connection"},
    	    {"619","User command failed"},
    	    {"620","Reply to closing the data connection expected from the server"},
    	    {"621","Cannot create the buffered input stream"},
    	    {"622","Cannot create the buffered output stream"},
    	    {"623","Delete file command failed"},
    	    {"624","Cannot create the server socket"},
    	    {"625","Cannot create the buffered reader"},
    	    {"626","Cannot close the server socket"},
    	    {"627","Read request timed out, check your hardware or protocol stacks"},
    	    {"628","Literal command failed"},
    	    {"629","Cannot rename the file"},
    	    {"630","Format command failed"}
    };

    /**
     * Returns the shared array itself, not a copy. ListResourceBundle builds its lookup table from
     * these rows, so each row must stay a pair of a String key and its message.
     */
    public Object[][] getContents() {
        return contents;
    }

}
