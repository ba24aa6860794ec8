/*
 * Renders up to five rows around the current value and turns vertical drags into value steps.
 * onTouchEvent adds up the finger's movement in dragOffset and steps the value each time a full
 * row height has built up; onDraw shifts the rows by whatever offset remains. On release, the
 * leftover offset is rounded to a whole row, a fling adds further steps, and the offset is reset.
 * Every change goes through setValueInternal, which clamps to minValue..maxValue.
 */
package com.dravizo.shouniuelectrombile.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Value wheel: shows the current value in the select colour between its neighbours in the
 * unselect colour. Dragging up by one row height steps to the next value, dragging down to the
 * previous one; a fling steps on by a quarter second of its speed. Values stay within min to max.
 */
public class NumberPicker extends View {

	private int minValue = 0;
	private int maxValue = 0;
	private int value = 0;
	private String[] displayedValues;
	private int selectColor = Color.BLACK;
	private int unSelectColor = Color.GRAY;
	/**
	 * One row is 40 dp; drags, flings and the default height are all measured in rows.
	 */
	private final float itemHeight;
	private final float density;
	private float lastY;
	/**
	 * Pixels the finger has moved since the last whole-row step, positive downwards; after each
	 * move it stays under one row in either direction.
	 */
	private float dragOffset;
	/**
	 * Obtained on the first touch event and recycled on ACTION_UP or ACTION_CANCEL.
	 */
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		itemHeight = 40 * density;
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSelectColor(int selectColor) {
		this.selectColor = selectColor;
		invalidate();
	}

	public void setUnSelectColor(int unSelectColor) {
		this.unSelectColor = unSelectColor;
		invalidate();
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		// Raising min above max pulls max up with it, so the range always holds at least one
		// value.
		if (maxValue < minValue) {
			maxValue = minValue;
		}
		// Re-clamps the current value into the new range.
		setValueInternal(value);
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		if (minValue > maxValue) {
			minValue = maxValue;
		}
		setValueInternal(value);
	}

	/** Texts shown for minValue to maxValue, in order. */
	public void setDisplayedValues(String[] displayedValues) {
		this.displayedValues = displayedValues;
		invalidate();
	}

	public int getValue() {
		return value;
	}

	private void setValueInternal(int newValue) {
		value = Math.max(minValue, Math.min(maxValue, newValue));
		invalidate();
	}

	private String textOf(int v) {
		// displayedValues[0] belongs to minValue. A value with no matching entry, or no array at
		// all, shows as its number.
		int index = v - minValue;
		if (displayedValues != null && index >= 0 && index < displayedValues.length) {
			return displayedValues[index];
		}
		return String.valueOf(v);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 200 dp by three rows, the selected row with one neighbour above and one below;
		// the parent's spec can override either.
		setMeasuredDimension(resolveSize((int) (200 * density), widthMeasureSpec),
				resolveSize((int) (itemHeight * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 选中行上下的分隔线
		paint.setColor(selectColor);
		paint.setStrokeWidth(density);
		canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paint);
		canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paint);
		for (int i = -2; i <= 2; i++) {
			int v = value + i;
			if (v < minValue || v > maxValue) {
				continue;
			}
			// Rows are one itemHeight apart around the centre and all move by dragOffset, so the
			// wheel follows the finger between steps.
			float y = cy + i * itemHeight + dragOffset;
			paint.setColor(i == 0 ? selectColor : unSelectColor);
			paint.setTextSize((i == 0 ? 20 : 15) * density);
			canvas.drawText(textOf(v), cx, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 滑动时不让外层（对话框的滚动视图）拦截
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastY = event.getY();
			dragOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example with a 120 px row: dragging down 180 px makes one step (value − 1) and
			// leaves 60 px to draw as offset.
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the smaller value above into the middle.
			while (dragOffset >= itemHeight) {
				dragOffset -= itemHeight;
				setValueInternal(value - 1);
			}
			while (dragOffset <= -itemHeight) {
				dragOffset += itemHeight;
				setValueInternal(value + 1);
			}
			// At either end, an offset that would pull past the range is dropped, so the wheel
			// does not drift beyond min or max.
			if ((value == minValue && dragOffset > 0) || (value == maxValue && dragOffset < 0)) {
				dragOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The leftover offset rounds to the nearer row. With a 120 px row, −70 gives
			// Math.round(0.58) = 1, one value up.
			int steps = Math.round(-dragOffset / itemHeight);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Velocity is in pixels per second. ACTION_CANCEL skips the fling and only rounds
				// the offset.
				velocityTracker.computeCurrentVelocity(1000);
				float velocityY = velocityTracker.getYVelocity();
				if (Math.abs(velocityY) > minFlingVelocity) {
					// An upward fling has negative velocity, so subtracting adds steps. At −2000
					// px/s with a 120 px row, (int)(−4.17) = −4, giving 4 more values up.
					steps -= (int) (velocityY * 0.25f / itemHeight);
				}
			}
			dragOffset = 0;
			setValueInternal(value + steps);
			// Recycling returns the tracker; the next touch event obtains a fresh one.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
