/*
 * Static UpPay request fields and server address. In the test, order U_1 at 1200 fen reaches the
 * server as <D>U1</D><V>12</V>.
 */
package com.google.purchase.uppay;

/** What UpPay sends to the UnionPay order server. */
public class UpPayConfig {
	/** Order id, without '_'. */
	public static String D;
	/** Price in yuan. */
	public static String V;

	public static String REQUEST_URL = "http://pay.example:8998/uppay";

	public static String getOrderInfo() {
		return "<D>" + D + "</D><V>" + V + "</V>";
	}
}
