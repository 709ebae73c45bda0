/* Stand-in for the Baidu ad SDK (an ad service): what a SplashAd reports. */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String reason);
}
