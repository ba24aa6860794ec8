/*
 * Screen for binding an electric vehicle to the user's account: it collects a 30-character device
 * number (typed or scanned) plus the brand and eight other vehicle fields, then sends a bind
 * request. onCreate fills the brand spinner from the "pinpaiInfo" preferences and takes
 * credentials from the login preferences or the launching intent. The next button checks input,
 * network and a five-car limit, then calls bindCar, shows a progress dialog and starts a 3-second
 * watchdog thread. handler reads the reply or the watchdog's timeout message. After a successful
 * bind, handlertwo rewrites the local car database from the server's list and stores the
 * per-account car count.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.InfoJavaBean.CarBean;
import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.userdata.DataBaseUtil;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ToastUtil;
import com.zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindNewCarActivity extends BaseActivity {
	private EditText editText1;
	private EditText editText3;
	private EditText editText4;
	private EditText editText5;
	private EditText editText6;
	private EditText editText7;
	private EditText editText8;
	private EditText editText9;
	private Spinner spinner; // 电动车品牌下拉列表
	/**
	 * Brand name and its ID (carpinpai_id below) are both set by itemSelectedListener from the
	 * same spinner position.
	 */
	private String choosepinpai; //选择的品牌
	private ArrayAdapter<String> arrayAdapter;
	private RoundCornerTextView cornerTextView; // 当前界面下一步
	private TextView saomiao; //扫描
	private ImageView imageView; // 返回键

	private String[] emotoPinPais; // 品牌名称
	
	private TextView textView1;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	private TextView textView8;
	private TextView textView9;
	
	DisplayMetrics displayMetrics = new DisplayMetrics();
	
	private boolean status;
	private String info;
	private int carpinpai_id; //绑车品牌的ID
	
	private String phone;
	private String password;
	
	private AlertDialog alertDialog1 ;
	private AlertDialog alertDialog;
	/**
	 * Reset to false before each request and set true by any reply (19 or 20), so the watchdog's
	 * later 1000 message shows no timeout toast.
	 */
	private boolean isSucccess;
	
	private DataBaseUtil mUtil;
	
	/**
	 * Request code for the scanner, matched again in onActivityResult.
	 */
	private final int SCANER_CODE =1;
	
	SharedPreferences skin;
	LinearLayout layout;
	private SharedPreferences.Editor editor;
	SharedPreferences mShared;
	/**
	 * Holds the brand list as "pinpainum" (count), "carpinpai"+i (name) and "carpinpai_id"+i (ID),
	 * indexed from 0.
	 */
	SharedPreferences pinpaiInfo;
	
	private String responseBody;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_bindnewcar);
		layout = (LinearLayout) findViewById(R.id.bg_bindnewcar);
		skin = getSharedPreferences("skin", MODE_PRIVATE);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// init has to run before the spinner is used below, since it is the one that assigns
		// spinner.
		init();
		mShared = getSharedPreferences("zhanghao", MODE_PRIVATE);
		editor = mShared.edit();
        pinpaiInfo = getSharedPreferences("pinpaiInfo", MODE_PRIVATE);
        // Array length comes from "pinpainum"; a missing name becomes "", and a count of 0 gives
        // an empty array.
        emotoPinPais = new String[pinpaiInfo.getInt("pinpainum", 0)];
        for (int i = 0; i < pinpaiInfo.getInt("pinpainum", 0); i++) {
			emotoPinPais[i] = pinpaiInfo.getString("carpinpai"+i, "");
		}
        arrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				emotoPinPais);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		spinner.setSelection(1, true);
		spinner.setOnItemSelectedListener(itemSelectedListener);
		Intent intent = getIntent();
		// A logged-in user's phone and password come from the "zhanghao" preferences; otherwise
		// they come from the intent extras "phone" and "password".
		if (mShared.getBoolean("is_login", false)) {
			phone=mShared.getString("phone", "");
			password=mShared.getString("password", "");
		} else {
			phone=intent.getStringExtra("phone");
			password=intent.getStringExtra("password");
		}
		// The final selection is index 0, and itemSelectedListener fills carpinpai_id and
		// choosepinpai from that position.
		spinner.setSelection(0);
		mUtil = new DataBaseUtil(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Below 6, "bg" holds a drawable resource ID; from 6 up, "bg" numbers a PNG on external
		// storage, e.g. bg 2 loads .../Background/custom_bg2.png.
		if (skin.getInt("chooseItem", 0) < 6) {
			layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
		} else {
			layout.setBackground(Drawable.createFromPath(
					Environment.getExternalStorageDirectory() + 
					"/ShouNiuYunKong/Background/custom_bg"+ skin.getInt("bg", 0)+".png"));
		}
	}

	private void init() {
		imageView=(ImageView) findViewById(R.id.img1_bindnewcar);
		saomiao = (TextView) findViewById(R.id.saomiao_bindnewcar);
		
		cornerTextView = (RoundCornerTextView) findViewById(R.id.text_next_bindnewcar);
		editText1 = (EditText) findViewById(R.id.edit1_bindnewcar);
		spinner =(Spinner) findViewById(R.id.spinner_bindnewcar);
		editText3 = (EditText) findViewById(R.id.edit3_bindnewcar);
		editText4 = (EditText) findViewById(R.id.edit4_bindnewcar);
		editText5 = (EditText) findViewById(R.id.edit5_bindnewcar);
		editText6 = (EditText) findViewById(R.id.edit6_bindnewcar);
		editText7 = (EditText) findViewById(R.id.edit7_bindnewcar);
		editText8 = (EditText) findViewById(R.id.edit8_bindnewcar);
		editText9 = (EditText) findViewById(R.id.edit9_bindnewcar);

		textView1=(TextView)findViewById(R.id.text11_bindnewcar);
		textView3=(TextView)findViewById(R.id.text33_bindnewcar);
		textView4=(TextView)findViewById(R.id.text44_bindnewcar);
		textView5=(TextView)findViewById(R.id.text55_bindnewcar);
		textView6=(TextView)findViewById(R.id.text66_bindnewcar);
		textView7=(TextView)findViewById(R.id.text77_bindnewcar);
		textView8=(TextView)findViewById(R.id.text88_bindnewcar);
		textView9=(TextView)findViewById(R.id.text99_bindnewcar);
		
		imageView.setOnClickListener(clickListener);
		saomiao.setOnClickListener(clickListener);
		cornerTextView.setOnClickListener(clickListener);		
		// Each watcher turns its paired label red while the field is empty and green once it has
		// text.
		editText1.addTextChangedListener(new CustomTextWatcher(editText1,textView1));
		editText3.addTextChangedListener(new CustomTextWatcher(editText3,textView3));
		editText4.addTextChangedListener(new CustomTextWatcher(editText4,textView4));
		editText5.addTextChangedListener(new CustomTextWatcher(editText5,textView5));
		editText6.addTextChangedListener(new CustomTextWatcher(editText6,textView6));
		editText7.addTextChangedListener(new CustomTextWatcher(editText7,textView7));
		editText8.addTextChangedListener(new CustomTextWatcher(editText8,textView8));
		editText9.addTextChangedListener(new CustomTextWatcher(editText9,textView9));
	}

	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img1_bindnewcar:
				finish();
				break;
            case R.id.saomiao_bindnewcar:
            	Intent openCameraIntent = new Intent(BindNewCarActivity.this,CaptureActivity.class);
                startActivityForResult(openCameraIntent, SCANER_CODE);
                break;
			// Reached by the next button, the only other view given this listener.
			default:
				// All eight fields must be non-empty; text made only of spaces still counts as
				// filled.
				if (!editText1.getText().toString().equals("")
						&& !editText3.getText().toString().equals("")
						&& !editText4.getText().toString().equals("")
						&& !editText5.getText().toString().equals("")
						&& !editText6.getText().toString().equals("")
						&& !editText7.getText().toString().equals("")
						&& !editText8.getText().toString().equals("")
						&& !editText9.getText().toString().equals("")){
					// The device number must be exactly 30 characters; 29 or 31 gets the red
					// warning toast.
					if (editText1.getText().toString().length()==30) {
						if (NetHelperUtil.IsHaveInternet(BindNewCarActivity.this)) {
							// A network type of NETTYPE_NONE counts as no usable network even when
							// IsHaveInternet reports a connection.
							if (NetHelperUtil.getNetworkType(BindNewCarActivity.this)==NetHelperUtil.NETTYPE_NONE) {
								ToastUtil.showToast(BindNewCarActivity.this, "网络异常请您检\n查系统网络设置", 2000);
							} else {
								// The per-account count is stored under phone+"carNum", e.g.
								// "123carNum"; a count of 4 still allows a bind, 5 refuses it.
								if (mShared.getInt(mShared.getString("phone", "")+"carNum", 0)<5) {
									// handleMessage dismisses alertDialog and interrupts watchdog,
									// so both are created here alongside the request.
									bindCar();//绑定车辆
									isSucccess=false;
									showProgressBar();
									watchdog = new connectionThread();
									watchdog.start();
								} else {
									ToastUtil.showToast(BindNewCarActivity.this, "对不起！您当前帐号所绑定\n的车辆数已达到上限，请删\n除无用车辆再进行此操作！", 5000);
								}
							}
						} else {
							ToastUtil.showToast(BindNewCarActivity.this, "网络异常请您检\n查系统网络设置", 3000);
						}
					} else {
						ToastUtil.buildToast(BindNewCarActivity.this, "您输入的设备号不合法，请核对后再提交！", 3000,"#ff0000",20).show();
					}
				}else {
					ToastUtil.showToast(BindNewCarActivity.this, "信息不完整，请核对后再提交", 3000);
				}
				break;
			}

		}
	};
	/**
	 * 绑车
	 */
	private void bindCar() {
		// The brand name comes from the spinner; the device number and fields 3 to 9 come from the
		// text fields.
		CarBean mBean = new CarBean();
		mBean.setSno(editText1.getText().toString());
		mBean.setEtitle(choosepinpai);
		mBean.setSpec(editText3.getText().toString());
		mBean.setChejiahao(editText4.getText().toString());
		mBean.setDianjihao(editText5.getText().toString());
		mBean.setColor(editText6.getText().toString());
		mBean.setPaizhao(editText7.getText().toString());
		mBean.setDianchipinpai(editText8.getText().toString());
		mBean.setDianchixinghao(editText9.getText().toString());
		// The brand ID is sent as a string and the token is read fresh from preferences; the reply
		// arrives on handler.
		new NetClientManager().bindNewCar(getApplicationContext(), mShared.getString("token", ""), 
				String.valueOf(carpinpai_id), phone, password, mBean, handler);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs on every message, including the watchdog's 1000 when no reply came, so it
			// relies on alertDialog having been created by showProgressBar.
			alertDialog.dismiss();
			// what 19 carries the reply body, 20 an HTTP status code, and 1000 the watchdog's
			// timeout.
			if (msg.what == 19) {
				// Interrupting wakes the sleeping watchdog so it exits without posting 1000.
				watchdog.interrupt();
				responseBody = msg.obj.toString();
				JSONObject jsonObject;
				// The body must be a JSON object with "info" and "status"; any parse error is
				// treated as a failed bind.
				try {
					jsonObject = new JSONObject(responseBody);
					info = jsonObject.getString("info");
					status = jsonObject.getBoolean("status");
				} catch (JSONException e1) {
					e1.printStackTrace();
					status = false;
				}
				if (status) {
					// The count goes up by one at once; handlertwo later overwrites it with the
					// length of the server's car list.
					new NetClientManager().queryCar(getApplicationContext(), mShared.getString("token", ""), handlertwo);
					editor.putInt(mShared.getString("phone", "")+"carNum", mShared.getInt(mShared.getString("phone", "")+"carNum", 0)+1);
					editor.commit();
					// A logged-in user only gets a toast; otherwise the dialog offering a move to
					// the login screen appears.
					if (mShared.getBoolean("is_login", false)) {
						ToastUtil.showToast(BindNewCarActivity.this, "您的新车绑定成功！", 2000);
					} else {
						showRegisterSuccess();
					}
				} else {
					ToastUtil.showToast(BindNewCarActivity.this, info+"，\n请重新绑定设备！", 2000);
				}
				isSucccess=true;
			} else if (msg.what == 20) {
				watchdog.interrupt();
				// msg.obj holds the status code as text; it is parsed to an int and turned into a
				// message by ParseCode.
				ToastUtil.showToast(BindNewCarActivity.this, 
						ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);
				isSucccess=true;
			}
			else if (msg.what == 1000) {
				// Shows the timeout toast only when neither a 19 nor a 20 message arrived first.
				if (!isSucccess) {
					ToastUtil.showToast(BindNewCarActivity.this, "服务器异常\n请稍后重试", 2000);
				}
			}
		}
	};
	
	private String responseBodyTwo;
	
	@SuppressLint("HandlerLeak")
	private Handler handlertwo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 21 carries the car list as a JSON array; 22 only logs a network failure.
			if (msg.what == 21) {
				responseBodyTwo = msg.obj.toString();
				try {
					JSONArray mArray = new JSONArray(responseBodyTwo);
					for (int i = 0; i < mArray.length(); i++) {
						// Each element is a car object with a nested "user" object holding the
						// owner's id, username and phone.
						JSONObject mObject1 = (JSONObject) mArray.opt(i);
						JSONObject mObject2 = mObject1.getJSONObject("user");
						Log.v("info","当前用户的信息是：\n用户id："+mObject2.getInt("id")+"\n用户昵称："+mObject2.getString("username")+"\n用户账号："+mObject2.getString("phone"));
						CarBean mBean = new CarBean();
						mBean.setPhone(mShared.getString("phone", ""));
						mBean.setCarid(mObject1.getInt("id")+"");
						mBean.setSno(mObject1.getString("sno"));
						mBean.setEtitle(mObject1.getString("title"));
						mBean.setSpec(mObject1.getString("spec"));
						mBean.setChejiahao(mObject1.getString("chejiahao"));
						mBean.setDianjihao(mObject1.getString("dianjihao"));
						mBean.setColor(mObject1.getString("color"));
						mBean.setPaizhao(mObject1.getString("paizhao"));
						mBean.setDianchipinpai(mObject1.getString("dianchipinpai"));
						mBean.setDianchixinghao(mObject1.getString("dianchixinghao"));
						mBean.setEheadimg(mObject1.getString("eheadimg"));
						// On the first element, every local row for the owner's phone is removed;
						// then each car ID is deleted and reinserted, so the table mirrors the
						// server list.
						if (i == 0) {
							mUtil.Deletephone(mObject2.getString("phone"));
						}
						mUtil.Deletecar(mObject1.getInt("id")+"");
						mUtil.Insert(mBean);
					}
					// Count becomes the array length, e.g. three cars store 3; an empty array
					// deletes nothing but stores 0.
					editor.putInt(mShared.getString("phone", "")+"carNum", mArray.length());
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 22) {
				Log.v("this", "网络异常，通讯失败");
			}
		}
	};
	
	/**
	 * 弹框
	 * 
	 */
	@SuppressLint("InflateParams")
	private void showRegisterSuccess() {
		// Dialog with two buttons; setCancelable(false) keeps the back key from closing it, so a
		// button must be pressed.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_bindcar,null);
		RoundCornerTextView bindcar_text1=(RoundCornerTextView) view.findViewById(R.id.text1_dialog_bindcar);
		RoundCornerTextView bindcar_text2=(RoundCornerTextView) view.findViewById(R.id.text2_dialog_bindcar);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setView(view);
		alertDialog1 = mBuilder.create();
		alertDialog1.show();
		alertDialog1.setCancelable(false);
		View.OnClickListener mListener =new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first button only closes the dialog; the second opens LoginActivity with the
				// phone and password as "name" and "mima" and closes this screen.
				if (v == bindcar_text1) {
					
				}
				else if (v == bindcar_text2) {
					Intent intent = new Intent(BindNewCarActivity.this,LoginActivity.class);
					intent.putExtra("name", phone);
					intent.putExtra("mima", password);
					startActivity(intent);
					finish();
				}
				alertDialog1.dismiss();
			}
		};
		
		bindcar_text1.setOnClickListener(mListener);
		bindcar_text2.setOnClickListener(mListener);
	}
	
	/**
	 * 进度条
	 */
	private void showProgressBar() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		LinearLayout mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.setGravity(Gravity.CENTER );
		ProgressBar progressBar = new ProgressBar(this);
		// Progress bar is a square a tenth of screen width, e.g. 108 px on a 1080 px wide display.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels/10, displayMetrics.widthPixels/10);
		progressBar.setLayoutParams(mParams);
		TextView mTextView = new TextView(this);
		mTextView.setText(" 绑定中 . . .");
		mTextView.setTextSize(15);
		mLayout.addView(progressBar);
		mLayout.addView(mTextView);
		mBuilder.setView(mLayout);
		alertDialog = mBuilder.create();
		alertDialog.show();
		// Dialog window is set to half the screen in each direction, e.g. 540 by 960 on a 1080 by
		// 1920 display.
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.width = displayMetrics.widthPixels/2;
		lp.height = displayMetrics.heightPixels/2;
		alertDialog.getWindow().setAttributes(lp);
	}
	
	// 当前请求的超时线程，收到回复即中断
	private connectionThread watchdog;

	/**
	 * Sleeps 3000 ms, then posts 1000 to handler; an interrupt during the sleep ends the thread
	 * without posting.
	 */
	private class connectionThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				sleep(3000);
				handler.obtainMessage(1000).sendToTarget();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the scan request is used; the "result" extra goes into the device
		// field, which also triggers its watcher.
		if (resultCode == RESULT_OK && requestCode == SCANER_CODE) {
			//获取到扫描结果
            String scanResult = data.getExtras().getString("result");
            editText1.setText(scanResult);
		}
    }
	
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Uses the same index keys that filled the spinner, so the ID and name match the shown
			// item; a missing ID reads as 0.
			carpinpai_id = pinpaiInfo.getInt("carpinpai_id"+position, 0);
			choosepinpai = pinpaiInfo.getString("carpinpai"+position, "");
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	private class CustomTextWatcher implements TextWatcher {
		private EditText mEditText;
		private TextView mTextView;

		public CustomTextWatcher(EditText editText, TextView textView) {
			super();
			mEditText = editText;
			mTextView = textView;
		}

		@Override
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the watched EditText, whose text matches s, and colors the label red when
			// empty and green otherwise.
			if (mEditText.getText().toString().equals("")) {
				mTextView.setTextColor(Color.RED);
			} else {
				mTextView.setTextColor(Color.GREEN);
			}
		}
	}
}
