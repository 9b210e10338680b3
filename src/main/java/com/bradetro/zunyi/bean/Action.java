/*
 * Serializable data of a volunteer action or meeting, passed between screens as an Intent extra;
 * ActionActivity reads it and shows each field.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;

/**
 * A volunteer action or a meeting.
 */
public class Action implements Serializable {
	/**
	 * A fixed id, so serialized copies stay readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = 23L;

	String title;
	String desc;
	String time;
	String address;
	/**
	 * The counts are kept as text, and ActionActivity sets them straight into TextViews.
	 */
	String inviteNumber;
	String enrollNumber;
	String picsrc;
	/**
	 * ActionActivity shows a label only for 0 to 4 and ignores any other value.
	 */
	int state;//0 not enrolled, 1 enrolled, 2 signed in, 3 signed out, 4 on leave

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getInviteNumber() {
		return inviteNumber;
	}

	public void setInviteNumber(String inviteNumber) {
		this.inviteNumber = inviteNumber;
	}

	public String getEnrollNumber() {
		return enrollNumber;
	}

	public void setEnrollNumber(String enrollNumber) {
		this.enrollNumber = enrollNumber;
	}

	public String getPicsrc() {
		return picsrc;
	}

	public void setPicsrc(String picsrc) {
		this.picsrc = picsrc;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
