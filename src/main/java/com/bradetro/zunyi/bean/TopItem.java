/*
 * Plain data holder: every field is package-private and paired with a getter and setter that read
 * or assign it unchanged, so nothing is checked or converted. Text fields such as time stay
 * strings exactly as given, while distance, praisecount and isVolunteer are ints that read as 0
 * until set. sex is a String here, unlike the int sex in UserInfo.
 */
package com.bradetro.zunyi.bean;

import java.util.List;

/**
 * A report in the nearby list.
 */
public class TopItem {
	String id;
	String username;
	String nickname;
	String time;
	String title;
	String desc;
	String content;
	/**
	 * An int, so any fraction of a metre is already lost before it is stored.
	 */
	int distance;//metres
	String location;
	String usersrc;
	/**
	 * setManypic keeps the caller's list itself and getManypic hands that same list back, so
	 * changing it outside changes this item; it is null until set.
	 */
	List<String> manypic;
	String sex;//"1" is a woman
	int praisecount;
	/**
	 * Reads as 0 when never set, which is not the value 1 that marks a volunteer.
	 */
	int isVolunteer;//1 for a volunteer

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUsersrc() {
		return usersrc;
	}

	public void setUsersrc(String usersrc) {
		this.usersrc = usersrc;
	}

	public List<String> getManypic() {
		return manypic;
	}

	public void setManypic(List<String> manypic) {
		this.manypic = manypic;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getPraisecount() {
		return praisecount;
	}

	public void setPraisecount(int praisecount) {
		this.praisecount = praisecount;
	}

	public int getIsVolunteer() {
		return isVolunteer;
	}

	public void setIsVolunteer(int isVolunteer) {
		this.isVolunteer = isVolunteer;
	}
}
