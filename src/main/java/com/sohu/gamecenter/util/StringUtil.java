package com.sohu.gamecenter.util;

import java.util.regex.Pattern;

/**
 * String helpers: null-safe checks, trimming, and the user name / nickname rules of the profile
 * editors.
 */
public class StringUtil {

	/** 1 to 10 Chinese or English letters, digits or underscores (the nickname editor's rule). */
	private static final Pattern NICK_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,10}$");

	/** A letter first, then letters, digits or underscores, 4 to 16 characters in all. */
	private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,15}$");

	/** True when both are null or both hold the same text. */
	public static boolean equals(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** True for null, "" and text made only of blanks. */
	public static boolean isEmptyOrWhitespace(String s) {
		return s == null || strip(s).length() == 0;
	}

	/** Never null: null becomes "". */
	public static String makeSafe(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Removes leading and trailing blanks, control characters and byte-order marks (a server
	 * answer may start with one). Null stays null.
	 */
	public static String strip(String s) {
		if (s == null) {
			return null;
		}
		int start = 0;
		int end = s.length();
		while (start < end && isStripped(s.charAt(start))) {
			start++;
		}
		while (end > start && isStripped(s.charAt(end - 1))) {
			end--;
		}
		return s.substring(start, end);
	}

	private static boolean isStripped(char c) {
		return c <= ' ' || c == '\uFEFF' || c == '\u00A0' || c == '\u3000' || Character.isWhitespace(c);
	}

	/** For values stored in the database: null becomes "", other text is trimmed. */
	public static String tolerant(String s) {
		return s == null ? "" : s.trim();
	}

	/** Checks a nickname: 1 to 10 Chinese or English letters, digits or underscores. */
	public static boolean regiestNickCode(String nickName) {
		return nickName != null && NICK_NAME.matcher(nickName).matches();
	}

	/** Checks a user (login) name: a letter, then letters, digits or underscores, 4 to 16 in all. */
	public static boolean regiestUserName(String userName) {
		return userName != null && USER_NAME.matcher(userName).matches();
	}
}
