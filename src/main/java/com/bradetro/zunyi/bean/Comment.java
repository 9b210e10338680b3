/*
 * Plain holder for one user comment: who wrote it, the date as text and the comment body, with a
 * getter and setter for each field.
 */
package com.bradetro.zunyi.bean;

public class Comment {
	String username;
	String date;
	String comment;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
