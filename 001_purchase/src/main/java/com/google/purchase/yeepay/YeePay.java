/*
 * Sends a payment request to YeePayConfig.REQUEST_URL on a worker thread and handles the reply on
 * the Handler's thread. orderByYee first requires six YeePayConfig values to be non-empty. It then
 * posts "value=" followed by the Base64 of the config string. The worker sends what 0 with the
 * response bytes, or what 1 with the exception text. The handler shows a toast for 0 and forwards
 * a failure to Purchase for 1. orderInfo is shared with the handler, and the requesting flag
 * allows only one post at a time.
 */
package com.google.purchase.yeepay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.purchase.OrderInfo;
import com.google.purchase.Purchase;
import com.google.purchase.PurchaseConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class YeePay {
	OrderInfo orderInfo;
	static String logTag = "YeePay";

	private ProgressDialog progressDialog = null;
	Activity activity;
	/**
	 * Toasts use this activity, and the activity argument of orderByYee is not stored.
	 */
	public YeePay(Activity activity){
		this.activity = activity;
	}
	public void orderByYee(Activity activity, OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
		// If any config value is missing, nothing is posted and no toast or message follows.
		if (isConfigComplete()) {
			try {
				String plain = YeePayConfig.getConfigString();
				// Base64.DEFAULT breaks lines every 76 characters and ends with a newline; the
				// decoded copy below is only logged.
				String bKeyValue = Base64.encodeToString(plain.getBytes(),
						Base64.DEFAULT);
				String decCardNo = new String(Base64.decode(bKeyValue,
						Base64.DEFAULT));
				Log.v(logTag, "value=" + bKeyValue);

				Log.v(logTag, "value=" + decCardNo);
				String requestStr = "value=" + bKeyValue;
                postInBackground(YeePayConfig.REQUEST_URL, requestStr);
			} catch (Exception ex) {

			}
		}
	}
	private boolean isConfigComplete(){
		String decodeKey = YeePayConfig.D;
		String valuePattern = YeePayConfig.KV;
		String keyPattern = YeePayConfig.KN;
		String callback = YeePayConfig.KP;
		String manageUrl = YeePayConfig.KD;
		String userNmae = YeePayConfig.UN;
		
		return ((null != decodeKey) && (decodeKey.length() > 0)
				&& (null != valuePattern) && (valuePattern.length() > 0)
				&& (null != keyPattern) && (keyPattern.length() > 0)
				&& (null != callback) && (callback.length() > 0)
				&& (null != manageUrl) && (manageUrl.length() > 0)
				&& (null != userNmae) && (userNmae.length() > 0));
	}
	/**
	 * Built when YeePay is constructed, so it is bound to that thread's Looper. It reads
	 * orderInfo, so orderByYee must run before any reply arrives.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int paymode = orderInfo.getPaymode();
			String orderId = orderInfo.getOrderId();
			String jsonString = PurchaseConfig.getOrderJsonString(
					orderId,
					orderId, 
					"" + orderInfo.getPrice(), paymode, orderInfo.getPaycode());
					
			switch (msg.what) {
			case 0:
				byte[] result = (byte[]) msg.obj;
				String resultCode = "";
				// The response is null when httpPost caught an exception, and the empty string
				// then leads to the failure toast.
				if (result != null) {
					resultCode = new String(result);
				}

				int index = -1;
				if (resultCode != null) {
					// Only the exact text "<resultCode>1</resultCode>" counts as success, while
					// "<resultCode>0</resultCode>" leaves index at -1.
					index = resultCode.indexOf("<resultCode>1</resultCode>");
					String checkStr = "<resultMsg>";
					int in2 = resultCode.indexOf(checkStr);
					int in3 = resultCode.indexOf("</resultMsg>");
					// Requires the closing tag to come after the opening one, so
					// "<resultMsg>ok</resultMsg>" yields "ok".
					if (in2 > -1 && in3 >= in2 + checkStr.length()) {
						resultCode = resultCode.substring(in2 + checkStr.length(),
								in3);
					}
				}

				Message m = new Message();
				m.what = 160;
				m.obj = jsonString;
				if (index > -1) {
					Toast.makeText(
							activity,
							"提交成功，1-10分钟到账，客服电话：000 - 00000000",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity, "请求失败，请检查网络", Toast.LENGTH_LONG)
							.show();
				}

				break;
			case 1:
				Message m1 = new Message();
				m1.what = 160;
				m1.obj = jsonString;
				m1.arg1 = 0;
				// An exception on the worker reaches Purchase with arg1 0 and a fixed text.
				Purchase.getInstance().sendPurchaseMessage("支付异常", m1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Malformed-URL and I/O exceptions are caught and yield null rather than being thrown, so the
	 * worker sends what 0 with a null body.
	 */
	public byte[] httpPost(String url, byte[] bytes) {
		URL requestUrl = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		byte[] res = null;
		ByteArrayOutputStream bm = null;
		try {
			requestUrl = new URL(url);
			conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setConnectTimeout(180 * 1000);
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			OutputStream os = conn.getOutputStream();
			os.write(bytes);
			os.flush();
			os.close();
			is = conn.getInputStream();
			byte[] b = new byte[4 * 1024];
			int read;
			bm = new ByteArrayOutputStream();
			DataOutputStream os2 = new DataOutputStream(bm);
			// Copies the body in 4 KB chunks until read() returns -1.
			while ((read = is.read(b)) > 0) {
				os2.write(b, 0, read);
			}
			res = bm.toByteArray();
			os2.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Set on the calling thread and cleared on the worker after its message is queued.
	 */
	boolean requesting = false;

	private boolean postInBackground(final String url, final String value) {
		boolean ret = true;
		// If a post is still running, the method returns false and posts nothing, and orderByYee
		// ignores that result.
		if (requesting) {
			ret = false;
		} else {
			requesting = true;
			Log.v(logTag, url + "?" + value);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						byte[] res = httpPost(url, value.getBytes());
						Message msg = new Message();
						msg.what = 0;
						msg.obj = res;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 1;
						msg.obj = e.toString();
						handler.sendMessage(msg);
					}
					requesting = false;
				}
			}).start();

		}
		return ret;
	}


	/**
	 * Returns the text between the first "<resultCode>" and the first "</resultCode>", so
	 * "<resultCode>1</resultCode>" gives "1". It returns null when either tag is absent.
	 */
	public String checkResultCode(String result) {
		String ret = null;
		int index = -1;
		index = result.indexOf("<resultCode>");
		if (index > -1) {
			int in1 = "<resultCode>".length() + index;
			int in2 = result.indexOf("</resultCode>");
			if (in2 > -1) {
				ret = result.substring(in1, in2);
			}
		}
		return ret;
	}
}
