/*
 * Shows the app's current version name and a text button that starts an update check, while the
 * back image closes the screen. Both views share one click listener, which tells them apart by
 * comparing the clicked view with the stored back image.
 */
package com.dravizo.shouniuelectrombile;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.util.AppInfoUtil;
import com.dravizo.shouniuelectrombile.util.AppUpdateUtil;

public class BanBenUpdateActivity extends BaseActivity
{
	ImageView icon,imageView;
	TextView  textView,name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banben);
		
		imageView =(ImageView)findViewById(R.id.imgback_banben);
		icon=(ImageView)findViewById(R.id.icon_shouniu);
		textView=(TextView)findViewById(R.id.queding_banben);
		name=(TextView)findViewById(R.id.name_shouniu);

		imageView.setOnClickListener(clickListener);
		
		textView.setOnClickListener(clickListener);
		
		
		
		// Built from whatever AppInfoUtil returns, so a version name of 1.2 is shown as 当前版本：V1.2.
		name.setText("当前版本：V"+AppInfoUtil.getVersionName(getApplicationContext()));
		name.setGravity(Gravity.CENTER);
		textView.setText("检查更新");
	}
	View.OnClickListener clickListener =new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v==imageView){
				finish();
			}else{
				AppUpdateUtil manager = new AppUpdateUtil(
						BanBenUpdateActivity.this);
				manager.checkUpdate();
			}
		}
	};
}
