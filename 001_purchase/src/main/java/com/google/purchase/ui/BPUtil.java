/*
 * Draws a four-digit numeric captcha. createBitmap picks a new random code, keeps it for getCode
 * so input can be checked against it afterwards, and draws each digit on a white 160x60 bitmap
 * with random colour, boldness, skew and baseline. Three random coloured lines are then added, and
 * the result is rescaled with ImageTools.scaleBitmap. One lazily created instance is shared
 * through getInstance.
 */
package com.google.purchase.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class BPUtil {

	private String code;
	private static BPUtil instance;
	private int width = 160;
	private int height = 60;
	private int lines = 3;
	private static final char[] digits = { '0','1', '2', '3', '4','5', '6', '7', '8', '9'};
	private Random random = new Random();
	/**
	 * x is the left edge of the next digit and is reset for every bitmap; fontHeight is that
	 * digit's baseline.
	 */
	private int x = 0, fontHeight,charInterval = 20;
	private int intervalRandom=10,codeY = 45,codeYRandom=10;
	private int codeCount = 4;
	private int fontSize = 50;

	public static BPUtil getInstance() {
		if (instance == null) {
			instance = new BPUtil();
		}
		return instance;
	}
	
	
	public String getCode(){
		return code;
	}
	
	/**
	 * 生成验证码
	 */
	private String generateCode(){
		StringBuilder sb = new StringBuilder();
		for(int x = 0;x<codeCount;x++){
			char cd = digits[random.nextInt(digits.length)];
			sb.append(cd);
		}
		return sb.toString();
	}
	
	
	

	public Bitmap createBitmap() {

		// Without this reset each new image would continue from the previous image's last position
		// and draw off the right edge.
		x = 0;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		code = generateCode();
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setTextSize(fontSize);

		for (int i = 0; i < code.length(); i++) {
			randomTextStyle(paint);
			// randomCoo advances before drawing, so the first digit starts at 20 to 29 px and the
			// fourth ends no further right than 4 × 29 = 116 px.
			randomCoo();
			canvas.drawText(code.charAt(i) + "", x , fontHeight, paint);
		}


		for (int i = 0; i < lines; i++) {
			drawLine(canvas,paint);
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		Bitmap scaled = ImageTools.scaleBitmap(bitmap);
		// scaleBitmap hands back the same object when no scaling is set, so the original is
		// recycled only when a new bitmap was made.
		if (scaled != bitmap) {
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}

	private void drawLine(Canvas c,Paint g) {
		int color = randomColor();
		int x = random.nextInt(width);
		int y = random.nextInt(height);
		int xl = random.nextInt(width);
		int yl = random.nextInt(height);
		g.setStrokeWidth(1);
		g.setColor(color);
		c.drawLine(x, y, xl, yl, g);
	}

	private int randomColor() {
		return randomColor(1);
	}

	/**
	 * Each channel is divided by rate; rate 1 keeps the full 0–255 range.
	 */
	private int randomColor(int rate) {
		int red = random.nextInt(256) / rate;
		int green = random.nextInt(256) / rate;
		int blue = random.nextInt(256) / rate;
		return Color.rgb(red, green, blue);
	}

	private void randomTextStyle(Paint g) {
		int color = randomColor();
		
		boolean bold = random.nextBoolean();
		// nextInt(11)/10 is 1 only when nextInt returns 10, so the skew is 0 about ten times in
		// eleven and otherwise +1 or -1.
		int ws = random.nextInt(11)/10;
		
		g.setColor(color);
		g.setFakeBoldText(bold);
		boolean b = random.nextBoolean();
		if (!b) {
			ws = -ws;
		}
		g.setTextSkewX(ws);
	}

	private void randomCoo() {
		x += charInterval + random.nextInt(intervalRandom);
		// The baseline falls between 45 and 54 px inside the 60 px height.
		fontHeight = codeY+random.nextInt(codeYRandom);
	}

}
