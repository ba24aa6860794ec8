/*
 * First step of password recovery: the user enters a phone number and types the characters shown
 * in a locally drawn image code. Code supplies both the bitmap and its text. reDrawImg stores that
 * text in code, so the check compares against the image currently shown. When the number passes
 * TelephoneUtil and the typed code matches ignoring case, the number goes as extra telekey to
 * FindPDNextActivity.
 */
package com.dravizo.shouniuelectrombile;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.otherclass.Code;
import com.dravizo.shouniuelectrombile.util.TelephoneUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

public class FindPDActivity extends BaseActivity {

	private ImageView imgback;
	private ImageView imgcode;
	private EditText editText1;
	private EditText editText2;
	private RoundCornerTextView cornerTextView;
	/**
	 * Holds the text of the image currently displayed; only reDrawImg writes it, together with the
	 * bitmap, so the two stay in step.
	 */
	private String code = "";
	private TextView textcode;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpd);
		
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
		
		imgback = (ImageView) findViewById(R.id.imgback_findpd);
		imgcode = (ImageView) findViewById(R.id.imgcode_findpd);
		editText1 = (EditText) findViewById(R.id.edt1_findpd);
		editText2 = (EditText) findViewById(R.id.edt2_findpd);
		textcode = (TextView) findViewById(R.id.textcode_findpd);
		cornerTextView = (RoundCornerTextView) findViewById(R.id.text_next_findpd);
		
		reDrawImg();
		imgback.setOnClickListener(clickListener);
		textcode.setOnClickListener(clickListener);
		cornerTextView.setOnClickListener(clickListener);
	}
	
	private void reDrawImg() {
		// The bitmap is sized from the full screen metrics read in onCreate, so getMetrics must
		// run before the first call here.
		imgcode.setImageBitmap(Code.getInstance().createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels));
		// getCode is read after createBitmap, relying on the singleton to hold the code of the
		// image it just drew.
		code = Code.getInstance().getCode();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == imgback) {
				finish();
			}
			else if(v == textcode) {
				reDrawImg();
			}
			else if(v == cornerTextView) {
				String phoneNums = editText1.getText().toString();
				if(phoneNums.equals("")) {
					ToastUtil.showToast(FindPDActivity.this, "请输入帐号", 2000);
				}
				else if(!TelephoneUtil.judgePhoneNums(FindPDActivity.this, phoneNums)) {
					ToastUtil.showToast(FindPDActivity.this, "您输入的手机号码有误，请重新输入", 2000);
				}
				else {
					if(editText2.getText().toString().equals("")) {
						ToastUtil.showToast(FindPDActivity.this, "请输入验证码", 2000);
					}
					else {
						// The match ignores case, so typing abc accepts a displayed code of ABC.
						if(editText2.getText().toString().equalsIgnoreCase(code)) {
							Intent intent = new Intent(FindPDActivity.this, FindPDNextActivity.class);
							intent.putExtra("telekey", editText1.getText().toString());
							startActivity(intent);
						}
						else {
							// A wrong entry draws a new image, so each displayed code can be tried
							// only once.
							reDrawImg();
							ToastUtil.showToast(FindPDActivity.this, "您输入的验证码有误，请重新输入", 2000);
						}
					}
				}
			}
		}
	};
	
}
