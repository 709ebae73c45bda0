/*
 * Checks that ImageTools reads asset images scaled to a 480 by 1600 mdpi portrait screen and
 * caches them by path, and that BPUtil draws a four-digit captcha at that scale.
 */
package com.google.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.purchase.ui.BPUtil;
import com.google.purchase.ui.ImageTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On a portrait screen 1600 pixels high, the pay screen's images are drawn twice their size. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp-port-mdpi")
public class ImagesTest {
	static final String LOGO = "qpay/image/vertical/logo1.png";
	Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The image cache outlives a single test, so it is emptied first; otherwise a bitmap read
		// earlier would be returned here.
		ImageTools.clearImageCache();
	}

	@Test
	public void listedImagesAreScaledToTheScreenAndCached() {
		Bitmap logo = ImageTools.readImageFile(context, LOGO);
		assertEquals(240, logo.getWidth());
		assertEquals(128, logo.getHeight());
		// Only the listed pay-screen images are scaled: this other path keeps a width of 100.
		assertEquals(100, ImageTools.readImageFile(context, "qpay/image/other.png").getWidth());

		// A second read of the same path returns the same Bitmap object. Clearing the cache
		// recycles it, so no holder of an old bitmap may draw it afterwards, and the next read
		// builds a new one.
		assertSame(logo, ImageTools.readImageFile(context, LOGO));
		ImageTools.clearImageCache();
		assertTrue(logo.isRecycled());
		assertNotSame(logo, ImageTools.readImageFile(context, LOGO));
	}

	@Test
	public void captchaIsFourDigitsDrawnAtTheScreensScale() {
		// The captcha is drawn only after InitDisplayParam has read this context's display, so its
		// 320 by 120 size follows the test screen.
		ImageTools.InitDisplayParam(context);
		Bitmap captcha = BPUtil.getInstance().createBitmap();
		assertTrue(BPUtil.getInstance().getCode().matches("[0-9]{4}"));
		assertEquals(320, captcha.getWidth());
		assertEquals(120, captcha.getHeight());
	}
}
