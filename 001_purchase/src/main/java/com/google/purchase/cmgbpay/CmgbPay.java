/*
 * Places an order with a remote payment service and reports the outcome to the caller's handler.
 * orderByCmgb copies the order id, price, phone and serial number into static fields of
 * CmgbPayConfig, Base64-encodes the string CmgbPayConfig.getOrderInfo builds from them, and posts
 * it as "value=..." through pay. pay runs httpPost on a background thread and hands the raw
 * response bytes to the private handler, which checks for a zero result code and sends a what-9
 * message to callbackHandler. The progress dialog is static, so dismissProgress closes whichever
 * dialog any instance showed last.
 */
package com.google.purchase.cmgbpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.google.purchase.OrderInfo;
import com.google.purchase.alipay.BaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CmgbPay {

	/**
	 * The only channel back to the caller; handler posts the success or failure message here.
	 */
	Handler callbackHandler;
	Activity activity;
	/**
	 * Set by orderByCmgb and read by handler when the reply arrives, so starting another order
	 * before then replaces the order that gets reported.
	 */
	OrderInfo orderInfo;

	public CmgbPay(Activity a,Handler h){
		activity = a;
		callbackHandler = h;
	}
	
	static String logTag = "CmgbPay";
	
	/**
	 * The activity parameter shadows the field and is used only for the dialog. Any exception,
	 * including a failure to build the order string, is swallowed and nothing is reported back.
	 */
	public void orderByCmgb(Activity activity,OrderInfo orderinfo,String phone,String serialnumber){
		orderInfo = orderinfo;
		CmgbPayConfig.D = ""+orderInfo.getOrderId();
		CmgbPayConfig.V = ""+orderInfo.getPrice();
		CmgbPayConfig.P = ""+phone;
		CmgbPayConfig.S =  ""+serialnumber;
		
		String content;
		try {
			content = Base64.encodeToString(CmgbPayConfig.getOrderInfo().getBytes(), Base64.DEFAULT);
			// The decoded text is only logged, next to the encoded value.
			String ptxt = new String(Base64.decode(content, Base64.DEFAULT));
			Log.v(logTag, "value="+content);
			Log.v(logTag, "value="+ptxt);
			content = "value="+content;
			
			// pay returns false while an earlier request is still running; the order is then
			// dropped with no dialog and no callback.
			if(pay(CmgbPayConfig.REQUEST_URL,content)){
				dismissProgress();
				// An empty serial number shows the "getting verification code" dialog, a non-empty
				// one the "paying" dialog.
				if(serialnumber.length()>0){
					progressDialog = BaseHelper.showProgress(activity, null, "正在支付", false, true);
				}
				else{
					progressDialog = BaseHelper.showProgress(activity, null, "正在获取验证码", false, true);
				}
			}
		} catch (Exception e1) {
		}
	}
		
	private static ProgressDialog progressDialog = null;
	
	static void dismissProgress(){
		try {
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Writes postData as the request body and reads the whole response into memory in 4 KB chunks.
	 * Returns null when the URL is malformed or any I/O step fails, because both exceptions are
	 * caught here. The 180000 ms value limits only the connect phase.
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
			
			conn.getContentLength(); 
			InputStream is = conn.getInputStream(); 
			byte[] responseBuffer  = new byte[1024*4]; 
			ByteArrayOutputStream bops = new ByteArrayOutputStream(); 
			DataOutputStream dops = new DataOutputStream(bops); 
			int c=0;
			// read returns -1 at end of stream; the > 0 test stops the loop there.
			while ((c=is.read(responseBuffer))>0) { 
				dops.write(responseBuffer,0,c); 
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
	
	/**
	 * Set on the calling thread in pay and cleared by the worker thread once the result is posted.
	 */
	boolean payInProgress=false;
	
	public boolean pay(String url,String content){
		if(payInProgress){
			return false;
		}
		payInProgress=true;
		Log.v(logTag, url+"?"+content);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					byte data[] = httpPost(url,content.getBytes());
					Message msg = new Message();
					// what 0 carries the response bytes, which are null when httpPost failed; what
					// 1 carries exception text and reaches only the default branch in handler.
					msg.what=0x00;
					msg.obj = data;
					handler.sendMessage(msg);
				}catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what=0x01;
					msg.obj = e.toString();
					handler.sendMessage(msg);
				}
				payInProgress=false;
			}
		}).start();
		
		return true;
	}
	
	
	/**
	 * Created along with the object, so its messages run on the looper of the thread that
	 * constructed this CmgbPay.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgress();
			switch (msg.what) {
			case 0x00:
				byte[] data=null;
				data = (byte[])(msg.obj);
				String result="";
				if(data!=null){
					result = new String(data);
				}
				
				// Success is a substring match, not XML parsing:
				// "<r><resultCode>0</resultCode></r>" gives index 3 and arg1 5, while a null
				// response becomes "" and gives -1.
				int issuccess = result.indexOf("<resultCode>0</resultCode>");
				
				Message purmsg = new Message();
				purmsg.what = 9;
				purmsg.arg2=0;
				purmsg.obj = orderInfo;
				if(issuccess>-1){
					purmsg.arg1 = 5;
					// Price and partner are taken back from CmgbPayConfig V and D, which
					// orderByCmgb set from this same order; parseInt throws if V is not numeric.
					orderInfo.setPrice(Integer.parseInt(CmgbPayConfig.V));
					orderInfo.setPartner(CmgbPayConfig.D);
					orderInfo.setPaymode(5);
				}
				else{
					purmsg.arg1 = -1;
				}
				callbackHandler.sendMessage(purmsg);				
				break;

			default:
				break;
			}

		}
	};

	
}
