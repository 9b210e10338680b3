package com.easemob.easeui.domain;

/**
 * Stand-in for EaseUI's user: a chat user by name.
 */
public class EaseUser {
	private String username;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
