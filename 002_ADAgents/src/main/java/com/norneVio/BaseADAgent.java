/*
 * A base for ad-network agents. init keeps the game's Activity, a subclass calls onInitFinish once
 * it is ready, and the ad manager then calls the load and open methods for each placement.
 * ADAgentRecord keeps a per-day click count in SharedPreferences, keyed by the agent's name, so
 * that an agent can stop serving once the game's limit is reached.
 */
package com.norneVio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One ad network as the ad manager drives it; each agent overrides the ad calls. */
public abstract class BaseADAgent {

    protected Activity mActivity;
    /**
     * False until a subclass calls onInitFinish; nothing here sets it back.
     */
    private boolean mInitFinish = false;

    public abstract String getAgentName();

    /**
     * Always returns true here. init must run before resetGameFocus, which dereferences mActivity
     * and throws NullPointerException while it is null.
     */
    public boolean init(Activity activity) {
        mActivity = activity;
        return true;
    }

    /** Marks the agent ready for the ad manager. */
    protected void onInitFinish() {
        mInitFinish = true;
    }

    public boolean isInitFinish() {
        return mInitFinish;
    }

    /** Gives the focus back to the game's screen once an ad has closed. */
    protected void resetGameFocus() {
        mActivity.getWindow().getDecorView().requestFocus();
    }

    public abstract void loadAdSource(ADSourceParam adSourceParam);

    public abstract void loadSplash(ADParam adParam);

    public abstract void openSplash(ADParam adParam);

    public abstract void loadIntersitial(ADParam adParam);

    public abstract void openIntersitial(ADParam adParam);

    public abstract void closeIntersitial(ADParam adParam);

    public abstract void loadBanner(ADParam adParam);

    public abstract void openBanner(ADParam adParam);

    public abstract void closeBanner(ADParam adParam);

    public abstract void loadVideo(ADParam adParam);

    public abstract void openVideo(ADParam adParam);

    public abstract void closeVideo(ADParam adParam);

    public abstract void loadOfferWall(ADParam adParam);

    public abstract void openOfferWall(ADParam adParam);

    /** Counts an agent's ad clicks of the day in a SharedPreferences file. */
    public static class ADAgentRecord {
        private final SharedPreferences mPrefs;
        private final String mDayKey;
        private final String mClicksKey;

        public ADAgentRecord(BaseADAgent agent, Activity activity, String prefsFile) {
            mPrefs = activity.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
            mDayKey = agent.getAgentName() + "_day";
            mClicksKey = agent.getAgentName() + "_clicks";
        }

        private static String today() {
            // Uses the device's local date, so the count resets at local midnight. Locale.US keeps
            // the digits ASCII, so the stored day compares equal from one run to the next.
            return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        }

        /** Today's clicks; the clicks of an earlier day count no more. */
        private int clicksToday() {
            // If the stored day is yesterday and holds 3 clicks, today's count is 0. If nothing is
            // stored, the empty default never equals today, so the count is also 0.
            return today().equals(mPrefs.getString(mDayKey, "")) ? mPrefs.getInt(mClicksKey, 0) : 0;
        }

        public void recordClicked() {
            // Writes the day and the count together. The first click after the day changes reads 0
            // and stores today with 1; commit writes synchronously before returning.
            mPrefs.edit().putString(mDayKey, today()).putInt(mClicksKey, clicksToday() + 1).commit();
        }

        public boolean isReachLimit(int limit) {
            // With a limit of 1, the first click makes this true (1 >= 1). A limit of 0 or less is
            // reached from the start, even with no clicks.
            return clicksToday() >= limit;
        }
    }
}
