/*
 * Shows live running data for the selected vehicle: a speed gauge, battery level, speed limits,
 * mileage, start current and blinking turn signals. onCreate fills the views from values cached in
 * SharedPreferences under keys ending in the chosen vehicle index, registers RunDataReceiver and
 * sends COMMAND_ONRUNDATA. onResume starts RefreshDataService and onStop stops it, while each
 * broadcast updates the views and rewrites the cache. Both sendCommand overloads send over
 * Bluetooth when bleInfo reports a connection, and otherwise through NetClientManager with turnRun
 * as the reply handler. Sharing captures the window as a bitmap and sends it to QQ through a saved
 * PNG file, or directly to WeChat.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.ble.BLECommand;
import com.dravizo.shouniuelectrombile.customview.GaugeView;
import com.dravizo.shouniuelectrombile.customview.NumberPicker;
import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.otherclass.RefreshDataService;
import com.dravizo.shouniuelectrombile.util.AppConstants;
import com.dravizo.shouniuelectrombile.util.ImageUtil;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.OtherUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ThreadManager;
import com.dravizo.shouniuelectrombile.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the WeChat event handler, so onReq and onResp get callbacks that handleIntent in
 * onCreate passes on.
 */
public class GLYunXingActivity extends BaseActivity implements
		IWXAPIEventHandler {

	private ImageView imgback, imgpop, imgbattery, imgTurnLeft, imgTurnRight;
	private LinearLayout setSpeed, setCurrent;
	LinearLayout layout;
	private TextView batteryPowerValue, upSpeed, limitSpeed, runMil, remainMil,
			limitCurrent;
	private GaugeView mGaugeView;
	private PopupWindow popupWindow = null;
	/**
	 * SPEEDRANGE and CURRENTRANGE set the picker size and also tell showSetDialog which value is
	 * being set, so the two must stay different. With 100 the picker offers 0 to 99.
	 */
	private static final int SPEEDRANGE = 100;
	private static final int CURRENTRANGE=20;
	private float speed = 0F;
	/**
	 * Fallback limits shown before any data arrives; SPEED+"" renders as "30.0".
	 */
	private static final float SPEED = 30F;
	private float current=0f;
	private static final float CURRENT=18F;	
	/**
	 * Written by the startProgress thread and read by the click handler on the main thread, hence
	 * volatile; 0 means no sweep is running.
	 */
	private volatile int progress = 0;	
	private ImageView imgTurn;
	/**
	 * flagTurn keeps MyTurn looping, and the left/right pair picks which frames the handler draws;
	 * when both are false or both are true, no frame is drawn.
	 */
	private boolean flagTurn = false, flagTurnLeft = false, flagTurnRight = false;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	SharedPreferences skin;
	private Tencent mTencent;
	SharedPreferences bleInfo;
	private Intent refreshData;
	private RunDataReceiver dataReceiver;
	private IWXAPI wxApi;
	private String turnLightStatus;
	SharedPreferences mShared;
	  private SharedPreferences.Editor editor;
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgback_glyunxing://返回
				// Streaming is switched off before the activity closes.
				sendCommand("COMMAND_OFFRUNDATA");
				finish();
				break;
			case R.id.imgpop_glyunxing://分享
				popShareWindow();
				break;
			case R.id.imgbattery_glyunxing:
				// A new sweep starts only while progress is 0, so repeated taps during a sweep are
				// ignored.
				if (progress == 0) {
					new startProgress().start();
				}
				break;
			case R.id.setspeed_glyunxing://速度设定
				showSetDialog(SPEEDRANGE);
				break;
			case R.id.setcurrent_glyunxing://电流设定
				showSetDialog(CURRENTRANGE);
				break;
			default:
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Example with the left signal on: frame 0 shows run_left and frame 1 shows
				// run_left1. run_left1 and run_right2 are also the images set when the lights are
				// switched off with "12".
				if (flagTurnLeft && !flagTurnRight)
					imgTurn.setImageResource(R.drawable.run_left);
				else if(!flagTurnLeft && flagTurnRight) 
						imgTurn.setImageResource(R.drawable.run_right);
			} else if (msg.what == 1) {
				if (flagTurnLeft && !flagTurnRight)
					imgTurn.setImageResource(R.drawable.run_left1);
				else if(!flagTurnLeft && flagTurnRight)
					imgTurn.setImageResource(R.drawable.run_right2);
			} else if (msg.what == 2) {
				// A full sweep is 101 steps of 300 ms, about 30 seconds. The sweep thread resets
				// progress to 0 when it ends, which re-arms the click guard.
				mGaugeView.setTargetValue(msg.arg1);
			}
		}
	};
	// 左右转向灯
	public class MyTurn extends Thread {
		@Override
		public void run() {
			super.run();
			while (flagTurn) {
				try {
					handler.obtainMessage(0).sendToTarget();
					sleep(1000);
					handler.obtainMessage(1).sendToTarget();
					sleep(1000);
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 速度（km/h）显示
	public class startProgress extends Thread {
		@Override
		public void run() {
			super.run();
			// The bound is inclusive, so the gauge gets the values 0 to 100, which is 101
			// messages.
			while (progress <= 100) {
				handler.obtainMessage(2, progress, 0).sendToTarget();
				try {
					sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				progress++;
			}
			progress = 0;
		}
	}

	private boolean status;
	@SuppressLint("HandlerLeak")
	private Handler turnRun = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 37) {
				responseBody = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					// Invalid JSON or a body without status leaves the previous value unchanged.
					status = jsonObject.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 38) {
				// msg.obj must be numeric text here, because Integer.valueOf throws on anything
				// else.
				ToastUtil.showToast(GLYunXingActivity.this,ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())),5000);
			}
		}
	};
	private String responseBody;
	private MyTurn mt = null;
	private String token;
	private String tel;
	private String emotoSno;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the title bar to be removed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gl_yunxing);
		// The metrics are read once and later size the settings dialog and the screenshot crop.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		layout = (LinearLayout) findViewById(R.id.bg_glyunxing);
		skin = getSharedPreferences("skin", MODE_PRIVATE);
		mShared = getSharedPreferences("zhanghao", MODE_PRIVATE);
		editor = mShared.edit();
		bleInfo = getSharedPreferences("bleInfo", MODE_PRIVATE);
		init();
		// The chosen vehicle index is stored under the phone value plus "choosedItem", and each
		// cached field is keyed by it. For index 2 the battery is read from "powerValue2", with
		// "80" as the default.
		int chooseitem = mShared.getInt(mShared.getString("phone", "")+"choosedItem", 0);
		setBattery(mShared.getString("powerValue" + chooseitem, "80"));
		upSpeed.setText(mShared.getString("upSpeed" + chooseitem, "30"));
		// The default comes from SPEED+"", giving "30.0", whereas upSpeed defaults to "30".
		limitSpeed.setText(mShared.getString("limitSpeed" + chooseitem, SPEED+""));
		runMil.setText(mShared.getString("runMil" + chooseitem, "0"));
		remainMil.setText(mShared.getString("remainMil" + chooseitem, "100"));
		limitCurrent.setText(mShared.getString("limitCurrent" + chooseitem, CURRENT+""));
		refreshData = new Intent(getApplicationContext(),
				RefreshDataService.class);
		dataReceiver = new RunDataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.RUN_DATA_RECEIVER);
		// Registered here and unregistered in onDestroy, so the receiver outlives onStop even
		// though the service stops there.
		registerReceiver(dataReceiver, filter);		
		wxApi = WXAPIFactory.createWXAPI(GLYunXingActivity.this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		// Any WeChat callback carried by the launching intent is delivered to onReq or onResp.
		wxApi.handleIntent(getIntent(), this);
		if (mTencent == null)
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",GLYunXingActivity.this);
		// token and emotoSno must be set before the COMMAND_ONRUNDATA call below, because
		// sendCommand builds the command from them; onResume reads them again.
		token = mShared.getString("token", "");
		tel = "00";
		emotoSno = mShared.getString(mShared.getString("phone", "")+"choosedCarSno", "");
		// Asks the vehicle to start streaming run data; COMMAND_OFFRUNDATA on the back image or
		// the Back key stops it.
		sendCommand("COMMAND_ONRUNDATA");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A skin index below 6 means "bg" holds a built-in drawable resource id. A higher index
		// makes "bg" a number in a custom PNG name, so bg 3 loads custom_bg3.png from external
		// storage.
		if (skin.getInt("chooseItem", 0) < 6) {
			layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
		} else {
			layout.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Background/custom_bg" + 
					skin.getInt("bg", 0) + ".png"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh service runs only between onResume and onStop.
		startService(refreshData);
		token = mShared.getString("token", "");
		tel = "00";
		emotoSno = mShared.getString(mShared.getString("phone", "")+"choosedCarSno", "");
	}
	@Override
	protected void onStop() {
		super.onStop();
		stopService(refreshData);
	}

	private void init() {
		imgback = (ImageView) findViewById(R.id.imgback_glyunxing);
		imgpop = (ImageView) findViewById(R.id.imgpop_glyunxing);
		imgbattery = (ImageView) findViewById(R.id.imgbattery_glyunxing);
		imgTurnLeft = (ImageView) findViewById(R.id.imgleft_glyunxing);
		imgTurnRight = (ImageView) findViewById(R.id.imgright_glyunxing);
		setSpeed = (LinearLayout) findViewById(R.id.setspeed_glyunxing);
		setCurrent = (LinearLayout) findViewById(R.id.setcurrent_glyunxing);
		batteryPowerValue = (TextView) findViewById(R.id.text2_glyunxing);
		upSpeed = (TextView) findViewById(R.id.text3_glyunxing);
		limitSpeed = (TextView) findViewById(R.id.text4_glyunxing);
		runMil = (TextView) findViewById(R.id.text5_glyunxing);
		remainMil = (TextView) findViewById(R.id.text6_glyunxing);
		limitCurrent = (TextView) findViewById(R.id.text7_glyunxing);
		mGaugeView = (GaugeView) findViewById(R.id.gaugeView_glyunxing);
		// The gauge reads 0 until the first broadcast or battery-tap sweep arrives.
		mGaugeView.setTargetValue(0F);
		limitSpeed.setText(SPEED+"");//默认数据
		limitCurrent.setText(CURRENT+"");//默认数据
		imgback.setOnClickListener(clickListener);
		imgpop.setOnClickListener(clickListener);
		imgbattery.setOnClickListener(clickListener);
		setSpeed.setOnClickListener(clickListener);
		setCurrent.setOnClickListener(clickListener);
	}

	@SuppressLint("InflateParams")
	private void showSetDialog(final int setRange) {
		View dialogView = LayoutInflater.from(GLYunXingActivity.this).inflate(R.layout.dialog_setvalue,null);
		TextView textView = (TextView) dialogView.findViewById(R.id.title_setvalue);
		final NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.numberpicker_setvalue);
		final RoundCornerTextView queding = (RoundCornerTextView) dialogView.findViewById(R.id.qd_setvalue);
		final RoundCornerTextView quxiao = (RoundCornerTextView) dialogView.findViewById(R.id.qx_setvalue);		
		if(setRange==SPEEDRANGE)
			textView.setText("最高速度设定");
		else if(setRange==CURRENTRANGE)
			textView.setText("启动电流设定");		
		numberPicker.setSelectColor(Color.rgb(230, 120, 23));
		numberPicker.setUnSelectColor(Color.rgb(255, 255, 255));
		// Each entry is labelled with its own index, so the picker value equals the number shown.
		// With CURRENTRANGE the choices are 0 to 19.
		String[] ss = new String[setRange];
		for (int i = 0; i < ss.length; i++) {
			ss[i] = "--- ---" + i + "--- ---";// 设置数值显示格式
		}
		numberPicker.setMaxValue(ss.length - 1);
		numberPicker.setMinValue(0);
		numberPicker.setDisplayedValues(ss);
		// 创建一个AlertDialog对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(
				GLYunXingActivity.this);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		// The dialog takes three quarters of the screen width; on a 1080 px wide screen that is
		// 810 px.
		lp.width = displayMetrics.widthPixels * 3 / 4;
		dialog.getWindow().setAttributes(lp);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm stores the value in its field, updates the label and sends the command;
				// cancel only dismisses.
				if (v == queding) {
					if (setRange==SPEEDRANGE) {
						speed = numberPicker.getValue();
						limitSpeed.setText(numberPicker.getValue() + "");
						// The float goes to the two-argument sendCommand as the command value.
						sendCommand("COMMAND_SETSPEED", speed);
					}
					else if (setRange==CURRENTRANGE) {
						current = numberPicker.getValue();
						limitCurrent.setText(numberPicker.getValue() + "");
						sendCommand("COMMAND_SETCURRENT", current);
					}
				}
				dialog.dismiss();
			}
		};
		queding.setOnClickListener(clickListener);
		quxiao.setOnClickListener(clickListener);
	}

	// 开关转向灯
	private void openOrCloseTurnLight(String trunnelLight) {
		if (trunnelLight.equals("10")) {
			flagTurn = true;
			flagTurnLeft = true;
			flagTurnRight = false;
			// imgTurn must be assigned before the thread posts frames, since the handler draws on
			// it.
			imgTurn = imgTurnLeft;
			if (mt == null) {
				mt = new MyTurn();
				mt.start();
			}
		} else if (trunnelLight.equals("11")) {
			flagTurn = true;
			flagTurnRight = true;
			flagTurnLeft = false;
			imgTurn = imgTurnRight;
			if (mt == null) {
				mt = new MyTurn();
				mt.start();
			}
		} else if (trunnelLight.equals("12")) {
			flagTurn = false;
			flagTurnRight = false;
			flagTurnLeft = false;
			imgTurnLeft.setImageResource(R.drawable.run_left1);
			imgTurnRight.setImageResource(R.drawable.run_right2);
			// The old thread is woken so it ends at once, before a next blink can start a fresh
			// one.
			if (mt != null)
				mt.interrupt();
			mt = null;
		}
	}

	//电池电量与显示状态
	private void setBattery(String value) {
		batteryPowerValue.setText(value + "%");
		float powerValue = Float.valueOf(value);
		if (powerValue <= 5) {
			imgbattery.setImageResource(R.drawable.data_charge0);
		} else if (powerValue > 5 && powerValue <= 20) {
			imgbattery.setImageResource(R.drawable.data_charge1);
		} else if (powerValue > 20 && powerValue <= 40) {
			imgbattery.setImageResource(R.drawable.data_charge2);
		} else if (powerValue > 40 && powerValue <= 60) {
			imgbattery.setImageResource(R.drawable.data_charge3);
		} else if (powerValue > 60 && powerValue <= 80) {
			imgbattery.setImageResource(R.drawable.data_charge4);
		} else if (powerValue > 80) {
			imgbattery.setImageResource(R.drawable.data_charge5);
		}
	}

	// 发送设置命令
	private void sendCommand(String command, float setValue) {
		if (!bleInfo.getBoolean("bleConnetStatus", false)) {
			if (NetHelperUtil.IsHaveInternet(this))
				new NetClientManager().sendBLELog(getApplicationContext(),token,
						emotoSno,BLECommand.produceBLECommand(emotoSno, tel,command, setValue),turnRun);
			else 
				ToastUtil.showToast(this,"网络异常！请您检查系统网络设置；\n或者可以通过蓝牙连接设备发送命令",5000);
		}
		else
			BLECommand.sendBLECommand(getApplicationContext(),BLECommand.produceBLECommand(emotoSno, tel,command, setValue));
	}

	// 发送设置命令
	private void sendCommand(String command) {
		if (!bleInfo.getBoolean("bleConnetStatus", false)) {
			if (NetHelperUtil.IsHaveInternet(this))
				new NetClientManager().sendBLELog(getApplicationContext(),token,
					emotoSno,BLECommand.produceBLECommand(emotoSno, tel,command), turnRun);
			else 
				ToastUtil.showToast(this,"网络异常！请您检查系统网络设置；\n或者可以通过蓝牙连接设备发送命令",5000);
		} else
			BLECommand.sendBLECommand(getApplicationContext(),BLECommand.produceBLECommand(emotoSno, tel, command));
	}

	// 分享
	@SuppressLint("InflateParams")
	private void popShareWindow() {
		View shareView = LayoutInflater.from(GLYunXingActivity.this).inflate(
				R.layout.dialog_yunxing, null);
		final LinearLayout qq = (LinearLayout) shareView
				.findViewById(R.id.layout1_dialog_yunxing);
		final LinearLayout weixin = (LinearLayout) shareView
				.findViewById(R.id.layout2_dialog_yunxing);
		// The popup is created on the first call only and reused after that.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(shareView, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The empty background together with outside-touchable lets a tap outside the popup close
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(imgpop, 0, 0);
		View.OnClickListener shareListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == qq) {// 分享到QQ
					// QQ needs a file, so the screenshot is saved first and nothing is shared if
					// saving fails. WeChat takes the bitmap directly and goes to the timeline.
					if (isSaveImg(myShot()))
						doShareToQQ(Environment.getExternalStorageDirectory()
							+ "/ShouNiuYunKong/ScreenShot/shareToQQ_img.png");

				} else {// 分享到微信
					doShareToWX(SendMessageToWX.Req.WXSceneTimeline);
				}
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		};
		qq.setOnClickListener(shareListener);
		weixin.setOnClickListener(shareListener);
	}

	private void doShareToQQ(final String imgLocalURL) {
		// Share parameters are passed to the QQ SDK in a Bundle, and the call itself is posted to
		// the main handler.
		final Bundle params = new Bundle();
		params.putString("imageLocalUrl", imgLocalURL);
		params.putString("appName", "首牛云控");
		params.putInt("req_type", 5);
		params.putInt("cflag", 0);
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(GLYunXingActivity.this, params,qqShareListener);
				}
			}
		});
	}
	
	/**
	 * Each QQ share outcome is reported as a toast through OtherUtil.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {			
			OtherUtil.toastMessage(GLYunXingActivity.this, "onCancel: ");
		}
		@Override
		public void onComplete(Object response) {			
			OtherUtil.toastMessage(GLYunXingActivity.this, "onComplete: " + response.toString());
		}
		@Override
		public void onError(UiError e) {			
			OtherUtil.toastMessage(GLYunXingActivity.this, "onError: " + e.errorMessage,"e");
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dataReceiver);
		// 停止转向灯闪烁线程
		flagTurn = false;
		if (mt != null)
			mt.interrupt();
		if (mTencent != null)
			mTencent.releaseResource();
		OtherUtil.release();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The helper dialog is closed and streaming is switched off first, and the key is
			// still passed on so Back behaves normally.
			OtherUtil.dismissDialog();		
			sendCommand("COMMAND_OFFRUNDATA");
		}
		return super.onKeyDown(keyCode, event);
	}
	private void doShareToWX(int type) {	
		// The full screenshot becomes the image, and a 200x200 scaled copy becomes thumbData. The
		// original bitmap is recycled right after the thumbnail is made.
		Bitmap bitmap = myShot();		
		WXImageObject imgObj = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
		bitmap.recycle();
		msg.thumbData = ImageUtil.bitmap2byte(thumbBmp);		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any type other than WXSceneSession is sent to the timeline.
		req.scene = type == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	@Override
	public void onReq(BaseReq req) {// 微信发送请求到第三方应用时，会回调到该方法
		// Shows the openid of the incoming request; the switch has no cases, so nothing else
		// happens.
		ToastUtil.showToast(GLYunXingActivity.this,"openid = " + req.openId,3000);
		switch (req.getType()) {
		default:
			break;
		}
	}
	@Override
	public void onResp(BaseResp resp) {// 三方向微信终端发送请求，微信处理完后返回应答
		// The raw code and message are shown first, then a toast for the matching outcome.
		ToastUtil.showToast(GLYunXingActivity.this,"resp.errCode:" + resp.errCode + ",resp.errStr:"+ resp.errStr, 3000);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			ToastUtil.showToast(GLYunXingActivity.this,"分享成功",3000);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ToastUtil.showToast(GLYunXingActivity.this,"分享取消",3000);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			ToastUtil.showToast(GLYunXingActivity.this,"分享拒绝",3000);
			break;
		default:
			ToastUtil.showToast(GLYunXingActivity.this,"未知错误",3000);
			break;
		}
	}
	// 截图
	private Bitmap myShot() {
		// Crops the decor view's drawing cache below the status bar. Example: on a 1080x1920
		// screen with a 72 px status bar, the result is 1080x1848 taken from y = 72.
		View dView = getWindow().getDecorView();
		dView.buildDrawingCache();
		Rect rect = new Rect();//Rect(left, top, right, bottom) 左上右下
		dView.getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;// 这里获取到的就是顶部状态栏的高度了
		int width = displayMetrics.widthPixels;// 获取屏幕宽度 px
		int height = displayMetrics.heightPixels;// 获取屏幕高度 px
		dView.setDrawingCacheEnabled(true);
		Bitmap bmp = Bitmap.createBitmap(dView.getDrawingCache(), 0,
				statusBarHeight, width, height - statusBarHeight);
		// 清理View的drawing cache，以便节约内存
		dView.destroyDrawingCache();
		return bmp;
	}
	// 保存截图
	private boolean isSaveImg(Bitmap bitmap) {
		// Returns the result of compress. It is false for a null bitmap or when the file cannot be
		// opened, because FileOutputStream does not create the ScreenShot folder.
		boolean flag = false;
		if (bitmap == null)
			return false;
		try {
			FileOutputStream fout = new FileOutputStream(
					Environment.getExternalStorageDirectory()
							+ "/ShouNiuYunKong/ScreenShot/shareToQQ_img.png");
			flag = bitmap.compress(
					Bitmap.CompressFormat.PNG,
					100,
					fout);
			try {
				fout.flush();
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return flag;
	}
	public class RunDataReceiver extends BroadcastReceiver{	
		/**
		 * A broadcast is dropped entirely if speed, battery, top speed or start current is missing
		 * or not numeric; the remaining fields are used without that check. Top speed and current
		 * also update the speed and current fields that the settings dialog writes.
		 */
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null || !isNumber(bundle.getString("speed"))
					|| !isNumber(bundle.getString("dianchishengyu"))
					|| !isNumber(bundle.getString("zuigaosudu"))
					|| !isNumber(bundle.getString("qidongdianliu")))
				return;
			mGaugeView.setTargetValue(Float.parseFloat(bundle.getString("speed")));
			setBattery(bundle.getString("dianchishengyu"));
			upSpeed.setText(bundle.getString("bailitisu"));
			limitSpeed.setText(bundle.getString("zuigaosudu"));
			speed = Float.valueOf(bundle.getString("zuigaosudu"));
			runMil.setText(bundle.getString("leijixingshi"));
			remainMil.setText(bundle.getString("yujixingshi"));	
			limitCurrent.setText(bundle.getString("qidongdianliu"));
			current = Float.valueOf(bundle.getString("qidongdianliu"));
			turnLightStatus = bundle.getString("zhuanxiangdeng");
			// The turn-light field is optional, and when it is absent the blinking stays as it is.
			if (turnLightStatus != null)
				openOrCloseTurnLight(turnLightStatus);
			// The vehicle index is read again on every broadcast, so after switching vehicles the
			// values are cached under the new index.
			int chooseitem = mShared.getInt(mShared.getString("phone", "")+"choosedItem", 0);
			editor.putString("powerValue" + chooseitem, bundle.getString("dianchishengyu"));
			editor.putString("upSpeed" + chooseitem, bundle.getString("bailitisu"));
			editor.putString("limitSpeed" + chooseitem, bundle.getString("zuigaosudu"));
			editor.putString("runMil" + chooseitem, bundle.getString("leijixingshi"));
			editor.putString("remainMil" + chooseitem, bundle.getString("yujixingshi"));
			editor.putString("limitCurrent" + chooseitem, bundle.getString("qidongdianliu"));
			// commit writes synchronously on the main thread before onReceive returns.
			editor.commit();
		}
	}

	/**
	 * Returns false for null and true for anything Float.parseFloat accepts. For example, "12.5"
	 * gives true and "abc" gives false.
	 */
	private static boolean isNumber(String value) {
		if (value == null)
			return false;
		try {
			Float.parseFloat(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
