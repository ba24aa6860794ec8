/*
 * Resets an account password. The user types a new password twice, the input is checked, and the
 * request is sent over the network, with a progress bar running while it is out. It uses the phone
 * number and token passed in by the previous screen. The click listener checks, in order: the
 * field is not empty, the length is between 6 and 32, the two entries match, and the network is
 * up. Only then does it start the progress thread and the request. Both report back through one
 * Handler on the UI thread, which updates the bar, reads the reply, and on success opens a dialog
 * that can go to login.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReSetPDActivity extends BaseActivity {

	private ProgressBar progressBar;
	private ImageView imgback;
	private EditText editText1;
	private EditText editText2;
	private RoundCornerTextView cornerTextView;
	private String rpdtel;
	private String rpdtoken;
	/**
	 * Shared between mThread, which increments it, and the handler, which copies it into the bar.
	 * The click path resets it to 0 before each request.
	 */
	private int progress=2;

	private boolean response_status;// 返回状态
	private String response_info;// 返回附加信息
	private String responseBody;// 完整返回体内容

	private AlertDialog alertDialog;
	/**
	 * Filled in onCreate and read later by showDialog to size the dialog, so onCreate must run
	 * before any dialog opens.
	 */
	DisplayMetrics displayMetrics = new DisplayMetrics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//设置去头标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resetpassword);
		// 获取屏幕相关属性
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		progressBar=(ProgressBar)findViewById(R.id.progressBar_resetpd);
		imgback=(ImageView)findViewById(R.id.imgback_resetpd);
		editText1=(EditText)findViewById(R.id.edt1_resetpd);
		editText2=(EditText)findViewById(R.id.edt2_resetpd);
		cornerTextView=(RoundCornerTextView)findViewById(R.id.text_next_resetpd);

		// Both extras are passed unchanged to resetPD. Nothing here checks them for null.
		Intent intent=getIntent();
		rpdtel=intent.getStringExtra("rpdtel");
		rpdtoken=intent.getStringExtra("rpdtoken");

		imgback.setOnClickListener(clickListener);
		cornerTextView.setOnClickListener(clickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	// 模拟进度条的动态效果
	private class mThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The loop stops only after the handler has applied a value of 100 or more to the bar.
			// Because messages queue, progress can pass 100 by a few steps. From 0, about 100
			// steps of 30 ms take roughly three seconds.
			while (progressBar.getProgress() < 100) {
				progress=progress+1;
				handler.obtainMessage(0).sendToTarget();
				try {
					sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	// 点击事件处理
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view==imgback){
				finish();

			}else if(view==cornerTextView){

				if(editText1.getText().toString().equals("")){//判断输入是否为空
					ToastUtil.showToast(ReSetPDActivity.this, "密码不能为空", 2000);
				}
				else{
					// Length is counted in Java chars. For example, "abc12" (5) is rejected, while
					// any length from 6 to 32 is accepted.
					if(editText1.getText().toString().length()<6||editText1.getText().toString().length()>32){//判断密码长度是否合法
						//如果密码长度不合法
						ToastUtil.showToast(ReSetPDActivity.this, "密码长度应在6-32个字符之间", 2000);
					}else{
						//如果密码长度合法且不为空
						if(editText1.getText().toString().equals(editText2.getText().toString())){//判断输入的密码一致。
							//密码合法且一致

							//1、判断网络是否连接
							if(NetHelperUtil.IsHaveInternet(ReSetPDActivity.this)){

								//手机连上网络
								//2、获取网络类型
								int networktype = NetHelperUtil.getNetworkType(ReSetPDActivity.this);
								// A network type of NETTYPE_NONE is treated as offline even when
								// IsHaveInternet returned true.
								if(networktype==NetHelperUtil.NETTYPE_NONE){
									//无网络提示
									ToastUtil.showToast(ReSetPDActivity.this,"网络异常请您检\n查系统网络设置",2000);

								}else{// 有网络
									progressBar.setVisibility(View.VISIBLE);
									// Resetting progress, and the bar, to 0 lets a repeat tap
									// replay the animation. Otherwise the loop check would already
									// be at 100 and the thread would end at once.
									progress=0;
									progressBar.setProgress(0);
									new mThread().start();
									//创建网络请求
									NetClientManager netClientManager = new NetClientManager();
									// The typed password is sent as is. The reply comes back to
									// handler as message 27 or 28.
									netClientManager.resetPD(getApplicationContext(),rpdtel,rpdtoken,editText1.getText().toString(), handler);
								}

							}else{//手机未连网



								//无网络提示
								ToastUtil.showToast(ReSetPDActivity.this,"网络异常请您检\n查系统网络设置",3000);
							}

						}else{
							//密码不一致提醒
							ToastUtil.showToast(ReSetPDActivity.this, "两次输入密码不一致", 2000);
						}
					}
				}
			}
		}
	};
	//处理handler消息
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage (Message msg) {//此方法在ui线程运行
			if(msg.what==0){
				// The bar is hidden once it reaches 100, whether or not the network reply has
				// arrived.
				progressBar.setProgress(progress);
				if(progressBar.getProgress()>=100)
					progressBar.setVisibility(View.INVISIBLE);


			}else if(msg.what==27){
				//返回请求信息
				responseBody=msg.obj.toString();
				//解析返回信息
				JSONObject jsonObject = null;
				try {
					// The reply must hold "info" and "status"; if parsing fails, the reset counts as
					// failed.
					jsonObject = new JSONObject(responseBody);
					response_info=jsonObject.getString("info");
					response_status = jsonObject.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
					response_status = false;
					response_info = "服务器返回数据异常";
				}

				// On a parse failure, status is false and the fallback info text is shown in the
				// failure toast.
				if(response_status){
					ToastUtil.showToast(ReSetPDActivity.this, "密码重置成功！\n用户账号："+rpdtel, 5000);
					showDialog();

				}else{
					ToastUtil.showToast(ReSetPDActivity.this, response_info+"\n"+"密码修改失败，\n"+"请您稍后重试！", 3000);
				}
			}else if(msg.what==28){
				// msg.obj must hold an integer string, since Integer.valueOf throws on anything
				// else. The number is turned into display text by ParseCode.parseHttpCode.
				ToastUtil.showToast(ReSetPDActivity.this, ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);

			}

		}
	};


	@SuppressLint("InflateParams")
	private void showDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_resetpd, null);
		final RoundCornerTextView cornerTextView1 = (RoundCornerTextView) view
				.findViewById(R.id.text1_dialog_resetpd);
		final RoundCornerTextView cornerTextView2 = (RoundCornerTextView) view
				.findViewById(R.id.text2_dialog_resetpd);

		Builder builder = new Builder(this);
		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.show();

		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog takes five sixths of the screen width. For example, 1080 px gives 900 px.
		// This is set after show(), once the window exists.
		lp.width = displayMetrics.widthPixels * 5 / 6;
		dialogWindow.setAttributes(lp);
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first button goes to LoginActivity and closes this screen. The second
				// just closes the dialog.
				if (v == cornerTextView1) {
					Intent myintent = new Intent(ReSetPDActivity.this,
							LoginActivity.class);
					startActivity(myintent);
					finish();
				}
				// Runs for both buttons, so the dialog is dismissed even when the activity is
				// finishing.
				alertDialog.dismiss();
			}
		};
		cornerTextView1.setOnClickListener(listener);
		cornerTextView2.setOnClickListener(listener);
	}


}
