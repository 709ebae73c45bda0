/*
 * Stand-in for the Baidu ad SDK's splash ad (an ad service, not rebuilt here). It fills the
 * container with a plain green view and reports onAdPresent, a click onAdClick (where clicks are
 * allowed), and SHOW_MILLIS later onAdDismissed; where the placement id is empty it fills nothing
 * and reports onAdFailed. Each report comes later on the main thread.
 */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {
    public static final long SHOW_MILLIS = 3000;

    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener,
            String placeId, boolean canClick) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(placeId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed("no placement id");
                }
            });
            return;
        }
        TextView ad = BaiduManager.plainAd(new TextView(context), 0xFF2E7D32);
        if (canClick) {
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick();
                }
            });
        }
        container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdPresent();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        }, SHOW_MILLIS);
    }
}
