/*
 * Stand-in for the Baidu ad SDK's interstitial ad (an ad service, not rebuilt here). loadAd
 * reports onAdReady, or onAdFailed where the placement id is empty; showAd shows a plain orange
 * dialog: shown it reports onAdPresent, a click on it onAdClick, its dismissal onAdDismissed.
 * Each report comes later on the main thread, never inside the call.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {
    private final String mPlaceId;
    private InterstitialAdListener mListener;

    public InterstitialAd(Context context, String placeId) {
        mPlaceId = placeId;
    }

    public void setListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlaceId)) {
                    mListener.onAdFailed("no placement id");
                } else {
                    mListener.onAdReady();
                }
            }
        });
    }

    public void showAd(Activity activity) {
        final InterstitialAdListener listener = mListener;
        TextView ad = BaiduManager.plainAd(new TextView(activity), 0xFFE65100);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(InterstitialAd.this);
            }
        });
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                listener.onAdPresent();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdDismissed();
            }
        });
        dialog.show();
    }

    public void destroy() {
        mListener = null;
    }
}
