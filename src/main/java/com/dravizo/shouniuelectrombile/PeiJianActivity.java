/*
 * Runs a simulated one-tap check of six vehicle parts and handles taps on a few round buttons. A
 * tap on the main round bar starts two background threads. One counts the shared volatile progress
 * from 0 to 100 and posts message 0 at each step. The other posts messages 1 to 6 at fixed
 * intervals, then message 7. The Handler runs on the main thread and turns these messages into UI
 * changes: the main bar's number, an animation on each part's circle, and a completion toast.
 * onStart reapplies the background chosen in the "skin" preferences.
 */
package com.dravizo.shouniuelectrombile;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.customview.ComplexRoundProgressBar;
import com.dravizo.shouniuelectrombile.customview.HoloCircularImageView;
import com.dravizo.shouniuelectrombile.customview.HoloCircularProgressBar;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

public class PeiJianActivity extends BaseActivity {
	private ImageView imageView, imageView1, imageView2, imageView3,
			imageView4, imageView5, imageView6;
	private ComplexRoundProgressBar roundProgressBar1, roundProgressBar2,
			roundProgressBar3, mRoundProgressBar;
	private HoloCircularProgressBar holoCircularProgressBar1l,
			holoCircularProgressBar2l, holoCircularProgressBar3l,
			holoCircularProgressBar4l, holoCircularProgressBar5l,
			holoCircularProgressBar6l;
	private HoloCircularImageView holoCircularProgressBar1,
			holoCircularProgressBar2, holoCircularProgressBar3,
			holoCircularProgressBar4, holoCircularProgressBar5,
			holoCircularProgressBar6;
	private ObjectAnimator mProgressBarAnimator;
	protected boolean mAnimationHasEnded = false;
	private LinearLayout layoutgrid;
	private ScrollView scrolllist;
	TextView textView11, textView12, textView13, textView21, textView22,
			textView23, textView31, textView32, textView33, textView41,
			textView42, textView43, textView51, textView52, textView53,
			textView61, textView62, textView63;
	/**
	 * MAX_PROGRESS is the last value the counter posts. SLEEP_INTERVAL is the pause in
	 * milliseconds between steps, so a full count of 101 steps takes about 10.1 seconds.
	 */
	private final int MAX_PROGRESS = 100;
	private final int SLEEP_INTERVAL = 100;
	/**
	 * The counter thread writes this, and the main thread reads it in the Handler and in the click
	 * guard; volatile lets each thread see the latest value. After a finished scan it rests at
	 * 101, past MAX_PROGRESS.
	 */
	private volatile int progress = 0;
	boolean flag1 = false,flag2 = false,flag3 = false,flag4 = false,flag5 = false,flag6 = false;
	LinearLayout layout;
	SharedPreferences skin;
	DisplayMetrics displayMetrics = new DisplayMetrics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peijian);
		layout = (LinearLayout) findViewById(R.id.bg_peijian);
		// This is a private preferences file; onStart reads the "chooseItem" and "bg" keys from
		// it.
		skin = getSharedPreferences("skin", MODE_PRIVATE);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);		
		imageView = (ImageView) findViewById(R.id.imgback_peijian);
		mRoundProgressBar = (ComplexRoundProgressBar) findViewById(R.id.roundProgressBar_peijian);
		roundProgressBar1 = (ComplexRoundProgressBar) findViewById(R.id.roundProgressBar1_peijian);
		roundProgressBar2 = (ComplexRoundProgressBar) findViewById(R.id.roundProgressBar2_peijian);
		roundProgressBar3 = (ComplexRoundProgressBar) findViewById(R.id.roundProgressBar3_peijian);
		mRoundProgressBar.setText_content("一键体检");
		roundProgressBar1.setText_content("车辆信息");
		roundProgressBar2.setText_content("请求救援");
		roundProgressBar3.setText_content("意见反馈");
		holoCircularProgressBar1 = (HoloCircularImageView) findViewById(R.id.holoCircularProgressBar_grid_item1_mainpeijian);
		holoCircularProgressBar2 = (HoloCircularImageView) findViewById(R.id.holoCircularProgressBar_grid_item2_mainpeijian);
		holoCircularProgressBar3 = (HoloCircularImageView) findViewById(R.id.holoCircularProgressBar_grid_item3_mainpeijian);
		holoCircularProgressBar4 = (HoloCircularImageView) findViewById(R.id.holoCircularProgressBar_grid_item4_mainpeijian);
		holoCircularProgressBar5 = (HoloCircularImageView) findViewById(R.id.holoCircularProgressBar_grid_item5_mainpeijian);
		holoCircularProgressBar6 = (HoloCircularImageView) findViewById(R.id.holoCircularProgressBar_grid_item6_mainpeijian);
		holoCircularProgressBar1.setImgsrc(R.drawable.weihu_shengguang);
		holoCircularProgressBar2.setImgsrc(R.drawable.weihu_dianchi);
		holoCircularProgressBar3.setImgsrc(R.drawable.weihu_display);
		holoCircularProgressBar4.setImgsrc(R.drawable.weihu_power);
		holoCircularProgressBar5.setImgsrc(R.drawable.weihu_control);
		holoCircularProgressBar6.setImgsrc(R.drawable.weihu_other);
		layoutgrid = (LinearLayout) findViewById(R.id.layoutgrid_weihu);
		scrolllist = (ScrollView) findViewById(R.id.list_weihu);
		holoCircularProgressBar1l = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item1_mainweihu);
		holoCircularProgressBar2l = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item2_mainweihu);
		holoCircularProgressBar3l = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item3_mainweihu);
		holoCircularProgressBar4l = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item4_mainweihu);
		holoCircularProgressBar5l = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item5_mainweihu);
		holoCircularProgressBar6l = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar_list_item6_mainweihu);
		imageView1 = (ImageView) findViewById(R.id.img_list_item1_mainweihu);
		imageView2 = (ImageView) findViewById(R.id.img_list_item2_mainweihu);
		imageView3 = (ImageView) findViewById(R.id.img_list_item3_mainweihu);
		imageView4 = (ImageView) findViewById(R.id.img_list_item4_mainweihu);
		imageView5 = (ImageView) findViewById(R.id.img_list_item5_mainweihu);
		imageView6 = (ImageView) findViewById(R.id.img_list_item6_mainweihu);
		textView11 = (TextView) findViewById(R.id.text_list_item11_mainweihu);
		textView12 = (TextView) findViewById(R.id.text_list_item12_mainweihu);
		textView13 = (TextView) findViewById(R.id.text_list_item13_mainweihu);
		textView21 = (TextView) findViewById(R.id.text_list_item21_mainweihu);
		textView22 = (TextView) findViewById(R.id.text_list_item22_mainweihu);
		textView23 = (TextView) findViewById(R.id.text_list_item23_mainweihu);
		textView31 = (TextView) findViewById(R.id.text_list_item31_mainweihu);
		textView32 = (TextView) findViewById(R.id.text_list_item32_mainweihu);
		textView33 = (TextView) findViewById(R.id.text_list_item33_mainweihu);
		textView41 = (TextView) findViewById(R.id.text_list_item41_mainweihu);
		textView42 = (TextView) findViewById(R.id.text_list_item42_mainweihu);
		textView43 = (TextView) findViewById(R.id.text_list_item43_mainweihu);
		textView51 = (TextView) findViewById(R.id.text_list_item51_mainweihu);
		textView52 = (TextView) findViewById(R.id.text_list_item52_mainweihu);
		textView53 = (TextView) findViewById(R.id.text_list_item53_mainweihu);
		textView61 = (TextView) findViewById(R.id.text_list_item61_mainweihu);
		textView62 = (TextView) findViewById(R.id.text_list_item62_mainweihu);
		textView63 = (TextView) findViewById(R.id.text_list_item63_mainweihu);

		// Only the back image, the main round bar and the third round bar get the shared listener,
		// so taps on the first two bars do nothing here.
		imageView.setOnClickListener(clickListener);
		mRoundProgressBar.setOnClickListener(clickListener);
		roundProgressBar3.setOnClickListener(clickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A chooseItem below 6 means "bg" holds a drawable resource id, with R.drawable.backgrond
		// when unset. Otherwise "bg" is a number that names a PNG under external storage; for
		// example, bg 2 loads custom_bg2.png. Doing this in onStart applies a background chosen
		// elsewhere when the user returns.
		if (skin.getInt("chooseItem", 0) < 6) {
			layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
		} else {
			layout.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory()
					+ "/ShouNiuYunKong/Background/custom_bg"
					+ skin.getInt("bg", 0) + ".png"));
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (v == imageView) {
				finish();
			} else if (v == roundProgressBar3) {
				Intent intent = new Intent(PeiJianActivity.this,
						FeedbackActivity.class);
				startActivity(intent);
			} else if (v == mRoundProgressBar) {
				// 正在扫描时不再重复开始；扫描结束后从0重新开始
				if (progress > 0 && progress <= MAX_PROGRESS) {
					return;
				}
				// Trace: the loop below posts at progress 0 through 100, then increments to 101
				// and exits. After about 10.1 seconds, the guard above lets the next tap reset the
				// count to 0.
				progress = 0;
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (progress <= MAX_PROGRESS) {
							// Views may only be touched on the main thread, so the counter thread
							// posts a message and the Handler reads progress there.
							handler.obtainMessage(0).sendToTarget();
							try {
								Thread.sleep(SLEEP_INTERVAL);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							progress++;
						}

					}
				}).start();
				// Stops the last part animator saved by animate, so one left over from an earlier
				// scan no longer drives its circle.
				if (mProgressBarAnimator != null) {
					mProgressBarAnimator.cancel();
				}
				// Starts the part sequence alongside the counter; the two threads run
				// independently and share no lock.
				YanShi scanThread = new YanShi();
				scanThread.start();
								
			}

		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 mirrors the counter. Each of 1 to 6 animates one part circle toward a value
			// equal to its number over 1666 ms, which matches YanShi's spacing. what 7 reports the
			// end of the scan.
			if (msg.what == 0) {
				mRoundProgressBar.setProgress(progress);
			}else if (msg.what == 1) {
				animate(holoCircularProgressBar1, null, 1, 1666);
				
			}else if (msg.what == 2) {
				animate(holoCircularProgressBar2, null, 2, 1666);
				
			}else if (msg.what == 3) {
				animate(holoCircularProgressBar3, null, 3, 1666);
				
			}else if (msg.what == 4) {
				animate(holoCircularProgressBar4, null, 4, 1666);
				
			}else if (msg.what == 5) {
				animate(holoCircularProgressBar5, null, 5, 1666);
				
			}else if (msg.what == 6) {
				animate(holoCircularProgressBar6, null, 6, 1666);
				
			}else if (msg.what == 7) {
				ToastUtil.show(getApplicationContext(), "扫描完成");
			} 

		}
	};
	
	/**
	 * Builds an animator on the view's "progress" property with only the end value given, so it
	 * starts from whatever value the view holds. The result replaces mProgressBarAnimator, which
	 * the click handler cancels on the next scan.
	 */
	private void animate(final HoloCircularImageView progressBar, final Animator.AnimatorListener listener,
			final float progress, final long duration) {
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress",
				progress);
		mProgressBarAnimator.setDuration(duration);

		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				// Sets the target value when the animation ends, so the circle settles exactly on
				// it.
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
			// The caller's listener is added after the internal one; every Handler call passes
			// null.
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				// Each frame copies the animated float into the view through setProgress.
				progressBar.setProgress((Float) animation.getAnimatedValue());
				

			}
		});
		progressBar.setMarkerProgress(progress);
		mProgressBarAnimator.start();
		
	}
	
	/**
	 * Posts the six part messages 1666 ms apart, waits 2000 ms more, then posts 7. The toast
	 * therefore appears about 5 × 1666 + 1666 + 2000 = 11996 ms after the tap, after the counter's
	 * roughly 10.1 seconds.
	 */
	public class YanShi extends Thread{
		@Override
		public void run() {
			super.run();
			for (int i = 1; i <= 6; i++) {
				handler.obtainMessage(i).sendToTarget();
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
			handler.obtainMessage(7).sendToTarget();
			
		}
	}
	
}
