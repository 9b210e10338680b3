/*
 * Serializable data of one mall item: its price, unit, pictures, share link and flash-sale window.
 * The same class also carries the quantity while an item sits in a cart or an order.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;

/**
 * A goods item of the mall. picsrc and imgsrc hold ';'-separated picture URLs.
 */
public class Goods implements Serializable {
	/**
	 * A fixed id, so recompiling with compatible changes keeps serialized copies readable.
	 */
	private static final long serialVersionUID = 20L;

	String contentid;
	String name;
	String desc;
	/**
	 * Both picture fields are single strings; splitting on ';' gives the URLs, so "a.jpg;b.jpg"
	 * yields two.
	 */
	String picsrc;
	String imgsrc;
	/**
	 * The price is a double, so products need formatting before display: 0.1 times 3 gives
	 * 0.30000000000000004.
	 */
	double pricing;
	int count;//number in the cart or the order
	String unit;
	String params;
	String shareLink;
	String killstart;//flash sale start, "yyyyMMddhhmm"
	/**
	 * End of the flash sale, in the same text form as killstart.
	 */
	String killend;
	int killcount;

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

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public double getPricing() {
		return pricing;
	}

	public void setPricing(double pricing) {
		this.pricing = pricing;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public String getKillstart() {
		return killstart;
	}

	public void setKillstart(String killstart) {
		this.killstart = killstart;
	}

	public String getKillend() {
		return killend;
	}

	public void setKillend(String killend) {
		this.killend = killend;
	}

	public int getKillcount() {
		return killcount;
	}

	public void setKillcount(int killcount) {
		this.killcount = killcount;
	}
}
