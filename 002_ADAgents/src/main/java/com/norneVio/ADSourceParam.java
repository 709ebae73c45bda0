/*
 * Carries an ad network's app id, fixed at construction, to an agent's loadAdSource.
 */
package com.norneVio;

/** One ad network's account as the game configures it. */
public class ADSourceParam {
    private final String mAppId;

    public ADSourceParam(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
