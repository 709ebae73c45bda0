/*
 * Shows the Baidu SDK splash ad full-screen over the app's name, icon and version, then hands
 * control to SplashManager to enter the main activity. onCreate fills the header, asks the SDK to
 * render into the container with the place id from the "code" extra, and starts a five-second
 * countdown. Leaving is gated by canCloseAd: closeAd exits only when the flag is already set and
 * otherwise just sets it. onPause clears the flag and onResume exits if it was set meanwhile, so a
 * close that arrives while the activity is in the background is deferred until it returns.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.norneVio.Baidu.R;
import com.norneVio.SplashManager;

public class WelcomeActivity extends Activity {

    String appId = "";
    private String adPlaceId = "";
    private ViewGroup container;
    private TextView app_title;
    private ImageView app_icon;
    private TextView app_desc;

    private String APP_TITLE = "";
    private String APP_DESC = "";

    private TextView skipView;

    private CountDownTimer countDownTimer; // 倒计时

    private static final String TAG = "WelcomeActivity";

    /**
     * False from creation until the first resume and after each pause; while false, closeAd and
     * onAdFailed only set it, leaving the exit to onResume.
     */
    private boolean canCloseAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.baidu_activity_splash);

        container = this.findViewById(R.id.ll_contanier);
        app_title = this.findViewById(R.id.app_title);
        app_desc = this.findViewById(R.id.app_desc);
        app_icon = this.findViewById(R.id.app_icon);
        skipView = this.findViewById(R.id.skip_view);

        adPlaceId = this.getIntent().getStringExtra("code");
        appId = this.getIntent().getStringExtra("appId");

        container.removeAllViews();

        this.initSdk();
        showAd(this);

        // Fallback exit: if no ad is presented within 5000 ms, the timer's onFinish calls closeAd;
        // a presented ad cancels it.
        createTimer(5000);
        countDownTimer.start();
    }

    private void createTimer(long maxTime) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 控制(跳过：)后面的时间
        countDownTimer = new CountDownTimer(maxTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks every 100 ms and rounds the remaining time up to whole seconds: 4300 ms
                // gives 4300/1000 + 1 = 5, shown as 跳过5s, and 900 ms gives 跳过1s.
                skipView.setText("跳过" + (millisUntilFinished / 1000 + 1) + "s");
            }

            @Override
            public void onFinish() {
                closeAd();
            }
        };
    }


    private void initSdk() {

        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // Both strings start empty and are private, so here they always take the app label and
            // the versionName.
            if (TextUtils.isEmpty(APP_TITLE)) {
                APP_TITLE = this.getResources().getString(labelRes);
            }
            if (TextUtils.isEmpty(APP_DESC)) {
                APP_DESC = packageInfo.versionName;
            }
            app_title.setText(APP_TITLE);
            app_desc.setText(APP_DESC);
            Drawable d = packageInfo.applicationInfo.loadIcon(pm);
            app_icon.setImageDrawable(d);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void showAd(final Activity activity) {
        skipView.setVisibility(View.VISIBLE);
        // The SDK draws into the container emptied in onCreate and reports through listener; the
        // SplashAd object itself is not kept.
        new SplashAd(activity, container, listener, adPlaceId, true);
    }

    SplashAdListener listener = new SplashAdListener() {

        @Override
        public void onAdPresent() {
            Log.i(TAG, "onAdPresent");
            // Once the ad shows, the countdown and skip label are dropped, and the exit then waits
            // for onAdDismissed.
            countDownTimer.cancel();
            skipView.setVisibility(View.GONE);
            Log.i(TAG, "onShowAd");
        }


        @Override
        public void onAdClick() {
            Log.i(TAG, "onAdClick");
        }


        @Override
        public void onAdDismissed() {
            Log.i(TAG, "onAdDismissed");
            // Dismissal exits at once while the activity is in front, because onResume has already
            // set the flag.
            closeAd();
        }


        @Override
        public void onAdFailed(String reason) {
            Log.i(TAG, "onErrorAd onAdFailed:" + reason);
            // Only arms the flag; the exit comes from the still-running timer, whose closeAd then
            // leaves at once, or from the next resume if the failure came before it.
            canCloseAd = true;
        }
    };


    private void closeAd() {
        Log.i(TAG, "closeAd");

        if (canCloseAd) {
            SplashManager.getInstance().onEnterMainActivity(this);
        } else {
            canCloseAd = true;
        }
    }

    // Hook for subclasses, called before entering the main activity on resume
    protected void toggleMainActivity() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        canCloseAd = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set only by a close or failure that came before this resume; then the splash
        // leaves and its timer stops. Otherwise the screen stays and the flag is only armed.
        if (canCloseAd) {
            // Stopping the timer keeps its onFinish from calling closeAd after the switch.
            countDownTimer.cancel();
            toggleMainActivity();
            SplashManager.getInstance().onEnterMainActivity(this);
        }
        canCloseAd = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and home key events are consumed, so keys cannot end the splash early.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
