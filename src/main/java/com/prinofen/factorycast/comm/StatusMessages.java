/*
 * Maps numeric status codes to localized text. The StatusStrBundle family is loaded once, on the
 * first init or get call; later init calls with another locale change nothing. A code with no
 * entry is formatted into the bundle's default pattern.
 */
package com.prinofen.factorycast.comm;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StatusMessages
{
    private static ResourceBundle messages = null;
    private static String defMsg = "Error {0}";
    private static final String bundleName = "com.prinofen.factorycast.comm.StatusStrBundle";
    private static final String defMsgKey = "defStatusMsg";
    private static final String defEngMsg = "Error {0}";
    
    public static synchronized void init(Locale locale)
    {
        if(messages == null)
        {
            messages = ResourceBundle.getBundle("com.prinofen.factorycast.comm.StatusStrBundle", locale);
            if(messages != null)
                try
                {
                    defMsg = messages.getString("defStatusMsg");
                }
                catch(MissingResourceException e) { }
        }
    }

    public static synchronized String get(Number code)
    {
        if(messages == null)
            init(new Locale(Locale.getDefault().getLanguage(), ""));
        if(messages != null)
            try
            {
                return messages.getString(code.toString());
            }
            catch(MissingResourceException e) { }
        Object value[] = new Object[1];
        value[0] = code;
        // MessageFormat formats the number for the default locale, so code 65536 gives "Error
        // 65,536" in an English locale.
        return MessageFormat.format(defMsg, value);
    }

    
    public static String get(int code)
    {
        return get(new Integer(code));
    }
}
