/*
 * Serializable data of one housework service: name, description, picture, unit, price, link, phone
 * and display name, passed between screens as an extra.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;

/**
 * A housework service.
 */
public class HouseWork implements Serializable {
	/**
	 * This id only has to stay fixed for this class; it does not need to differ from the ids of
	 * the other beans.
	 */
	private static final long serialVersionUID = 22L;

	String contentid;
	String name;
	String desc;
	String picsrc;
	String unit;
	double pricing;
	String localLink;
	String phone;
	String showname;

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getPricing() {
		return pricing;
	}

	public void setPricing(double pricing) {
		this.pricing = pricing;
	}

	public String getLocalLink() {
		return localLink;
	}

	public void setLocalLink(String localLink) {
		this.localLink = localLink;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}
}
