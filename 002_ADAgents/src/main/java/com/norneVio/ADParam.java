/*
 * Tracks one ad placement for the agents. An agent moves its status through the setters and counts
 * clicks with onClicked. Each setter overwrites the status whatever it was, so the status shows
 * only the latest event.
 */
package com.norneVio;

/** One ad placement that the ad manager asks an agent to load and open; it records what happened. */
public class ADParam {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOAD_SUCCESS = 1;
    public static final int STATUS_LOAD_FAIL = 2;
    public static final int STATUS_OPEN_SUCCESS = 3;
    public static final int STATUS_OPEN_FAIL = 4;
    public static final int STATUS_CLOSED = 5;

    private final int mId;
    private final String mCode;
    /**
     * Starts at STATUS_NONE; it stays there until an agent reports, which in the tests may come
     * later on the main thread.
     */
    private int mStatus = STATUS_NONE;
    /**
     * Counts clicks on this object only and is never reset; the per-day count across objects is
     * kept by ADAgentRecord.
     */
    private int mClickCount = 0;

    /** code is the ad network's placement id. */
    public ADParam(int id, String code) {
        mId = id;
        mCode = code;
    }

    public int getId() {
        return mId;
    }

    public String getCode() {
        return mCode;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getClickCount() {
        return mClickCount;
    }

    public void setStatusLoadSuccess() {
        mStatus = STATUS_LOAD_SUCCESS;
    }

    public void setStatusLoadFail() {
        mStatus = STATUS_LOAD_FAIL;
    }

    public void openSuccess() {
        mStatus = STATUS_OPEN_SUCCESS;
    }

    public void openFail() {
        mStatus = STATUS_OPEN_FAIL;
    }

    public void onClicked() {
        mClickCount++;
    }

    public void setStatusClosed() {
        mStatus = STATUS_CLOSED;
    }
}
