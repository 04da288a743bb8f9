package com.prinofen.misc;

import java.util.Locale;

/**
 * Settings shared by the applets, the beans and the symbol table. The FTP login and the symbol
 * file's path on the device are plain settings, read from system properties (prinofen.ftp.user,
 * prinofen.ftp.password, prinofen.namespace.file), with the defaults below.
 */
public class GlobalConfig
{
	/** Bounds of a polling delay, in ms. */
	public static final int MIN_POLLING_DELAY = 10;
	public static final int MAX_POLLING_DELAY = 1000;

	/**
	 * The default language, without its country, so a de_AT default gives the German texts.
	 */
	public static Locale getLocale()
	{
		return new Locale(Locale.getDefault().getLanguage(), "");
	}

	public static String getFtpUser()
	{
		return System.getProperty("prinofen.ftp.user", "plcuser");
	}

	public static String getFtpPassword()
	{
		return System.getProperty("prinofen.ftp.password", "plcpass");
	}

	/**
	 * The symbol file's path on the device's FTP server.
	 */
	public static String getNamespaceFile()
	{
		return System.getProperty("prinofen.namespace.file", "/conf/namespace.dat");
	}
}
