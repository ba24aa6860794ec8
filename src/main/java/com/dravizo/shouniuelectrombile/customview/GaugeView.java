/*
 * Paints a speed dial: a white 270° track, an orange arc up to the current value, eleven ticks
 * labelled 0 to 100, a needle from the centre and the rounded value in km/h below it.
 * setTargetValue clamps the value and invalidates, and onDraw derives every position from the view
 * size and that one value.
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
 * Speedometer: a 270° dial from 0 to 100 km/h with ticks, and a needle on the value given to
 * setTargetValue.
 */
public class GaugeView extends View {

	private static final float MAX_VALUE = 100;
	/**
	 * Angles are canvas angles, with 0° at three o'clock and growing clockwise. So 135 starts the
	 * dial at the lower left, and the 270° sweep ends at the lower right.
	 */
	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;

	private float targetValue = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Moves the needle to the value, kept within 0 to 100. */
	public void setTargetValue(float value) {
		targetValue = Math.max(0, Math.min(MAX_VALUE, value));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is 90% of the smaller half-size, so the track stays inside the view.
		float r = Math.min(cx, cy) * 0.9f;
		// 表盘
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r * 0.04f);
		paint.setColor(Color.WHITE);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
		// 已达到的速度段
		paint.setColor(Color.rgb(230, 120, 23));
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * targetValue / MAX_VALUE, false, paint);
		// 刻度与数字，每10一格
		paint.setTextSize(r * 0.12f);
		for (int i = 0; i <= MAX_VALUE; i += 10) {
			// Value 50 gives 135 + 270 × 50 / 100 = 270°, which is straight up, the middle of the
			// dial.
			double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / MAX_VALUE);
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			// Each tick runs from 85% of the radius out to the track.
			canvas.drawLine(cx + cos * r * 0.85f, cy + sin * r * 0.85f, cx + cos * r, cy + sin * r, paint);
			paint.setStyle(Paint.Style.FILL);
			// Labels sit at 70% of the radius. drawText puts the baseline at y, so the r × 0.04
			// drop roughly centres the text on that point.
			canvas.drawText(String.valueOf(i), cx + cos * r * 0.7f, cy + sin * r * 0.7f + r * 0.04f, paint);
		}
		// 指针
		double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * targetValue / MAX_VALUE);
		// The needle uses the same angle formula as the orange arc, so it points at the arc's end;
		// its tip stops at 75% of the radius.
		paint.setColor(Color.rgb(230, 120, 23));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r * 0.03f);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * r * 0.75f,
				cy + (float) Math.sin(angle) * r * 0.75f, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, r * 0.06f, paint);
		// 当前速度
		paint.setColor(Color.WHITE);
		paint.setTextSize(r * 0.18f);
		// Math.round shows 42.6 as 43km/h.
		canvas.drawText(Math.round(targetValue) + "km/h", cx, cy + r * 0.5f, paint);
	}
}
