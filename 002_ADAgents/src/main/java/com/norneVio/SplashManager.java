/*
 * A singleton whose onEnterMainActivity only finishes the splash activity it is given; it starts
 * no activity and keeps no state.
 */
package com.norneVio;

import android.app.Activity;

/** Takes the player from the splash screen on to the game's screen. */
public class SplashManager {
    private static SplashManager sInstance;

    public static SplashManager getInstance() {
        if (sInstance == null) {
            sInstance = new SplashManager();
        }
        return sInstance;
    }

    /** The game's screen opened the splash on top of itself, so closing the splash returns to it. */
    public void onEnterMainActivity(Activity splash) {
        splash.finish();
    }
}
