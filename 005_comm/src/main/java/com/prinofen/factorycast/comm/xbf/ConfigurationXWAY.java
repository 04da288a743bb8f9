/*
 * Reads an XWAY configuration text from a URL and keeps its DEST and SOURCE addresses and SCAN
 * count in package fields. The constructor splits each trimmed line on spaces, matches keywords
 * case-insensitively and takes a value only when the next token is exactly "=".
 */
package com.prinofen.factorycast.comm.xbf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * C'est la classe qui est chargee de lire le fichier de configuration de xway sur serveur
**/
class ConfigurationXWAY {
	/**
	 * A later duplicate keyword overwrites the earlier value; an absent key leaves 0 or null.
	 */
	int scansNumber;
	AddressXWAY dest;
	AddressXWAY source;
/**
 * C'est le constructeur de la classe ConfigurationXWAY. 
 * @param url L'url de fichier de configuration de XWAY.
**/
	ConfigurationXWAY(URL url)throws Exception
	{
		String s;

		URLConnection urlConnection=url.openConnection();
		// A length of -1 means the server reported no length, which is treated as a failure.
		if(urlConnection.getContentLength()==-1)
		{
			System.out.println("Could not connect to XWAY configuration file : ["+url+"]");
			throw new XWAYException("Could not connect to XWAY configuration file : ["+url+"]");
		}
                                          
		try(InputStreamReader inputStreamReader=new InputStreamReader(urlConnection.getInputStream());
			BufferedReader bufferedReader=new BufferedReader(inputStreamReader))
		{
			while((s=bufferedReader.readLine())!=null)
			{
				  s=s.trim();                         
				  if(s!=null && s.length()>0)
				  {
					StringTokenizer st=new StringTokenizer(s," ");
					while(st.hasMoreTokens())
					{
						String keyword=st.nextToken();
						if(keyword.toUpperCase().equals("DEST"))
						{
							// A keyword ending its line makes nextToken throw, aborting
							// construction.
							String sep=st.nextToken();
							if(sep.equals("="))
							{
								dest=AddressXWAY.parse(st.nextToken());		
							}
						}
						else if(keyword.toUpperCase().equals("SOURCE"))
						{
							String sep=st.nextToken();
							if(sep.equals("="))
							{
								source=AddressXWAY.parse(st.nextToken());		
							}
						}
						else if(keyword.toUpperCase().equals("SCAN"))
						{ 
							String sep=st.nextToken();
							if(sep.equals("="))
							{
								try
								{
									 // A non-numeric value is ignored, keeping the previous count.
									 scansNumber=Integer.parseInt(st.nextToken());
								}
								catch (Exception e) {}		
							}
						}				
					}
				}

			}
		}

	}
 }
