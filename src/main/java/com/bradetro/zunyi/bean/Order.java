/*
 * Serializable order that covers both mall goods and housework, with type telling which. goodsinfo
 * lists the goods, and merchantReply carries the merchant's answer for housework. orderflag picks
 * the displayed text from the shared STATES array, and the receive fields hold the delivery name,
 * address and phone.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An order of goods or of a housework service.
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 24L;

	/**
	 * The state texts, indexed by orderflag. 5 is cancelled (OrderHouseworkActivity posts it).
	 */
	public static String[] STATES = {"待付款", "已付款", "已发货", "已完成", "已评价", "已取消"};

	String orderid;
	int type;//0 goods, 1 housework
	double moneysum;
	double premoney;//deposit of a housework order
	/**
	 * A value of 2 shows STATES[2], the third text; a value outside 0 to 5 has no text.
	 */
	int orderflag;//index into STATES
	/**
	 * Each Goods here carries its quantity in its own count field.
	 */
	List<Goods> goodsinfo;
	String receiveusername;
	String receiveaddress;
	String receivephone;
	/**
	 * Kept as the server's text and not parsed.
	 */
	String orderdate;
	/**
	 * Separate from receivephone, which is the delivery phone.
	 */
	String phone;
	ConsumerRequire consumerRequire;
	MerchantReply merchantReply;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getMoneysum() {
		return moneysum;
	}

	public void setMoneysum(double moneysum) {
		this.moneysum = moneysum;
	}

	public double getPremoney() {
		return premoney;
	}

	public void setPremoney(double premoney) {
		this.premoney = premoney;
	}

	public int getOrderflag() {
		return orderflag;
	}

	public void setOrderflag(int orderflag) {
		this.orderflag = orderflag;
	}

	public List<Goods> getGoodsinfo() {
		return goodsinfo;
	}

	public void setGoodsinfo(List<Goods> goodsinfo) {
		this.goodsinfo = goodsinfo;
	}

	public String getReceiveusername() {
		return receiveusername;
	}

	public void setReceiveusername(String receiveusername) {
		this.receiveusername = receiveusername;
	}

	public String getReceiveaddress() {
		return receiveaddress;
	}

	public void setReceiveaddress(String receiveaddress) {
		this.receiveaddress = receiveaddress;
	}

	public String getReceivephone() {
		return receivephone;
	}

	public void setReceivephone(String receivephone) {
		this.receivephone = receivephone;
	}

	public String getOrderdate() {
		return orderdate;
	}

	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public ConsumerRequire getConsumerRequire() {
		return consumerRequire;
	}

	public void setConsumerRequire(ConsumerRequire consumerRequire) {
		this.consumerRequire = consumerRequire;
	}

	public MerchantReply getMerchantReply() {
		return merchantReply;
	}

	public void setMerchantReply(MerchantReply merchantReply) {
		this.merchantReply = merchantReply;
	}
}
