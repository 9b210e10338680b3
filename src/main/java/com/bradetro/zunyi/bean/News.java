/*
 * Serializable news item for content lists. It holds ids, a title, a description, several image
 * and link Strings, a vote value, a click counter and two integer type fields, alongside the
 * layout codes. It has only the default constructor, so every field stays null or 0 until its
 * setter runs. The layout codes repeat the values in BianMinNews.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;

public class News implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * The values skip 1, 2 and 6, so any code that maps them to positions must handle the gaps.
	 */
	public static final int PIC_LEFT = 0;
    public static final int PIC_BIG = 3;//大张图片
    public static final int PIC_TWO = 4;//两张图片
    public static final int PIC_THREE = 5;//三张图片
    public static final int NO_PIC = 7;//无图
    public static final int PIC_RIGHT=8;
    public static final int DIVER=9;//分割线


	String contentid;
	String channelid;
	String title;
	String resourcesrc;
	String picsrc;
	String imgsrc;
	String desc;
	String imgsrcdesc;
	/**
	 * Held as a String, so any numeric use needs parsing by the reader.
	 */
	String vote;
	/**
	 * A plain int counter with no bounds check: setClickcount stores any value, including
	 * negatives.
	 */
	int clickcount;
	/**
	 * type and types are separate ints. Neither is checked against the codes above, and both start
	 * at 0, which equals PIC_LEFT.
	 */
	int type;
	int types;
	/**
	 * Stored exactly as given by setPosition, and nothing here keeps it in step with the item's
	 * place in a list.
	 */
	int position;
	/**
	 * localLink, padLink and shareLink are independent, so setting one does not fill the others.
	 */
	String localLink;
	String padLink;
	String shareLink;//分享的链接地址
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getImgsrcdesc() {
		return imgsrcdesc;
	}

	public void setImgsrcdesc(String imgsrcdesc) {
		this.imgsrcdesc = imgsrcdesc;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public String getPadLink() {
		return padLink;
	}

	public void setPadLink(String padLink) {
		this.padLink = padLink;
	}

	

	public String getContentid() {
		return contentid;
	}

	public String getLocalLink() {
		return localLink;
	}

	public void setLocalLink(String localLink) {
		this.localLink = localLink;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getTitle() {
		return title;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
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

	public String getResourcesrc() {
		return resourcesrc;
	}

	public void setResourcesrc(String resourcesrc) {
		this.resourcesrc = resourcesrc;
	}

	public String getPicsrc() {
		return picsrc;
	}

	public void setPicsrc(String picsrc) {
		this.picsrc = picsrc;
	}

	public int getClickcount() {
		return clickcount;
	}

	public void setClickcount(int clickcount) {
		this.clickcount = clickcount;
	}

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
}
