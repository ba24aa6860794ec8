/*
 * Runs the login screen: it refills saved credentials, checks the input and sends a login request
 * through NetClientManager, whose replies come back as Messages to the Handlers below. A
 * successful login sets off a chain of requests: the login reply starts the profile query, the
 * profile reply starts the car query, the car reply starts the log query, and the log reply opens
 * MainActivity. Replies and the results they store are kept in SharedPreferences files and in a
 * DataBaseUtil database. A TimeOutThread posts what 0 to the login handler after ten seconds
 * unless a real reply interrupts it first. The back key needs two presses within three seconds to
 * leave the app.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravizo.shouniuelectrombile.InfoJavaBean.CarBean;
import com.dravizo.shouniuelectrombile.InfoJavaBean.UserInfo;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.userdata.DataBaseUtil;
import com.dravizo.shouniuelectrombile.util.BaiDuPushUtil;
import com.dravizo.shouniuelectrombile.util.CreateFiles;
import com.dravizo.shouniuelectrombile.util.DeviceUuidFactory;
import com.dravizo.shouniuelectrombile.util.FileManagerUtil;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.SDCardUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Account (phone) field. It is filled first from the login history, then from intent extras,
	 * then from the registration result.
	 */
	private EditText editText1;
	private EditText editText2;
	/**
	 * These preference files are opened in onCreate. The "log" file is opened only when log data
	 * arrives, and its name depends on the stored phone.
	 */
	SharedPreferences historyUser;
	SharedPreferences mShared;
	SharedPreferences pinpaiInfo;
	SharedPreferences sysConfig;
	SharedPreferences payInfo; 
	SharedPreferences log;

	private FileManagerUtil fileManagerUtil;

	// 软键盘，使用类
	InputMethodManager imm;

	// 登录中Dialog
	AlertDialog alertDialog;

	/**
	 * Editors for mShared (editor), pinpaiInfo (editor1), historyUser (editor2) and payInfo
	 * (editor3). editor4 stays null until handlerLogData opens the per-phone log file.
	 */
	private Editor editor;
	private Editor editor1;
	private Editor editor2;
	private Editor editor3;
	private Editor editor4;

	private TextView textView1;
	private TextView textView2;
	private TextView textView3;

	/**
	 * Brand list endpoint read by QueryPinPaiThread. Its body must be a JSON array of objects with
	 * "title" and "id".
	 */
	private String emotoPinPaiURL = "http://api.vendor.example:8888/v1/emoto_brand/";
	private String responseBody, responseBodyTwo, responseBodyThree;
	/**
	 * True during the three seconds after the first back press. quitapp clears it.
	 */
	private boolean isExit = false;

	// 分辨率设置
	DisplayMetrics dm = new DisplayMetrics();

	/**
	 * token, status and info are parsed from the login reply. On a parse error, status becomes
	 * false and info gets a fixed message.
	 */
	private String token;
	private boolean status;
	private String info;
    private DataBaseUtil mUtil;

	/**
	 * onCreate当Activity被创建时被调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Each editor is created once and reused. editor1 is written from QueryPinPaiThread; the
		// others are written on the main thread by the Handlers.
		historyUser = getSharedPreferences("historyUser", MODE_PRIVATE);
		editor2 = historyUser.edit();
		mShared = getSharedPreferences("zhanghao", MODE_PRIVATE);
		editor = mShared.edit();

		pinpaiInfo = getSharedPreferences("pinpaiInfo", MODE_PRIVATE);
		editor1 = pinpaiInfo.edit();

		sysConfig = getSharedPreferences("sysconfig", MODE_PRIVATE);
		
		payInfo = getSharedPreferences("payInfo", MODE_PRIVATE);
		editor3 = payInfo.edit();
		
		mUtil = new DataBaseUtil(LoginActivity.this);

		// 开一个线程去更新车型品牌
		new QueryPinPaiThread().start();

		// 查询支付相关信息
		new NetClientManager().getPayInfo(getApplicationContext(),
				handlerPayInfo);

		// finish() does not return from onCreate, so the rest of the setup below still runs on the
		// activity being closed.
		if (mShared.getBoolean("is_login", false)) {
			Intent is_login = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(is_login);
			finish();
		}
		// 获取分辨率
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取软件盘的使用权限
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Must run before the setText calls below, which use the fields that init assigns.
		init();
		
		// Fields are refilled from the last successful login that saveHistoryUser stored. Missing
		// keys give empty text.
		if(historyUser.getString("historyPhone", "") != null ){
			editText1.setText(historyUser.getString("historyPhone", ""));
			editText2.setText(historyUser.getString("historyPassword", ""));	
		}
		
		Intent intent = getIntent();
		// Extras override the history. "mima" carries the password that goes with "name".
		if(intent.getStringExtra("name") != null){
			editText1.setText(intent.getStringExtra("name"));
			editText2.setText(intent.getStringExtra("mima"));
		}
		
		//判断程序是否是第一次启动
		if(sysConfig.getBoolean("FirstReceive_Push", true)){
			
			//开启推送
			BaiDuPushUtil.startReceivePush(getApplicationContext());
		}
	}

	/**
	 * Binds the three text views, which act as buttons, to the one shared clickListener.
	 */
	private void init() {

		textView1 = (TextView) findViewById(R.id.textzhuce_login);
		textView2 = (TextView) findViewById(R.id.textlogin_login);
		textView3 = (TextView) findViewById(R.id.textforget_login);

		editText1 = (EditText) findViewById(R.id.edit1_login);
		editText2 = (EditText) findViewById(R.id.edit2_login);

		textView1.setOnClickListener(clickListener);
		textView2.setOnClickListener(clickListener);
		textView3.setOnClickListener(clickListener);
	}

	/**
	 * Dispatches on the clicked view id: register, log in, or forgot password.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textzhuce_login:
				Intent intent = new Intent();
				ComponentName componentName = new ComponentName(
						LoginActivity.this, RegisterActivity.class);
				intent.setComponent(componentName);
				// Request code 1 pairs with onActivityResult, which accepts only result code 2.
				startActivityForResult(intent, 1);
				break;
			case R.id.textlogin_login:
				// Checks the account first, then the password. The toast, the focus and the forced
				// keyboard go to the first empty field. When is_login is already true, a filled-in
				// click does nothing.
				if (editText1.getText().toString().equals("")
						|| editText2.getText().toString().equals("")) {
					if (editText1.getText().toString().equals("")) {
						ToastUtil.showToast(LoginActivity.this, "对不起，请输入账号",2000);
						editText1.requestFocus();
						imm.showSoftInput(editText1,
								InputMethodManager.SHOW_FORCED);
						break;
					} else if (editText2.getText().toString().equals("")) {
						ToastUtil.showToast(LoginActivity.this, "密码不能为空",2000);
						editText2.requestFocus();
						imm.showSoftInput(editText2,
								InputMethodManager.SHOW_FORCED);
						break;
					}
				} else {
					// 判断本地是否已登录
					if (!mShared.getBoolean("is_login", false)) {
						// 关闭软键盘
						imm.hideSoftInputFromWindow(
								editText2.getWindowToken(), 0);
						// 判断当前是否有网络
						if (NetHelperUtil.IsHaveInternet(LoginActivity.this)) {
							// 判断当前网络类型
							if (NetHelperUtil.getNetworkType(LoginActivity.this) == NetHelperUtil.NETTYPE_NONE) {
								// No connection and a network type of NONE give the same toast,
								// and both stop before the dialog opens.
								ToastUtil.showToast(LoginActivity.this,
										"网络异常请您检\n查系统网络设置",2000);
								break;
							}
						} else {
							ToastUtil.showToast(LoginActivity.this,
									"网络异常请您检\n查系统网络设置",2000);
							break;
						}
						// The dialog must exist before any reply, because the login handler
						// dismisses alertDialog on every message.
						showDialog();
						login();
						// login() returns at once, and its reply is handled later on this same
						// main thread, so setting the flag after the call still arms the timeout
						// toast for this attempt.
						isTimeOut = true;
						
						//开启超时检查线程
						timeOutThread = new TimeOutThread();
						// A new timer is made for each attempt and kept in timeOutThread, so the
						// login handler can interrupt it on what 11 or 12.
						timeOutThread.start();
					}
				}
				break;
			case R.id.textforget_login:
				Intent findpd = new Intent(LoginActivity.this,
						FindPDActivity.class);
				startActivity(findpd);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 注册页面回传数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Registration returns "tele" and "password". A null data Intent throws, and the exception
		// is only logged.
		if (requestCode == 1 && resultCode == 2) {
			try {
				String tele = data.getStringExtra("tele");
				editText1.setText(tele);
				String password = data.getStringExtra("password");
				editText2.setText(password);
			} catch (Exception e) {
				
				Log.v("this", e.toString());
			}
		}
	}

	/**
	 * 自定义Dialog 类似于等待（加载。。。）
	 */
	private void showDialog() {
		// Builds a spinner and a label in code. The spinner is one twelfth of the screen width
		// wide and tall.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dm.widthPixels / 12,
				dm.widthPixels / 12);
		progressBar.setLayoutParams(p);
		TextView text = new TextView(this);
		text.setText("  登  录  中 . . .");
		linearLayout.addView(progressBar);
		linearLayout.addView(text);
		builder.setView(linearLayout);

		alertDialog = builder.create();
		alertDialog.show();
		// Set to non-cancelable so the user cannot close the dialog while the login chain runs.
		alertDialog.setCancelable(false);
		android.view.WindowManager.LayoutParams lp = alertDialog.getWindow()
				.getAttributes();
		// On a 1080x1920 screen the window becomes 540x960 and the spinner 90x90.
		lp.width = dm.widthPixels / 2;
		lp.height = dm.heightPixels / 2;
		alertDialog.getWindow().setAttributes(lp);

	}

	/**
	 * 得到车型品牌
	 */
	public class QueryPinPaiThread extends Thread {
		/**
		 * Runs off the main thread. A 200 reply is parsed as an array; any other status is only
		 * logged.
		 */
		public void run() {
			try {
				HttpGet geturl = new HttpGet(emotoPinPaiURL);
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse respones = httpclient.execute(geturl);
				if (respones.getStatusLine().getStatusCode() == 200) {
					String returnStr = EntityUtils.toString(
							respones.getEntity(), "utf-8");
					try {
						JSONArray jsonArray = new JSONArray(returnStr);
						// The count is committed before the entries. Readers should stop at
						// pinpainum, because entries left from an earlier, longer list are not
						// removed.
						editor1.putInt("pinpainum", jsonArray.length()); // 品牌总数量
						editor1.commit();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.opt(i);
							// Index i links each title, "carpinpai"+i, to its id,
							// "carpinpai_id"+i. Each pair is committed as it is read.
							editor1.putString("carpinpai" + i,
									jsonObject.getString("title")); // 品牌表
							editor1.putInt("carpinpai_id" + i,
									jsonObject.getInt("id")); // 品牌ID对应
							editor1.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Log.v("zms",
							"访问网络返回数据失败，错误码:"
									+ respones.getStatusLine().getStatusCode());
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * 登录操作
	 */
	private void login() {
		// The push channel id is empty if no channel has been stored yet. NetClientManager replies
		// to handler.
		UserInfo userInfo = new UserInfo();
		userInfo.setPhone(editText1.getText().toString());
		userInfo.setPassword(editText2.getText().toString());
		userInfo.setChannelId(sysConfig.getString("BaiDuPush_ChannelID", ""));
		userInfo.setUuid(DeviceUuidFactory.getUUID(getApplicationContext()));
		
		new NetClientManager().login(LoginActivity.this, userInfo, handler);
		
	}
	
	/**
	 * 是否仍需提示超时
	 */
	private boolean isTimeOut = true;
	/**
	 * Set by each login click so the reply handlers can interrupt the matching timer.
	 */
	private TimeOutThread timeOutThread;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// The dialog is dismissed first, whatever the message. For what 0 the toast shows only
		// while isTimeOut is still true.
		public void handleMessage(android.os.Message msg) {
			alertDialog.dismiss();
			if (msg.what == 0) {
				if(isTimeOut){
					ToastUtil.showToast(LoginActivity.this,"服务器异常请稍后重试！",3000);
				}
			} else if (msg.what == 11) {
				// Clearing the flag and interrupting the sleeping timer stops a later timeout
				// toast once a real reply has arrived.
				isTimeOut = false;
				timeOutThread.interrupt();
				responseBody = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					// A missing token gives an empty string. A missing info or status throws and
					// takes the failure path.
					token = jsonObject.optString("token");
					info = jsonObject.getString("info");
					status = jsonObject.getBoolean("status");

				} catch (JSONException e) {

					e.printStackTrace();
					status = false;
					info = "服务器返回数据异常";
				}
				
				// saveLoginInfo must run before the profile query below, because the query reads
				// the token it just stored in mShared.
				if (status) {
					saveHistoryUser();
					saveLoginInfo();
					FileManagerUtil.creatUserFile(editText1.getText()
							.toString());
					new NetClientManager().queryMyInfo(
							getApplicationContext(),
							mShared.getString("token", ""),
							handlermyinfo);
				} else {
					// The server info "Push failed" is shown as "account logged in elsewhere".
					// Other info text is shown as it is.
					if (info.equals("Push failed")) {
						ToastUtil.showToast(LoginActivity.this, "当前帐号已在别处登录！",3000);
					} else {
						ToastUtil.showToast(LoginActivity.this, info,3000);
					}

				}
			} else if (msg.what == 12) {
				isTimeOut = false;
				timeOutThread.interrupt();
				// obj must hold an integer string, or Integer.valueOf throws. ParseCode turns the
				// code into the toast text.
				ToastUtil.showToast(LoginActivity.this,
						ParseCode.parseHttpCode(Integer.valueOf(msg.obj
								.toString())),5000);
			}
		};
	};

	
	/**
	 * 下载并保存头像
	 */
	private void saveHead(String headIconPath) {
		// The target path uses the stored phone p: external root +
		// /ShouNiuYunKong/Users/p/HeadIcon/p_head.png. The image path and its length are also
		// written to head_http.txt.
		fileManagerUtil = new FileManagerUtil();
		fileManagerUtil.downloadFile("http://api.vendor.example:8089/" + headIconPath, SDCardUtil.getFirstExterPath()
				+ "/ShouNiuYunKong/Users/" + mShared.getString("phone", "")
				+ "/HeadIcon/" + mShared.getString("phone", "") + "_head.png");
		try {
			CreateFiles createFiles = new CreateFiles("", "head_http.txt");
			createFiles.CreateText();
			createFiles.print(headIconPath + "\n当前字符串的长度是："
					+ headIconPath.length() + "\n\n\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handlermyinfo = new Handler() {

		// For what 37, only the first array element is read. The car query is sent even when
		// parsing fails. What 38 clears the login state.
		public void handleMessage(Message msg) {

			if (msg.what == 37) {

				responseBodyTwo = msg.obj.toString();

				try {
					JSONArray jsonArray = new JSONArray(responseBodyTwo);// 返回的json数据

					JSONObject jsonObject = (JSONObject) jsonArray.opt(0);

					// The old values are removed and committed first, so a reply without
					// "username" leaves both keys cleared rather than stale.
					editor.remove("nickname");
					editor.remove("touxiang");
					editor.commit();

					editor.putString("nickname",
							jsonObject.getString("username"));
					editor.putString("touxiang",
							jsonObject.getString("headimg"));
					editor.commit();
					
					saveHead(jsonObject.getString("headimg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 个人信息请求到之后开线程查询车辆信息
				new NetClientManager().queryCar(getApplicationContext(),
						mShared.getString("token", ""), handlercarinfo);

			} else if (msg.what == 38) {

				Log.v("this", "网络异常，通讯失败");
				loginFailed(msg);
			}
		}
	};

	/**
	 * 车辆头像保存方式
	 */
	private FileManagerUtil[] fileManagerUtils;

	@SuppressLint("HandlerLeak")
	private Handler handlercarinfo = new Handler() {

		// For what 21, each array element gives one CarBean, one image download to
		// .../Users/p/<carId>_emotoicon.png, and one database row.
		public void handleMessage(Message msg) {

			if (msg.what == 21) {

				responseBodyThree = msg.obj.toString();

				try {
					JSONArray jsonArray = new JSONArray(responseBodyThree);
					fileManagerUtils = new FileManagerUtil[jsonArray.length()];

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

						JSONObject jsonconuser = jsonObject
								.getJSONObject("user");
						// 当前返回用户的信息
						Log.v("info", "当前用户的信息是：" + "\n用户id：" + jsonconuser.getInt("id")+"\n用户昵称：" + jsonconuser.getString("username")+"\n用户账号：" + 
								jsonconuser.getString("phone"));

						CarBean carBean = new CarBean();
						
						carBean.setPhone(mShared.getString("phone", ""));
						// 获取车辆详细信息
						carBean.setCarid(jsonObject.getInt("id") + "");
						carBean.setSno(jsonObject.getString("sno"));
						carBean.setEtitle(jsonObject.getString("title"));
						carBean.setSpec(jsonObject.getString("spec"));
						carBean.setChejiahao(jsonObject.getString("chejiahao"));
						carBean.setDianjihao(jsonObject.getString("dianjihao"));
						carBean.setColor(jsonObject.getString("color"));
						carBean.setPaizhao(jsonObject.getString("paizhao"));
						carBean.setDianchipinpai(jsonObject
								.getString("dianchipinpai"));
						carBean.setDianchixinghao(jsonObject
								.getString("dianchixinghao"));
						carBean.setEheadimg(jsonObject.getString("eheadimg"));
						try {
							CreateFiles createFiles = new CreateFiles("",
									"carhead_http.txt");
							createFiles.CreateText();
							createFiles.print(jsonObject.getString("eheadimg")
									+ "\n当前字符串的长度是："
									+ jsonObject.getString("eheadimg").length()
									+ "\n\n\n");
						} catch (IOException e) {
							e.printStackTrace();
						}
						fileManagerUtils[i] = new FileManagerUtil();
						fileManagerUtils[i]
								.downloadFile(
										"http://api.vendor.example:8089/"
												+ jsonObject
														.getString("eheadimg"),
										SDCardUtil.getFirstExterPath()
												+ "/ShouNiuYunKong/Users/"
												+ mShared.getString("phone", "")
												+ "/" + jsonObject.getInt("id")
												+ "_emotoicon" + ".png");
                        // Deletephone runs once, for the first car, with the phone from that car's
                        // nested user. Each car id goes to Deletecar just before its Insert. An
                        // empty array runs neither.
                        if(i == 0){
                            mUtil.Deletephone(jsonconuser.getString("phone"));
                        }
                        mUtil.Deletecar(jsonObject.getInt("id")+"");
						// 数据库存储车辆表
						mUtil.Insert(carBean);
					}

					// The key joins phone and "carNum", so phone p with three cars stores
					// "pcarNum" = 3. An exception inside the loop skips this write.
					editor.putInt(mShared.getString("phone", "") + "carNum",
							jsonArray.length());
					editor.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The log query is sent whether or not the car list parsed.
				new NetClientManager().refreshLogData(getApplicationContext(), mShared.getString("token", ""), handlerLogData);
				

			} else if (msg.what == 22) {
				Log.v("this", "网络异常，通讯失败");
				loginFailed(msg);

			}

		}

	};

	/**
	 * logData
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerLogData = new Handler() {

		// For what 49, the reply fills the "<phone>log" file with logNum and matching time<i> and
		// content<i> keys, then opens MainActivity. This ends a successful login chain. What 50
		// clears the login state.
		public void handleMessage(Message msg) {

			if (msg.what == 49) {
				
				try {
						log = getSharedPreferences(
							mShared.getString("phone", "") + "log", MODE_PRIVATE);
						editor4 = log.edit();
					
					JSONArray jsonArray = new JSONArray(msg.obj
							.toString());
					editor4.putInt("logNum", jsonArray.length());
					editor4.commit();
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						
						editor4.putString("time" + i, jsonObject.getString("Createtime"));
						editor4.putString("content" + i, jsonObject.getString("Name"));
						editor4.commit();
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				Intent intent2 = new Intent(LoginActivity.this,MainActivity.class);
				startActivity(intent2);
				finish();
					
					
				} else if (msg.what == 50) {
					Log.v("this", ParseCode.parseHttpCode(Integer
							.valueOf(msg.obj.toString())));
					loginFailed(msg);
				
				} 

		}

	};
	
	
	/*
	 * 获取支付相关信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerPayInfo = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// For what 39, each element's Content is stored as "payTaoCan"+i. No count is stored.
			// What 40 only logs the code.
			if (msg.what == 39) {
				
				try {
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						editor3.putString("payTaoCan" + i,
								jsonObject.getString("Content"));
						editor3.commit();
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			} else if (msg.what == 40) {
				
				Log.v("this", ParseCode.parseHttpCode(Integer
						.valueOf(msg.obj.toString())));
			}

		};
	};

	/*
	 * 存储登录历史记录
	 */
	private void saveHistoryUser() {
		// Stores the raw field text, which onCreate reads back to refill the form.
		editor2.putString("historyPhone", editText1.getText().toString());
		editor2.putString("historyPassword", editText2.getText().toString());
		editor2.commit();
	}

	/**
	 * 存储用户登录信息
	 */
	private void saveLoginInfo() {
		// is_login set to true makes the next onCreate go straight to MainActivity, and makes
		// login clicks do nothing.
		editor.putString("token", token);
		editor.putString("phone", editText1.getText().toString());
		editor.putString("password", editText2.getText().toString());
		editor.putBoolean("is_login", true);
		editor.commit();
	}

	/**
	 * 登录后的信息请求失败：清除登录状态，以便重新登录
	 */
	private void loginFailed(Message msg) {
		// Only is_login is reset. The token and phone stay stored. obj must be an integer string
		// for parseHttpCode.
		editor.putBoolean("is_login", false);
		editor.commit();
		ToastUtil.showToast(LoginActivity.this,
				ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);
	}

	@SuppressLint("HandlerLeak")
	private Handler quitapp = new Handler() {

		// Sent three seconds after the first back press, so a second press must come within that
		// window.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/*
	 * 转自定义返回键 onKeyDown 监听键盘操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is taken over and returns false. All other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ToQuitTheApp();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 退出逻辑，回到主界面
	 */
	private void ToQuitTheApp() {
		// On the second press it opens the home screen and then ends the process with
		// System.exit(0). On the first press it arms the flag, shows a toast and schedules the
		// reset.
		if (isExit == true) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			System.exit(0);
		} else {
			isExit = true;
			Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
			quitapp.sendEmptyMessageDelayed(0, 3000);
		}
	}
	
	/**
	 * 超时工作线程
	 */
	private class TimeOutThread extends Thread{
		
		@Override
		public void run() {
			try {
				// Sleeps ten seconds. An interrupt during the sleep goes to the catch block, so
				// message 0 is never sent.
				sleep(10000);
				handler.obtainMessage(0).sendToTarget();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
