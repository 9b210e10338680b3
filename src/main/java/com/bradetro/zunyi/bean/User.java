/*
 * Holds a single username, with a getter and setter that pass it unchanged.
 */
package com.bradetro.zunyi.bean;

public class User {
	String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
