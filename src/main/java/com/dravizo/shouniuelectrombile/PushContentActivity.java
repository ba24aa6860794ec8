/*
 * Shows one push message: the title and body come in the "pushtheme" and "pushcontent" string
 * extras of the starting intent, and the back image closes the screen.
 */
package com.dravizo.shouniuelectrombile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PushContentActivity extends BaseActivity {
	
	TextView textView1,textView2;
	ImageView imageView1,imageView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushcontent);
		
		textView1 = (TextView) findViewById(R.id.tv1_pushcontent);
		textView2 = (TextView) findViewById(R.id.tv2_pushcontent);
		imageView1 = (ImageView) findViewById(R.id.iv1_pushcontent);
		imageView2 = (ImageView) findViewById(R.id.imgback_pushcontent);
		
		// Callers such as PushDisplayActivity supply both extras; getStringExtra returns null for
		// an extra that is absent.
		Intent intent = getIntent();
		textView1.setText(intent.getStringExtra("pushtheme"));
		textView2.setText(intent.getStringExtra("pushcontent"));
		
		imageView2.setOnClickListener(clickListener);
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			if (v==imageView2) {
				finish();
			}
			
		}
	};

}
