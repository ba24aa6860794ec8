package com.dravizo.shouniuelectrombile.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout on a rounded rectangle: a colour given by android:background or
 * setBackgroundColor becomes a rounded background (translucent white when none is given).
 */
public class RoundCornerLinearLayout extends LinearLayout {

	private static final float RECT_ADIUS = 8;

	public RoundCornerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Drawable background = getBackground();
		if (background == null) {
			setBackgroundColor(Color.argb(32, 255, 255, 255));
		} else if (background instanceof ColorDrawable) {
			setBackgroundColor(((ColorDrawable) background).getColor());
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		setBackground(RoundCornerTextView.roundBackground(this, color, RECT_ADIUS));
	}
}
