package com.bradetro.zunyi.utils;

/**
 * Decodes the literal backslash-u escapes (a backslash, 'u', four hex digits) left in the
 * server's JSON text; other text passes through.
 */
public class UnicodeToUtf8 {

	public static String unicodeToUtf8(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u' && isHex(str, i + 2)) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String str, int start) {
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(str.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
