/*
 * Stand-in for the UnionPay payment plug-in's entry point (a billing service, not rebuilt here).
 * It pays nothing itself: startPay reports the plug-in as missing unless a package named
 * PLUGIN_PACKAGE is installed on the device, which only a test's own call does; with it, startPay
 * opens the plug-in for a result, and the plug-in's answer is whatever that test hands back.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class UPPayAssistEx {
	public static final String PLUGIN_PACKAGE = "com.unionpay.uppay";
	public static final int REQUEST_CODE = 10;

	/** Returns 0 once the plug-in is started, -1 where it is not installed. */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn,
			String mode) {
		try {
			activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
		Intent intent = new Intent().setPackage(PLUGIN_PACKAGE);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}

	/** The stand-in has no plug-in to install: it installs nothing and says so. */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
