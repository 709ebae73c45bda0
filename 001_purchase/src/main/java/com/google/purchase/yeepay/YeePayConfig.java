/*
 * Static card-payment fields and server address, shared by every caller and kept until
 * overwritten.
 */
package com.google.purchase.yeepay;

/** What the caller fills in before YeePay posts a card payment; YeePay posts only when all are set. */
public class YeePayConfig {
	public static String D;
	public static String KV;
	public static String KN;
	public static String KP;
	public static String KD;
	public static String UN;

	public static String REQUEST_URL = "http://pay.example:8998/yeepay";

	/**
	 * Concatenates all six fields as tagged text; any field that is still null prints as the word
	 * null.
	 */
	public static String getConfigString() {
		return "<D>" + D + "</D><KV>" + KV + "</KV><KN>" + KN + "</KN><KP>" + KP
				+ "</KP><KD>" + KD + "</KD><UN>" + UN + "</UN>";
	}
}
