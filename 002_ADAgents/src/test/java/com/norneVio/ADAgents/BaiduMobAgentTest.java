/*
 * Drives BaiduMobAgent through interstitial, banner, video and splash placements in a Robolectric
 * activity, with the game's click limit set to one. Ad results arrive in tasks posted to the main
 * looper, so the tests idle it before checking an ADParam's status. Clicks are counted per day in
 * SharedPreferences, so one interstitial click in a test uses up that test's allowance.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.SplashAd;
import com.norneVio.ADManager;
import com.norneVio.ADManagerNative;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.Baidu.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The agent as the game's ad manager drives it, with the game allowing one interstitial click a day. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMobAgentTest {
    Activity game;
    BaiduMobAgent agent;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The limit is set before the agent is created; the first test shows the agent reporting
        // it as clickLimit.
        ADManagerNative.setClickLimitNum(1);
        agent = new BaiduMobAgent();
        agent.init(game);
        agent.loadAdSource(new ADSourceParam("app1"));
    }

    static void idle() {
        // Runs the tasks posted to the main looper, which is where load, show and close results
        // are reported.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agentStartsReadyWithTheGamesClickLimit() {
        assertTrue(agent.isInitFinish());
        assertEquals(1, agent.clickLimit);
    }

    @Test
    public void interstitialOpensCountsItsClickAndMustLoadAgainAfterClosing() {
        ADParam ad = new ADParam(1, "inter1");
        agent.loadIntersitial(ad);
        // The load result comes later, so the status is still unchanged until the looper runs.
        assertEquals(ADParam.STATUS_NONE, ad.getStatus());
        idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, ad.getStatus());

        agent.openIntersitial(ad);
        idle();
        assertEquals(ADParam.STATUS_OPEN_SUCCESS, ad.getStatus());
        // The interstitial shows as a Dialog; clicking the first view in its content counts one
        // click on the placement and one in the day's record.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(1, ad.getClickCount());
        // an open for an id never loaded, while this one is still showing, does not disturb its close
        ADParam unloaded = new ADParam(7, "inter7");
        agent.openIntersitial(unloaded);
        assertEquals(ADParam.STATUS_OPEN_FAIL, unloaded.getStatus());
        dialog.dismiss();
        // Closing is reported through the looper as well, and only for the placement that was
        // shown.
        idle();
        assertEquals(ADParam.STATUS_CLOSED, ad.getStatus());

        // After closing, the placement cannot be opened again without a new load.
        agent.openIntersitial(ad);
        assertEquals(ADParam.STATUS_OPEN_FAIL, ad.getStatus());

        // the day's one click is used: the next load fails at once and leaves nothing to open
        ADParam next = new ADParam(2, "inter2");
        agent.loadIntersitial(next);
        assertEquals(ADParam.STATUS_LOAD_FAIL, next.getStatus());
        agent.openIntersitial(next);
        assertEquals(ADParam.STATUS_OPEN_FAIL, next.getStatus());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedInterstitialCannotOpen() {
        // An empty placement code makes the load fail once the looper runs, and a failed placement
        // refuses to open.
        ADParam ad = new ADParam(3, "");
        agent.loadIntersitial(ad);
        idle();
        assertEquals(ADParam.STATUS_LOAD_FAIL, ad.getStatus());
        agent.openIntersitial(ad);
        assertEquals(ADParam.STATUS_OPEN_FAIL, ad.getStatus());
    }

    @Test
    public void bannerSitsAtTheManagersGravityAndCloses() {
        // The gravity is set before loadBanner, which lays the container out from the manager's
        // values at load time.
        ADManager.getInstance().setBannerGravity(Gravity.RIGHT, Gravity.TOP);
        ADParam banner = new ADParam(4, "banner1");
        agent.loadBanner(banner);
        // The banner load reports success at once, without idling, unlike the interstitial.
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, banner.getStatus());
        ViewGroup content = game.findViewById(android.R.id.content);
        // The banner container is the last child added to the activity's content frame.
        FrameLayout container = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.TOP | Gravity.RIGHT,
                ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);

        agent.openBanner(banner);
        // The AdView reports ready and shown in a task posted after it is attached, so the open
        // result needs an idle.
        idle();
        assertEquals(ADParam.STATUS_OPEN_SUCCESS, banner.getStatus());
        assertTrue(container.getChildAt(0) instanceof AdView);
        container.getChildAt(0).performClick();
        assertEquals(1, banner.getClickCount());

        // Closing takes effect at once: the status becomes STATUS_CLOSED and the AdView is removed
        // from the container.
        agent.closeBanner(banner);
        assertEquals(ADParam.STATUS_CLOSED, banner.getStatus());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void videoLoads() {
        ADParam video = new ADParam(6, "video1");
        agent.loadVideo(video);
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, video.getStatus());
    }

    WelcomeActivity openSplash(String code) {
        ADParam splash = new ADParam(5, code);
        agent.loadSplash(splash);
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, splash.getStatus());
        // Opening a splash starts WelcomeActivity, passing the placement code as the code extra.
        agent.openSplash(splash);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(code, intent.getStringExtra("code"));
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    @Test
    public void splashShowsTheAppAndLeavesWhenTheAdIsDismissed() {
        WelcomeActivity welcome = openSplash("splash1");
        assertEquals("Game", ((TextView) welcome.findViewById(R.id.app_title)).getText().toString());
        assertEquals("1.0", ((TextView) welcome.findViewById(R.id.app_desc)).getText().toString());
        assertNotNull(((ImageView) welcome.findViewById(R.id.app_icon)).getDrawable());
        assertEquals(1, ((ViewGroup) welcome.findViewById(R.id.ll_contanier)).getChildCount());
        assertEquals(View.GONE, welcome.findViewById(R.id.skip_view).getVisibility());
        // The back key is consumed while the splash shows, so the player cannot leave it early.
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // With a working ad, the screen finishes exactly SplashAd.SHOW_MILLIS after creation: 100
        // ms before, it is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.SHOW_MILLIS - 100));
        assertFalse(welcome.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void splashCountsDownAndLeavesAfterTheTimerWhenTheAdFailed() {
        // An empty code fails the ad, so the skip countdown shows instead. It reads 5s at first
        // and 1s after 4.9 seconds, and the screen has finished by 5.1 seconds.
        WelcomeActivity welcome = openSplash("");
        TextView skip = welcome.findViewById(R.id.skip_view);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("跳过5s", skip.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals("跳过1s", skip.getText().toString());
        assertFalse(welcome.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(welcome.isFinishing());
    }
}
