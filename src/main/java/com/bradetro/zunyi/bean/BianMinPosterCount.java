/*
 * Holds the result, message and click count of a poster's count reply, all as strings; they are
 * set only through the constructor, and message has no getter.
 */
package com.bradetro.zunyi.bean;

/**
 * The click count answer for a convenience-service poster.
 */
public class BianMinPosterCount {
	String result;
	String message;
	String clickcount;

	public BianMinPosterCount(String result, String message, String clickcount) {
		this.result = result;
		this.message = message;
		this.clickcount = clickcount;
	}

	public String getResult() {
		return result;
	}

	public String getClickcount() {
		return clickcount;
	}
}
