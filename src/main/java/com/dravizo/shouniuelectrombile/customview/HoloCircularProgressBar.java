package com.dravizo.shouniuelectrombile.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The progress ring of HoloCircularImageView without its picture: progress and marker are
 * fractions of a turn, and ObjectAnimator drives the float property "progress".
 */
public class HoloCircularProgressBar extends HoloCircularImageView {

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 不显示中间图案
		setImgsrc(0);
	}
}
