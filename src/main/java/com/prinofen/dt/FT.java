/*
 * Converts between Number values and text for a display format (the int constants) combined with a
 * type code from DT. formatValue renders decimal, zero-padded hex or binary, real, printable ASCII
 * bytes, or a d/h/m/s/ms duration. parseValue reverses this. It returns null for empty text, for
 * an unhandled format and type pair, or for a value outside the type's ceiling. Malformed digits
 * throw NumberFormatException from the valueOf calls. The boxed class returned depends on the type
 * code, not on the format.
 */
package com.prinofen.dt;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

public class FT
{
	/**
	 * Format codes are numbered separately from the DT type codes. N_FMTS is their count.
	 */
	public static final int NOFMT	= 0;
	public static final int BOOL	= 1;
	public static final int DEC		= 2;
	public static final int HEX		= 3;
	public static final int BIN		= 4;
	public static final int REAL	= 5;
	public static final int ASCII	= 6;
	public static final int TIME	= 7;

	public static final int N_FMTS	= 8;

	/**
	 * Upper limits that parseValue enforces for the unsigned types, 255, 65535 and 2^32 - 1.
	 */
	private static final short MAX_USHORT = 0xff;
	private static final int MAX_UINT = 0xffff;
	private static final long MAX_UDINT = 0xffffffffL;

	private static final String ZEROES = "00000000000000000000000000000000";

	/**
	 * A single default-locale formatter is shared by every caller and has its digit limits reset
	 * on each use, so formatReal locks it.
	 */
	private static final DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();

	public static String formatValue(Number value, int fmt, short dt)
	{
		String result;
		int i;
		long l;

		switch(fmt)
		{
		case DEC:
			// Only REAL goes through formatReal. Every other type, LREAL included, prints through
			// toString.
			if(dt == DT.REAL)
				result = formatReal(value.doubleValue());
			else
				result = value.toString();
			break;

		case HEX:
		case BIN:
			l = value.longValue();
			int digits;

			// The value is masked to the type's width, so negative values show their
			// two's-complement bits. For example, SHORT -1 becomes 0xff and prints "FF". digits
			// holds the byte count at this point.
			switch(dt)
			{
			case DT.BOOL:
				return value.toString();
			case DT.SHORT:
			case DT.USHORT:
				l &= 0xff;
				digits = 1;
				break;
			case DT.INT:
			case DT.UINT:
				l &= 0xffff;
				digits = 2;
				break;
			// Any other type, such as DINT, REAL or LONG, is cut to 32 bits.
			default:
				l &= 0xffffffffL;
				digits = 4;
				break;
			}

			// The byte count becomes a digit count, 2 hex digits or 8 bits per byte.
			if(fmt == HEX)
			{
				digits *= 2;
				result = Long.toHexString(l).toUpperCase();
			}
			else
			{
				digits *= 8;
				result = Long.toBinaryString(l);
			}

			// Left-pads with zeros, for example INT 5 in HEX gives "5", which becomes "0005". The
			// 32-zero literal covers the widest case, 32 binary digits.
			if(result.length() < digits)
				result  = "00000000000000000000000000000000".substring(0, digits-result.length()) + result;

			break;

		case REAL:
			result = formatReal(value.doubleValue());
			break;

		case ASCII:
			byte[] bytes;

			l = value.longValue();

			// Bytes are taken high byte first, so INT 0x4142 gives "AB".
			switch(dt)
			{
			case DT.BOOL:
			case DT.SHORT:
			case DT.USHORT:
				bytes = new byte[1];
				bytes[0] = (byte)l;
				break;

			case DT.INT:
			case DT.UINT:
				bytes = new byte[2];
				bytes[0] = (byte)(l >> 8);
				bytes[1] = (byte)l;
				break;

			default:
				bytes = new byte[4];
				bytes[0] = (byte)(l >> 24);
				bytes[1] = (byte)(l >> 16);
				bytes[2] = (byte)(l >> 8);
				bytes[3] = (byte)l;
				break;
			}

			// Any byte outside printable ASCII 32..126 becomes '?', and that includes negative
			// bytes.
			for(i=0; i<bytes.length; i++)
				if(bytes[i] < 32 || bytes[i] > 126)
					bytes[i] = '?';

			result = new String(bytes);
			break;

		case TIME:
			// The value is read as milliseconds and split into days, hours, minutes, seconds and
			// ms by successive division and remainder. For example, 90061001 gives
			// "1d_1h_1m_1s_1ms".
			l = value.longValue();

			long d = l/(1000*60*60*24);
			l %= (1000*60*60*24);

			long h = l/(1000*60*60);
			l %= (1000*60*60);

			long m = l/(1000*60);
			l %= (1000*60);

			long s = l/1000;
			l %= 1000;

			// Output starts at the largest nonzero unit and stops after the last nonzero one, and
			// zero units in between are kept. For example, 3600500 gives "1h_0m_0s_500ms", and 0
			// gives "0ms".
			if(d > 0)
			{
				if(l > 0)
					result = d + "d_" + h + "h_" + m + "m_" + s + "s_" + l + "ms";
				else if(s > 0)
					result = d + "d_" + h + "h_" + m + "m_" + s + "s";
				else if(m > 0)
					result = d + "d_" + h + "h_" + m + "m";
				else if(h > 0)
					result = d + "d_" + h + "h";
				else
					result = d + "d";
			}
			else if(h > 0)
			{
				if(l > 0)
					result = h + "h_" + m + "m_" + s + "s_" + l + "ms";
				else if(s > 0)
					result = h + "h_" + m + "m_" + s + "s";
				else if(m > 0)
					result = h + "h_" + m + "m";
				else
					result = h + "h";
			}
			else if(m > 0)
			{
				if(l > 0)
					result = m + "m_" + s + "s_" + l + "ms";
				else if(s > 0)
					result = m + "m_" + s + "s";
				else
					result = m + "m";
			}
			else if(s > 0)
			{
				if(l > 0)
					result = s + "s_" + l + "ms";
				else
					result = s + "s";
			}
			else
				result = l + "ms";
			break;

		default:
			result = value.toString();
			break;
		}

		return result;
	}

	/**
	 * Magnitudes outside [0.00001, 100000) use Float's own string form, which can switch to
	 * exponent notation. Zero also takes this path and gives "0.0".
	 */
	private static String formatReal(double r)
	{
		String result;

		double abs = Math.abs(r);

		if(abs < 0.00001 || abs >= 100000.0)
		{
			result = String.valueOf((float)r);
		}
		else
		{
			synchronized(formatter)
			{
				formatter.setMinimumFractionDigits(1);

				// Fewer fraction digits are allowed as the magnitude grows, keeping about six
				// significant digits. For example, 3.14159265 gives 3.14159. The minimum of 1
				// makes 2.0 print as "2.0", with any grouping and decimal separator set by the
				// default locale.
				if(abs >= 10000.0)
					formatter.setMaximumFractionDigits(1);
				else if(abs >= 1000.0)
					formatter.setMaximumFractionDigits(2);
				else if(abs >= 100.0)
					formatter.setMaximumFractionDigits(3);
				else if(abs >= 10.0)
					formatter.setMaximumFractionDigits(4);
				else
					formatter.setMaximumFractionDigits(5);

				result = formatter.format(r);
			}
		}

		return result;
	}

	public static Number parseValue(String t, int fmt, short dt)
	{
		Number result = null;

		if(t == null || t.length() == 0)
			return null;

		switch(fmt)
		{
		// Accepted only for DT.BOOL, and only when the text parses to 0 or 1. Anything else
		// numeric returns null.
		case BOOL:
			if(dt == DT.BOOL)
			{
				Byte b = Byte.valueOf(t);
				if(b.intValue() == 0 || b.intValue() == 1)
					result = b;
			}
			break;

		case DEC:
			switch(dt)
			{
			// Signed types rely on the boxed parser for range, so SHORT is parsed as a Byte and
			// rejects 200 with an exception. INT uses Short and DINT uses Integer.
			case DT.SHORT:
				result = Byte.valueOf(t);
				break;

			case DT.USHORT:
				Short s = Short.valueOf(t);
				if(s.intValue() >= 0 && s.intValue() <= MAX_USHORT)
					result = s;
				break;

			case DT.INT:
				result = Short.valueOf(t);
				break;

			case DT.UINT:
				Integer i = Integer.valueOf(t);
				if(i.intValue() >= 0 && i.intValue() <= MAX_UINT)
					result = i;
				break;

			case DT.DINT:
				result = Integer.valueOf(t);
				break;

			// TIME shares the UDINT range, and in DEC format it is plain milliseconds.
			case DT.UDINT:
			case DT.TIME:
				Long l = Long.valueOf(t);
				if(l.longValue() >= 0 && l.longValue() <= MAX_UDINT)
					result = l;
				break;
			}

			break;

		case HEX:
		case BIN:
			// Signed and unsigned types are both checked as unsigned, so a signed value is entered
			// by its bit pattern. For example, SHORT "FF" returns Short 255, not -1.
			int radix = fmt == HEX ? 16 : 2;

			switch(dt)
			{
			case DT.SHORT:
			case DT.USHORT:
				Short s = Short.valueOf(t, radix);
				if(s.intValue() >= 0 && s.intValue() <= MAX_USHORT)
					result = s;
				break;

			case DT.INT:
			case DT.UINT:
				Integer i = Integer.valueOf(t, radix);
				if(i.intValue() >= 0 && i.intValue() <= MAX_UINT)
					result = i;
				break;

			case DT.DINT:
			case DT.UDINT:
				Long l = Long.valueOf(t, radix);
				if(l.longValue() >= 0 && l.longValue() <= MAX_UDINT)
					result = l;
				break;
			}

			break;

		case REAL:
			if(dt == DT.REAL)
				result = Float.valueOf(t);

			break;

		case ASCII:
			// Eliminate trailing spaces
			int len = t.length();

			while(len > 0 && t.charAt(len-1) == ' ')
				len--;

			StringBuffer sb = new StringBuffer(len>0?t.substring(0, len):"");

			switch(dt)
			{
			case DT.SHORT:
			case DT.USHORT:
				if(sb.length() <= 1)
				{
					sb.append(" ");
					result = new Byte((byte)sb.charAt(0));
				}
				break;

			case DT.INT:
			case DT.UINT:
				if(sb.length() <= 2)
				{
					sb.append("  ");
					result = new Short((short)((sb.charAt(0) << 8) | sb.charAt(1)));
				}
				break;

			case DT.DINT:
			case DT.UDINT:
				if(sb.length() <= 4)
				{
					sb.append("    ");
					result = new Integer((sb.charAt(0) << 24) | (sb.charAt(1) << 16) | (sb.charAt(2) << 8) | (sb.charAt(3)));
				}
				break;
			}

			break;

		case TIME:
			long dd = 0;
			long hh = 0;
			long mm = 0;
			long ss = 0;
			long ll = 0;

			// tokenize t

			String[] tokens = new String[5];
			// At most five underscore-separated tokens are allowed, one per unit, and a sixth
			// returns null.
			int ntokens = 0;

			// Trimming and lowercasing let "1H_30M" parse.
			StringTokenizer st = new StringTokenizer(t.trim().toLowerCase(), "_", false);
			while(st.hasMoreTokens())
			{
				if(ntokens >= tokens.length)
					return null;

				tokens[ntokens++] = st.nextToken();
			}

			// parse tokens

			for(int i=0; i<ntokens; i++)
			{
				String token = tokens[i];
				// The order of these tests matters. "ms" also ends with "s", so the seconds branch
				// excludes it. Units may come in any order, and a repeated unit overwrites the
				// earlier one. A bare number or an unknown suffix returns null.
				if(token.endsWith("d") && token.length() > 1)
				{
					dd = Long.parseLong(token.substring(0, token.length()-1));
					if(dd < 0)
						return null;
				}
				else if(token.endsWith("h") && token.length() > 1)
				{
					hh = Long.parseLong(token.substring(0, token.length()-1));
					if(hh < 0)
						return null;
				}
				else if(token.endsWith("m") && token.length() > 1)
				{
					mm = Long.parseLong(token.substring(0, token.length()-1));
					if(mm < 0)
						return null;
				}
				else if(token.endsWith("s") && !token.endsWith("ms") && token.length() > 1)
				{
					ss = Long.parseLong(token.substring(0, token.length()-1));
					if(ss < 0)
						return null;
				}
				else if(token.endsWith("ms") && token.length() > 2)
				{
					ll = Long.parseLong(token.substring(0, token.length()-2));
					if(ll < 0)
						return null;
				}
				else
					return null;
			}

			// Total in milliseconds, for example "1h_30m" gives 5400000.
			Long total = new Long(dd*86400000 + hh*3600000 + mm*60000 + ss*1000 + ll);

			// A result is produced only for USHORT, UINT, UDINT and TIME within their ceilings.
			// For example, USHORT "300ms" exceeds 255 and returns null.
			switch(dt)
			{
			case DT.USHORT:
				if(total.longValue() <= MAX_USHORT)
					result = total;
				break;

			case DT.UINT:
				if(total.longValue() <= MAX_UINT)
					result = total;
				break;

			case DT.UDINT:
			case DT.TIME:
				if(total.longValue() <= MAX_UDINT)
					result = total;
				break;
			}		
			break;
		}

		return result;
	}
}
