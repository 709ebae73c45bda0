/*
 * Starts WapPayActivity for a web payment of an OrderInfo. Both entry points build the same order
 * JSON and a page URL, then pass them as the "jsonString" and "linkUrl" extras. orderByWebAlone
 * uses the aComit page with aid, pid and the device id. orderByWeb uses the alimit page. A null
 * URL shows a toast instead of starting the activity.
 */
package com.google.purchase.web;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.purchase.OrderInfo;
import com.google.purchase.Purchase;
import com.google.purchase.PurchaseConfig;

import java.io.UnsupportedEncodingException;

public class WebPay {
	OrderInfo orderInfo;


	public void orderByWebAlone(Activity activity, OrderInfo orderInfo, String aid, String pid) {
		this.orderInfo = orderInfo;
		// The order id is used for both id arguments, and the price is sent as a decimal string.
		String jsonString = PurchaseConfig.getOrderJsonString(
				orderInfo.getOrderId(),
				orderInfo.getOrderId(),
				"" + orderInfo.getPrice(), orderInfo.getPaymode(), orderInfo.getPaycode());
		Intent intent = new Intent(activity, WapPayActivity.class);
		String linkUrl = buildComitUrl(orderInfo, aid, pid);
		// Null comes back only when the builder's re-encoding throws. For a pay mode other than 1
		// the builder returns an empty string, so the activity still starts.
		if (null != linkUrl) {
			intent.putExtra("jsonString", jsonString);
			intent.putExtra("linkUrl", linkUrl);
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, "地址错误", Toast.LENGTH_LONG).show();
		}

	}
	public void orderByWeb(Activity activity, OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
		String jsonString = PurchaseConfig.getOrderJsonString(
				orderInfo.getOrderId(),
				orderInfo.getOrderId(),
				"" + orderInfo.getPrice(),  orderInfo.getPaymode(), orderInfo.getPaycode());
		Intent intent = new Intent(activity, WapPayActivity.class);
		String linkUrl = buildLimitUrl(orderInfo.getPaymode(), orderInfo.getUserName(), orderInfo.getPrice(), orderInfo.getConfirmCodeFlag());
		if (null != linkUrl) {
			intent.putExtra("jsonString", jsonString);
			intent.putExtra("linkUrl", linkUrl);
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, "地址错误", Toast.LENGTH_LONG).show();
		}

	}

	
	private String buildComitUrl(OrderInfo orderInfo, String aid, String pid) {
		String linkUrl = "";
		// A null device id becomes empty so the query does not carry the text "null".
		String phone = Purchase.getMMID(Purchase.getInstance().getContext());
		if(phone == null){
			phone = "";
		}
		int cmClientPayMode = orderInfo.getPaymode(); 
		int payType = orderInfo.getConfirmCodeFlag();
		// only pay mode 1 has a web payment page
		if (1 == cmClientPayMode) {
			// Values are joined as they are, so username bob, price 100 and alitype 2 give
			// "...aComit?username=bob&price=100&alitype=2&aid=...".
			linkUrl = "http://pay.example:8998/aComit?" + "username="
					+ orderInfo.getUserName() + "&price=" + orderInfo.getPrice()
					+ "&alitype=" + payType + "&aid=" + aid + "&pid=" + pid
					+ "&mid=" + phone + "&subject=" + orderInfo.getSubject()+"&userdata=" + orderInfo.getUserdata()+"&jsbridge=1";
		}
		try {
			// The string is converted to bytes in the platform charset and read back as UTF-8; if
			// that throws, the method returns null.
			linkUrl = new String(linkUrl.getBytes(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			linkUrl = null;
		}
		return linkUrl;
	}
	
	/**
	 * Builds the same kind of URL as buildComitUrl but with only username, price and alitype, and
	 * it keeps the empty and null results.
	 */
	private String buildLimitUrl(int paymode, String userName, int price, int payType){
		String linkUrl = "";
		if (1 == paymode) {
				linkUrl = "http://pay.example:8998/alimit?" + "username="
						+ userName + "&price=" + price
						+ "&alitype=" + payType;
		}
		try {
			linkUrl = new String(linkUrl.getBytes(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			linkUrl = null;
		}
		return linkUrl;
	}

}
