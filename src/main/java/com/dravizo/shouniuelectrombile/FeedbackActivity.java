/*
 * Collects a contact entry and a feedback text, checks that both are non-empty and that the device
 * is online, then passes them with the stored token to NetClientManager.commitFeedback along with
 * this activity's handler. The reply arrives later as a message on that handler. A what of 47
 * carries a JSON body whose boolean status picks a success or failure toast. A what of 48 carries
 * an HTTP code that ParseCode turns into text. onStart reapplies the background chosen in the skin
 * preferences each time the screen becomes visible.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	ImageView imageView;
	EditText editText1;
	EditText editText2;
	TextView textView;
	LinearLayout layout;
	
	private boolean status;
	private String responseBody;
	
	SharedPreferences skin;
	SharedPreferences mShared;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		layout = (LinearLayout) findViewById(R.id.bg_feedback);
		
		// Two preference files are used: skin drives the background in onStart, and zhanghao
		// supplies the token sent with feedback; onCreate loads both before onStart can read them.
		skin = getSharedPreferences("skin", MODE_PRIVATE);
		mShared = getSharedPreferences("zhanghao", MODE_PRIVATE);
		
		imageView = (ImageView) findViewById(R.id.img1_feedback);
		editText1 = (EditText) findViewById(R.id.edit1_feedback);
		editText2 = (EditText) findViewById(R.id.edit2_feedback);
		textView = (TextView) findViewById(R.id.text_feedback);
		
		imageView.setOnClickListener(clickListener);
		textView.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Below 6, bg is used as a drawable resource id; from 6 up, bg is an index into PNG files
		// under external storage, e.g. bg 2 loads custom_bg2.png.
		if(skin.getInt("chooseItem", 0) < 6) {
			layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
		}
		else {
			layout.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Background/custom_bg"+skin.getInt("bg", 0)+".png"));
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == imageView) {
				finish();
			}
			else if(v == textView) {
				// The feedback body in editText2 is checked before the contact field in editText1,
				// so with both empty only the body prompt shows.
				if(editText2.getText().toString().equals("")) {
					ToastUtil.buildToast(FeedbackActivity.this, "请输入意见内容再提交，谢谢！", 2000, "#34373c", 20, 10).show();
				}
				else if(editText1.getText().toString().equals("")) {
					ToastUtil.buildToast(FeedbackActivity.this, "请输入联系方式再提交，谢谢！", 2000, "#34373c", 20).show();
				}
				else {
					if(NetHelperUtil.IsHaveInternet(FeedbackActivity.this)) {
						NetClientManager manager = new NetClientManager();
						// An empty token is sent when none is stored; the outcome arrives
						// asynchronously on handler rather than as a return value.
						manager.commitFeedback(getApplicationContext(), mShared.getString("token", ""), editText1.getText().toString(), editText2.getText().toString(), handler);
					}
					else {
						ToastUtil.showToast(FeedbackActivity.this, "网络异常请您检\n查系统网络设置", 3000);
					}
				}
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 47) {
				responseBody = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					// A missing or non-boolean status, or a body that is not JSON, lands in the
					// catch and counts as a failed submission.
					status = jsonObject.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
					status = false;
				}
				if(status) {
					ToastUtil.buildToast(FeedbackActivity.this, "您的建议已成功提交，谢谢！", 2000, "#34373c", 20).show();
				}
				else {
					ToastUtil.buildToast(FeedbackActivity.this, "提交失败，请稍后重试！", 2000, "#34373c", 20).show();
				}
			}
			else if(msg.what == 48) {
				// msg.obj must hold a decimal integer string, otherwise Integer.valueOf throws
				// inside handleMessage.
				ToastUtil.buildToast(FeedbackActivity.this, ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000, "#34373c", 20).show();
			}
		}
	};
}
