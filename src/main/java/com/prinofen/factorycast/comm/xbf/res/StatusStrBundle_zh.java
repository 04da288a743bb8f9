/*
 * Supplies the Chinese text for status codes, keyed by the code written as a decimal string. The
 * codes come in three ranges based at 0, 256 and 512: 258 is 256 plus 2, and 514 is 512 plus 2.
 * The defStatusMsg entry holds a pattern with a {0} placeholder in MessageFormat style.
 */
package com.prinofen.factorycast.comm.xbf.res;

import java.util.ListResourceBundle;

/**
 * The _zh suffix lets ResourceBundle.getBundle select this class for Chinese locales.
 */
public class StatusStrBundle_zh extends ListResourceBundle {
	/**
	 * Each row is a key followed by its value; a key missing here goes to a parent bundle or else
	 * throws MissingResourceException.
	 */
	private static final Object[][] strings= {

		    {"defStatusMsg", "\u9519\u8BEF {0}"},
			
			//Modbus exception codes
            {"1", "\u975E\u6CD5 Modbus \u529F\u80FD\u4EE3\u7801"},
		
            {"2", "\u975E\u6CD5\u6570\u636E\u5730\u5740"},
            
            {"3", "\u975E\u6CD5\u6570\u636E\u503C"},

			//exception status for Modbus program commands
            {"257", "\u975E\u6CD5 Modbus \u7A0B\u5E8F\u547D\u4EE4"},
            
            {"258", "\u5730\u5740\u6216\u5730\u5740\u8303\u56F4\u5BF9 Modbus \u7A0B\u5E8F\u547D\u4EE4\u975E\u6CD5"},
            
            {"263", "\u53C2\u8003\u53F7\u6216\u53C2\u8003\u8303\u56F4\u5BF9 Modbus \u7A0B\u5E8F\u547D\u4EE4\u975E\u6CD5"},
            
            {"264", "Modbus \u7A0B\u5E8F\u547D\u4EE4\u4E2D\u5B58\u5728\u975E\u6CD5\u53C2\u6570"},

            //IEC exception status table
            {"514", "IEC \u7A0B\u5E8F\u4E0D\u53EF\u7528"},
            
            {"515", "IEC \u7A0B\u5E8F\u7B26\u53F7\u4E0D\u53EF\u7528"},
            
            {"516", "\u54CD\u5E94\u8D85\u51FA\u62A5\u6587\u8303\u56F4"},
            
            {"517", "\u53C2\u6570\u5BF9\u201C\u8BFB\u53D6\u670D\u52A1\u201D\u975E\u6CD5"},
            
            {"518", "\u53C2\u6570\u5BF9\u201C\u5199\u5165\u670D\u52A1\u201D\u975E\u6CD5"},
            
            {"519", "\u63A7\u5236\u5668\u5904\u4E8E\u201C\u8BFB\u53D6\u670D\u52A1\u201D\u7684\u5728\u7EBF\u4FEE\u6539\u6A21\u5F0F\u4E0B"},
            
            {"520", "\u63A7\u5236\u5668\u5904\u4E8E\u201C\u5199\u5165\u670D\u52A1\u201D\u7684\u5728\u7EBF\u4FEE\u6539\u6A21\u5F0F\u4E0B"},
            
            {"521", "\u63A7\u5236\u5668\u7684\u201C\u5B58\u50A8\u5668\u4FDD\u62A4\u201D\u5F00\u5173\u5DF2\u5F00\u542F"},
            
            {"522", "IEC \u7A0B\u5E8F\u6709\u53E6\u4E00\u4E2A\u7248\u672C"},
		
            //normal status is always the same
            {"0", "\u6B63\u5E38"},
            
            {"256", "\u6B63\u5E38"},
            
            {"512", "\u6B63\u5E38"},
		
	};
	/**
	 * Returns the strings.
	 */
	public Object[][] getContents() {
		// Returns the shared static array itself; ListResourceBundle reads it once, on first
		// lookup, to build its key map.
		return strings;
	}
}
