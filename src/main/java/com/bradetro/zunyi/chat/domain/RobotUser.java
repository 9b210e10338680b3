/*
 * An EaseUser subtype with a username-only constructor and no members of its own.
 */
package com.bradetro.zunyi.chat.domain;

import com.easemob.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

	public RobotUser(String username) {
		super(username);
	}
}
