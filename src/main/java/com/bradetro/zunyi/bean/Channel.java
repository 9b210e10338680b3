/*
 * Serializable channel entry that can carry a name, URL, icon, category id and check flag. It can
 * also hold child Channel objects in its own list, so channels can nest. Each constructor fills a
 * different subset of fields, and the rest stay null, 0 or false until set.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;
import java.util.List;

public class Channel implements Serializable {
	private static final long serialVersionUID = 5L;
	String cid;
	boolean isCheck;
	int iconRes;
	String itemname;
	String itemurl;
	String outlinkl;
	String showico;
	String appid;//服务接口类别id
	public Channel() {
	}

	/**
	 * Used for a name and URL pair, and leaves iconRes at 0.
	 */
	public Channel(String itemname, String itemurl) {
		this.itemname = itemname;
		this.itemurl = itemurl;
	}

	/**
	 * Stores the first argument as itemname and leaves itemurl null.
	 */
	public Channel(String name, int iconRes) {
		this.itemname = name;
		this.iconRes = iconRes;

	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	/**
	 * Children of the same type, null until setChannelList is called.
	 */
	List<Channel> channelList;
	
	public List<Channel> getChannelList() {
		return channelList;
	}

	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}


	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getItemurl() {
		return itemurl;
	}

	public void setItemurl(String itemurl) {
		this.itemurl = itemurl;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getOutlinkl() {
		return outlinkl;
	}

	public void setOutlinkl(String outlinkl) {
		this.outlinkl = outlinkl;
	}

	public String getShowico() {
		return showico;
	}

	public void setShowico(String showico) {
		this.showico = showico;
	}
}
