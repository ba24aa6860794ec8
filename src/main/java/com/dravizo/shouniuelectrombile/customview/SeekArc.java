package com.dravizo.shouniuelectrombile.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar bent into a 270° arc open at the bottom, running clockwise from the lower left. A
 * touch along it sets the progress from its angle; the label and "progress/max" sit inside.
 */
public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		/** fromUser is true for a touch, false for setProgress. */
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	// 角度按画布计：0° 在三点钟方向，顺时针增加
	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;

	private int max = 100;
	private int progress = 0;
	private String text_content = "";
	private float text_size = 30;
	private OnSeekArcChangeListener onSeekArcChangeListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public int getMax() {
		return max;
	}

	/** A progress beyond the new max is brought down to it. */
	public void setMax(int max) {
		this.max = Math.max(0, max);
		if (progress > this.max) {
			progress = this.max;
		}
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	/** Kept within 0 to max; the listener hears it with fromUser false. */
	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	public void setText_content(String text_content) {
		this.text_content = text_content;
		invalidate();
	}

	/** Label size in pixels. */
	public void setText_size(float text_size) {
		this.text_size = text_size;
		invalidate();
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		onSeekArcChangeListener = listener;
	}

	private void updateProgress(int newProgress, boolean fromUser) {
		progress = Math.max(0, Math.min(max, newProgress));
		invalidate();
		if (onSeekArcChangeListener != null) {
			onSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float thumb = Math.min(cx, cy) * 0.08f;
		float r = Math.min(cx, cy) - thumb;
		float sweep = max == 0 ? 0 : SWEEP_ANGLE * progress / max;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(thumb * 0.6f);
		paint.setColor(Color.argb(96, 128, 128, 128));
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
		paint.setColor(Color.rgb(230, 120, 23));
		canvas.drawArc(oval, START_ANGLE, sweep, false, paint);
		// 拖动点
		double angle = Math.toRadians(START_ANGLE + sweep);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx + (float) Math.cos(angle) * r, cy + (float) Math.sin(angle) * r, thumb, paint);
		paint.setTextSize(text_size);
		canvas.drawText(text_content, cx, cy, paint);
		canvas.drawText(progress + "/" + max, cx, cy + text_size * 1.3f, paint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (onSeekArcChangeListener != null) {
				onSeekArcChangeListener.onStartTrackingTouch(this);
			}
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			updateOnTouch(event);
			if (onSeekArcChangeListener != null) {
				onSeekArcChangeListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (onSeekArcChangeListener != null) {
				onSeekArcChangeListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	/** Progress from the touch's angle along the arc; a touch in the gap goes to the nearer end. */
	private void updateOnTouch(MotionEvent event) {
		double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
				event.getX() - getWidth() / 2f));
		double along = (angle - START_ANGLE + 720) % 360;
		if (along > SWEEP_ANGLE) {
			along = along - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
		}
		int newProgress = (int) Math.round(along / SWEEP_ANGLE * max);
		if (newProgress != progress) {
			updateProgress(newProgress, true);
		}
	}
}
