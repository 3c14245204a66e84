package com.sohu.gamecenter.util;

/**
 * Lenient parsing of the numbers that come as text in server answers: blanks are trimmed and a
 * value that does not parse gives the default.
 */
public class NumberUtil {

	/** Returns 0 when the text is not an int. */
	public static int toInt(String s) {
		return toInt(s, 0);
	}

	public static int toInt(String s, int defValue) {
		if (s == null) {
			return defValue;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			// "3.0" and the like still give their whole part.
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (NumberFormatException e1) {
				return defValue;
			}
		}
	}

	/** Returns 0 when the text is not a long. */
	public static long toLong(String s) {
		if (s == null) {
			return 0L;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s.trim());
			} catch (NumberFormatException e1) {
				return 0L;
			}
		}
	}

	public static float toFloat(String s, int defValue) {
		if (s == null) {
			return defValue;
		}
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}
