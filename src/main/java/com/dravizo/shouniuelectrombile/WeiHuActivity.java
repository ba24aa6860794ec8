/*
 * Drives a vehicle maintenance screen: a central button runs a one-tap check and then one-tap
 * repair, while three side buttons show stored vehicle details, a rescue-call picker and a
 * feedback screen. A check command goes over BLE when the stored connection flag is set, otherwise
 * over the network. Only the network reply reaches getCarCheckInfo, which starts a 0–100 progress
 * run and the YanShi thread that steps six grid gauges and then switches to the list view. That
 * switch fetches run data through handler3, whose six status codes fill flags, and init() redraws
 * each list row from them. A repair animates a row's gauge, waits five seconds in YanShi2, then
 * handler2 clears that flag and relabels the main button once all six are clear.
 */
package com.dravizo.shouniuelectrombile;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.ble.BLECommand;
import com.dravizo.shouniuelectrombile.customview.ComplexRoundProgressBar;
import com.dravizo.shouniuelectrombile.customview.HoloCircularProgressBar;
import com.dravizo.shouniuelectrombile.customview.NumberPicker;
import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.TelephoneUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every Handler here is built with the no-argument constructor during field initialization on the
 * main thread, so their messages run on the UI thread while the YanShi threads only post to them.
 */
public class WeiHuActivity extends BaseActivity {
	private ImageView imageView;//返回
	private ComplexRoundProgressBar mComplexRoundProgressBar,//一键修复or车检
	complexRoundProgressBar1,//车辆信息
	complexRoundProgressBar2,//请求救援
	complexRoundProgressBar3;//意见反馈

	private LinearLayout layoutgrid;//grid布局
	/**
	 * Grid gauges, animated one at a time during the check; the list gauges below are the ones
	 * that rows and repairs use.
	 */
	private HoloCircularProgressBar holoCircularProgressBar1,//声光
	holoCircularProgressBar2,//电池
	holoCircularProgressBar3,//显示
	holoCircularProgressBar4,//动力
	holoCircularProgressBar5,//控制
	holoCircularProgressBar6;//其他
	private ScrollView scrolllist;//list布局
	private HoloCircularProgressBar holoCircularProgressBar1l,//声光
	holoCircularProgressBar2l,//电池
	holoCircularProgressBar3l,//显示
	holoCircularProgressBar4l,//动力
	holoCircularProgressBar5l,//控制
	holoCircularProgressBar6l;//其他
	private ImageView imageView1,//声光
	imageView2,//电池
	imageView3,//显示
	imageView4,//动力
	imageView5,//控制
	imageView6;//其他
	private TextView textView11,//声光
	textView12,//声光
	textView13,//声光,修复按钮
	textView21,//电池
	textView22,//电池
	textView23,//电池,修复按钮
	textView31,//显示
	textView32,//显示
	textView33,//显示,修复按钮
	textView41,//动力
	textView42,//动力
	textView43,//动力,修复按钮
	textView51,//控制
	textView52,//控制
	textView53,//控制,修复按钮
	textView61,//其他
	textView62,//其他
	textView63;//其他,修复按钮


	//车检监听
	private boolean status;//是否发送成功
	/**
	 * Receives the reply to a command sent over the network: code 37 carries the response body,
	 * and code 38 carries an HTTP code that ParseCode turns into a message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getCarCheckInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 37) {
				responseBody = msg.obj.toString();
				try {
					JSONObject jsonObject2 = new JSONObject(responseBody);
					// If the body has no boolean "status", the exception is logged and the
					// command counts as failed.
					status = jsonObject2.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
					status = false;
				}
				// The animation starts only while progress is below 100. The counter thread sends
				// 0 through 100 and then increments once more, leaving progress at 101, so a
				// second successful check in the same activity instance shows the toast but starts
				// no new run.
				if (status) {
					ToastUtil.showToast(WeiHuActivity.this,"发送车检命令成功！", 2000);
					//开始车检动画
					if (progress<MAX_PROGRESS) {
						// Posts one what=0 message per value, 100 ms apart, so the bar fills in
						// about 10 s; progress is written on this thread and read again by the
						// check above.
						new Thread(new Runnable() {
							public void run() {
								while (progress <= MAX_PROGRESS) {
									handler.obtainMessage(0, progress, 0).sendToTarget();
									try {
										Thread.sleep(SLEEP_INTERVAL);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									progress++;
								}
							}
						}).start();
						//动画
						if (mProgressBarAnimator != null) {
							// Stops the animator that animate() stored last, so it does not keep
							// running while the grid gauges step.
							mProgressBarAnimator.cancel();
						}
						// YanShi keeps its own timing: six steps 1666 ms apart plus a 2 s wait,
						// about 12 s in all, so its list switch (what=7) arrives after the roughly
						// 10 s counter run has relabelled the main button.
						YanShi yanShi = new YanShi();
						yanShi.start();
					}
				} else {
					ToastUtil.showToast(WeiHuActivity.this,"发送车检命令失败！", 2000);
				}
			}
			else if(msg.what==38){
				//请求失败，提示错误码信息
				ToastUtil.showToast(WeiHuActivity.this, ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);
			}
		}
	};

	/**
	 * Upper end of the main button's progress, also set as that bar's max in initView().
	 */
	private final int MAX_PROGRESS = 100;
	/**
	 * Delay in ms between counter ticks.
	 */
	private final int SLEEP_INTERVAL = 100;
	/**
	 * Shared between the counter thread and the success check in getCarCheckInfo; it only ever
	 * increases, so the counter runs once per activity instance.
	 */
	private int progress = 0;
	/**
	 * Runs UI work posted from the counter and YanShi threads: what=0 is a progress tick, 1–6 each
	 * animate one grid gauge toward a target equal to the code, and 7 swaps the grid for the list
	 * and fetches results.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The tick carries the value it was sent with, so tick 100 always switches the label.
				mComplexRoundProgressBar.setProgress(msg.arg1);
				if (msg.arg1 == MAX_PROGRESS) {
					mComplexRoundProgressBar.setText_content("一键修复");
				}
			} else if (msg.what == 1) {
				//声光
				animate(holoCircularProgressBar1, null, 1, 1666);
			} else if (msg.what == 2) {
				//电池
				animate(holoCircularProgressBar2, null, 2, 1666);
			} else if (msg.what == 3) {
				//显示
				animate(holoCircularProgressBar3, null, 3, 1666);
			} else if (msg.what == 4) {
				//动力
				animate(holoCircularProgressBar4, null, 4, 1666);
			} else if (msg.what == 5) {
				//控制
				animate(holoCircularProgressBar5, null, 5, 1666);
			} else if (msg.what == 6) {
				//其他
				animate(holoCircularProgressBar6, null, 6, 1666);
			} else if (msg.what == 7) {
				// The layouts are swapped before the request, so the list is shown even when the
				// fetch is skipped for lack of network; its rows then keep their layout defaults
				// because only handler3 calls init().
				layoutgrid.setVisibility(View.GONE);
				scrolllist.setVisibility(View.VISIBLE);
				//先展示一键车检结果
				if (NetHelperUtil.IsHaveInternet(WeiHuActivity.this)) {
					// Token and car serial are read straight from preferences here; the reply
					// comes back to handler3 as code 45 or 46.
					new NetClientManager().refreshRunData(getApplicationContext(), mShared.getString("token", ""), 
							mShared.getString(mShared.getString("phone", "")+"choosedCarSno", ""), handler3);
				} else {
					ToastUtil.showToast(WeiHuActivity.this, "网络异常！请您检查系统网络设置；\n或者可以通过蓝牙连接设备发送命令", 5000);
				}
			}

		};
	};
	protected boolean mAnimationHasEnded=false;
	/**
	 * Holds only the animator most recently built by animate(), so cancel() in getCarCheckInfo
	 * reaches just that one.
	 */
	private ObjectAnimator mProgressBarAnimator;
	/**
	 * Animates a bar's progress property toward the given target over duration ms and sets its
	 * marker to that target at once. The end listener writes the target again so the bar lands
	 * exactly on it, and the extra listener is attached only when non-null; every caller in this
	 * class passes null.
	 */
	private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener,
			final float progress, final long duration) {
		// With a single value, ObjectAnimator starts from the bar's current progress, so
		// HoloCircularProgressBar needs a float getter and setter for progress.
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
		mProgressBarAnimator.setDuration(duration);
		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(final Animator animation) {		
			}
			@Override
			public void onAnimationEnd(final Animator animation) {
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
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				progressBar.setProgress((Float) animation.getAnimatedValue());

			}
		});
		// The marker jumps to the target immediately while the arc animates toward it.
		progressBar.setMarkerProgress(progress);
		mProgressBarAnimator.start();

	}


	/**
	 * Filled in onCreate(); showCallPhone() sizes its dialog from widthPixels.
	 */
	DisplayMetrics displayMetrics=new DisplayMetrics();//分辨率
	int[] check={
			R.drawable.weihu_errror,//故障
			R.drawable.weihu_correct//正常
	};
	/**
	 * Indexed in the same subsystem order as flags: 0 sound and light, 1 battery, 2 display, 3
	 * power, 4 control, 5 other.
	 */
	String[] checkout_true = {//正常信息
			"声光系统正常",
			"电池系统正常",
			"显示系统正常",
			"动力系统正常",
			"控制系统正常",
			"其他系统正常",
	};
	String[] checkout_false = {//报错提示信息
			"声光系统故障",
			"电池系统故障",
			"显示系统故障",
			"动力系统故障",
			"控制系统故障",
			"其他系统故障",
	};
	/**
	 * Detail text shown for a faulty row; every entry is the same run of dots.
	 */
	String[] checkout_info = {//车检具体信息
			"......",
			"......",
			"......",
			"......",
			"......",
			"......"
	};

	/**
	 * Account preferences holding the token, the phone number and per-phone keys such as phone
	 * plus "choosedCarSno".
	 */
	SharedPreferences mShared;
	/**
	 * Read only for the bleConnetStatus flag, which chooses BLE over the network.
	 */
	SharedPreferences bleInfo;
	/**
	 * Background choice read in onStart().
	 */
	SharedPreferences skin;
	/**
	 * responseBody keeps the last reply seen by getCarCheckInfo.
	 */
	private String token,responseBody;
	/**
	 * Set in onResume(), so sendCommand() relies on onResume() having run first.
	 */
	private String tel, emotoSno;
	/**
	 * One fault flag per subsystem, where true means faulty. All start false; checkBug() sets them
	 * and handler2 clears one after each repair.
	 */
	private boolean [] flags=new boolean[6];
	LinearLayout layout;
	/**
	 * initView() must find the views before listeners are attached and before
	 * holoCircularProgressBars is filled with the list-row gauges, which initSub() and xiuFu()
	 * later pass to animate() by index.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView(), because window features are fixed once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weihu);

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);	

		layout=(LinearLayout) findViewById(R.id.bg_weihu);
		skin=getSharedPreferences("skin", Context.MODE_PRIVATE);
		mShared=getSharedPreferences("zhanghao", Context.MODE_PRIVATE);
		bleInfo=getSharedPreferences("bleInfo", Context.MODE_PRIVATE);
		initView();//初始化view

		//		点击事件
		imageView.setOnClickListener(clickListener);//返回，finish
		mComplexRoundProgressBar.setOnClickListener(clickListener);//一键修复or车检
		complexRoundProgressBar1.setOnClickListener(clickListener);//车辆信息
		complexRoundProgressBar2.setOnClickListener(clickListener);//请求救援
		complexRoundProgressBar3.setOnClickListener(clickListener);//意见反馈
		//list_item布局的6个修复按钮点击事件
		textView13.setOnClickListener(clickListener2);
		textView23.setOnClickListener(clickListener2);
		textView33.setOnClickListener(clickListener2);
		textView43.setOnClickListener(clickListener2);
		textView53.setOnClickListener(clickListener2);
		textView63.setOnClickListener(clickListener2);

		// Only the list gauges go in this array; handler reaches the grid gauges by name.
		holoCircularProgressBars[0]=holoCircularProgressBar1l;
		holoCircularProgressBars[1]=holoCircularProgressBar2l;	
		holoCircularProgressBars[2]=holoCircularProgressBar3l;	
		holoCircularProgressBars[3]=holoCircularProgressBar4l;	
		holoCircularProgressBars[4]=holoCircularProgressBar5l;
		holoCircularProgressBars[5]=holoCircularProgressBar6l;	
	}
	/**
	 * @Title: onStart
	 * @Description: 界面切换背景
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Values below 6 select a built-in drawable whose resource id is stored under "bg". Higher
		// values load a file from external storage, e.g. bg=2 loads
		// ShouNiuYunKong/Background/custom_bg2.png.
		if(skin.getInt("chooseItem", 0)<6){
			layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
		}
		else{
			layout.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory()
					+"/ShouNiuYunKong/Background/custom_bg"+skin.getInt("bg",0)+".png"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		token = mShared.getString("token", "");
		// tel is a fixed "00" passed into every command built by produceBLECommand().
		tel="00";
		// The selected car's serial is stored per phone, under the phone number followed by
		// choosedCarSno.
		emotoSno = mShared.getString(mShared.getString("phone", "")+"choosedCarSno", "");
	}

	/**
	 * Initialized at construction, so the array exists before onCreate() fills it.
	 */
	private HoloCircularProgressBar[] holoCircularProgressBars=new HoloCircularProgressBar[6];
	/**
	 * @Title: initView
	 * @Description: 初始化布局
	 */
	private void initView() {
		imageView=(ImageView) findViewById(R.id.imgback_weihu);
		mComplexRoundProgressBar=(ComplexRoundProgressBar) findViewById(R.id.roundProgressBar_weihu);
		complexRoundProgressBar1=(ComplexRoundProgressBar) findViewById(R.id.roundProgressBar1_weihu);
		complexRoundProgressBar2=(ComplexRoundProgressBar) findViewById(R.id.roundProgressBar2_weihu);
		complexRoundProgressBar3=(ComplexRoundProgressBar) findViewById(R.id.roundProgressBar3_weihu);

		// Ticks run from 0 to MAX_PROGRESS, the same value set here as this bar's max.
		mComplexRoundProgressBar.setMax(MAX_PROGRESS);
		// This label is the state checked on click: 一键车检 runs a check, 一键修复 runs repairs, and 修复成功
		// only shows a toast.
		mComplexRoundProgressBar.setText_content("一键车检");
		complexRoundProgressBar1.setText_content("车辆信息");
		complexRoundProgressBar2.setText_content("请求救援");
		complexRoundProgressBar3.setText_content("意见反馈");

		//grid
		layoutgrid=(LinearLayout) findViewById(R.id.layoutgrid_weihu);
		holoCircularProgressBar1=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_grid_item1_mainweihu);
		holoCircularProgressBar2=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_grid_item2_mainweihu);
		holoCircularProgressBar3=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_grid_item3_mainweihu);
		holoCircularProgressBar4=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_grid_item4_mainweihu);
		holoCircularProgressBar5=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_grid_item5_mainweihu);
		holoCircularProgressBar6=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_grid_item6_mainweihu);
		//list
		scrolllist=(ScrollView) findViewById(R.id.list_weihu);
		holoCircularProgressBar1l=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item1_mainweihu);
		holoCircularProgressBar2l=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item2_mainweihu);
		holoCircularProgressBar3l=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item3_mainweihu);
		holoCircularProgressBar4l=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item4_mainweihu);
		holoCircularProgressBar5l=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item5_mainweihu);
		holoCircularProgressBar6l=(HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item6_mainweihu);

		imageView1=(ImageView) findViewById(R.id.img_list_item1_mainweihu);
		imageView2=(ImageView) findViewById(R.id.img_list_item2_mainweihu);
		imageView3=(ImageView) findViewById(R.id.img_list_item3_mainweihu);
		imageView4=(ImageView) findViewById(R.id.img_list_item4_mainweihu);
		imageView5=(ImageView) findViewById(R.id.img_list_item5_mainweihu);
		imageView6=(ImageView) findViewById(R.id.img_list_item6_mainweihu);

		textView11=(TextView) findViewById(R.id.text_list_item11_mainweihu);
		textView12=(TextView) findViewById(R.id.text_list_item12_mainweihu);
		textView13=(TextView) findViewById(R.id.text_list_item13_mainweihu);

		textView21=(TextView) findViewById(R.id.text_list_item21_mainweihu);
		textView22=(TextView) findViewById(R.id.text_list_item22_mainweihu);
		textView23=(TextView) findViewById(R.id.text_list_item23_mainweihu);

		textView31=(TextView) findViewById(R.id.text_list_item31_mainweihu);
		textView32=(TextView) findViewById(R.id.text_list_item32_mainweihu);
		textView33=(TextView) findViewById(R.id.text_list_item33_mainweihu);

		textView41=(TextView) findViewById(R.id.text_list_item41_mainweihu);
		textView42=(TextView) findViewById(R.id.text_list_item42_mainweihu);
		textView43=(TextView) findViewById(R.id.text_list_item43_mainweihu);

		textView51=(TextView) findViewById(R.id.text_list_item51_mainweihu);
		textView52=(TextView) findViewById(R.id.text_list_item52_mainweihu);
		textView53=(TextView) findViewById(R.id.text_list_item53_mainweihu);

		textView61=(TextView) findViewById(R.id.text_list_item61_mainweihu);
		textView62=(TextView) findViewById(R.id.text_list_item62_mainweihu);
		textView63=(TextView) findViewById(R.id.text_list_item63_mainweihu);
	}

//一键车检or一键修复按钮命令
	private void sendCommand(String command){
		// Uses the network only when the stored BLE flag is false. Over BLE the command is sent
		// directly and no reply reaches getCarCheckInfo, so only the network path starts the check
		// animation.
		boolean tag = bleInfo.getBoolean("bleConnetStatus", false);
		if (!tag) {
			if (NetHelperUtil.IsHaveInternet(this)) {
				new NetClientManager().sendBLELog(getApplicationContext(), token, emotoSno, BLECommand.produceBLECommand(emotoSno, tel,command), getCarCheckInfo);
			} else {
				ToastUtil.showToast(this, "网络异常！请您检查系统网络设置；\n或者可以通过蓝牙连接设备发送命令", 5000);
			}
		} else {
			BLECommand.sendBLECommand(getApplicationContext(), BLECommand.produceBLECommand(emotoSno, tel,command));
		}
	}
	/**
	 * Maps one subsystem's status code to its flag: "99" clears it, "01" through "06" set it, and
	 * any other code leaves the previous value, e.g. a later check returning "07" keeps an earlier
	 * fault.
	 */
	private void checkBug(String statuscode,int i){
		if(statuscode.equals("99")){//正常
			flags[i]=false;
		}
		else if(statuscode.equals("01")){
			flags[i]=true;;
		}
		else if(statuscode.equals("02")){
			flags[i]=true;;
		}
		else if(statuscode.equals("03")){
			flags[i]=true;;
		}
		else if(statuscode.equals("04")){
			flags[i]=true;;
		}
		else if(statuscode.equals("05")){
			flags[i]=true;;
		}
		else if(statuscode.equals("06")){
			flags[i]=true;;
		}
	}


	//主界面按钮点击事件
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views are compared by identity, so each branch matches exactly one of the four views
			// wired in onCreate().
			if(v==imageView){
				finish();
			}
			else if(v==complexRoundProgressBar1){
				showDialog();
			}
			else if(v==complexRoundProgressBar2){
				showCallPhone(12);//12个救援电话
			}
			else if(v==complexRoundProgressBar3){
				Intent intent=new Intent(WeiHuActivity.this,FeedbackActivity.class);
				startActivity(intent);
			}
			else if(v==mComplexRoundProgressBar){
				// The label text decides the action, so any change to these strings elsewhere must
				// also change the comparisons here.
				if(mComplexRoundProgressBar.getText_content().equals("一键车检")){
					//车检:
					sendCommand("COMMAND_ONECHECK");
				}
				else if(mComplexRoundProgressBar.getText_content().equals("一键修复")){
					//一键修复:先判断有无故障未修复，弹出提示，无则正常
					if(!flags[0]&&!flags[1]&&!flags[2]&&!flags[3]&&!flags[4]&&!flags[5]){//6个全无故障时,提示即可
						ToastUtil.buildToast(WeiHuActivity.this, "系统一切正常，无需修复！", 2000,"#e67817", 20).show();
					}
					// The toast above does not return; the loop still runs and finds nothing to
					// repair. Each faulty index gets its own xiuFu() call, so several repairs run
					// side by side and each clears its flag about 5 s later.
					int i=0;
					for(boolean a:flags){
						if(a)//有故障
							xiuFu(i);//一键修复
						i++;
					}
				}
				else if(mComplexRoundProgressBar.getText_content().equals("修复成功")){
					//弹出提示修复完成,不用修复
					ToastUtil.buildToast(WeiHuActivity.this, "已修复完成，无需再次修复！", 2000,"#e67817", 20).show();
				}

			}

		}
	};
	//子项修复按钮点击事件
	View.OnClickListener clickListener2=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps each repair button's id to its subsystem index 0–5; initSub() makes a button
			// unclickable when its row is normal.
			switch(v.getId()){
			case R.id.text_list_item13_mainweihu://声光
				xiuFu(0);
				break;				
			case R.id.text_list_item23_mainweihu:
				xiuFu(1);
				break;
			case R.id.text_list_item33_mainweihu:
				xiuFu(2);
				break;
			case R.id.text_list_item43_mainweihu:
				xiuFu(3);
				break;
			case R.id.text_list_item53_mainweihu:
				xiuFu(4);
				break;
			case R.id.text_list_item63_mainweihu:
				xiuFu(5);
				break;
			}
		}
	};

	//车检子项目刷新
	private Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 45 carries a JSON array whose first object holds one status string per
			// subsystem. A missing key or malformed body throws JSONException, which skips init()
			// and leaves the rows unchanged, while flags set by keys read before the failure stay
			// set.
			if (msg.what==45) {
				try {
					JSONArray jsonArray=new JSONArray(msg.obj.toString());
					JSONObject jsonObject2=jsonArray.getJSONObject(0);
					checkBug(jsonObject2.getString("Shengguanggz"), 0);
					checkBug(jsonObject2.getString("Dianchigz"), 1);
					checkBug(jsonObject2.getString("Xianshigz"), 2);
					checkBug(jsonObject2.getString("Dongligz"), 3);
					checkBug(jsonObject2.getString("Kongzhigz"), 4);
					checkBug(jsonObject2.getString("Qitagz"), 5);
					//刷新界面
					init();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(msg.what==46){
				// Code 46 carries an HTTP status; Integer.valueOf throws NumberFormatException if
				// the object's text is not a number.
				ToastUtil.showToast(WeiHuActivity.this, "由于系统原因获取车检信息失败！\n"+ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);
			}
		}
	};


	/**
	 * @Title: init
	 * @Description: 刷新数据显示
	 */
	private void init(){
		// Redraws all six rows from flags in subsystem order.
		initSub(imageView1, textView11, textView12, textView13, 0);
		initSub(imageView2, textView21, textView22, textView23, 1);
		initSub(imageView3, textView31, textView32, textView33, 2);
		initSub(imageView4, textView41, textView42, textView43, 3);
		initSub(imageView5, textView51, textView52, textView53, 4);
		initSub(imageView6, textView61, textView62, textView63, 5);
	}
	/**
	 * A faulty row gets the fault icon, fault text, detail text and a clickable repair button. A
	 * normal row gets the normal icon and text, an empty detail, a grey unclickable button, and
	 * its list gauge animated to 1 in 100 ms.
	 */
	private void initSub(ImageView imageView,TextView textView1,TextView textView2,TextView textView3,int i){
		if(flags[i]){//目前有故障
			imageView.setImageResource(R.drawable.weihu_errror);
			textView1.setText(checkout_false[i]);
			textView2.setText(checkout_info[i]);
			textView3.setClickable(true);
		}
		else{
			imageView.setImageResource(R.drawable.weihu_correct);
			textView1.setText(checkout_true[i]);
			textView2.setText("");
			//动画：进度条直达100%
			animate(holoCircularProgressBars[i], null,  1,100);
			textView3.setClickable(false);
			textView3.setTextColor(Color.GRAY);
		}
	}
	/**
	 * Matches initSub()'s normal branch but skips the gauge animation, because xiuFu() already
	 * animated the gauge; handler2 calls it once a repair completes.
	 */
	private void refreshView(ImageView imageView,TextView textView1,TextView textView2,TextView textView3,int i){
		imageView.setImageResource(R.drawable.weihu_correct);
		textView1.setText(checkout_true[i]);
		textView2.setText("");
		textView3.setClickable(false);
		textView3.setTextColor(Color.GRAY);
	}

	/**
	 * @Title: xiuFu子模块
	 * @Description: 修复第i个子模块
	 */
	private void xiuFu(int i){
		//动画：进度条
		animate(holoCircularProgressBars[i], null,  5, 5000);
		// YanShi2 takes the 1-based item because handler2 uses codes 1–6, e.g. i=2 (display) posts
		// 3 after 5 s, which refreshes the third row and clears flags[2]. The 5000 ms wait matches
		// the duration of the gauge animation that just started.
		YanShi2 yanShi2=new YanShi2(i+1);
		yanShi2.start();
	}

	/**
	 * Finishes a repair on the UI thread: refreshes row what-1, clears its flag, then checks
	 * whether all six are clear. YanShi2 posts only codes 1–6, and the flag write after the switch
	 * runs for any code.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				refreshView(imageView1, textView11, textView12, textView13, 0);
				break;		
			case 2: 
				refreshView(imageView2, textView21, textView22, textView23, 1);
				break;
			case 3:
				refreshView(imageView3, textView31, textView32, textView33, 2);
				break;
			case 4:
				refreshView(imageView4, textView41, textView42, textView43, 3);
				break;
			case 5:
				refreshView(imageView5, textView51, textView52, textView53, 4);
				break;
			case 6:
				refreshView(imageView6, textView61, textView62, textView63, 5);
				break;
			}
			flags[msg.what-1]=false;//消除故障
			XiuFuFinish();

		};
	};
	/**
	 * Relabels the main button only when every flag is false, so among several parallel repairs
	 * the last one to finish triggers it.
	 */
	private void XiuFuFinish(){
		if(!flags[0]&&!flags[1]&&!flags[2]&&!flags[3]&&!flags[4]&&!flags[5])
			mComplexRoundProgressBar.setText_content("修复成功");
	};

	//车检动画
	public class YanShi extends Thread {
		@Override
		public void run() {
			super.run();
			// Posts codes 1 through 6 to handler, one every 1666 ms to match the 1666 ms animation
			// each code starts, then waits 2 s and posts 7. Interrupts are only logged, so an
			// interrupt cuts a sleep short but the sequence continues.
			for(int a=1;a<=6;a++){
				handler.obtainMessage(a).sendToTarget();
				try {
					sleep(1666);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.obtainMessage(7).sendToTarget();//跳转

		}
	}

	//修复动画
	public class YanShi2 extends Thread {
		/**
		 * 1-based subsystem number, passed straight through as handler2's message code.
		 */
		int item;
		public YanShi2(int item) {
			this.item=item;
		}
		@Override
		public void run() {
			super.run();//休息5s，正在修复动画
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler2.obtainMessage(item).sendToTarget();		
		}
	}
	//车辆信息dialog
	@SuppressLint("InflateParams")
	private void showDialog() {
		// Builds a one-off dialog of nine fields read from account preferences, each keyed by the
		// stored phone number plus a suffix and shown as "xxx" when absent.
		LayoutInflater factory = LayoutInflater.from(WeiHuActivity.this);
		final View dialogView = factory.inflate(R.layout.dialog_showcarinfo, null);
		//绑定与取值
		TextView tv1= (TextView) dialogView.findViewById(R.id.tv1_showcarinfo);
		TextView tv2= (TextView) dialogView.findViewById(R.id.tv2_showcarinfo);
		TextView tv3= (TextView) dialogView.findViewById(R.id.tv3_showcarinfo);
		TextView tv4= (TextView) dialogView.findViewById(R.id.tv4_showcarinfo);
		TextView tv5= (TextView) dialogView.findViewById(R.id.tv5_showcarinfo);
		TextView tv6= (TextView) dialogView.findViewById(R.id.tv6_showcarinfo);
		TextView tv7= (TextView) dialogView.findViewById(R.id.tv7_showcarinfo);
		TextView tv8= (TextView) dialogView.findViewById(R.id.tv8_showcarinfo);
		TextView tv9= (TextView) dialogView.findViewById(R.id.tv9_showcarinfo);
		tv1.setText(mShared.getString(mShared.getString("phone", "")+"choosedCarSno", "xxx"));
		tv2.setText(mShared.getString(mShared.getString("phone", "")+"choosedCarEti", "xxx"));
		tv3.setText(mShared.getString(mShared.getString("phone", "")+"choosedCarSpe", "xxx"));
		tv4.setText(mShared.getString(mShared.getString("phone", "")+"choosedCarCJH", "xxx"));
		tv5.setText(mShared.getString(mShared.getString("phone", "")+"choosedCarDJH", "xxx"));
		tv6.setText(mShared.getString(mShared.getString("phone", "")+"choosedCarCol", "xxx"));
		tv7.setText(mShared.getString(mShared.getString("phone", "")+"choosedCarPZ", "xxx"));
		tv8.setText(mShared.getString(mShared.getString("phone", "")+"choosedCarDCPP", "xxx"));
		tv9.setText(mShared.getString(mShared.getString("phone", "")+"choosedCarDCXH", "xxx"));
		final TextView queding= (TextView) dialogView.findViewById(R.id.queding_showcarinfo);

		AlertDialog.Builder builder = new AlertDialog.Builder(WeiHuActivity.this);
		builder.setView(dialogView);	
		final AlertDialog alertDialog=builder.create();
		alertDialog.show();	
		// The confirm view lives inside the custom layout, so it dismisses the dialog itself; the
		// builder has no buttons of its own.
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});		
	}
	/**
	 * @Title: showCallPhone
	 * @Description: 选择救援电话并拨打
	 * @param setRange   救援电话个数
	 */
	@SuppressLint("InflateParams")
	private void showCallPhone(int setRange){
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogView =factory.inflate(R.layout.dialog_callhelp, null);
		TextView tv= (TextView) dialogView.findViewById(R.id.title_callhelp);
		final NumberPicker numberPicker=(NumberPicker) dialogView.findViewById(R.id.numberpicker_callhelp);
		final RoundCornerTextView queding=(RoundCornerTextView) dialogView.findViewById(R.id.qd_callhelp);
		final RoundCornerTextView quxiao=(RoundCornerTextView) dialogView.findViewById(R.id.qx_callhelp);
		tv.setText("请求救援");
		numberPicker.setSelectColor(Color.rgb(230, 120, 23));	
		numberPicker.setUnSelectColor(Color.rgb(255, 255, 255));
		// Builds setRange entries of the form 救援N：number with N counting from 1, e.g. setRange 12
		// gives 救援1 to 救援12 on picker values 0–11.
		final String[] ss=new String[setRange];
		int j=0;
		for(int i=0;i<ss.length;i++){
			ss[i]="救援"+(++j)+"：12345678901";
		}
		// Max is length-1 so each picker value indexes ss directly.
		numberPicker.setMaxValue(ss.length-1); 
		numberPicker.setMinValue(0);		
		numberPicker.setDisplayedValues( ss);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog alertDialog=builder.create();
		alertDialog.show();	
		// Width is set after show() to three quarters of the screen, e.g. widthPixels 1080 gives
		// 810.
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.width=displayMetrics.widthPixels*3/4;
		alertDialog.getWindow().setAttributes(lp);
		View.OnClickListener clickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v==queding){
					// Splits the chosen entry on the full-width colon and dials the part after it,
					// so every entry must keep exactly that separator.
					TelephoneUtil.callPhone(getApplicationContext(),ss[numberPicker.getValue()].split("：")[1]);
				}
				// Both confirm and cancel close the dialog; only confirm dials.
				alertDialog.dismiss();		
			}
		};
		queding.setOnClickListener(clickListener);
		quxiao.setOnClickListener(clickListener);
	}
}
