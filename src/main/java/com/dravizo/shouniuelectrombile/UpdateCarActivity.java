/*
 * Lets the user rename a stored electric vehicle and change its picture, sends the change to a
 * server, and writes it to the local database only once the server accepts it. onCreate reads the
 * row id, vehicle id, image flag and name from the launching intent and loads the stored record.
 * Tapping the picture offers gallery or camera; either result is cropped (request codes 1, 2, then
 * 3), and the cropped bitmap is shown, kept in photo and saved as a PNG in the user's folder.
 * Saving uploads token, vehicle id, title and an image file asynchronously, and the success
 * callback passes the response body to handler, which calls updateCar only when the parsed status
 * is true.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.InfoJavaBean.CarBean;
import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.userdata.DataBaseUtil;
import com.dravizo.shouniuelectrombile.util.BitmapString;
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

public class UpdateCarActivity extends BaseActivity {
	private ImageView imageView1;
	private ImageView imageView2;
	private EditText editText;
	private TextView textView1, textView2;
	private AlertDialog alertDialog;
	/**
	 * Latest cropped bitmap, null until a crop returns; whether it is set decides which file the
	 * save button uploads and whether updateCar replaces the stored image string.
	 */
	private Bitmap photo;
	SharedPreferences mShared;
	private DataBaseUtil mUtil;
	private CarBean carBean;
	/**
	 * Database row key from the "keyid" extra, defaulting to 1 when the extra is absent; it is
	 * used both to load carBean and as the key passed to Update.
	 */
	private int id;
	private String emoto_id;
	private String responseBody;
	/**
	 * Result of the last parsed response; set to false when the body is not valid JSON.
	 */
	private boolean status;
	/**
	 * Starts with widthPixels of 0 and is filled in onCreate, so it must be filled before init
	 * sizes the picture from it.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	SharedPreferences skin;
	LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatecar);
		layout = (LinearLayout) findViewById(R.id.bg_updatecar);
		skin = getSharedPreferences("skin", Context.MODE_PRIVATE);
		mShared = getSharedPreferences("zhanghao", Context.MODE_PRIVATE);
		// Must run before init(), which divides widthPixels by 3; on a 1080-pixel-wide screen the
		// picture becomes 360 by 360.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		init();
		Intent intent = getIntent();
		id = intent.getIntExtra("keyid", 1);
		emoto_id = intent.getStringExtra("keycarid");
		// A non-null "keyimg" extra means an existing vehicle: an empty value shows the default
		// icon, any other value loads the saved PNG named after the vehicle id. Without the extra
		// the name gets a placeholder and the save button is greyed and made unclickable.
		if (intent.getStringExtra("keyimg") != null) {
			if (intent.getStringExtra("keyimg").equals("")) {
				imageView2.setImageResource(R.drawable.car_icon);
			} else {
				imageView2.setImageBitmap(OtherUtil.readBitmap(SDCardUtil
						.getFirstExterPath() + "/ShouNiuYunKong/Users/"
						+ mShared.getString("phone", ""), emoto_id
						+ "_emotoicon.png"));
			}
			editText.setText(intent.getStringExtra("keyname"));
			textView2.setClickable(true);
		} else {
			imageView2.setImageResource(R.drawable.touxiang);
			editText.setText("电动车昵称");
			textView2.setBackgroundColor(Color.GRAY);
			textView2.setClickable(false);
		}
		mUtil = new DataBaseUtil(this);
		// updateCar copies most columns from this record, so it must be loaded before a successful
		// save reaches updateCar.
		carBean = mUtil.queryByid(id);
	}

	private void init() {
		imageView1 = (ImageView) findViewById(R.id.imgback_updatecar);
		imageView2 = (ImageView) findViewById(R.id.imgcar_updatecar);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				displayMetrics.widthPixels / 3, displayMetrics.widthPixels / 3);
		imageView2.setLayoutParams(layoutParams);
		editText = (EditText) findViewById(R.id.edit_updatecar);
		textView1 = (TextView) findViewById(R.id.texthelp_updatecar);
		textView2 = (TextView) findViewById(R.id.text_updatecar);
		// 设置监听
		imageView1.setOnClickListener(clickListener);
		imageView2.setOnClickListener(clickListener);
		textView1.setOnClickListener(clickListener);
		textView2.setOnClickListener(clickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 设置背景皮肤
		if (skin.getInt("chooseItem", 0) < 6) {
			// chooseItem below 6 means a bundled drawable whose resource id is stored under "bg";
			// higher values load a custom PNG from external storage whose name ends with the
			// stored "bg" number, so bg 2 gives custom_bg2.png.
			layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
		} else {
			layout.setBackground(Drawable.createFromPath(android.os.Environment
					.getExternalStorageDirectory()
					+ "/ShouNiuYunKong/Background/custom_bg"
					+ skin.getInt("bg", 0) + ".png"));
		}
	}

	private void updateCar() {
		// A fresh bean is built instead of editing carBean: only the title from the text field
		// and, when a new photo exists, the image string from BitmapString change, while the phone
		// comes from preferences and every other column is copied from the row loaded in onCreate.
		CarBean carBean1 = new CarBean();
		carBean1.setId(id);
		carBean1.setPhone(mShared.getString("phone", ""));
		carBean1.setCarid(carBean.getCarid());
		carBean1.setSno(carBean.getSno());
		carBean1.setEtitle(editText.getText().toString());
		carBean1.setSpec(carBean.getSpec());
		carBean1.setChejiahao(carBean.getChejiahao());
		carBean1.setDianjihao(carBean.getDianjihao());
		carBean1.setColor(carBean.getColor());
		carBean1.setPaizhao(carBean.getPaizhao());
		carBean1.setDianchipinpai(carBean.getDianchipinpai());
		carBean1.setDianchixinghao(carBean.getDianchixinghao());
		if (photo != null) {
			carBean1.setEheadimg(BitmapString.bitmaptoString(photo));
		} else {
			carBean1.setEheadimg(carBean.getEheadimg());
		}
		mUtil.Update(carBean1, id);
	}

	// 提交修改的信息
	private void upLoadCarInfo(String token, String emotoid, String title,
			File eheadimg) {
		// Parameters are sent as a multipart form; putting a File that does not exist throws
		// FileNotFoundException, which aborts before any request is made.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("token", token);
			params.put("emoto_id", emotoid);
			params.put("title", title);
			params.put("eheadimg", eheadimg);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			ToastUtil.showToast(UpdateCarActivity.this, "图片文件不存在，修改失败！", 3000);
			return;
		}
		client.post("http://service.example:8888/v1/putemoto/", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed request only shows the text ParseCode gives for the HTTP status
						// code; nothing local is changed.
						ToastUtil.showToast(UpdateCarActivity.this,
								ParseCode.parseHttpCode(statusCode), 5000);
					}

					// The body is not handled here but turned into a String and posted to handler
					// as message 33, so parsing and the database write run in handleMessage.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 按返回的状态更新本地记录或提示失败
						handler.obtainMessage(33, new String(responseBody)).sendToTarget();
					}

				});
	}

	// Button切换头像对话框
	@SuppressLint("InflateParams")
	private void showDialog() {
		final View view = LayoutInflater.from(UpdateCarActivity.this).inflate(
				R.layout.dialog_updatecar, null);
		final RoundCornerTextView cornerTextView1 = (RoundCornerTextView) view
				.findViewById(R.id.photo_duc);
		final RoundCornerTextView cornerTextView2 = (RoundCornerTextView) view
				.findViewById(R.id.camera_duc);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				UpdateCarActivity.this);
		builder.setView(view);
		// Kept in a field so the option listener can dismiss it after either choice.
		alertDialog = builder.create();
		alertDialog.show();
		WindowManager.LayoutParams lp = alertDialog.getWindow()
				.getAttributes();
		// 设置alertDialog的宽度为屏幕宽度的5/6
		lp.width = (displayMetrics.widthPixels * 5) / 6;
		// Applied after show(); on a 1080-pixel-wide screen the dialog becomes 900 pixels wide.
		alertDialog.getWindow().setAttributes(lp);

		// RoundCornerTextView监听
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Views are compared by identity, so only the two inflated option views trigger an
				// action; the dialog is dismissed in every case.
				if (v == cornerTextView1) { // 从图库选择照片
					choseHeadImageFromGallery();
				} else if (v == cornerTextView2) {// 拍照
					choseHeadImageFromCameraCapture();
				}
				alertDialog.dismiss();
			}
		};
		cornerTextView1.setOnClickListener(listener);
		cornerTextView2.setOnClickListener(listener);
	}

	// 从图库选择图片
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		// 设置文件类型
		intentFromGallery.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 1 marks a gallery pick, whose returned URI onActivityResult passes straight
		// to the cropper.
		startActivityForResult(intentFromGallery, 1);
	}

	// 拍照
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The output path is set only when storage is mounted; case 2 in onActivityResult reads
		// the same headimg.jpg path and shows a toast instead when storage is not mounted.
		if (SDCardUtil.isFirstSdcardMounted()) {
			intentFromCapture.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "headimg.jpg")) // 将照片保存到存储卡
					);
		}
		startActivityForResult(intentFromCapture, 2);
	}

	// onClick
	@SuppressLint("InflateParams")
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgback_updatecar: // 返回上一层操作
				finish();
				break;
			case R.id.imgcar_updatecar: // 切换头像
				showDialog();
				break;
			case R.id.texthelp_updatecar: // 帮助信息
				ToastUtil.showToast(UpdateCarActivity.this, "暂无帮助信息", 2000);
				break;
			case R.id.text_updatecar: // 保存修改
				if (NetHelperUtil.IsHaveInternet(UpdateCarActivity.this)) {
					File img;
					// Upload file choice: a new photo means the PNG saveImg wrote after cropping,
					// otherwise an existing saved PNG for this vehicle, otherwise the car_icon.png
					// under the Resource/Icon folder.
					if (photo != null) {
						img = new File(SDCardUtil.getFirstExterPath()
								+ "/ShouNiuYunKong/Users/"
								+ mShared.getString("phone", ""), emoto_id
								+ "_emotoicon.png");
					} else if (FileManagerUtil.fileIsExists(SDCardUtil
							.getFirstExterPath()
							+ "/ShouNiuYunKong/Users/"
							+ mShared.getString("phone", "")
							+ "/"
							+ emoto_id + "_emotoicon.png")) {
						img = new File(SDCardUtil.getFirstExterPath()
								+ "/ShouNiuYunKong/Users/"
								+ mShared.getString("phone", ""), emoto_id
								+ "_emotoicon.png");
					} else {
						img = new File(SDCardUtil.getFirstExterPath()+"/ShouNiuYunKong/Resource/Icon", "car_icon.png");
					}
					upLoadCarInfo(mShared.getString("token", ""), emoto_id,
							editText.getText().toString(), img);
				} else {
					ToastUtil.showToast(UpdateCarActivity.this,
							"网络异常，无法\n进行此项操作！", 3000);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled gallery pick, capture or crop only shows a toast, and in that case
		// super.onActivityResult is not called.
		if (resultCode == RESULT_CANCELED) { // 取消操作
			ToastUtil.showToast(UpdateCarActivity.this, "已取消", 2000);
		} else {
			switch (requestCode) {
			case 1:
				startPhotoZoom(data.getData());
				break;
			case 2:
				if (SDCardUtil.isFirstSdcardMounted()) {
					File temp = new File(Environment
							.getExternalStorageDirectory()
							+ "/headimg.jpg");
					startPhotoZoom(Uri.fromFile(temp));
				} else {
					ToastUtil.showToast(UpdateCarActivity.this,
							"系统没有检测到SDCard!", 3000);
				}
				break;
			case 3:
				// The crop result is applied only when the returned intent is non-null.
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 裁剪图片
	public void startPhotoZoom(Uri uri) {
		// Asks the cropper for a square 150 by 150 PNG; return-data true makes it put the bitmap
		// in the result extras under "data", which setPicToView reads, and request code 3 routes
		// the result there.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	// 图片显示
	private void setPicToView(Intent pdata) {
		Bundle extras = pdata.getExtras();
		if (extras != null) {
			// The bitmap is shown and written to disk at once, so the save button can upload that
			// file.
			photo = (Bitmap) extras.getParcelable("data");
			imageView2.setImageBitmap(photo); // 加载图片
			saveImg(photo);
		}
	}

	// 保存头像图片
	private void saveImg(Bitmap dBitmap) {
		if (dBitmap != null) {
			FileOutputStream fos;
			try {
				// Writes to the same per-phone path that onCreate reads and the save button
				// uploads; if the folder is missing the stream cannot open, the
				// FileNotFoundException is only logged, and photo stays set.
				fos = new FileOutputStream(SDCardUtil.getFirstExterPath()
						+ "/ShouNiuYunKong/Users/"
						+ mShared.getString("phone", "") + "/" + emoto_id
						+ "_emotoicon.png");
				// PNG is lossless, so the quality value of 100 does not change the output.
				boolean isSuccess = dBitmap.compress(Bitmap.CompressFormat.PNG,
						100, fos);
				// The stream is flushed and closed whether or not compress succeeded; errors while
				// closing are only printed.
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (isSuccess) {
					Log.v("this", "头像保存成功");
				} else {
					Log.v("this", "头像保存失败");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.v("this", e.toString());
			}
		}
	}

	// 处理更新
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			/* 当前handler是否处理的是当前消息 */
			if (msg.what == 33) {
				responseBody = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					// getBoolean throws JSONException when the field is missing or not a boolean,
					// which the catch below treats as a failed save.
					status = jsonObject.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
					status = false;
				}
				if (status) {
					updateCar();
					ToastUtil.showToast(UpdateCarActivity.this, "车辆信息修改成功!",
							2000);
				} else {
					ToastUtil.showToast(UpdateCarActivity.this,
							"服务器异常，修改失败！", 2000);
				}
			} else if (msg.what == 34) {
				ToastUtil.showToast(UpdateCarActivity.this, ParseCode
						.parseHttpCode(Integer.valueOf(msg.obj.toString())),
						5000);
			}
		}
	};
}
