/*
 * Stand-in for the Baidu ad SDK's banner view (an ad service, not rebuilt here): a plain blue bar.
 * Once shown it reports onAdReady and onAdShow, or onAdFailed where the placement id is empty; a
 * click reports onAdClick. Each report comes later on the main thread.
 */
package com.baidu.mobads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import org.json.JSONObject;

public class AdView extends TextView {
    private final String mPlaceId;
    private AdViewListener mListener;

    /** The stand-in needs no account: the app id is not used. */
    public static void setAppSid(Context context, String appSid) {
    }

    public AdView(Context context, String placeId) {
        super(context);
        mPlaceId = placeId;
        BaiduManager.plainAd(this, 0xFF1565C0);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick(adBody());
                }
            }
        });
    }

    public void setListener(AdViewListener listener) {
        mListener = listener;
    }

    private JSONObject adBody() {
        return new JSONObject(Collections.singletonMap("placeId", mPlaceId));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mPlaceId)) {
                    mListener.onAdFailed("no placement id");
                } else {
                    mListener.onAdReady(AdView.this);
                    mListener.onAdShow(adBody());
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
