/*
 * A process-wide singleton that keeps the game's Context and Handler and forwards pay results to
 * that Handler, sometimes after a short Toast. init must run before any send, because until then
 * the handler is null and sendPurchaseMessage throws NullPointerException. A later init replaces
 * both; each test uses this to point results at its own handler.
 */
package com.google.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The SDK's link to the game: the game hands it its Context and its Handler once, and the pay
 * classes send their results to that Handler through it.
 */
public class Purchase {
	private static Purchase instance;
	private Context context;
	private Handler handler;

	public static Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void init(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public Context getContext() {
		return context;
	}

	/** The phone's number, or null where the device gives none. */
	public static String getMMID(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			// An empty number is also turned into null, so callers need test only for null.
			// Without the phone-state permission, getLine1Number throws SecurityException, which
			// likewise gives null.
			return TextUtils.isEmpty(number) ? null : number;
		} catch (SecurityException e) {
			return null;
		}
	}

	public void sendPurchaseMessage(Message msg) {
		handler.sendMessage(msg);
	}

	public void sendPurchaseMessage(String text, Message msg) {
		// The Toast needs the Context from init, so this overload also fails before init.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		sendPurchaseMessage(msg);
	}
}
