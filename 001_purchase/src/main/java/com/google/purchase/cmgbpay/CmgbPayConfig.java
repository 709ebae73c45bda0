/*
 * Keeps CmgbPay's request fields and server address in static fields shared by every caller, and
 * formats them as tagged text.
 */
package com.google.purchase.cmgbpay;

/** What CmgbPay sends to the China Mobile pay server. */
public class CmgbPayConfig {
	/** Order id. */
	public static String D;
	/** Price in fen. */
	public static String V;
	/** Phone number. */
	public static String P;
	/** Verification code; empty asks the server to send one. */
	public static String S;

	public static String REQUEST_URL = "http://pay.example:8998/cmgbpay";

	/**
	 * A field left unset prints as null. The test's order gives
	 * <D>C_1</D><V>600</V><P>13800000000</P><S>4321</S>.
	 */
	public static String getOrderInfo() {
		return "<D>" + D + "</D><V>" + V + "</V><P>" + P + "</P><S>" + S + "</S>";
	}
}
