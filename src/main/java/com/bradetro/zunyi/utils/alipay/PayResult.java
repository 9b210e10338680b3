/*
 * Splits a raw pay result at each semicolon and keeps the brace-wrapped values of the
 * resultStatus, result and memo parts; other parts are ignored, and a missing part leaves its
 * getter returning null.
 */
package com.bradetro.zunyi.utils.alipay;

/**
 * The pay result string "resultStatus={9000};memo={...};result={...}" split into its parts.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		for (String param : rawResult.split(";")) {
			if (param.startsWith("resultStatus={")) {
				resultStatus = getValue(param, "resultStatus");
			} else if (param.startsWith("result={")) {
				result = getValue(param, "result");
			} else if (param.startsWith("memo={")) {
				memo = getValue(param, "memo");
			}
		}
	}

	/**
	 * The text inside the braces of key={...}.
	 */
	private static String getValue(String param, String key) {
		int end = param.endsWith("}") ? param.length() - 1 : param.length();
		// Skips the key, the equals sign and the opening brace: for memo={ok}, 4 + 2 = 6, so
		// substring(6, 8) gives ok; a value with no closing brace runs to the end.
		return param.substring(key.length() + 2, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
