/*
 * Holds a group id, name and affiliations count behind plain getters and setters.
 */
package com.easemob.chat;

/**
 * Stand-in for the EaseMob chat SDK's group: the fields DBUtils stores.
 */
public class EMGroup {
	private String groupId;
	private String groupName;
	private int affiliationsCount;

	public EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getAffiliationsCount() {
		return affiliationsCount;
	}

	public void setAffiliationsCount(int affiliationsCount) {
		this.affiliationsCount = affiliationsCount;
	}
}
