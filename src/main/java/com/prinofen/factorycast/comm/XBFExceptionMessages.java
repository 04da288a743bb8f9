package com.prinofen.factorycast.comm;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the XBF exception keys, from com.prinofen.factorycast.comm.XBFExceptionStrBundle.
 */
public class XBFExceptionMessages
{
    private static ResourceBundle messages = null;
    private static final String bundleName = "com.prinofen.factorycast.comm.XBFExceptionStrBundle";

    /**
     * The bundle loads only once. A later call with a different locale has no effect.
     */
    public static synchronized void init(Locale locale)
    {
        if(messages == null)
            messages = ResourceBundle.getBundle(bundleName, locale);
    }

    /**
     * Returns the key itself when the bundle has no text for it.
     */
    public static synchronized String get(String key)
    {
        if(messages == null)
            init(new Locale(Locale.getDefault().getLanguage(), ""));
        try
        {
            return messages.getString(key);
        }
        catch(MissingResourceException e) { }
        return key;
    }
}
