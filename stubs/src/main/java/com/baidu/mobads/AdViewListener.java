/* Stand-in for the Baidu ad SDK (an ad service): what a banner AdView reports. */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdReady(AdView adView);

    void onAdShow(JSONObject adBody);

    void onAdClick(JSONObject adBody);

    void onAdFailed(String reason);

    void onAdSwitch();

    void onAdClose(JSONObject adBody);
}
