/*
 * Runs the phone-number sign-up screen: the user enters a phone number, a password of at least six
 * characters and a four-digit SMS code, requests the code through SMSSDK and submits it for
 * checking, and only a confirmed submission starts the registration request. SMSSDK callbacks, the
 * countdown thread, the ten-second timeout thread and the registration request all report back
 * through one Handler, which updates the views on the main thread that created it. A broadcast
 * receiver fills in the code field from an incoming SMS. After a successful registration the id,
 * token, phone and password are saved to the "zhanghao" preferences and a dialog offers to bind a
 * vehicle or return to the caller.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.DeviceUuidFactory;
import com.dravizo.shouniuelectrombile.util.FileManagerUtil;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.TelephoneUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class RegisterActivity extends BaseActivity{
	
	/**
	 * Preferences file "zhanghao" is opened in onCreate; the editor writes the account only after
	 * a positive id arrives in a what-17 message.
	 */
	SharedPreferences mShared = null;
	private SharedPreferences.Editor editor;
	
	private EditText editText1,editText2,editText3;
	private RoundCornerTextView textView1,textView2;
	private ImageView imageView;
	private TextView textbeizhu,textxieyi;
	/**
	 * True while typing in the phone field may re-enable the get-code button; cleared when a
	 * countdown starts and set again by YanZhang when it ends, so edits during the countdown keep
	 * the button grey.
	 */
	private boolean phonewrite;
	/**
	 * Countdown-running flag: set by the get-code click, cleared by YanZhang at zero and by
	 * onDestroy, which ends the thread at its next loop check.
	 */
	private boolean flag = false;
	/**
	 * Set once the SMSSDK handler is registered, so onDestroy only unregisters handlers after
	 * registration has happened.
	 */
	private boolean ready = false;
	/**
	 * True while the password has at least six characters; the code-field watcher needs it before
	 * highlighting the register button.
	 */
	private boolean flag2 = false;
	/**
	 * Seconds left before the code can be requested again; YanZhang resets it to 60 after it
	 * reaches zero.
	 */
	private int countdown = 60;
	private  String message;
	private AlertDialog alertDialog,alertDialog1;
	private CheckBox box;

	DisplayMetrics displayMetrics = new DisplayMetrics();
	private SmsReciver smsReciver = new SmsReciver();
	/**
	 * Called from onCreate after initActivity, because the receiver writes into editText3.
	 */
	private void registSmsReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Priority 1000 places this receiver early among ordered receivers of the SMS broadcast.
		filter.setPriority(1000);
		registerReceiver(smsReciver, filter);
	}
	
	private class SmsReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
				// Each PDU is parsed on its own, so each part of the SMS is checked separately for
				// a code.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for(Object obj:objs){
					byte[] pdu = (byte[])obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					//获取短信内容
					message = sms.getDisplayMessageBody();
					// analysisVerify keeps every digit of the body, so "code 1234" gives "1234"
					// and fills the field, while "code 1234, valid 5 min" gives "12345", length 5,
					// and leaves the field unchanged.
					String code = analysisVerify(message);
					if(code.length() == 4){
						editText3.setText(code);
					}
				}
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
	
		// Screen size is read here because showDialog and showNext size their dialogs from it.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
		
		mShared = getSharedPreferences("zhanghao", MODE_PRIVATE);
		editor = mShared.edit();
		phonewrite = true;
		
		// Order matters: the views must exist before the SMS receiver writes to editText3 and
		// before SMSSDK events reach handler, which updates these views.
		initActivity();
		initSMS();
		registSmsReciver();
	}

	public void initActivity(){
		imageView = (ImageView) findViewById(R.id.imgback_register);
		textbeizhu = (TextView) findViewById(R.id.textbeizhu_register);
		textxieyi = (TextView) findViewById(R.id.textxieyi_register);
		editText1 = (EditText) findViewById(R.id.edit1_register);
		editText2 = (EditText) findViewById(R.id.edit2_register);
		editText3 = (EditText) findViewById(R.id.edit3_register);
		textView1 = (RoundCornerTextView) findViewById(R.id.text1_register);
		textView2 = (RoundCornerTextView) findViewById(R.id.text2_register);
		textView1.setRect_adius(6);
		box = (CheckBox) findViewById(R.id.chbox_register);
		box.setChecked(true);
		
		imageView.setOnClickListener(clickListener);
		textbeizhu.setOnClickListener(clickListener);
		textxieyi.setOnClickListener(clickListener);
		textView1.setOnClickListener(clickListener);
		textView2.setOnClickListener(clickListener);

		editText1.addTextChangedListener(new mTextWatcher(editText1));
		editText2.addTextChangedListener(new mTextWatcher(editText2));
		editText3.addTextChangedListener(new mTextWatcher(editText3));

		editText1.requestFocus();
		// Gives the get-code button its enabled look if the phone field already holds text at this
		// point, since the watcher only reacts to later changes.
		if (editText1.getText().length() > 0) {
			textView1.setClickable(true);
			textView1.setText("获取验证码");
			textView1.setBackgroundColor(Color.argb(170, 230, 120, 23));
		}
		// The register button starts grey; the watchers switch it to the drawable once password
		// and code look complete, but clickListener re-checks everything regardless of the colour.
		textView2.setBackgroundColor(Color.GRAY);
	}

	public void initSMS(){
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY",
						"YOUR_SMSSDK_APP_SECRET",true);
		EventHandler eventHandler = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				// Event, result and data are packed into a Message carried as obj of a what-3
				// message, so the handling runs in handleMessage on the main thread rather than in
				// this callback.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.obtainMessage(3, msg).sendToTarget();
			}

		};
		SMSSDK.registerEventHandler(eventHandler);
		ready = true;
	}

	/**
	 * Collects every character from '0' to '9' in order and drops all others; an SMS without
	 * digits gives an empty string.
	 */
	private String analysisVerify(String message){
		char[] msgs = message.toCharArray();
		StringBuffer sb = new StringBuffer();
	for(int i=0;i<msgs.length;i++){
		if('0'<=msgs[i] && msgs[i]<='9'){
			sb.append(msgs[i]);
		}
	}
	return sb.toString().trim();
	}
	
	/**
	 * Shows a non-cancelable progress dialog while the registration request runs; it is dismissed
	 * by the what-2 timeout or a what-17 or what-18 response. On a 1080-pixel-wide screen the
	 * spinner is 108 by 108 pixels and the dialog 540 pixels wide and half the screen height.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);

	
		LinearLayout layout = new LinearLayout(this);
	layout.setOrientation(LinearLayout.HORIZONTAL);
	layout.setGravity(Gravity.CENTER);

	ProgressBar bar = new ProgressBar(this);
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			displayMetrics.widthPixels / 10, displayMetrics.widthPixels / 10);
	bar.setLayoutParams(layoutParams);

	TextView textView = new TextView(this);
	textView.setText(" 注册中 . . .");
	textView.setTextSize(15f);

	layout.addView(bar);
	layout.addView(textView);
		
	builder.setView(layout);
	alertDialog = builder.create();
	alertDialog.show();
	alertDialog.setCancelable(false);
	WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
	lp.width = displayMetrics.widthPixels / 2;
	lp.height = displayMetrics.heightPixels / 2;
	alertDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Shown only after a successful registration; both buttons finish this activity, so the user
	 * either continues to vehicle binding with the new phone and password or hands them back to
	 * the caller.
	 */
	private void showNext() {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_register, null);
		final RoundCornerTextView cornerTextView1 = (RoundCornerTextView) view
				.findViewById(R.id.text1_dialog_registerone);
		final RoundCornerTextView cornerTextView2 = (RoundCornerTextView) view
				.findViewById(R.id.text2_dialog_registerone);
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setView(view);
		alertDialog1 = builder1.create();
		alertDialog1.show();
		alertDialog1.setCancelable(false);

		WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
		lp.width = displayMetrics.widthPixels * 5 / 6;
		alertDialog1.getWindow().setAttributes(lp);
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == cornerTextView1) {
					Intent intent = new Intent(RegisterActivity.this,BindNewCarActivity.class);				
					intent.putExtra("phone", editText1.getText().toString());
					intent.putExtra("password", editText2.getText().toString());
					startActivity(intent);
				} else if (v == cornerTextView2) {
					Intent intent1 = new Intent();
					intent1.putExtra("tele", editText1.getText().toString());
					intent1.putExtra("password", editText2.getText().toString());
					// Result code 2 carries the phone under the key "tele", not "phone" as sent to
					// BindNewCarActivity.
					setResult(2, intent1);
				}
				RegisterActivity.this.finish();
				alertDialog1.dismiss();
			}
		};
		cornerTextView1.setOnClickListener(listener);
		cornerTextView2.setOnClickListener(listener);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops YanZhang at its next check of flag, which can be up to one second later because of
		// its sleep.
		flag = false;
		if(ready){
			SMSSDK.unregisterAllEventHandler();
		}
		if(smsReciver!=null){
			unregisterReceiver(smsReciver);
			smsReciver = null;
		}
	}
	View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 判断电话号码
			String phoneNums = editText1.getText().toString();
			switch (v.getId()) {
			case R.id.imgback_register:
				RegisterActivity.this.finish();
				break;
			case R.id.textbeizhu_register:
				ToastUtil.showToast(RegisterActivity.this, "暂无任何备注信息，抱歉!", 2000);
				break;
			case R.id.textxieyi_register:
				Intent xieyi = new Intent(RegisterActivity.this, RegistXieYiActivity.class);
				RegisterActivity.this.startActivity(xieyi);
				break;
			case R.id.text1_register:
				// The code is requested only for a number TelephoneUtil accepts, with connectivity
				// checked twice: IsHaveInternet first, then a network type other than
				// NETTYPE_NONE.
				if (TelephoneUtil.judgePhoneNums(RegisterActivity.this, phoneNums) == true) {
					if (NetHelperUtil.IsHaveInternet(RegisterActivity.this)) {
						if(NetHelperUtil.getNetworkType(RegisterActivity.this) == NetHelperUtil.NETTYPE_NONE){
							ToastUtil.showToast(RegisterActivity.this, "网络异常请您检\n查系统网络设置", 2000);
							return ;
						}
						//发送短信
						SMSSDK.getVerificationCode("86", phoneNums.trim());
							// Starts the countdown only if none is running, and disables the
							// button until YanZhang posts what 1.
							if(flag == false){
							flag= true;
							YanZhang yan = new YanZhang();
							yan.start();
							phonewrite = false;
							textView1.setClickable(false);
							textView1.setBackgroundColor(Color.GRAY);
							}
					} else {
						ToastUtil.showToast(RegisterActivity.this, "网络异常请您检\n查系统网络设置", 3000);
					}
				}
				break;
			case R.id.text2_register:
				// The register path checks, in order, the agreement box, phone format, a password
				// of six or more characters, a non-empty code, then network; each failure shows a
				// toast and stops.
				if(box.isChecked()==false){
					ToastUtil.showToast(RegisterActivity.this, "请您接受用户协议！", 3000);
					return ;
				}
				if (TelephoneUtil.judgePhoneNums(RegisterActivity.this, phoneNums) == true) {
					if (editText2.getText().toString().length()<6) {
						ToastUtil.showToast(RegisterActivity.this, "密码长度至少六位！", 3000);
						return;
					}
					if(editText3.getText().toString().equals("")){
						ToastUtil.showToast(RegisterActivity.this, "您输入短信验证码！", 3000);
						return ;
					}
					if (NetHelperUtil.IsHaveInternet(RegisterActivity.this)) {
						if(NetHelperUtil.getNetworkType(RegisterActivity.this) == NetHelperUtil.NETTYPE_NONE){
							ToastUtil.showToast(RegisterActivity.this, "网络异常请您检\n查系统网络设置", 2000);
							return ;
						}
						// 提交短信验证
						SMSSDK.submitVerificationCode("86",
								phoneNums.trim(), editText3.getText().toString());
					} else {
						ToastUtil.showToast(RegisterActivity.this, "网络异常请您检\n查系统网络设置",3000);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	//监听文本框内容变化
	public class mTextWatcher implements TextWatcher
	{
		private EditText editText = null;
		public mTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// One watcher class serves all three fields and tells them apart by comparing the
			// stored EditText with the activity's fields.
			if (editText == editText1)
			{
				if (phonewrite == true && s.length() > 0){
					textView1.setClickable(true);
					textView1.setText("获取验证码");
					textView1.setBackgroundColor(Color.argb(170, 230, 120, 23));
				}
				else{
					textView1.setClickable(false);
					textView1.setBackgroundColor(Color.GRAY);
				}
			}
			else if (editText == editText2)
			{
				// Reaching six characters sets flag2 and highlights the register button only if
				// the code field already holds four characters; dropping below six greys it again.
				// For example, typing a sixth character with "1234" already in the code field
				// switches to the drawable.
				if (s.length() >= 6)
				{
					if (editText3.getText().length()== 4){
						textView2.setBackgroundResource(R.drawable.tvbackground);}
					flag2 = true;
				}
				else
				{
					flag2 = false;
					textView2.setBackgroundColor(Color.GRAY);
				}
			}
			else if (editText == editText3)
			{
				// A four-character code highlights the button only when flag2 says the password is
				// long enough.
				if (flag2 && s.length() == 4){
					textView2.setBackgroundResource(R.drawable.tvbackground);
				}
				else
					textView2.setBackgroundColor(Color.GRAY);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}
	
	//获取验证码计时线程
	private class YanZhang extends Thread {
		@Override
		public void run() {
			super.run();
			// Each pass decrements first and posts the new value, so the button shows 59 down to
			// 0, one per second; after the pass that posts 0 and sleeps, the thread clears flag,
			// posts what 1 and resets countdown to 60 and phonewrite to true.
			while (flag) {
				countdown--;
				//发送消息
				handler.obtainMessage(0, countdown).sendToTarget();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (countdown == 0) {
					flag = false;
					//发送消息
					handler.obtainMessage(1).sendToTarget();
					phonewrite = true;
					countdown = 60;
				}

			}
		}
	}
	
	/**
	 * Cleared when a what-17 or what-18 message arrives, so a later what-2 message shows no
	 * timeout toast.
	 */
	private boolean isTimeOut = true;
	private TimeOutThread timeOutThread;
	/**
	 * Sleeps ten seconds and then posts what 2; the response branches interrupt it, which makes
	 * sleep throw and skips the post.
	 */
	private class TimeOutThread extends Thread{
		@Override
		public void run() {
			try {
				sleep(10000);
				handler.obtainMessage(2).sendToTarget();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private String responseBody;
	private int response_id;
	private String response_token;
	private boolean response_status;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 0) {
					textView1.setText(msg.obj.toString() + "秒后重发");
				} else if (msg.what == 1) {
					textView1.setClickable(true);
					textView1.setText("重新获取");
					textView1.setBackgroundColor(Color.argb(170, 230, 120, 23));
				}else if(msg.what == 2){
					alertDialog.dismiss();
					if(isTimeOut){
					ToastUtil.showToast(RegisterActivity.this, "服务器异常请稍后重试！", 3000);
					}
				}else if(msg.what == 3){
					int event = ((android.os.Message) (msg.obj)).arg1;
					int result = ((android.os.Message) (msg.obj)).arg2;
					Object data = ((android.os.Message) (msg.obj)).obj;
					// A complete submission starts registration and a complete code request only
					// shows a toast; any other completed event and every RESULT_ERROR have their
					// Throwable message parsed as JSON for a status mapped through
					// ParseCode.parseMobCode, with a generic toast when the message is not JSON.
					if(result == SMSSDK.RESULT_COMPLETE){	
						//正确验证成功
						if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
							//提交验证码
							//发送后台注册数据
							showDialog();
							// The handler itself is passed to the request and the timeout thread
							// starts right after, so the progress dialog closes either on a
							// response or after ten seconds.
							NetClientManager clientManager = new NetClientManager();
							clientManager.register(getApplicationContext(), editText1.getText().toString(), editText2.getText().toString(), DeviceUuidFactory.getUUID(getApplicationContext()), handler);
							isTimeOut = true;
							timeOutThread = new TimeOutThread();
							timeOutThread.start();
						}else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
							//获取短信提示
							ToastUtil.showToast(RegisterActivity.this, "验证码已发送", 2000);
							boolean b = ((Boolean) (data)).booleanValue();
						}else{
							//错误提示
							Throwable throwable = (Throwable) data;
							throwable.printStackTrace();
							String mess = throwable.getMessage();
							try {
								JSONObject object = new JSONObject(mess);
								String des = object.optString("detail");
								int status = object.optInt("status");
								String details = ParseCode.parseMobCode(status);
								ToastUtil.showToast(RegisterActivity.this, details, 3000);
								Log.v("sms_error_detail", des);
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.showToast(RegisterActivity.this, "短信验证失败，请稍后重试！", 3000);
							}
						}
					}else if(result == SMSSDK.RESULT_ERROR){
						//错误提示
						Throwable throwable = (Throwable) data;
						throwable.printStackTrace();
						String mess = throwable.getMessage();
						try {
							JSONObject object = new JSONObject(mess);
							String des = object.optString("detail");
							int status = object.optInt("status");
							String details = ParseCode.parseMobCode(status);
							ToastUtil.showToast(RegisterActivity.this, details, 3000);
							Log.v("sms_error_detail", des);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(RegisterActivity.this, "短信验证失败，请稍后重试！", 3000);
						}
				   }
				}else if(msg.what == 17){
					//注册成功响应
					alertDialog.dismiss();
					isTimeOut = false;
					timeOutThread.interrupt();
					// The body must be JSON with id, token and status; any missing or mistyped key
					// sets response_id to -1, which leads to the unknown-failure toast.
					responseBody = msg.obj.toString();	
					try {
						JSONObject jsonObject = new JSONObject(responseBody);
						response_id = jsonObject.getInt("id");
						response_token = jsonObject.getString("token");
						response_status = jsonObject.getBoolean("status");
					} catch (JSONException e) {
						e.printStackTrace();
						response_id = -1;
					}
					// A positive id means success, 0 means the number is already registered, and a
					// negative id means failure.
					if(response_id > 0){
				    //写入默认帐号密码
					editor.putInt("id", response_id);
					editor.putString("token", response_token);
					editor.putString("phone", editText1.getText().toString());
					editor.putString("password", editText2.getText().toString());
					// commit writes synchronously, so the saved account is in place before
					// showNext lets the user leave this screen.
					editor.commit();
					//创建用户文件夹
					FileManagerUtil.creatUserFile(editText1.getText().toString());
					//提示用户是否进行绑定车辆
					showNext();
					}else if(response_id == 0){	
						ToastUtil.showToast(RegisterActivity.this, "此手机号已注册！", 3000);
					}else{
						ToastUtil.showToast(RegisterActivity.this, "注册失败，错误未知！", 3000);
					}
			}else if(msg.what == 18){
				alertDialog.dismiss();
				isTimeOut = false;
				timeOutThread.interrupt();
				// Integer.valueOf requires obj to hold a decimal number; ParseCode.parseHttpCode
				// maps it to the message shown for five seconds.
				ToastUtil.showToast(RegisterActivity.this, ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);
			}
		}
	};

}
