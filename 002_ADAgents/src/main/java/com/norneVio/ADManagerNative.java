/*
 * Holds the daily ad-click limit in a static field shared by every agent. The test sets it before
 * creating the agent, which then reports it.
 */
package com.norneVio;

/** The settings that the game hands the ad manager. */
public class ADManagerNative {
    private static int sClickLimitNum = 0;

    /** The daily click limit; 0 until the game sets it. */
    public static int getClickLimitNum() {
        return sClickLimitNum;
    }

    public static void setClickLimitNum(int clickLimitNum) {
        sClickLimitNum = clickLimitNum;
    }
}
