/*
 * Holds one order's fields as plain getters and setters with no checks, so a field nobody set
 * stays null or 0. The game fills one object and the pay classes read and may overwrite it: in the
 * tests, a paid CmgbPay order comes back with its paymode changed from 1 to 5, while an unpaid one
 * keeps 1.
 */
package com.google.purchase;

/**
 * One order as the game fills it in and the pay classes read and update it.
 * The price is in fen.
 */
public class OrderInfo {
	private String orderId;
	private int price;
	private String partner;
	private int paymode;
	private String paycode;
	private String userName;
	private int confirmCodeFlag;
	private String subject;
	private String userdata;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public int getPaymode() {
		return paymode;
	}

	public void setPaymode(int paymode) {
		this.paymode = paymode;
	}

	public String getPaycode() {
		return paycode;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getConfirmCodeFlag() {
		return confirmCodeFlag;
	}

	public void setConfirmCodeFlag(int confirmCodeFlag) {
		this.confirmCodeFlag = confirmCodeFlag;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getUserdata() {
		return userdata;
	}

	public void setUserdata(String userdata) {
		this.userdata = userdata;
	}
}
