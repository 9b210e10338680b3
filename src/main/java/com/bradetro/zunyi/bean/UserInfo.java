/*
 * Holds a user's src, nickname and sex as plain fields with pass-through accessors; sex reads as 0
 * until set.
 */
package com.bradetro.zunyi.bean;

public class UserInfo {
	String src;
	String nickname;
	int sex;//0 man, 1 woman

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
