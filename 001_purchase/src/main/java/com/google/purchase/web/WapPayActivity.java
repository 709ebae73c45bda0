/*
 * Shows a payment web page in a full-screen WebView and reports the result to Purchase as a
 * Message. The page URL arrives in the intent extra "linkUrl", and the page's script calls back
 * through the "wap_pay" bridge into onPaySuccess or onPayFailed. Both callbacks send the intent's
 * "jsonString" extra and then close the activity. PayWebViewClient keeps every navigation inside
 * this WebView and removes the centred spinner after the first load that reports no error. It also
 * sets isOrderOk once a finished page's URL contains "asyn_payment_result".
 */
package com.google.purchase.web;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.purchase.Purchase;

public class WapPayActivity extends Activity {
	private WebView mWebView = null;
	ProgressBar mProgressBar = null;
	String mLinkUrl;
	RelativeLayout rootLayout;
	boolean couldGoback = false;
	/**
	 * Only PayWebViewClient sets this, and onPayFailed forwards it, so a failure callback that
	 * comes after the result page has loaded still reports success.
	 */
	boolean isOrderOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundColor(Color.WHITE);
		setContentView(rootLayout);
		
		mProgressBar = new ProgressBar(this);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		mProgressBar.setLayoutParams(rlp);

		mWebView = new WebView(this);

		WebSettings webSetting = mWebView.getSettings();
		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting
				.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSetting.setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X) AppleWebKit/420.1 (KHTML, like Gecko) Version/3.0 Mobile/4A93 Safari/419.3");
		// Page script reaches the @JavascriptInterface methods under the name wap_pay.
		mWebView.addJavascriptInterface(this, "wap_pay");
		String linkUrl = getIntent().getStringExtra("linkUrl");
		if (null != linkUrl) {
			mLinkUrl = linkUrl;
			mWebView.loadUrl(mLinkUrl);
		} else {
			Toast.makeText(this, "地址不存在", Toast.LENGTH_SHORT).show();
			// finish() only schedules the close, so the rest of onCreate still runs and attaches
			// the views.
			this.finish();
		}

		mWebView.setWebViewClient(new PayWebViewClient());
	
		
		// The spinner is added before the WebView, and onPageFinished removes it and nulls the
		// field so it is removed only once.
		rootLayout.removeAllViews();
		rootLayout.addView(mProgressBar);
		rootLayout.addView(mWebView);
	}
	@JavascriptInterface
	public void onPaySuccess(){
			sendPurchaseMessage(true);
			finish();
	}
	@JavascriptInterface
	public void onPayFailed(){
			sendPurchaseMessage(isOrderOk);
			finish();
	}
	@Override
	public void onBackPressed() {
		if(mWebView.canGoBack()){
			mWebView.goBack();
		}else
			super.onBackPressed();
	}

	/**
	 * The message always has what 160, and arg1 is 102 on success or 401 otherwise.
	 */
	void sendPurchaseMessage(boolean isSuc){
		Message msg = new Message();
		msg.obj = getIntent().getStringExtra("jsonString");
		msg.what = 160;
		if(isSuc){
			msg.arg1 = 102;
		}else{
			msg.arg1 = 401;
		}

		Purchase.getInstance().sendPurchaseMessage(msg);
	}
	private class PayWebViewClient extends WebViewClient {
		/**
		 * Holds 0 or 1; it is set by onReceivedError and cleared at the start of each new
		 * navigation.
		 */
		private int loadFailed = 0;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true means the WebView does not pass the URL on to another app, and an
			// empty URL is simply dropped.
			loadFailed = 0;
			if (url.length() > 0)
				view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("WapPay", "onPageFinished" + url);
			// When an error was reported for this navigation, the spinner stays and isOrderOk is
			// left unchanged.
			if (loadFailed == 0) {
				view.requestFocus();
				if (mProgressBar != null) {
					rootLayout.removeView(mProgressBar);
					mProgressBar = null;
				}
			
			    if(url.contains("asyn_payment_result")){
			    	isOrderOk = true;
			    }
			
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d("WapPay", "onReceivedError:" + failingUrl);
			loadFailed = 1;
		}
	}

}
