/*
 * Reads an XWAY configuration text from a URL and keeps the destination address it names. Lines
 * are split on spaces. The token sequence "DEST = address", with DEST in any case, sets dest, and
 * a later match replaces an earlier one.
 */
package com.prinofen.factorycast.comm.xbf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

class ConfigurationXWAY
{
    AddressXWAY dest;

    ConfigurationXWAY(URL url)
        throws Exception
    {
        URLConnection con = url.openConnection();
        // A stream with unknown content length is refused with XWAYException.
        if(con.getContentLength() != -1)
        {
            try (BufferedReader conf =
                new BufferedReader(new InputStreamReader(con.getInputStream())))
            {
                String line;
                while((line = conf.readLine())!=null)
                {
                    line = line.trim();
                    if (line!=null && line.length()>0)
                    {
                        StringTokenizer tok = new StringTokenizer(line, " ");
                        while(tok.hasMoreTokens())
                        {
                            String toc = tok.nextToken();
                            // The token after DEST is consumed even when it is not "="; a line
                            // that ends early makes nextToken throw NoSuchElementException.
                            if(toc.toUpperCase().equals("DEST") && tok.nextToken().equals("="))
                                dest = AddressXWAY.parse(tok.nextToken());
                        }
                    }
                }
            }
        }
        else
        {
            System.out.println("Could not connect to XWAY configuration file : ["+url+"]");
            throw new XWAYException("Could not connect to XWAY configuration file : ["+url+"]");
        }
    }
}
