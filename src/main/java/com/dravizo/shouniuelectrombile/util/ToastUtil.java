package com.dravizo.shouniuelectrombile.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts; a duration in milliseconds picks the nearer of Android's two lengths (about 2 and
 * 3.5 seconds).
 */
public class ToastUtil {
	private static final int DEFAULT_PADDING_DP = 10;

	public static void showToast(Context context, String text, long ms) {
		Toast.makeText(context, text, duration(ms)).show();
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A toast on a background of the given colour ("#rrggbb") with white text of the given size
	 * (sp); the caller shows it.
	 */
	public static Toast buildToast(Context context, String text, long ms, String color, int textSize) {
		return buildToast(context, text, ms, color, textSize, DEFAULT_PADDING_DP);
	}

	/**
	 * As above, with the padding (dp) around the text.
	 */
	public static Toast buildToast(Context context, String text, long ms, String color, int textSize, int paddingDp) {
		Toast toast = Toast.makeText(context, text, duration(ms));
		View view = toast.getView();
		if (view != null) {
			view.setBackgroundColor(Color.parseColor(color));
			int padding = DensityUtil.dip2px(context, paddingDp);
			view.setPadding(padding, padding, padding, padding);
			TextView textView = (TextView) view.findViewById(android.R.id.message);
			if (textView != null) {
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
		}
		return toast;
	}

	private static int duration(long ms) {
		return ms > 2750 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}
}
