/*
 * Starts a UnionPay payment. orderByUp writes the order id without underscores and the price
 * divided by 100 into UpPayConfig, then posts the Base64-encoded order string. On a zero result
 * code, handler takes the transaction number from resultNum and launches UpPayActivity with it.
 * That activity later calls the static sendResult, which reports the outcome through Purchase and
 * clears the static instance. sendResult acts on the most recently constructed UpPay and does
 * nothing once instance is null.
 */
package com.google.purchase.uppay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.google.purchase.OrderInfo;
import com.google.purchase.Purchase;
import com.google.purchase.PurchaseConfig;
import com.google.purchase.alipay.BaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpPay {
	Activity activity;
	OrderInfo orderInfo;
	static String logTag = "UpPay";

	/**
	 * Also registers this object for sendResult. The handler field is created here, so
	 * construction must happen on a thread with a looper.
	 */
	public UpPay(Activity a) {
		activity = a;
		instance = this;
	}

	static private UpPay instance = null;

	public static UpPay getInstance() {
		return instance;
	}

	public void orderByUp(Activity activity, OrderInfo orderinfo) {
		orderInfo = orderinfo;
		// Integer division: a price of 1999 gives 19 and a price of 50 gives 0.
		int p = orderInfo.getPrice() / 100;
		UpPayConfig.D = "" + orderInfo.getOrderId().replaceAll("_", "");
		UpPayConfig.V = "" + p;

		// V is never empty here, so this fails only when the order id is empty after underscores
		// are removed.
		if (hasPayConfig()) {
			String content;
			try {
				content = Base64.encodeToString(UpPayConfig.getOrderInfo()
						.getBytes(), Base64.DEFAULT);
				String ptxt = new String(Base64.decode(content, Base64.DEFAULT));
				Log.v(logTag, "value=" + content);
				Log.v(logTag, "value=" + ptxt);
				content = "value=" + content;

				// Dropped silently while an earlier request is still running.
				if (pay(UpPayConfig.REQUEST_URL, content)) {
					dismissProgress();
					progressDialog = BaseHelper.showProgress(activity, null,
							"正在支付...", false, true);
				}
			} catch (Exception e1) {
			}

		}
	}

	private boolean hasPayConfig() {
		String orderSerial = UpPayConfig.D;
		String oderPrice = UpPayConfig.V;

		if (orderSerial != null && orderSerial.length() > 0
				&& oderPrice != null && oderPrice.length() > 0) {
			return true;
		}
		return false;
	}

	private ProgressDialog progressDialog = null;

	void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts postData and buffers the whole response; returns null instead of throwing on a
	 * malformed URL or an I/O failure.
	 */
	public byte[] httpPost(String urlPath, byte postData[]) {
		byte responseData[] = null;
		try {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(180000);
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();

			OutputStream out = conn.getOutputStream();
			out.write(postData);
			out.flush();
			out.close();

			InputStream is = conn.getInputStream();

			byte[] responseBuffer = new byte[1024 * 4];
			ByteArrayOutputStream bops = new ByteArrayOutputStream();
			DataOutputStream dops = new DataOutputStream(bops);
			int c = 0;
			while ((c = is.read(responseBuffer)) > 0) {
				dops.write(responseBuffer, 0, c);
			}
			responseData = bops.toByteArray();
			dops.close();
			is.close();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseData;
	}

	boolean payInProgress = false;

	/**
	 * While a request is running, further calls return false; the worker thread clears the flag
	 * after posting its message.
	 */
	public boolean pay(final String url, final String content) {
		if (payInProgress) {
			return false;
		}
		payInProgress = true;
		Log.v(logTag, url + "?" + content);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					byte data[] = httpPost(url, content.getBytes());
					Message msg = new Message();
					msg.what = 0x00;
					msg.obj = data;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0x01;
					msg.obj = e.toString();
					handler.sendMessage(msg);
				}
				payInProgress = false;
			}
		}).start();

		return true;
	}

	
	/**
	 * A network failure inside httpPost arrives here as what 0 with null data, so it ends in
	 * sendResult(-1). Only exceptions raised outside httpPost produce what 1, which sends no
	 * result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgress();
			switch (msg.what) {
			case 0x00:
				String tn = null;
				byte[] data = null;
				data = (byte[]) (msg.obj);
				String result = "";
				if (data != null) {
					result = new String(data);
				}
				Log.v(logTag, result);// 打印支付信息xml
				int num = result.indexOf("<resultCode>0</resultCode>");
				
				if (num > -1) {
					// Returns null when the tags are missing; UpPayActivity then starts no
					// payment.
					tn = extractBetween(result,"<resultNum>","</resultNum>");
					launchPayActivity(tn);
					
				} else {
					sendResult(-1);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * end is searched from the start of source: "<a>12</a>" with "<a>" and "</a>" gives i = 3, j =
	 * 5 and returns "12".
	 */
	private String extractBetween(String source, String first, String end) {
		int i = source.indexOf(first);
		if (i > -1) {
			i = i+first.length();
			int j = source.indexOf(end);
			if (j > -1) {
				return source.substring(i, j);
			}
		}
		return null;
	}

	private void launchPayActivity(String tn) {
		Intent intent = new Intent(activity, UpPayActivity.class);
		intent.putExtra("tn", tn);
		activity.startActivity(intent);
	}

	/**
	 * result_code 0 counts as success, while -1 and -2 count as failure. The JSON is built before
	 * the order is updated, so it carries the earlier price and pay mode.
	 */
	public static void sendResult(int result_code) {
		if (instance != null) {
			int paymode = instance.orderInfo.getPaymode();
			String orderid = instance.orderInfo.getOrderId();
			String jsondata = PurchaseConfig.getOrderJsonString(orderid,
					orderid, "" + instance.orderInfo.getPrice(), paymode,
					instance.orderInfo.getPaycode());

			Message purmsg = new Message();
			purmsg.what = 0xA0;
			purmsg.obj = jsondata;
			
			//下面设置支付方式,不同的支付方式不一样
			if (result_code > -1) {
				// arg1 is 102 on success and 0 on failure; what is always 0xA0, with the JSON in
				// obj.
				purmsg.arg1 = 102;
				// Price is replaced by V, which is already divided by 100, so 1999 becomes 19.
				instance.orderInfo.setPrice(Integer.parseInt(UpPayConfig.V));
				instance.orderInfo.setPartner(UpPayConfig.D);
				instance.orderInfo.setPaymode(2);
				Purchase.getInstance().sendPurchaseMessage("支付成功", purmsg);
			} else {
				purmsg.arg1 = 0;
				Purchase.getInstance().sendPurchaseMessage("支付失败", purmsg);
			}
			// Clearing the instance makes later calls do nothing, so one order is reported once.
			instance = null;
		}
	}
}
