/*
 * Keeps one shared instance whose code field holds the text last drawn. Each createBitmap first
 * picks four characters from CHARS, then draws them in random colours and slightly jittered
 * positions on a grey picture, and crosses it with four random lines. getCode returns that stored
 * text, so it must be read after the createBitmap whose picture the user sees.
 */
package com.dravizo.shouniuelectrombile.otherclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The picture code of the find-password screen: each createBitmap draws a new random code of
 * letters and digits, which getCode then returns.
 */
public class Code {
	/**
	 * The code's characters are drawn only from this set.
	 */
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int LINE_NUMBER = 4;

	/**
	 * Lazily created in the synchronized getInstance, so all callers share one code.
	 */
	private static Code bmpCode;

	private final Random random = new Random();
	/**
	 * Empty until the first createBitmap; each call replaces it.
	 */
	private String code = "";

	public static synchronized Code getInstance() {
		if (bmpCode == null) {
			bmpCode = new Code();
		}
		return bmpCode;
	}

	/**
	 * Makes a new code and draws it, with some noise lines, on a picture of the given size.
	 */
	public Bitmap createBitmap(int width, int height) {
		code = createCode();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0xee, 0xee, 0xee));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// For a 200×60 picture, min(200 / 5, 60 × 0.6) = min(40, 36) gives text size 36.
		float textSize = Math.min(width / (CODE_LENGTH + 1f), height * 0.6f);
		paint.setTextSize(textSize);
		paint.setFakeBoldText(true);
		// The width is split into five slots for four characters, leaving room for the jitter; 200
		// px gives 40 px slots.
		float step = width / (float) (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			// Character i starts half a slot into slot i and moves right by up to half a slot;
			// with 40 px slots, character 0 lands between 20 and 40.
			float x = step * (i + 0.5f) + random.nextInt((int) (step / 2) + 1);
			// The baseline sits near the vertical middle and rises by up to a quarter of the text
			// size.
			float y = (height + textSize) / 2 - random.nextInt((int) (textSize / 4) + 1);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}
		// Line width grows with the height but is never under 1 px.
		paint.setStrokeWidth(Math.max(1, height / 60f));
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			// nextInt(width + 1) includes width itself, so ends can touch the right and bottom
			// edges.
			canvas.drawLine(random.nextInt(width + 1), random.nextInt(height + 1),
					random.nextInt(width + 1), random.nextInt(height + 1), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			buffer.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return buffer.toString();
	}

	private int randomColor() {
		// Each channel stays below 160, so text and lines stay darker than the light grey
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
