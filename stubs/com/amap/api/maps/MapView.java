/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.MapView): the map renderer is not here, a plain
 * stand-in. A FrameLayout that owns one AMap, draws its lines, markers and my-location dot on a
 * plain ground, and turns taps and long presses into the map's marker clicks and long clicks.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private AMap map;
	private final GestureDetector detector;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				getMap().tap(new Point((int) e.getX(), (int) e.getY()));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				getMap().longPress(new Point((int) e.getX(), (int) e.getY()));
			}
		});
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	/** Turns the my-location layer's source on again, as the map does when it comes back. */
	public void onResume() {
		getMap().resume();
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		getMap().draw(canvas);
	}
}
