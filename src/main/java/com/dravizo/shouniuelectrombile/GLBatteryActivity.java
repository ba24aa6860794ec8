/*
 * Drives a battery screen that simulates charging and battery repair on a circular progress bar,
 * and sends the matching on/off commands to the vehicle over Bluetooth or the network. A
 * background service broadcasts run data; the receiver copies the remaining charge into
 * chargeProgress and updates the cable label. Starting a charge launches a worker thread that
 * raises chargeProgress once per second and posts messages to a UI-thread handler, which redraws
 * the ring and stops charging at 100. Ring animations loop by restarting from their end listener
 * until mAnimationHasEnded is set. The cable label's text also serves as the connection state that
 * the button handlers test.
 */
package com.dravizo.shouniuelectrombile;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravizo.shouniuelectrombile.ble.BLECommand;
import com.dravizo.shouniuelectrombile.customview.HoloComplexCircularProgressBar;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.otherclass.RefreshDataService;
import com.dravizo.shouniuelectrombile.util.AppConstants;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GLBatteryActivity extends BaseActivity {
	private Intent refreshData;
	private BatteryDataReceiver dataReceiver;
	private TextView textView, turnon, turnoff, xiuFu;
	private ImageView imagback;
	private ImageView imageView;
	/**
	 * When true, the looping listener does not restart the animation when it ends. It then resets
	 * the flag to false, so one setting stops exactly one loop.
	 */
	protected boolean mAnimationHasEnded = false;
	private String token, tel, emotoSno;
	private String responseBody;
	private boolean status;
	private HoloComplexCircularProgressBar mHoloCircularProgressBar;
	private ObjectAnimator mProgressBarAnimator;
	/**
	 * Written by the worker thread and by the broadcast receiver, and read on the UI thread;
	 * volatile makes each write visible across these threads.
	 */
	private volatile int chargeProgress = 0;
	/**
	 * Works as the "charging running" flag: the worker loop runs only while it is true, and
	 * clearing it ends that thread.
	 */
	private volatile boolean isChargeConnected = false;
	/**
	 * isCharge blocks starting repair; isChargeFull blocks starting a charge; isXiuFu blocks
	 * charging while repair runs.
	 */
	private boolean isCharge = false;
	private boolean isChargeFull = false;
	private boolean isXiuFu = false;
	LinearLayout layout;
	SharedPreferences skin, mShared, bleInfo;

	// 添加控件的监听动作
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == imagback) {
				// Stops the run-data stream before leaving, so the device is not left pushing data
				// for a closed screen.
				sendCommand("COMMAND_OFFRUNDATA");// 发送停止接收运行数据命令
				GLBatteryActivity.this.finish();
			} else if (v == textView) {
				// The label text is the only connection state here; tapping it flips the label and
				// icon locally and sends no command.
				if (textView.getText().toString().equals("充电线已连接")) {
					// 若充电线已连接，点击后断开连接
					if (isChargeConnected) {
						// Charging is stopped first so the worker thread does not keep counting
						// with the cable shown as unplugged.
						stopCharge();
					}
					textView.setText("充电线未连接");
					imageView.setImageResource(R.drawable.battery_notconnected);
					Toast.makeText(GLBatteryActivity.this, "充电连接已断开", Toast.LENGTH_SHORT).show();
				} else if (textView.getText().toString().equals("充电线未连接")) {
					// 若充电线未连接，点击后接通
					textView.setText("充电线已连接");
					imageView.setImageResource(R.drawable.battery_connected);
					Toast.makeText(GLBatteryActivity.this, "充电连接已接通", Toast.LENGTH_SHORT).show();
				}
			} else if (v == turnon) {
				// 若正在修复
				if (isXiuFu == true) {
					ToastUtil.buildToast(GLBatteryActivity.this, "电池正在修复\n无法启动充电", 3000, "#FF0000", 20).show();
				} else {
					// 若充电线已连接
					if (textView.getText().toString().equals("充电线已连接")) {
						// 如果电量已满
						if (isChargeFull == true) {
							ToastUtil.showToast(GLBatteryActivity.this, "电池已充满，请及时拔掉充电线！", 2000);
						} else {
							// Local charging state starts right away and does not wait for the
							// command reply.
							sendCommand("COMMAND_ONCHARGE");// 发送开启充电命令
							startCharge();
							Toast.makeText(GLBatteryActivity.this, "已开启充电", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(GLBatteryActivity.this, "请连接上充电线", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (v == turnoff) {
				if (textView.getText().toString().equals("充电线已连接")) {
					sendCommand("COMMAND_OFFCHARGE");// 发送关闭充电命令
					stopCharge();
					Toast.makeText(GLBatteryActivity.this, "已关闭充电", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GLBatteryActivity.this, "请连接上充电线", Toast.LENGTH_SHORT).show();
				}
			} else if (v == xiuFu) {
				if (xiuFu.getText().toString().equals("开始修复")) {
					// 如果电池正在充电，则不允许开始修复
					if (isCharge == true) {
						ToastUtil.buildToast(GLBatteryActivity.this, "电池正在充电\n无法开始修复", 3000, "#FF0000", 20).show();
					} else {
						xiuFu.setText("停止修复");
						// 重置进度条
						mAnimationHasEnded = false;// 动画未停止
						mHoloCircularProgressBar.setProgressColor(Color.GREEN);// 设置进度条颜色
						mHoloCircularProgressBar.setProgressBackgroundColor(Color.rgb(230, 120, 23));// 设置进度背景颜色
						// Repair animates the ring toward 100 over 50000 ms with fixed green on
						// orange colours, instead of the random charge colours.
						animate(mHoloCircularProgressBar, animatorListener, 100, 50000);
						sendCommand("COMMAND_ONBATTREPAIR");// 发送开启电池修复命令
						isXiuFu = true;
					}
				} else if (xiuFu.getText().toString().equals("停止修复")) {
					xiuFu.setText("开始修复");
					mAnimationHasEnded = true;// 动画停止
					// cancel() reaches animatorListener.onAnimationCancel, which calls end();
					// onAnimationEnd then sees the flag set, skips the restart and clears the
					// flag.
					mProgressBarAnimator.cancel();
					sendCommand("COMMAND_OFFBATTREPAIR");// 发送关闭电池修复命令
					isXiuFu = false;
				}
			}
		}
	};

	// 处理网络发送命令的返回结果
	@SuppressLint("HandlerLeak")
	private Handler commandReplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 37 carries a JSON reply whose boolean "status" is stored; on a parse error
			// status keeps its old value. Message 38 carries an HTTP code as text, which is shown
			// as a message for 5000 ms.
			if (msg.what == 37) {
				responseBody = msg.obj.toString();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseBody);
					status = jsonObject.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 38) {
				ToastUtil.showToast(GLBatteryActivity.this, ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);
			}
		}

	};

	// 监听动画是否循环结束-------------------
	Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		// 无作用，无效
		@Override
		public void onAnimationStart(Animator animation) {

		}

		// 当动画结束时调用，循环该动画动画
		@Override
		public void onAnimationEnd(Animator animation) {
			if (!mAnimationHasEnded) {
				animate(mHoloCircularProgressBar, this);
			} else {
				mAnimationHasEnded = false;
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			// Forcing end() makes onAnimationEnd run, so a cancel also goes through the
			// loop-or-stop check.
			animation.end();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

	};

	// 随机切换进度条颜色以做提示
	protected void switchColor() {
		Random r = new Random();
		// Both ring colours change on every progress tick as a visible sign that charging is
		// active.
		int randomColor = Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256));
		mHoloCircularProgressBar.setProgressColor(randomColor);
		randomColor = Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256));
		mHoloCircularProgressBar.setProgressBackgroundColor(randomColor);
	}

	// 进度条动画
	private void animate(final HoloComplexCircularProgressBar progressBar, final Animator.AnimatorListener listener) {
		// The target is random in [0, 2). The duration grows with charge: at chargeProgress 40 it
		// is 1000 + 40 × 50 = 3000 ms, and at 100 it is 6000 ms.
		final float progress = (float) (Math.random() * 2);
		int duration = 1000 + chargeProgress * 50;

		animate(progressBar, listener, progress, duration);
	}

	// 进度条开始动画
	private void animate(final HoloComplexCircularProgressBar progressBar, final Animator.AnimatorListener listener,
			final float progress, final int duration) {
		// With one value, ObjectAnimator starts from the bar's current "progress" and moves to the
		// target.
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
		mProgressBarAnimator.setDuration(duration);
		// 实现动画结束后的暂停
		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				// Pins the bar to the target once the run ends, so it holds there until the next
				// loop.
				progressBar.setProgress(progress);
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}

			@Override
			public void onAnimationStart(final Animator animation) {
			}
		});
		if (listener != null) {
			// The caller's listener is added after the pinning listener, so it is notified second.
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				progressBar.setProgress((Float) animation.getAnimatedValue());
			}
		});
		// The marker shows the target the ring is moving toward.
		progressBar.setMarkerProgress(progress);
		mProgressBarAnimator.start();
	}

	// 充电线是否连接
	private void isChargeConnected(String isCharge) {
		// Codes "04"/"4" mean unplugged and "03"/"3" mean plugged in; any other code leaves the
		// display unchanged.
		if (isCharge.equals("04") || isCharge.equals("4")) {
			// 若充电线断开，停止当前充电
			if (isChargeConnected) {
				stopCharge();
			}
			textView.setText("充电线未连接");
			imageView.setImageResource(R.drawable.battery_notconnected);
		} else if (isCharge.equals("03") || isCharge.equals("3")) {
			// 静态显示已连接
			textView.setText("充电线已连接");
			imageView.setImageResource(R.drawable.battery_connected);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新进度条
			case 0:
				// Message 0 comes on each worker tick; message 1 comes once the count reaches 100.
				mHoloCircularProgressBar.setRoundProgress(chargeProgress);
				// 切换颜色
				switchColor();
				break;

			// 电池已充满
			case 1:
				stopCharge();
				isChargeFull = true;
				break;
			}

		}
	};

	public class Threadcharge extends Thread {

		@Override
		public void run() {
			// The count goes up before each one-second sleep. From 98 it becomes 99, then 100
			// after the next sleep, and the check after that sleep posts message 1.
			while (isChargeConnected && chargeProgress <= 100) {
				chargeProgress++;
				handler.obtainMessage(0).sendToTarget();// 修改进度条进度
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt from stopCharge ends the sleep early; the loop test then finds
					// isChargeConnected already false and the thread exits.
					e.printStackTrace();
				}
				if (chargeProgress == 100) {
					handler.obtainMessage(1).sendToTarget();// 通知电池已充满
				}
			}
		}
	}

	private Threadcharge threadcharge;

	// 开始充电
	private void startCharge() {
		isChargeConnected = true;
		isCharge = true;
		// A Thread can be started only once, so each charge makes a new one; a new thread is
		// always in state NEW, so the check passes.
		threadcharge = new Threadcharge();
		if (threadcharge.getState() == Thread.State.NEW) {
			threadcharge.start();
		}
		// Only one of the on/off buttons is clickable at a time; stopCharge swaps them back.
		turnon.setClickable(false);
		turnon.setBackgroundColor(Color.GRAY);
		turnoff.setClickable(true);
		turnoff.setBackgroundColor(Color.rgb(230, 120, 23));
		// 修改进度条
		animate(mHoloCircularProgressBar, animatorListener);
	}

	// 停止充电
	private void stopCharge() {
		// The flag is cleared before the interrupt, so the woken thread fails its loop test
		// instead of counting again.
		isChargeConnected = false;
		isCharge = false;
		// 唤醒计时线程使其立即结束，不与下次充电的线程并行
		if (threadcharge != null) {
			threadcharge.interrupt();
		}
		// 修改进度条
		mAnimationHasEnded = true;// 动画停止
		mProgressBarAnimator.cancel();
		turnoff.setClickable(false);
		turnoff.setBackgroundColor(Color.GRAY);
		turnon.setClickable(true);
		turnon.setBackgroundColor(Color.rgb(230, 120, 23));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gl_battery);
		layout = (LinearLayout) findViewById(R.id.bg_glbattery);
		skin = getSharedPreferences("skin", MODE_PRIVATE);
		// Holds the login token, the phone number and the per-phone chosen vehicle serial.
		mShared = getSharedPreferences("zhanghao", MODE_PRIVATE);
		bleInfo = getSharedPreferences("bleInfo", MODE_PRIVATE);
		init();
		// 创建服务
		refreshData = new Intent(this.getApplicationContext(), RefreshDataService.class);
		// 动态注册广播
		dataReceiver = new BatteryDataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.RUN_DATA_RECEIVER);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		this.registerReceiver(dataReceiver, filter);

		token = mShared.getString("token", "");
		tel = "00";// 00
		// The key is the stored phone value followed by "choosedCarSno", so each account keeps its
		// own chosen vehicle.
		emotoSno = mShared.getString(mShared.getString("phone", "") + "choosedCarSno", "");

		sendCommand("COMMAND_ONRUNDATA");// 发送开始接收运行数据命令

	}

	private void init() {
		imagback = (ImageView) findViewById(R.id.imgback_glbattery);

		mHoloCircularProgressBar = (HoloComplexCircularProgressBar) findViewById(R.id.holoCircularProgressBar_glbattery);
		imageView = (ImageView) findViewById(R.id.img_glbattery);
		textView = (TextView) findViewById(R.id.text1_glbattery);
		turnon = (TextView) findViewById(R.id.text2_glbattery);
		turnoff = (TextView) findViewById(R.id.text3_glbattery);
		xiuFu = (TextView) findViewById(R.id.text4_glbattery);
		// 设置电池文本提示为空
		mHoloCircularProgressBar.setText_content("");

		imagback.setOnClickListener(clickListener);

		turnon.setOnClickListener(clickListener);

		turnoff.setOnClickListener(clickListener);
		turnoff.setClickable(false);
		turnoff.setBackgroundColor(Color.GRAY);
		turnon.setClickable(true);
		turnon.setBackgroundColor(Color.rgb(230, 120, 23));

		xiuFu.setText("开始修复");
		xiuFu.setOnClickListener(clickListener);
	}

	@Override
	protected void onStart() {
		// 切换背景
		super.onStart();
		// Values below 6 take a drawable resource id from "bg". Otherwise "bg" selects a file,
		// e.g. bg 2 loads custom_bg2.png from external storage.
		if (skin.getInt("chooseItem", 0) < 6) {
			layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
		} else {
			layout.setBackground(Drawable.createFromPath(
					Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Background/custom_bg" + skin.getInt("bg", 0) + ".png"));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The data service runs only while the screen is visible: started here, stopped in onStop.
		startService(refreshData);// 启动后台服务
		token = mShared.getString("token", "");
		tel = "00";// 00
		// Re-read on each resume so a token or vehicle changed on another screen is used for the
		// next command.
		emotoSno = mShared.getString(mShared.getString("phone", "") + "choosedCarSno", "");
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopService(refreshData);// 停止后台服务
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dataReceiver);
		// 结束充电计时线程和进度条动画
		isChargeConnected = false;
		mAnimationHasEnded = true;
		if (mProgressBarAnimator != null) {
			mProgressBarAnimator.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key and back image both stop the run-data stream before leaving.
			sendCommand("COMMAND_OFFRUNDATA");// 发送停止接收运行数据命令
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @param cmdStr
	 *            发送命令
	 */
	private void sendCommand(String cmdStr) {

		// 若蓝牙未连接，则通过网络发送命令；否则通过蓝牙通道发送命令
		if (!bleInfo.getBoolean("bleConnetStatus", false)) {
			// Without a Bluetooth link, commands need internet; if both are missing, only a toast
			// is shown and the command is dropped.
			if (NetHelperUtil.IsHaveInternet(this)) {
				NetClientManager request = new NetClientManager();
				// The reply arrives on commandReplyHandler as message 37 or 38.
				request.sendBLELog(this.getApplicationContext(), token, emotoSno,
						BLECommand.produceBLECommand(emotoSno, tel, cmdStr), commandReplyHandler);
			} else {
				ToastUtil.showToast(this, "网络异常！请您检查系统网络设置；\n或者可以通过蓝牙连接设备发送命令", 5000);
			}
		} else {
			// The Bluetooth path sends the same encoded command but passes no reply handler, so
			// status is not updated.
			BLECommand.sendBLECommand(this.getApplicationContext(), BLECommand.produceBLECommand(emotoSno, tel, cmdStr));
		}
	}

	// 接收运行数据
	public class BatteryDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// The device value replaces the worker's count, so the ring and the next tick follow
			// the reported charge.
			chargeProgress = Integer.valueOf(bundle.getString("dianchishengyu"));
			// 电量回落后可再次充电
			if (chargeProgress < 100) {
				// Once the charge drops below 100, charging can be started again.
				isChargeFull = false;
			}
			String isCharge = bundle.getString("isCharge");
			isChargeConnected(isCharge);
		}
	}

}
