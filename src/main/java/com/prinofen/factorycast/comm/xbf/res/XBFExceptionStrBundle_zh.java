package com.prinofen.factorycast.comm.xbf.res;

import java.util.ListResourceBundle;

/**
 * a bundle containing string data for the Exception Class
 */
public class XBFExceptionStrBundle_zh extends ListResourceBundle {
	/**
	 * Keys are symbolic error names rather than numeric codes; a name absent from this and any
	 * parent bundle makes getString throw MissingResourceException.
	 */
	private static final Object[][] strings= {
	
		//MBAP read errors
		{"MBAPRead", "MBAP/TCP \u8BFB\u53D6\u9519\u8BEF"},
			
		//Exceptions related to building and parsing Modbus TCP messages
		{"IllegalReferenceType", "\u975E\u6CD5\u53C2\u8003\u7C7B\u578B"}, 
		{"UnsupportedAddress", "\u5730\u5740\u5BF9\u4E8E\u5199\u5165\u64CD\u4F5C\u975E\u6CD5"},
		{"InvalidLen", "\u65E0\u6548\u54CD\u5E94\u957F\u5EA6"}, 
		{"EOFMBAP", "\u8BFB\u53D6 MBAP \u5934\u65F6\u9047\u5230\u610F\u5916 EOF"}, 
		{"IncompleteMBAP", "MBAP \u5934\u4E0D\u5B8C\u6574"},
		{"BadMBAP", "MBAP \u5934\u5DF2\u635F\u574F"},
		{"EOFMBUS", "\u8BFB\u53D6 Modbus \u54CD\u5E94\u65F6\u9047\u5230\u610F\u5916 EOF"},
		{"IncompleteMBUS", "Modbus \u54CD\u5E94\u4E0D\u5B8C\u6574"},
			
		//exceptions related to data types and addresses
		{"MismatchDT", "\u4E0E\u6570\u636E\u7C7B\u578B\u4E0D\u517C\u5BB9"}, 
		{"IllegalWrite", "\u5BF9\u4E8E\u5199\u5165\u64CD\u4F5C\u975E\u6CD5"},
		{"UnknownType", "\u672A\u77E5\u7C7B\u578B"}, 
		{"OffsetAddress", "\u5730\u5740\u4E0D\u662F\u5B57\u5BF9\u9F50"},
		
	};
	/**
	 * Returns the strings.
	 */
	public Object[][] getContents() {
		// Returns the static table itself, not a copy, so every instance shares it.
		return strings;
	}
}
