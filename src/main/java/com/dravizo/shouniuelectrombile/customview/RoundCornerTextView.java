package com.dravizo.shouniuelectrombile.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView on a rounded rectangle: a colour given by android:background or setBackgroundColor
 * becomes a rounded background of rect_adius dp (orange when none is given).
 */
public class RoundCornerTextView extends TextView {

	private float rect_adius = 6;
	private int bgColor = Color.rgb(230, 120, 23);

	public RoundCornerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Drawable background = getBackground();
		if (background instanceof ColorDrawable) {
			bgColor = ((ColorDrawable) background).getColor();
		}
		if (background == null || background instanceof ColorDrawable) {
			setBackgroundColor(bgColor);
		}
	}

	/** Corner radius in dp. */
	public void setRect_adius(float rect_adius) {
		this.rect_adius = rect_adius;
		setBackgroundColor(bgColor);
	}

	@Override
	public void setBackgroundColor(int color) {
		bgColor = color;
		setBackground(roundBackground(this, color, rect_adius));
	}

	/** A rounded rectangle of the given colour; the radius is in dp. */
	static GradientDrawable roundBackground(View view, int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius * view.getResources().getDisplayMetrics().density);
		return drawable;
	}
}
