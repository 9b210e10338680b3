/*
 * Serializable record of one service news entry: identifiers, text, image sources, links, time,
 * address and phone, all kept as Strings. The single constructor sets every field at once, and
 * each field can be changed afterwards through its setter. The static codes label picture layouts
 * and have the same values as those in News.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;

public class BianMinNews implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * The codes are not contiguous (0, 3, 4, 5, 7, 8, 9), so they cannot serve as a dense index
	 * counted from zero.
	 */
	public static final int PIC_LEFT = 0;
    public static final int PIC_BIG = 3;//大张图片
    public static final int PIC_TWO = 4;//两张图片
    public static final int PIC_THREE = 5;//三张图片
    public static final int NO_PIC = 7;//无图
    public static final int PIC_RIGHT=8;
    public static final int DIVER=9;//分割线

	String contentid;
	String title;
	String desc;
	String picsrc;
	/**
	 * A single String even when it describes several images, and this class does not parse its
	 * format.
	 */
	String photos;//几张小图
	String localLink;
	String shareLink;//分享的链接地址
	String datetime;
	String address;
	String telephone;
	/**
	 * Kept as a String like contentid, with no reference to any Channel object.
	 */
	String channelid;

	/**
	 * Takes eleven String parameters in field order. Because they share a type, a swapped pair
	 * compiles and is stored without any error.
	 */
	public BianMinNews(String contentid, String title, String desc, String picsrc, String photos, String localLink, String shareLink, String datetime, String address, String telephone, String channelid) {
		this.contentid = contentid;
		this.title = title;
		this.desc = desc;
		this.picsrc = picsrc;
		this.photos = photos;
		this.localLink = localLink;
		this.shareLink = shareLink;
		this.datetime = datetime;
		this.address = address;
		this.telephone = telephone;
		this.channelid = channelid;
	}

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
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

	public String getPicsrc() {
		return picsrc;
	}

	public void setPicsrc(String picsrc) {
		this.picsrc = picsrc;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public String getLocalLink() {
		return localLink;
	}

	public void setLocalLink(String localLink) {
		this.localLink = localLink;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
}
