package com.dravizo.shouniuelectrombile.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * HoloCircularProgressBar with a label and an inner round progress (0 to 100, e.g. the battery's
 * charge) shown as an arc inside the ring and as a percentage under the label.
 */
public class HoloComplexCircularProgressBar extends HoloCircularProgressBar {

	private String text_content = "";
	private int roundProgress = 0;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF roundRect = new RectF();

	public HoloComplexCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		roundPaint.setStyle(Paint.Style.STROKE);
	}

	public void setText_content(String text_content) {
		this.text_content = text_content == null ? "" : text_content;
		invalidate();
	}

	/** Inner progress in percent, kept within 0 to 100. */
	public void setRoundProgress(int roundProgress) {
		this.roundProgress = Math.max(0, Math.min(100, roundProgress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring's drawing moves the origin, so it runs between save and restore.
		canvas.save();
		super.onDraw(canvas);
		canvas.restore();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * 0.6f;
		roundPaint.setStrokeWidth(r * 0.08f);
		roundPaint.setColor(Color.argb(64, 255, 255, 255));
		canvas.drawCircle(cx, cy, r, roundPaint);
		roundPaint.setColor(getProgressColor());
		roundRect.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(roundRect, 270, 360 * roundProgress / 100f, false, roundPaint);
		textPaint.setTextSize(r * 0.35f);
		if (text_content.length() > 0) {
			canvas.drawText(text_content, cx, cy - r * 0.1f, textPaint);
		}
		canvas.drawText(roundProgress + "%", cx, cy + r * 0.4f, textPaint);
	}
}
