/*
 * Shows and stores three on/off settings in the "sysconfig" preferences, "isziqi", "isshare" and
 * "ispushmsg", and opens the skin and version-update screens. onStart sets each checkbox from its
 * stored value, which defaults to true. A setting can change by tapping its label or its checkbox.
 * Both paths write the preference, and checkBox4 also starts or stops push receiving through
 * BaiDuPushUtil.
 */
package com.dravizo.shouniuelectrombile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.util.BaiDuPushUtil;

/*
 * 系统设置 activity
 */
public class SysConfigActivity extends BaseActivity {
	private ImageView imageView;
	LinearLayout layout;
	SharedPreferences skin, sysConfig;
	private SharedPreferences.Editor editor;
	
	private TextView textView1, textView2, textView3, textView4, textView5;
	private CheckBox checkBox2, checkBox3, checkBox4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysconfig);

		layout = (LinearLayout) findViewById(R.id.bg_sysconfig);
		
		skin = getSharedPreferences("skin", MODE_PRIVATE);
		sysConfig=getSharedPreferences("sysconfig", MODE_PRIVATE);
		// One editor is shared by both listeners; each write is committed right away.
		editor=sysConfig.edit();
		imageView = (ImageView) findViewById(R.id.imgback_sysconfig);
		textView1 = (TextView) findViewById(R.id.text1_sysconfig);
		textView2 = (TextView) findViewById(R.id.text2_sysconfig);
		textView3 = (TextView) findViewById(R.id.text3_sysconfig);
		textView4 = (TextView) findViewById(R.id.text4_sysconfig);
		textView5 = (TextView) findViewById(R.id.text5_sysconfig);
		checkBox2=(CheckBox)findViewById(R.id.cbox2_sysconfig);
		checkBox3=(CheckBox)findViewById(R.id.cbox3_sysconfig);
		checkBox4=(CheckBox)findViewById(R.id.cbox4_sysconfig);

		textView1.setOnClickListener(clickListener);
		textView2.setOnClickListener(clickListener);
		textView3.setOnClickListener(clickListener);
		textView4.setOnClickListener(clickListener);
		textView5.setOnClickListener(clickListener);
		imageView.setOnClickListener(clickListener);

		checkBox2.setOnCheckedChangeListener(checkedChangeListener);
		checkBox3.setOnCheckedChangeListener(checkedChangeListener);
		checkBox4.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Same skin rule as the sound-and-light screen: below 6 "bg" is a resource id, else it
		// numbers a custom_bg file in external storage.
		if (skin.getInt("chooseItem", 0) < 6) {
			layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
		} else {
			layout.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory()
					+ "/ShouNiuYunKong/Background/custom_bg" + skin.getInt("bg", 0) + ".png"));
		}
		// setChecked fires checkedChangeListener only when the state changes, so this can start or
		// stop push receiving if the stored value differs from the box's current state.
		if (sysConfig.getBoolean("isziqi", true)) {
			checkBox2.setChecked(true);
		}else {
			checkBox2.setChecked(false);
		}
		if (sysConfig.getBoolean("isshare", true)) {
			checkBox3.setChecked(true);
		}else {
			checkBox3.setChecked(false);
		}
		if (sysConfig.getBoolean("ispushmsg", true)) {
			checkBox4.setChecked(true);
		}else {
			checkBox4.setChecked(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/*
	 * 监听 View
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgback_sysconfig:
				SysConfigActivity.this.finish();
				break;
			case R.id.text1_sysconfig:
				Intent intent1 = new Intent(SysConfigActivity.this, SkinActivity.class);
				startActivity(intent1);
				break;
			case R.id.text2_sysconfig:
				// The label flips its checkbox; that setChecked also fires checkedChangeListener,
				// so the same value is written and committed twice.
				if (!checkBox2.isChecked()) {
					checkBox2.setChecked(true);
					editor.putBoolean("isziqi", true);
				}else {
					checkBox2.setChecked(false);
					editor.putBoolean("isziqi", false);
				}
				editor.commit();
				break;
			case R.id.text3_sysconfig:
				if (!checkBox3.isChecked()) {
					checkBox3.setChecked(true);
					editor.putBoolean("isshare", true);
				}else {
					checkBox3.setChecked(false);
					editor.putBoolean("isshare", false);
				}
				editor.commit();
				break;
			case R.id.text4_sysconfig:
				if (!checkBox4.isChecked()) {
					checkBox4.setChecked(true);
					editor.putBoolean("ispushmsg", true);
				}else {
					checkBox4.setChecked(false);
					editor.putBoolean("ispushmsg", false);
				}
				editor.commit();
				break;
			case R.id.text5_sysconfig:
				Intent intent5 = new Intent(SysConfigActivity.this, BanBenUpdateActivity.class);
				startActivity(intent5);
				break;
			default:
				break;
			}
		}
	};
	CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Runs for direct taps and for every setChecked that changes a box, from the label
			// taps and from onStart alike.
			if (buttonView==checkBox2) {
				if (checkBox2.isChecked()) {
					editor.putBoolean("isziqi", true);
				}else {
					editor.putBoolean("isziqi", false);
				}
				editor.commit();
			}else if (buttonView==checkBox3) {
				if (checkBox3.isChecked()) {
					editor.putBoolean("isshare", true);
				}else {
					editor.putBoolean("isshare", false);
				}
				editor.commit();
			}else if (buttonView==checkBox4) {
				if (checkBox4.isChecked()) {
					editor.putBoolean("ispushmsg", true);
					// Push receiving follows the box, so unchecking stops notifications until the
					// box is checked again.
					BaiDuPushUtil.startReceivePush(getApplicationContext());
				}else {
					editor.putBoolean("ispushmsg", false);
					BaiDuPushUtil.stopReceivePush(getApplicationContext());
				}
				editor.commit();
			}
		}
	};
}
