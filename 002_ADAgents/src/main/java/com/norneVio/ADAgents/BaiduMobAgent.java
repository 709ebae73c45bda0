/*
 * Adapts the Baidu mobile ads SDK to the BaseADAgent interface by turning each load and open call
 * into SDK objects and reporting SDK listener callbacks back through the ADParam status methods.
 * loadAdSource registers the app id with the SDK and reads the click limit, so it must run before
 * interstitials are loaded. Interstitials are kept per ADParam id in a map between load and open.
 * Banners share one container that loadBanner adds to the activity and openBanner fills. Splash
 * ads are handed to WelcomeActivity, which runs the SDK splash itself.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.BaiduManager;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.norneVio.ADManager;
import com.norneVio.ADManagerNative;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class BaiduMobAgent extends BaseADAgent {

    public static final String AGENTNAME = "baidu";
    private static final String TAG = "BaiduMobAgent";

    //banner容器
    private FrameLayout mBannerAdContainer = null;
    /**
     * Click limit from ADManagerNative, set in loadAdSource; it stays 0 until that runs and is
     * checked on each interstitial load.
     */
    int clickLimit;

    @Override
    public String getAgentName() {
        return AGENTNAME;
    }

    private String mAppid = "";
    private AdView adView;

    //插屏广告字典
    private HashMap<Integer, InterstitialAd> mInterstitialAdMap;
    private InterstitialAd showingInterstitialAd;

    /**
     * Click record created in init under the name "ADPrefsFileBaidu", so init must come before any
     * interstitial load or click callback.
     */
    private BaseADAgent.ADAgentRecord mADRecord;

    public BaiduMobAgent() {
        mInterstitialAdMap = new HashMap<Integer, InterstitialAd>();
    }

    @Override
    public boolean init(Activity activity) {
        super.init(activity);
        mADRecord = new ADAgentRecord(this, activity, "ADPrefsFileBaidu");
        onInitFinish();
        return true;
    }

    /**
     * 加载具体某一个广告源
     */
    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        mAppid = adSourceParam.getAppId();

        AdView.setAppSid(mActivity, mAppid);
        BaiduManager.init(mActivity);
        clickLimit = ADManagerNative.getClickLimitNum();
    }

    @Override
    public void loadSplash(ADParam adParam) {
        // Nothing is fetched here; success is reported at once because the splash ad is requested
        // by WelcomeActivity when openSplash starts it.
        adParam.setStatusLoadSuccess();
    }

    @Override
    public void openSplash(final ADParam adParam) {

        Intent intent = new Intent(mActivity, WelcomeActivity.class);
        intent.putExtra("code", adParam.getCode());
        mActivity.startActivity(intent);
    }

    @Override
    public void loadIntersitial(final ADParam adParam) {

        // Once recorded clicks reach clickLimit, the load fails at once and no SDK request is
        // made.
        if(mADRecord.isReachLimit(clickLimit)){
            adParam.setStatusLoadFail();
        }else{
            String adPlaceId = adParam.getCode();
            final InterstitialAd interstitialAd = new InterstitialAd(mActivity, adPlaceId);

            // 设置广告监听器
            interstitialAd.setListener(new InterstitialAdListener() {
                @Override
                public void onAdReady() {
                    Log.i(TAG, "InterstitialAd onAdReady");
                    adParam.setStatusLoadSuccess();
                }

                @Override
                public void onAdPresent() {
                    Log.i(TAG, "InterstitialAd onAdPresent");
                    adParam.openSuccess();
                }

                @Override
                public void onAdClick(InterstitialAd ad) {
                    Log.i(TAG, "InterstitialAd onAdClick " + ad);
                    // Each click is counted before it is reported, and these counts are what later
                    // make loadIntersitial refuse loads at the limit.
                    mADRecord.recordClicked();
                    adParam.onClicked();
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "InterstitialAd onAdDismissed");
                    resetGameFocus();
                    // The dismissed ad is destroyed and its map entry dropped, so this id must be
                    // loaded again before it can reopen.
                    interstitialAd.destroy();
                    mInterstitialAdMap.remove(adParam.getId());
                    adParam.setStatusClosed();
                }

                @Override
                public void onAdFailed(String reason) {
                    Log.i(TAG, "InterstitialAd onAdFailed   reason = " + reason);
                    // Dropping the entry makes a later openIntersitial for this id report
                    // openFail.
                    mInterstitialAdMap.remove(adParam.getId());
                    adParam.setStatusLoadFail();
                }
            });

            interstitialAd.loadAd();

            // Stored under the ADParam id as soon as the request starts, before onAdReady, so
            // openIntersitial can find an ad still loading; a second load with the same id
            // replaces the entry.
            mInterstitialAdMap.put(adParam.getId(), interstitialAd);
        }
    }

    @Override
    public void openIntersitial(final ADParam adParam) {

        // Looks up the ad loaded for the same id; an id that failed, was dismissed or was never
        // loaded has no entry and reports openFail.
        showingInterstitialAd = mInterstitialAdMap.get(adParam.getId());
        if (showingInterstitialAd != null){
            showingInterstitialAd.showAd(mActivity);
        }else{
            adParam.openFail();
        }
    }

    @Override
    public void closeIntersitial(final ADParam adParam) {

    }

    @Override
    public void loadBanner(final ADParam adParam) {
        // The container is built on the first load and reused; the vertical and horizontal
        // gravities from ADManager are OR-ed, for example bottom with center_horizontal, to place
        // it.
        if (mBannerAdContainer == null)
        {
            int h = ADManager.getInstance().getBannerHGravity();
            int v = ADManager.getInstance().getBannerVGravity();

            mBannerAdContainer = new FrameLayout(mActivity);
            FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                             FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = v | h;
            mActivity.addContentView(mBannerAdContainer, layoutParams);
        }
        // Success is reported without fetching; the AdView is created only in openBanner.
        adParam.setStatusLoadSuccess();

    }

    @Override
    public void openBanner(final ADParam adParam) {
        // loadBanner must have run first, since the container is only created there; each open
        // clears the old banner and builds a new AdView.
        mBannerAdContainer.removeAllViews();
        adView = new AdView(mActivity, adParam.getCode());
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {
                Log.i(TAG, "banner-onAdReady");
            }
            @Override
            public void onAdShow(JSONObject adBody) {
                Log.i(TAG, "banner-onAdShow-" + adBody.toString());
                // Open success is reported on onAdShow, not onAdReady, so it follows the banner
                // actually being displayed.
                adParam.openSuccess();
            }
            @Override
            public void onAdClick(JSONObject adBody) {
                Log.i(TAG, "banner-onAdClick-" + adBody.toString());
                adParam.onClicked();
            }
            @Override
            public void onAdFailed(String reason) {
                Log.i(TAG, "banner-onAdFailed-" + reason);
                adParam.openFail();
            }
            @Override
            public void onAdSwitch() {
                Log.i(TAG, "banner-onAdSwitch");
            }
            @Override
            public void onAdClose(JSONObject adBody) {
                Log.i(TAG, "banner-onAdClose-" + adBody.toString());
                adParam.setStatusClosed();
            }
        });
        mBannerAdContainer.addView(adView);
    }

    @Override
    public void closeBanner(final ADParam adParam) {
        //TODO:根据实际情况，决定是移除还是隐藏
        mBannerAdContainer.removeView(adView);
        // The view is taken out of the container before the SDK object is destroyed; the container
        // itself stays for the next openBanner.
        if (null != adView){
            adView.destroy();
        }

        adParam.setStatusClosed();

        Log.d(TAG, "closeBanner-------");
    }

    @Override
    public void loadVideo(ADParam adParam) {

        // Reports success at once without any SDK request; openVideo and closeVideo take no
        // action.
        adParam.setStatusLoadSuccess();

    }

    @Override
    public void openVideo(ADParam adParam) {

    }

    @Override
    public void closeVideo(ADParam adParam) {

    }

    @Override
    public void loadOfferWall(ADParam adParam) {

    }

    @Override
    public void openOfferWall(ADParam adParam) {

    }

}
