/*
 * Draws a filled orange disc, a faint full ring and a white arc for progress/max starting at
 * twelve o'clock, with the label centred on top. Each setter stores its value and calls
 * invalidate, so onDraw repaints from the stored fields.
 */
package com.dravizo.shouniuelectrombile.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round button with a progress ring and a label in the middle; the screens use the label as the
 * button's state.
 */
public class ComplexRoundProgressBar extends View {

	private int max = 100;
	private int progress = 0;
	private String text_content = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public ComplexRoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMax(int max) {
		// Max is at least 1, so the division by max in onDraw never divides by zero; setMax(0)
		// gives max 1.
		this.max = Math.max(1, max);
		invalidate();
	}

	/** Kept within 0 to max. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		invalidate();
	}

	public String getText_content() {
		return text_content;
	}

	public void setText_content(String text_content) {
		this.text_content = text_content;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// For a 200×200 view, cx = cy = 100, ringWidth = 10 and r = 90. The stroke is centred on
		// r, so it reaches out to 95 and stays inside the view.
		float ringWidth = Math.min(cx, cy) * 0.1f;
		float r = Math.min(cx, cy) - ringWidth;
		// 按钮底色
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(230, 120, 23));
		canvas.drawCircle(cx, cy, r, paint);
		// 进度环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.argb(64, 255, 255, 255));
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.WHITE);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// Angle 270 is twelve o'clock on the canvas, and the arc sweeps clockwise; progress 25 of
		// 100 sweeps 90 degrees.
		canvas.drawArc(oval, 270, 360f * progress / max, false, paint);
		// 文字
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r * 0.4f);
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// until the glyphs sit centred on cy.
		canvas.drawText(text_content, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
