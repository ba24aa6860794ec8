/*
 * Second step of password recovery: sends an SMS verification code to the number received as
 * telekey and submits the code through SMSSDK. When an incoming SMS body contains exactly four
 * digits, it fills them into the code field. SMSSDK callbacks, the resend countdown thread and
 * NetClientManager all report back through one Handler, keyed by what: 0 and 1 drive the resend
 * button, 2 wraps SDK events, and 31 and 32 carry the forgotPD reply. A completed submission
 * triggers forgotPD, and a true status in its reply opens ReSetPDActivity with the number and the
 * returned token.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.TelephoneUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPDNextActivity extends BaseActivity {

	private ImageView imgback;
	private EditText editText1;
	private EditText editText2;
	private RoundCornerTextView cornerTextView;
	private RoundCornerTextView send_yz;
	/**
	 * True while the countdown thread runs; it is shared between the UI thread and YanZhang, and
	 * clearing it ends the loop.
	 */
	private boolean flag = false;
	
	/**
	 * Set only after the SDK handler is registered, so onDestroy unregisters SDK handlers only
	 * when registration happened.
	 */
	private boolean ready = false;
	/**
	 * Seconds left before a resend; YanZhang decrements it and resets it to 60 after reaching
	 * zero.
	 */
	private int countdown = 60;
	private SmsReciverCopy smsReciver = new SmsReciverCopy();
	private String message;
	
	private boolean response_status;
	private String responseBody;
	private String response_token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpdnext);
		
		imgback = (ImageView) findViewById(R.id.imgback_findpdnext);
		editText1 = (EditText) findViewById(R.id.edt1_findpdnext);
		editText2 = (EditText) findViewById(R.id.edt2_findpdnext);
		send_yz = (RoundCornerTextView) findViewById(R.id.textyz_findpdnext);
		cornerTextView = (RoundCornerTextView) findViewById(R.id.text_next_findpdnext);
		
		Intent intent = getIntent();
		editText1.setText(intent.getStringExtra("telekey"));
		
		send_yz.setRect_adius(6);
		
		imgback.setOnClickListener(clickListener);
		send_yz.setOnClickListener(clickListener);
		cornerTextView.setOnClickListener(clickListener);
		
		registSmsReciver();
		
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET", true);
		// afterEvent may run off the UI thread, so each event is packed into a Message and
		// forwarded as what 2, keeping view updates inside handleMessage.
		EventHandler eventHandler = new EventHandler(){
			@Override
			public void afterEvent(int event, int result, Object data){
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.obtainMessage(2,msg).sendToTarget();
			}	
		};
		SMSSDK.registerEventHandler(eventHandler);
		ready = true;
	}
	
	private void registSmsReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.addCategory("android.intent.category.DEFAULT");
		// Priority 1000 places this receiver early among ordered SMS_RECEIVED receivers.
		filter.setPriority(1000);
		registerReceiver(smsReciver, filter);
	}
	
	private class SmsReciverCopy extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// pdus holds one raw PDU per SMS part; each part is parsed on its own, and a later
			// four-digit match overwrites an earlier one.
			Object[] objs = (Object[]) intent.getExtras().get("pdus");
			for(Object obj : objs) {
				byte[] pdu = (byte[]) obj;
				SmsMessage sms = SmsMessage.createFromPdu(pdu);
				message = sms.getDisplayMessageBody();
				String code = analysisVerify(message);
				// Only a body whose digits total exactly four fills the field, e.g. "code 1234"
				// gives 1234, while a body that also contains 60 yields six digits and is ignored.
				if(code.length() == 4) {
					editText2.setText(code);
				}
			}
		}
		
	}
	
	// Keeps only the digits of the SMS body
	private String analysisVerify(String msg) {
		char[] msgs = msg.toCharArray();
		StringBuffer stringBuffer = new StringBuffer();
		// Digits are concatenated in order, so "12 ab 34" returns 1234, and a body with no digits
		// returns an empty string.
		for(int i=0; i<msgs.length; i++) {
			if('0'<=msgs[i] && msgs[i]<='9') {
				stringBuffer.append(msgs[i]);
			}
		}
		return stringBuffer.toString().trim();
	}
	
	// Counts down once per second until the code may be requested again
	private class YanZhang extends Thread{
		@Override
		public void run() {
			super.run();
			// Each pass decrements first and then posts, so the button shows 59 down to 0; after
			// the sleep at zero it posts what 1 and restores 60 for the next run.
			while(flag){
				countdown--;
				handler.obtainMessage(0, countdown).sendToTarget();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(countdown == 0) {
					flag = false;
					handler.obtainMessage(1).sendToTarget();
					countdown = 60;
				}
			}
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == imgback) {
				finish();
			}
			else if(v == send_yz) {
				String phoneNums = editText1.getText().toString();
				if(TelephoneUtil.judgePhoneNums(FindPDNextActivity.this, phoneNums)) {
					if(NetHelperUtil.IsHaveInternet(FindPDNextActivity.this)) {
						if(NetHelperUtil.getNetworkType(FindPDNextActivity.this)==NetHelperUtil.NETTYPE_NONE) {
							ToastUtil.showToast(FindPDNextActivity.this, "网络异常请您检\n查系统网络设置",2000);
						}
						else {
							// A code is requested on every valid tap, but a countdown starts only
							// when none is running, and the button stays disabled until what 1
							// re-enables it.
							SMSSDK.getVerificationCode("86", phoneNums.trim());
							if(!flag) {
								flag = true;
								YanZhang yanZhang = new YanZhang();
								yanZhang.start();
								send_yz.setClickable(false);
								send_yz.setBackgroundColor(Color.GRAY);
							}
						}
					}
					else {
						ToastUtil.showToast(FindPDNextActivity.this, "网络异常请您检\n查系统网络设置",3000);
					}
				}
			}
			else if(v == cornerTextView) {
				String phoneNums = editText1.getText().toString();
				if(phoneNums.equals("")) {
					ToastUtil.showToast(FindPDNextActivity.this, "请输入帐号！",3000);
				}
				else if(TelephoneUtil.judgePhoneNums(FindPDNextActivity.this, phoneNums)) {
					if(editText2.getText().toString().equals("")) {
						ToastUtil.showToast(FindPDNextActivity.this, "请输入验证码！",3000);
					}
					else {
						if(NetHelperUtil.IsHaveInternet(FindPDNextActivity.this)) {
							if(NetHelperUtil.getNetworkType(FindPDNextActivity.this)==NetHelperUtil.NETTYPE_NONE) {
								ToastUtil.showToast(FindPDNextActivity.this, "网络异常请您检\n查系统网络设置",2000);
							}
							else {
								// The verdict comes back through the SDK event handler as what 2,
								// not from this call.
								SMSSDK.submitVerificationCode("86", phoneNums.trim(), editText2.getText().toString());
							}
						}
						else {
							ToastUtil.showToast(FindPDNextActivity.this, "网络异常请您检\n查系统网络设置",3000);
						}
					}
				}
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				send_yz.setText(msg.obj.toString()+"秒后重发");
			}
			else if(msg.what == 1) {
				send_yz.setClickable(true);
				send_yz.setText("重新获取"); 
				send_yz.setBackgroundColor(Color.rgb(230, 120, 23));
			}
			else if(msg.what == 2) {
				Message message = (Message) msg.obj;
				int event = message.arg1;
				int result = message.arg2;
				Object data = message.obj;
				// Under RESULT_COMPLETE, a submit event starts forgotPD, a get event only confirms
				// sending, and any other event treats data as a Throwable whose message is parsed
				// for a status code.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						NetClientManager manager = new NetClientManager();
						manager.forgotPD(getApplicationContext(), editText1.getText().toString(), handler);
					}else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
						ToastUtil.showToast(FindPDNextActivity.this, "验证码已发送",2000);
						((Boolean)data).booleanValue();
					}
					else {
						((Throwable)data).printStackTrace();  
						String error = ((Throwable)data).getMessage();
						try {
							JSONObject object = new JSONObject(error);
							int status = object.optInt("status");
							String detail = ParseCode.parseMobCode(status);
							ToastUtil.showToast(FindPDNextActivity.this, detail, 5000);
						}
						catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(FindPDNextActivity.this, "短信验证失败，请稍后重试！", 5000);
						}
					}
				} 
				else if (result == SMSSDK.RESULT_ERROR) {
					((Throwable)data).printStackTrace();  
					// The SDK error message is read as JSON with a status field; optInt yields 0
					// when the field is absent, and a non-JSON message falls back to a generic
					// toast.
					String error = ((Throwable)data).getMessage();
					try {
						JSONObject object = new JSONObject(error);
						int status = object.optInt("status");
						String detail = ParseCode.parseMobCode(status);
						ToastUtil.showToast(FindPDNextActivity.this, detail, 5000);
					}
					catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showToast(FindPDNextActivity.this, "短信验证失败，请稍后重试！", 5000);
					}
				}
			}
			else if(msg.what==31){
				responseBody = msg.obj.toString();
				
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					response_status = jsonObject.getBoolean("status");
					// getString throws when token is absent, and the catch then sets
					// response_status false even if status was true.
					response_token = jsonObject.getString("token");
				} catch (JSONException e) {
					e.printStackTrace();
					response_status = false;
				}
				if (response_status) {
					Intent intent = new Intent(FindPDNextActivity.this, ReSetPDActivity.class);
					intent.putExtra("rpdtel", editText1.getText().toString());
					intent.putExtra("rpdtoken", response_token);
					startActivity(intent);
				} 
				else {
					ToastUtil.buildToast(FindPDNextActivity.this, "当前账号不存在！", 3000, "#FF0000", 20).show();
				}
			}
			else if(msg.what==32){
				// As with what 48 elsewhere, msg.obj must be a decimal integer string for
				// Integer.valueOf.
				ToastUtil.showToast(FindPDNextActivity.this, ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing flag makes YanZhang leave its loop at its next check.
		flag = false;
		if(ready) {
			SMSSDK.unregisterAllEventHandler();
		}
		// smsReciver is set to null after unregistering, so a repeated pass skips the unregister
		// call.
		if(smsReciver!=null) {
			unregisterReceiver(smsReciver);
			smsReciver = null;
		}
	}
	
}
