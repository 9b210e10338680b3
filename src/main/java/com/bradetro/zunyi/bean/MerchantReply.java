/*
 * Serializable answer to a housework order, held in Order.merchantReply: the waiter and the
 * waiter's phone, a message, and the arrival date and time as separate strings.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;

/**
 * The merchant's answer to a housework order.
 */
public class MerchantReply implements Serializable {
	private static final long serialVersionUID = 21L;

	String waiter;
	String waiterphone;
	String merchantMessage;
	/**
	 * Date and time stay two strings, so code that compares arrivals must join or parse both.
	 */
	String arrivedate;
	String arrivetime;

	public String getWaiter() {
		return waiter;
	}

	public void setWaiter(String waiter) {
		this.waiter = waiter;
	}

	public String getWaiterphone() {
		return waiterphone;
	}

	public void setWaiterphone(String waiterphone) {
		this.waiterphone = waiterphone;
	}

	public String getMerchantMessage() {
		return merchantMessage;
	}

	public void setMerchantMessage(String merchantMessage) {
		this.merchantMessage = merchantMessage;
	}

	public String getArrivedate() {
		return arrivedate;
	}

	public void setArrivedate(String arrivedate) {
		this.arrivedate = arrivedate;
	}

	public String getArrivetime() {
		return arrivetime;
	}

	public void setArrivetime(String arrivetime) {
		this.arrivetime = arrivetime;
	}
}
