/*
 * A singleton holding where the banner sits, as horizontal and vertical Gravity values that
 * default to centred at the bottom. An agent reads them when it lays out its banner; the test
 * expects their combination, TOP | RIGHT, on the banner's container.
 */
package com.norneVio;

import android.view.Gravity;

/** The game's ad manager: here, where the banner sits on the screen. */
public class ADManager {
    private static ADManager sInstance;
    private int mBannerHGravity = Gravity.CENTER_HORIZONTAL;
    private int mBannerVGravity = Gravity.BOTTOM;

    public static ADManager getInstance() {
        if (sInstance == null) {
            sInstance = new ADManager();
        }
        return sInstance;
    }

    public void setBannerGravity(int hGravity, int vGravity) {
        mBannerHGravity = hGravity;
        mBannerVGravity = vGravity;
    }

    public int getBannerHGravity() {
        return mBannerHGravity;
    }

    public int getBannerVGravity() {
        return mBannerVGravity;
    }
}
