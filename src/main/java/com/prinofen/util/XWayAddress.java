/*
 * Holds three text lines (dest, source, scan) and writes them out as a small file. The source line
 * is built from the destination IP: everything before its last dot, followed by ".63".
 * setDestination updates both lines together, so they stay in step. writeFile creates xway.txt in
 * the working directory and passes a writer to writeData, which prints the dest, source and scan
 * lines in that order.
 */
package com.prinofen.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class XWayAddress
{
    private String destination;
    private String source;
    private String scan;
    
    public XWayAddress()
    {
        destination = new String( "dest = ");      //  the destination
        source = new String( "source = 127.63");   //  the source
        scan = new String( "scan = 10");
    }
    
    public XWayAddress( String ip)
    {
        destination = new String( "dest = " + ip);  // "dest = " followed by the given address
        source = new String( "source = " + parseNet( ip)+".63");  // network part of the address followed by ".63"
        scan = new String( "scan = 10");  // this is just a default
    }
    
    public String getDestination()
    {
        return destination;
    }
    
    public String getSource()
    {
        return source;
    }
    
    public String getScan()
    {
        return scan;
    }
    
    public void setDestination( String ip)
    {
        destination = new String( "dest = " + ip);
        source = new String( "source = " + parseNet( ip) + ".63");
    }
    
    public void writeFile() throws IOException
    {
        // Writes xway.txt into the working directory. FileWriter overwrites any existing file.
        PrintWriter out = new PrintWriter(new FileWriter( new File( System.getProperty("user.dir"), "xway.txt")));
        writeData( out); 
        out.close();
    }
    
    public void writeData( PrintWriter out) throws IOException
    {
        out.println( destination);
        out.println( source);
        out.println( scan);
    }
    
    private String parseNet( String ip)
    {
        int index = ip.lastIndexOf( '.');
        return new String( ip.substring( 0, index)); 
    }
}
