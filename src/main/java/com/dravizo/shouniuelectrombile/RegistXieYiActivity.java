package com.dravizo.shouniuelectrombile;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * The user agreement that RegisterActivity opens.
 */
public class RegistXieYiActivity extends BaseActivity {

	ImageView imgback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registxieyi);

		imgback = (ImageView) findViewById(R.id.imgback_registxieyi);
		imgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
