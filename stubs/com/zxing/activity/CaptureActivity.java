// Stand-in for the camera QR-code scanner (com.zxing.activity.CaptureActivity), a device. In place
// of the camera it reads a picture file: the path in the intent extra "picture" if given, else
// <external storage>/ShouNiuYunKong/scan.png. zxing core decodes the QR code in it; its text comes
// back with RESULT_OK in the extra "result". When no code is found the screen says so and offers
// to scan again; Back leaves with RESULT_CANCELED.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

	private TextView status;
	private String picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picture = getIntent().getStringExtra("picture");
		if (picture == null) {
			picture = Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/scan.png";
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		status = new TextView(this);
		status.setGravity(Gravity.CENTER);
		Button again = new Button(this);
		again.setText("重新扫描");
		again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan();
			}
		});
		layout.addView(status);
		layout.addView(again);
		setContentView(layout);
		scan();
	}

	private void scan() {
		status.setText("正在扫描二维码…");
		String text = decode(picture);
		if (text == null) {
			status.setText("未识别到二维码\n" + picture);
			return;
		}
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		finish();
	}

	/** The text of the QR code in the picture, or null when there is none. */
	static String decode(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints);
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}
}
