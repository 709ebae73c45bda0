/*
 * Drives each pay class as a game would, against a local PayServer. Results sent to the game are
 * collected from its Handler, opened screens are taken from Robolectric's record of started
 * activities, and the server's last order text is checked against the Config classes' format. The
 * Config classes keep their fields and addresses in statics, so anything set here lasts for the
 * rest of the run.
 */
package com.google.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.purchase.cmgbpay.CmgbPay;
import com.google.purchase.cmgbpay.CmgbPayConfig;
import com.google.purchase.uppay.UpPay;
import com.google.purchase.uppay.UpPayActivity;
import com.google.purchase.uppay.UpPayConfig;
import com.google.purchase.web.WapPayActivity;
import com.google.purchase.web.WebPay;
import com.google.purchase.yeepay.YeePay;
import com.google.purchase.yeepay.YeePayConfig;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

/** Each pay as a game calls it: China Mobile, UnionPay, web pay and YeePay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * One server for the whole class. The static REQUEST_URL fields are pointed at it before any
	 * test runs.
	 */
	static PayServer server;
	Activity game;
	final List<Message> messages = new ArrayList<>();
	final Handler gameHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message, because the Looper recycles the original after
			// handleMessage returns and a kept reference would see its fields cleared.
			messages.add(Message.obtain(msg));
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PayServer();
		CmgbPayConfig.REQUEST_URL = server.url("/cmgbpay");
		UpPayConfig.REQUEST_URL = server.url("/uppay");
		YeePayConfig.REQUEST_URL = server.url("/yeepay");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// Each test starts with a server that refuses payment, a fresh activity, and Purchase
		// re-initialised with this test's handler. Because Purchase is a singleton, skipping init
		// would leave results going to the previous test's handler.
		server.setPaying(false);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Purchase.getInstance().init(game, gameHandler);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 250 times at 20 ms, about five seconds. Each round idles the main looper
		// so that results posted from the pay threads reach the handler, and the final assert
		// turns a timeout into a failure.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	OrderInfo order(String id, int price) {
		OrderInfo order = new OrderInfo();
		order.setOrderId(id);
		order.setPrice(price);
		order.setPaymode(1);
		order.setPaycode("P01");
		return order;
	}

	@Test
	public void cmgbPaidOrderReachesTheGameWithPayModeFive() throws Exception {
		// The paying server makes CmgbPay report what 9, arg1 5, and set the order's paymode to 5.
		// The server receives the id, the price in fen, the phone number and the code.
		server.setPaying(true);
		OrderInfo order = order("C_1", 600);
		new CmgbPay(game, gameHandler).orderByCmgb(game, order, "13800000000", "4321");
		waitFor(() -> !messages.isEmpty());

		assertEquals(9, messages.get(0).what);
		assertEquals(5, messages.get(0).arg1);
		assertEquals(5, order.getPaymode());
		assertEquals("<D>C_1</D><V>600</V><P>13800000000</P><S>4321</S>", server.lastOrder());
	}

	@Test
	public void cmgbUnpaidOrderFails() throws Exception {
		OrderInfo order = order("C_2", 600);
		// With the refusing server from setUp and an empty code, the result has arg1 -1 and the
		// order's paymode stays at 1.
		new CmgbPay(game, gameHandler).orderByCmgb(game, order, "13800000000", "");
		waitFor(() -> !messages.isEmpty());

		assertEquals(-1, messages.get(0).arg1);
		assertEquals(1, order.getPaymode());
	}

	/** Posts a UnionPay order to the paying server and returns the screen that it opens. */
	Intent orderUnionPay(String id) throws Exception {
		server.setPaying(true);
		new UpPay(game).orderByUp(game, order(id, 1200));
		// The pay screen is opened from a background request, so the test waits until a started
		// activity appears.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void unionPayWithoutPluginOffersInstallThenFails() throws Exception {
		// The id loses its '_' (U_1 becomes U1), 1200 fen is sent as 12, and the server's answer
		// TNU1 reaches the screen as the tn extra.
		Intent intent = orderUnionPay("U_1");
		assertEquals(UpPayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("TNU1", intent.getStringExtra("tn"));
		assertEquals("<D>U1</D><V>12</V>", server.lastOrder());

		// With no plugin installed, the screen offers a dialog. Declining it sends what 160 with
		// arg1 0, shows a failure Toast and finishes the screen.
		UpPayActivity screen = Robolectric.buildActivity(UpPayActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(160, messages.get(0).what);
		assertEquals(0, messages.get(0).arg1);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unionPayPluginResultReachesTheGame() throws Exception {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = UPPayAssistEx.PLUGIN_PACKAGE;
		// Registering a package under the plugin's name makes the screen start the plugin for a
		// result instead of showing the install dialog. The returned pay_result maps success to
		// 102 and cancel to 0.
		shadowOf(game.getPackageManager()).installPackage(plugin);
		String[] payResults = { "success", "cancel" };
		int[] expected = { 102, 0 };
		for (int i = 0; i < payResults.length; i++) {
			UpPayActivity screen = Robolectric
					.buildActivity(UpPayActivity.class, orderUnionPay("U_" + i)).setup().get();
			Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
			assertEquals("TNU" + i, started.getStringExtra("tn"));
			shadowOf(screen).receiveResult(started, Activity.RESULT_OK,
					new Intent().putExtra("pay_result", payResults[i]));
			shadowOf(Looper.getMainLooper()).idle();

			// Messages accumulate across the loop, so round i reads entry i.
			assertEquals(160, messages.get(i).what);
			assertEquals(expected[i], messages.get(i).arg1);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void unionPayUnpaidOrderFailsWithoutOpeningAScreen() throws Exception {
		// The server still refuses here, so the failure arrives as a message and no activity is
		// started.
		new UpPay(game).orderByUp(game, order("U_9", 1200));
		waitFor(() -> !messages.isEmpty());

		assertEquals(0, messages.get(0).arg1);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	/**
	 * These static fields stay set after the test ends, so a later YeePay test sees them unless it
	 * fills them again.
	 */
	void fillYeePay(String cardPassword) {
		YeePayConfig.D = "Y1";
		YeePayConfig.KV = "50";
		YeePayConfig.KN = "1234567890";
		YeePayConfig.KP = cardPassword;
		YeePayConfig.KD = "SZX";
		YeePayConfig.UN = "player";
	}

	@Test
	public void yeePayTellsTheUserTheServersAnswer() throws Exception {
		server.setPaying(true);
		fillYeePay("0000");
		new YeePay(game).orderByYee(game, order("Y1", 5000));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("提交成功，1-10分钟到账，客服电话：000 - 00000000", ShadowToast.getTextOfLatestToast());

		server.setPaying(false);
		// Clearing the Toast record makes the next wait see only the Toast from the second
		// request, not the first one.
		ShadowToast.reset();
		new YeePay(game).orderByYee(game, order("Y1", 5000));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void yeePayWithAnEmptyFieldPostsNothing() throws Exception {
		server.setPaying(true);
		// With one field empty nothing is sent and nothing is shown, so there is no event to wait
		// for. The test instead sleeps 200 ms, idles the looper, and then checks that the server's
		// last order and the Toast record did not change.
		fillYeePay("");
		String before = server.lastOrder();
		new YeePay(game).orderByYee(game, order("Y2", 5000));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(before, server.lastOrder());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	OrderInfo webOrder(int paymode) {
		OrderInfo order = order("W_1", 800);
		order.setPaymode(paymode);
		order.setUserName("player");
		order.setConfirmCodeFlag(2);
		order.setSubject("gems");
		order.setUserdata("u7");
		return order;
	}

	@Test
	public void webPayOpensThePayPageForPayModeOneOnly() {
		// For paymode 1 the link is built from the user name, the price in fen and the
		// confirm-code flag, and the order's JSON goes along as jsonString. Other paymodes still
		// open the page, but with an empty link.
		new WebPay().orderByWeb(game, webOrder(1));
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(WapPayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://pay.example:8998/alimit?username=player&price=800&alitype=2",
				intent.getStringExtra("linkUrl"));
		assertTrue(intent.getStringExtra("jsonString").contains("\"orderId\":\"W_1\""));

		new WebPay().orderByWeb(game, webOrder(3));
		assertEquals("", shadowOf(game).getNextStartedActivity().getStringExtra("linkUrl"));
	}

	@Test
	public void webPayAloneSendsThePhoneNumber() {
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// orderByWebAlone appends the two ids, the number set here on the shadow TelephonyManager
		// as mid, the subject and the userdata.
		shadowOf(tm).setLine1Number("13800000000");
		new WebPay().orderByWebAlone(game, webOrder(1), "a9", "p9");
		assertEquals("http://pay.example:8998/aComit?username=player&price=800&alitype=2"
				+ "&aid=a9&pid=p9&mid=13800000000&subject=gems&userdata=u7&jsbridge=1",
				shadowOf(game).getNextStartedActivity().getStringExtra("linkUrl"));
	}

	/** Opens the pay page as the game's web pay does; returns its WebView. */
	WebView openPayPage() {
		new WebPay().orderByWeb(game, webOrder(1));
		WapPayActivity page = Robolectric.buildActivity(WapPayActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		// Depends on the page's layout: the WebView is the second child of the root view inside
		// the content frame, so a layout change breaks this lookup.
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) root.getChildAt(1);
	}

	static WapPayActivity bridge(WebView web) {
		// The page registers itself with its WebView as the JavaScript object named wap_pay; the
		// page's own methods stand in for calls from the page script.
		return (WapPayActivity) shadowOf(web).getJavascriptInterface("wap_pay");
	}

	@Test
	public void payPageResultsReachTheGame() {
		WebView web = openPayPage();
		assertEquals("http://pay.example:8998/alimit?username=player&price=800&alitype=2",
				shadowOf(web).getLastLoadedUrl());
		// A success report sends 102 and closes the page, and a plain failure sends 401. Once the
		// result page has finished loading, a failure report sends 102 instead.
		bridge(web).onPaySuccess();
		assertTrue(bridge(web).isFinishing());
		bridge(openPayPage()).onPayFailed();

		web = openPayPage();
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://pay.example:8998/asyn_payment_result");
		bridge(web).onPayFailed();

		// The results are posted to the main looper, so it is idled before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		int[] expected = { 102, 401, 102 };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(160, messages.get(i).what);
			assertEquals(expected[i], messages.get(i).arg1);
		}
	}

	@Test
	public void payPageWithoutAddressCloses() {
		// Without a link extra, the page finishes as soon as it is created.
		WapPayActivity page = Robolectric.buildActivity(WapPayActivity.class,
				new Intent(game, WapPayActivity.class)).setup().get();
		assertTrue(page.isFinishing());
	}
}
