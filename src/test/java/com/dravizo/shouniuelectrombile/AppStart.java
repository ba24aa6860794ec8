package com.dravizo.shouniuelectrombile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.server.VendorServer;

/**
 * The start: the stand-in server up, then ShouNiuApp and the manifest's launcher activity created,
 * and the visible texts of the screen it shows printed (README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		VendorServer.start();
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		System.out.println("== " + activity.getClass().getSimpleName() + " under "
				+ activity.getApplication().getClass().getSuperclass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println(view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
