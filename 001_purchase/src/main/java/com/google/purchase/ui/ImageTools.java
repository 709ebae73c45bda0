/*
 * Loads bitmaps from app assets, caches them by file name, and rescales only the files in a fixed
 * list of vertical-layout images. InitDisplayParam sets the static nScale as a percentage of an
 * 800-pixel reference side, and scaleBitmap divides it by 100 to get the factor. The cache and
 * nScale are static and shared by every caller, BPUtil included. clearImageCache recycles every
 * cached bitmap, so callers must not draw any bitmap obtained earlier after it runs.
 */
package com.google.purchase.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageTools {

	private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * A percentage once InitDisplayParam has run; the initial 1.0f means no scaling, so
	 * scaleBitmap leaves images alone until then.
	 */
	public static float nScale = 1.0f;
	private static ArrayList<String> imageList = new ArrayList<String>();
	
	//初始化屏幕参数
	public static void InitDisplayParam(Context context){
		
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		int iHeight = dm.heightPixels;
		int iWidth = dm.widthPixels;
		Configuration configuration = context.getResources().getConfiguration(); //获取设置的配置信息
		int ori = configuration.orientation; //获取屏幕方向
		if(ori == Configuration.ORIENTATION_LANDSCAPE){
			// Integer arithmetic: a 1280 px landscape width gives 160, a factor of 1.6; a width of
			// 500 gives 62, because 62.5 is truncated.
			nScale = iWidth*100/800;
		}
		else {
			nScale = iHeight*100/800;
		}
	}
	
	/**
	 * Returns the cached bitmap when present. Otherwise it refreshes nScale, decodes the asset,
	 * scales it if it is listed as vertical, and caches it. An IOException returns null and caches
	 * nothing, so the next call tries again.
	 */
	public static Bitmap readImageFile(Context context, String filename) {

		Bitmap bitmap;
		boolean needScale = false;
		bitmap = bitmapCache.get(filename);
		if(bitmap == null){
			
			InitDisplayParam(context);
			
			Bitmap image = null, b = null;
			AssetManager am = context.getAssets();
			try {
				image = BitmapFactory.decodeStream(am.open(filename));

				if (isVerticalImage(filename)) {
					needScale = true;
				}

				if (needScale) {
					b = scaleBitmap(image);
					if (b != image) {
						// Only recycled when scaling produced a new bitmap, since the cache keeps
						// b.
						image.recycle();
					}
					bitmapCache.put(filename, b);
				} else {
					b = image;

					bitmapCache.put(filename, b);
				}
				return b;
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
			return null;
		}
		return bitmap;
	}

	public static void clearImageCache() {
		for (Map.Entry<String, Bitmap> e : bitmapCache.entrySet()) {
			Bitmap b = e.getValue();
			if (b != null && !b.isRecycled()) {
				    b.recycle();
			}
		}
		bitmapCache.clear();
	}

	public static Bitmap scaleBitmap(Bitmap b) {
		if (nScale != 1.0f) {
			float s = nScale / 100;
			b = scaleBitmap(s, s, b);
		}
		return b;
	}

	/**
	 * An axis of 1 px or less keeps a factor of 1. Height is tested first, so a 1x1 image scales
	 * only its width; every size reaches one branch, so bb is always assigned.
	 */
	public static Bitmap scaleBitmap(float sx, float sy, Bitmap b) {
		Matrix matrix = new Matrix();
		Bitmap bb = null;
		int h = b.getHeight();
		int w = b.getWidth();
		if(h>1 && w>1){
			matrix.postScale(sx, sy);
			bb = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
		}
		else if(h<=1){
			matrix.postScale(sx, 1);
			bb = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
		}else if (w<=1) {
			matrix.postScale(1,sy);
			bb = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
		}
		return bb;
	}

	/**
	 * Cleared first, so repeated calls do not add duplicates.
	 */
	public static void InitImageList() {
		if (imageList.size() != 0) {
			imageList.clear();
		}
		imageList.add("qpay/image/vertical/bg.png");
		imageList.add("qpay/image/vertical/button1_Confirm.png");
		imageList.add("qpay/image/vertical/button1_Confirm_Press.png");
		imageList.add("qpay/image/vertical/button_back_Press.png");
		imageList.add("qpay/image/vertical/logo1.png");
		imageList.add("qpay/image/vertical/logo2.png");
		imageList.add("qpay/image/vertical/logo3.png");
		imageList.add("qpay/image/vertical/pay_type_1.png");
		imageList.add("qpay/image/vertical/pay_type_2.png");
		imageList.add("qpay/image/vertical/pay_type_3.png");
		imageList.add("qpay/image/vertical/pay_type_4.png");
		imageList.add("qpay/image/vertical/pay_type_5.png");
		imageList.add("qpay/image/vertical/pay_type_6.png");
		imageList.add("qpay/image/vertical/title1_bg.png");
		imageList.add("qpay/image/vertical/title2_bg.png");

	}

	/**
	 * Builds the list on first use; the match is exact equality on the asset path.
	 */
	private static boolean isVerticalImage(String filename) {
		if (imageList.size() == 0) {
			InitImageList();
		}
		return imageList.contains(filename);
	}



}
