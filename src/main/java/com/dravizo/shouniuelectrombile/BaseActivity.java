package com.dravizo.shouniuelectrombile;

import android.app.Activity;
import android.os.Bundle;

import com.dravizo.shouniuelectrombile.otherclass.ActivityCollector;

/**
 * Base of the app's screens: keeps ActivityCollector in step, so that
 * ActivityCollector.finishAll closes every open screen.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
