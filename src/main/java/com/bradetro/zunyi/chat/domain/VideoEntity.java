/*
 * Plain public-field holder for one video: id, title, duration, file path and size.
 */
package com.bradetro.zunyi.chat.domain;

public class VideoEntity {
	
	
	/**
	 * id
	 */
	public int ID;
	
	public String title;
	
	public int duration;
	
	/**
	 * 文件路徑
	 */
	public String filePath;
	
	/**
	 * 視頻文件大小
	 */
	public int size;
}
