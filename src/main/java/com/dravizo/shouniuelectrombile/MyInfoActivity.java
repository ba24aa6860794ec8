/*
 * Lets the user edit a profile (nickname, age, work, company, email, address, sex and a head
 * picture), pre-filled from the "zhanghao" SharedPreferences and uploaded to a server. The head
 * picture comes from the gallery (request 1) or the camera (request 2), is cropped to 150x150
 * (request 3), and is then shown and saved as a per-phone PNG on external storage. Tapping the
 * confirm view posts the data over HTTP and starts a fake progress thread. The response reaches
 * the UI handler as message 35, and only a true "status" persists the fields back into the
 * preferences.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.InfoJavaBean.UserInfo;
import com.dravizo.shouniuelectrombile.customview.CircleImageView;
import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.util.BitmapString;
import com.dravizo.shouniuelectrombile.util.CreateFiles;
import com.dravizo.shouniuelectrombile.util.FileManagerUtil;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.OtherUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.SDCardUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity{
	
	private CircleImageView headImage = null;
	private ImageView imgback = null;
	private EditText name,age,work,comp,email,addr;
	private RadioButton button1, button2;
	private TextView queding = null;
	private RoundCornerTextView cornerTextView1 = null;
	private RoundCornerTextView cornerTextView2 = null;
	
	/**
	 * responseBody and status are written only by the handler for message 35; photo stays null
	 * until a crop result arrives in this session.
	 */
	private String responseBody,token;
	private Bitmap photo;
	private boolean status;
	
	SharedPreferences mShared;
	SharedPreferences.Editor editor;
	
	private ProgressBar progressBar;
	/**
	 * The fake progress value: mThread raises it and the handler copies it onto progressBar.
	 */
	private int progress = 2;
	
	DisplayMetrics displayMetrics=new DisplayMetrics();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		init();
		mShared = getSharedPreferences("zhanghao", MODE_PRIVATE);
		editor = mShared.edit();
		
        // Makes the head view a square one seventh of the screen width, e.g. 1080 px wide gives
        // 154x154.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 7,
        		displayMetrics.widthPixels / 7);
        headImage.setLayoutParams(params);
		// "touxiang" only flags that a custom head exists; the picture itself is read from the PNG
		// that saveImg writes, under the same phone-based path.
		if("".equals(mShared.getString("touxiang", ""))){
			headImage.setImageResource(R.drawable.user_icon);
		}else{
			headImage.setImageBitmap(OtherUtil.readBitmap(SDCardUtil.getFirstExterPath() 
					+ "/ShouNiuYunKong/Users/" + mShared.getString("phone", "") + "/HeadIcon",
					mShared.getString("phone", "") + "_head.png"));
		}
		
		name.setText(mShared.getString("nickname", ""));
		age.setText(mShared.getString("age", ""));
		work.setText(mShared.getString("work", ""));
		comp.setText(mShared.getString("comp", ""));
		email.setText(mShared.getString("email", ""));
		addr.setText(mShared.getString("addr", ""));
		// sex defaults to true when absent, so a new profile starts with the first radio button
		// checked.
		if (mShared.getBoolean("sex", true)) {
			button1.setChecked(true);
			button2.setChecked(false);
		} else {
			button2.setChecked(true);
			button1.setChecked(false);
		}
		
		imgback.setOnClickListener(clickListener);
		queding.setOnClickListener(clickListener);
		
		cornerTextView1 = (RoundCornerTextView)findViewById(R.id.local_myinfo);
		cornerTextView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choseHeadImageFromGallery();
			}
		});
		cornerTextView2 = (RoundCornerTextView)findViewById(R.id.camera_myinfo);
		cornerTextView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choseHeadImageFromCameraCapture();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on each resume, so the token is current when the confirm click builds the
		// request.
		token = mShared.getString("token", "");
	}

	private void init() {
		progressBar = (ProgressBar)findViewById(R.id.progressBar_myinfo);
		imgback = (ImageView)findViewById(R.id.imgback_myinfo);
		headImage = (CircleImageView)findViewById(R.id.icon_myinfo);
		queding = (TextView)findViewById(R.id.text_myinfo);
		
		name = (EditText)findViewById(R.id.name_myinfo);
		age = (EditText)findViewById(R.id.age_myinfo);
		work = (EditText)findViewById(R.id.work_myinfo);
		comp = (EditText)findViewById(R.id.comp_myinfo);
		email = (EditText)findViewById(R.id.email_myinfo);
		addr = (EditText)findViewById(R.id.addr_myinfo);
		
		button1 = (RadioButton) findViewById(R.id.rbt1_myinfo);
		button2 = (RadioButton) findViewById(R.id.rbt2_myinfo);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// One listener serves both views; they are told apart by identity.
			if(v == imgback) {
				MyInfoActivity.this.finish();
				return ;
			} else if(v == queding) {
				if(NetHelperUtil.IsHaveInternet(MyInfoActivity.this)) {
					UserInfo userInfo = new UserInfo();
					// The stored token must hold a decimal long for this conversion to succeed.
					userInfo.setUserToken(Long.valueOf(token));
					// Head file precedence: the crop from this session (already written by
					// saveImg), then an existing per-phone PNG, then the bundled default icon
					// under Resource/Icon.
					if(photo != null) {
						userInfo.setHeadIconFile(new File(SDCardUtil.getFirstExterPath() + "/ShouNiuYunKong/Users/" 
								+ mShared.getString("phone", "") + "/HeadIcon", mShared.getString("phone", "") + "_head.png"));
					} else {
						if(FileManagerUtil.fileIsExists(SDCardUtil.getFirstExterPath() + "/ShouNiuYunKong/Users/" 
								+ mShared.getString("phone", "") + "/HeadIcon/" + mShared.getString("phone", "") + "_head.png")) {
							userInfo.setHeadIconFile(new File(SDCardUtil.getFirstExterPath() + "/ShouNiuYunKong/Users/" 
									+ mShared.getString("phone", "") + "/HeadIcon", mShared.getString("phone", "") + "_head.png"));
						} else {
							userInfo.setHeadIconFile(
									new File(SDCardUtil.getFirstExterPath() + "/ShouNiuYunKong/Resource/Icon",
											  "user_icon.png"));
						}
					}
					
					userInfo.setNickName(name.getText().toString());
					// The first radio button maps to the first sex string; the same button drives
					// the boolean saved under "sex".
					if(button1.isChecked()) {
						userInfo.setSex("男");
					} else {
						userInfo.setSex("女");
					}
					userInfo.setAge(age.getText().toString());
					userInfo.setProfession(work.getText().toString());
					userInfo.setCompany(comp.getText().toString());
					userInfo.setEmail(email.getText().toString());
					userInfo.setAddress(addr.getText().toString());
					
					// The request is asynchronous; the toast and progress bar below run at once,
					// not after the response.
					upLoadUserInfo(userInfo);
					
					ToastUtil.showToast(MyInfoActivity.this, "正在向系统提交数据...", 3000l);
					
					// progress is reset along with the bar so the thread's first step restarts
					// from 2, not from where a previous run stopped.
					progressBar.setProgress(0);
					progress = 0;
					progressBar.setVisibility(View.VISIBLE);
					new mThread().start();
				} else {
					ToastUtil.showToast(MyInfoActivity.this,
							"网络异常，无法\n进行此项操作！", 3000l);
				}
			}
		}
	};
	
	/**
	 * Sends only the head image, token and nickname as multipart fields; age, work, company,
	 * email, address and sex are kept only in the local preferences on success.
	 */
	private void upLoadUserInfo(UserInfo userInfo) {
		AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
		try {
			params.put("head_img", userInfo.getHeadIconFile());
			params.put("token", String.valueOf(userInfo.getUserToken()));
			params.put("username", userInfo.getNickName());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToastUtil.showToast(MyInfoActivity.this, "头像文件不存在，修改失败！", 3000l);
			return;
		}
        StringBuilder url = new StringBuilder();
        url.append("http://server.example:8888/v1/putcuserinfor/");
        client.post(url.toString(), params, new AsyncHttpResponseHandler() {
        	@Override
        	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        		// Turns the HTTP status code into a message through ParseCode; local preferences
        		// are left unchanged.
        		ToastUtil.showToast(MyInfoActivity.this, ParseCode.parseHttpCode(statusCode), 5000l);
        	}
        	
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				//按返回的状态保存或提示失败
				handler.obtainMessage(35, new String(responseBody)).sendToTarget();
			}
			
		});
		
	}
	
	/**
	 * Animates the bar independent of the real upload: 2 points every 30 ms, so 0 to 100 takes 50
	 * steps, about 1.5 s.
	 */
	private class mThread extends Thread {
		@Override
		public void run() {
			super.run();
			
			// The loop stops when the handler has set the bar to 100; each pass posts message 0
			// instead of touching the view from this thread.
			while(progressBar.getProgress() < 100){
				progress += 2;
				handler.obtainMessage(0).sendToTarget();
				try {
					sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void  handleMessage(Message msg) {
			if(msg.what == 0){
				// Once the bar reaches 100 it is hidden, and later message 0 arrivals are ignored.
				if(progressBar.getProgress() < 100) {
					progressBar.setProgress(progress);
					if(progressBar.getProgress() >= 100) {
						progressBar.setVisibility(View.INVISIBLE);
					} 
				}
			} else if(msg.what == 35) {
				// Expects a JSON object with a boolean "status"; unparsable JSON or a missing key
				// counts as failure.
				responseBody = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					status = jsonObject.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
					status = false;
				}
				if(status) {
					if(photo != null) {
						// The bitmap is stored as a string only when a new picture was picked;
						// otherwise the earlier "touxiang" value is kept.
						editor.putString("touxiang", BitmapString.bitmaptoString(photo));
					}
					editor.putString("nickname", name.getText().toString());
					editor.putString("age", age.getText().toString());
					editor.putString("work", work.getText().toString());
					editor.putString("comp", comp.getText().toString());
					editor.putString("email", email.getText().toString());
					editor.putString("addr", addr.getText().toString());
					editor.putBoolean("sex", button1.isChecked());
					// commit writes synchronously, so the values are on disk before the success
					// toast.
					editor.commit();
					ToastUtil.showToast(MyInfoActivity.this, "个人信息修改成功！", 3000l);
				} else {
					ToastUtil.showToast(MyInfoActivity.this, "服务器异常，修改失败！", 3000l);
				}
			} else if(msg.what == 36) {
				// msg.obj must be the numeric HTTP status as a string for the Integer conversion.
				ToastUtil.showToast(MyInfoActivity.this, ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000l);
			}
		}
	};
	
	private void choseHeadImageFromGallery(){ 
		 //使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片 
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK,null); 
		 //设置数据类型
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		// Request code 1 is routed to the crop step in onActivityResult.
		startActivityForResult(intentFromGallery,1); 
	}

	private void choseHeadImageFromCameraCapture(){ 
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//判断存储卡是否可用，存储照片文件
		if (SDCardUtil.isFirstSdcardMounted()) {
			// The camera writes the full image to headimg.jpg at the storage root; case 2 reads
			// the same path back.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
			Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "headimg.jpg")));
		} 
		startActivityForResult(intentFromCapture,2); 
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){ 
		//如果用户点击取消按钮的处理
		if(resultCode == RESULT_CANCELED) {
			ToastUtil.showToast(MyInfoActivity.this, "已取消", 2000l);
		} else {
		switch(requestCode){ 
		case 1: 
			// The gallery returns the picked image's Uri in data, which goes straight to cropping.
			startPhotoZoom(data.getData()); 
			break; 		 
		case 2:
			if (SDCardUtil.isFirstSdcardMounted()) {
				// Rebuilds the same path used as EXTRA_OUTPUT, since the camera wrote its image
				// there.
				File temp = new File(Environment.getExternalStorageDirectory() + "/headimg.jpg"); 
				startPhotoZoom(Uri.fromFile(temp)); 
			} else { 
				ToastUtil.showToast(MyInfoActivity.this, "系统没有检测到SDCard!", 3000l);
			} 
			
			break; 
			
		case 3:
			// The crop result carries the bitmap in its extras because startPhotoZoom asks for
			// return-data.
			if (data!=null) {
			//取得返回的Bitmap
				setPicToView(data); 
			} 
			
			break; 
			
		default: 
			break; 
		}
		super.onActivityResult(requestCode, resultCode, data); 
		}
	}

	//提取保存裁剪之后的图片数据，并设置头像部分的View 
	private void setPicToView(Intent picdata) { 
		//从Intent中获取照片数据
		Bundle bundle = picdata.getExtras();
		if (bundle != null) { 
		//由bundle数据取出Bitmap
			photo = (Bitmap) bundle.getParcelable("data");
			headImage.setImageBitmap(photo);
			// Saving here means a later upload in this session finds the per-phone PNG that the
			// confirm click points to.
			saveImg(photo); 
			try {
				// Also writes the bitmap's string form and its length into head_icon.txt; an
				// IOException is only printed.
				CreateFiles createFiles = new CreateFiles("", "head_icon.txt");
				createFiles.CreateText();
				createFiles.print(BitmapString.bitmaptoString(photo)
						+ "\n当前字符串的长度是：" + BitmapString.bitmaptoString(photo).length() 
						+ "\n\n\n");
			} catch (IOException e1) {
				e1.printStackTrace();
			} 
		} 
	}

	//将头像图片保存到SD卡中
	private void saveImg(Bitmap dBitmap) { 
		if(dBitmap != null) {
			try { 
				File file = null;
				FileOutputStream fOut = null;
				// Same phone-based path that onCreate reads and the upload sends; the HeadIcon
				// directory must already exist, or FileOutputStream throws FileNotFoundException,
				// which is only logged.
				file = new File(SDCardUtil.getFirstExterPath() + "/ShouNiuYunKong/Users/" + mShared.getString("phone", "") 
						+ "/HeadIcon/" + mShared.getString("phone", "") + "_head.png");
				fOut = new FileOutputStream(file);
				//写入到SDCard 
				boolean c = dBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut); 
				 //释放流 
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(c) 
					Log.v("this", "头像保存成功");
				else
					Log.v("this", "头像保存失败");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.v("this", e.toString());
			} 
		} 
	}

	//调用系统裁剪界面
	public void startPhotoZoom(Uri uri){ 
		// Starts the system crop screen with a fixed 1:1 aspect and a 150x150 output, and asks for
		// the bitmap in the returned Intent, handled as request 3.
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*"); 
		//下面这个crop = true是用来设置在开启的Intent中设置是否显示裁剪界面
		intent.putExtra("crop", "true"); 
		//aspectX , aspectY 是宽高的比例,这里设置为1 : 1
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		//outputX , outputY是裁剪图片的高宽
		intent.putExtra("outputX", 150); 
		intent.putExtra("outputY", 150); 
		//输出图片格式为PNG
		intent.putExtra("outputFormat","PNG");
		//返回裁剪后的Bitmap数据
		intent.putExtra("return-data", true);
		// Request code 3 lands in setPicToView via onActivityResult.
		startActivityForResult(intent, 3); 
	}
}
