/*
 * Builds the JSON text of an order that goes with pay results. price is stored as a JSON string
 * and payMode as a number.
 */
package com.google.purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseConfig {

	/** The order as the JSON text that goes with each pay result to the game. */
	public static String getOrderJsonString(String orderId, String orderSerial, String price,
			int payMode, String payCode) {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put drops the key when the value is null, so an unset orderId or payCode
			// is left out of the text rather than written as null.
			json.put("orderId", orderId);
			json.put("orderSerial", orderSerial);
			json.put("price", price);
			json.put("payMode", payMode);
			json.put("payCode", payCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
