/*
 * Loads the XWAY source and destination addresses and a scan count from a text resource at a URL.
 * Each line is split on whitespace; the keys DEST, SOURCE and SCAN, in any case, must be followed
 * by "=" and a value, and addresses are written "network.station".
 */
package com.prinofen.factorycast.comm.xbf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

class ConfigurationXWAY
{
 	AddressXWAY dest, source;
 	int scansNumber;
 	ConfigurationXWAY(URL confFile) throws Exception{
 		URLConnection conn = confFile.openConnection();
 		int contentLength = conn.getContentLength();
 		// A content length of -1 skips reading entirely and falls back to fixed defaults.
 		if(contentLength != -1){
 			try(BufferedReader input=new BufferedReader(new InputStreamReader(conn.getInputStream()))){
	 			String line;
	 			while((line=input.readLine())!=null){
	 				line=line.trim();
	 				if((line != null) && (line.length()>0)){
		 				StringTokenizer strtok=new StringTokenizer(line);
		 				while(strtok.hasMoreTokens()){
		 					String token=strtok.nextToken();
		 					if(token.toUpperCase().equals("DEST")){
		 						token=strtok.nextToken();
		 						if(token.equals("=")){
		 							dest=AddressXWAY.parse(strtok.nextToken());
		 						}
		 						continue;
		 					}
		 					if(token.toUpperCase().equals("SOURCE")){
		 						token=strtok.nextToken();
		 						if(token.equals("="))
		 							source=AddressXWAY.parse(strtok.nextToken());
		 						continue;
		 					}
		 					if(token.toUpperCase().equals("SCAN")){
		 						token=strtok.nextToken();
		 						if(token.equals("=")){
									try {
										// A non-numeric SCAN value is ignored, leaving scansNumber
										// at its previous value, 0 if never set.
										scansNumber = Integer.parseInt(strtok.nextToken());
									}catch (Exception pere){
									}
								}

		 					}
		 				}
		 			}
	 			}
 			}
 		}else{
 			// Defaults: destination network 1 station 1, source network 1 station 63, both with
 			// gate 0.
 			String sdest="1.1";
 			dest=AddressXWAY.parse(sdest);
 			String ssource="1.63";
 			source=AddressXWAY.parse(ssource);
 			System.out.println("Could not connect to XWAY configuration file : ["+confFile+"]");
 			System.out.println("USE DEFAULT ADRESS XWAY dest: "+sdest+" source: "+ssource);
 		}
 	}
}
