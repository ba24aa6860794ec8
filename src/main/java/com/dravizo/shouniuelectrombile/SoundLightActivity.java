/*
 * Lets the user switch the headlight, emergency mode and alarm on or off, and sound the horn, on
 * the vehicle whose serial is stored for the logged-in phone. Each switch keeps its state as a
 * click counter in the "lightstate" preferences, keyed by serial plus a suffix. An odd count means
 * on and an even count means off. A click sends a command straight over BLE when bleInfo says a
 * link is up; otherwise it goes through NetClientManager, whose reply arrives in handler as
 * message 37 or 38. touchListener gives press feedback, and clickListener then sends the command,
 * bumps the counter and commits it.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravizo.shouniuelectrombile.ble.BLECommand;
import com.dravizo.shouniuelectrombile.customview.RoundCornerLinearLayout;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 声光设置页面
 */
@SuppressLint("ClickableViewAccessibility")
public class SoundLightActivity extends BaseActivity {
	ImageView imgback,imageView1,imageView2,imageView3,imageView4;
	RoundCornerLinearLayout cornerLinearLayout1,cornerLinearLayout2,cornerLinearLayout3,cornerLinearLayout4;
	LinearLayout layout;
	SharedPreferences skin,mShared,bleInfo,lightstate;
	private SharedPreferences.Editor editor;
	private String token, emotoSno,tel;
	/**
	 * Per-row click counters, loaded in onResume and bumped by one on each click; their parity,
	 * not their size, decides what a row shows.
	 */
	private long flag1,flag2,flag3,flag4;
	
	
	private boolean status;
	private String responseBody;

	/**
	 * Toast labels indexed by the last argument of the seven-argument sendCommand; index 0 is
	 * blank because rows are numbered from 1.
	 */
	private String[] strings={"","前大灯","喇    叭","应急模式","车载警报"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gl_soundlight);
		
		layout=(LinearLayout)findViewById(R.id.bg_glsoundlight);
		
		skin=getSharedPreferences("skin",MODE_PRIVATE);// 保存上次皮肤选择
		mShared=getSharedPreferences("zhanghao",MODE_PRIVATE);// 用户信息存储
		bleInfo=getSharedPreferences("bleInfo", MODE_PRIVATE);
		lightstate=getSharedPreferences("lightstate", MODE_PRIVATE);
		// One editor serves the whole activity; clickListener puts counters into it and commits
		// after each click.
		editor=lightstate.edit();
		init();
	}
	
	private void init() {
		cornerLinearLayout1=(RoundCornerLinearLayout)findViewById(R.id.layout1_glsl);
		cornerLinearLayout2=(RoundCornerLinearLayout)findViewById(R.id.layout2_glsl);
		cornerLinearLayout3=(RoundCornerLinearLayout)findViewById(R.id.layout3_glsl);
		cornerLinearLayout4=(RoundCornerLinearLayout)findViewById(R.id.layout4_glsl);
		imgback=(ImageView)findViewById(R.id.imgback_glsoundlight);
		imageView1=(ImageView)findViewById(R.id.imgfrontlight_glsl);
		imageView2=(ImageView)findViewById(R.id.imglaba_glsl);
		imageView3=(ImageView)findViewById(R.id.imgyingji_glsl);
		imageView4=(ImageView)findViewById(R.id.imgbaojing_glsl);
		imgback.setOnClickListener(clickListener);
		cornerLinearLayout1.setOnClickListener(clickListener);
		cornerLinearLayout2.setOnClickListener(clickListener);
		cornerLinearLayout3.setOnClickListener(clickListener);
		cornerLinearLayout4.setOnClickListener(clickListener);
		cornerLinearLayout1.setOnTouchListener(touchListener);
		cornerLinearLayout2.setOnTouchListener(touchListener);
		cornerLinearLayout3.setOnTouchListener(touchListener);
		cornerLinearLayout4.setOnTouchListener(touchListener);
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// A chooseItem below 6 means "bg" holds a drawable resource id; otherwise "bg" is a number
		// naming a picture file, e.g. bg 2 loads custom_bg2.png from that external-storage folder.
		if (skin.getInt("chooseItem", 0)<6) {
			layout.setBackgroundResource(skin.getInt("bg",R.drawable.backgrond));
		}else {
			layout.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory()+"/ShouNiuYunKong/Background/custom_bg"+skin.getInt("bg",0)+".png"));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		token = mShared.getString("token", "");
		tel = "00";
		// The serial's key is the saved phone plus "choosedCarSno", so each account remembers its
		// own chosen vehicle.
		emotoSno=mShared.getString(mShared.getString("phone", "")+"choosedCarSno", "");
		
		flag1=lightstate.getLong(emotoSno+"FL", 0);
        flag2=lightstate.getLong(emotoSno+"LB", 0);
        flag3=lightstate.getLong(emotoSno+"YJ", 0);
        flag4=lightstate.getLong(emotoSno+"BJ", 0);
        initLight(imageView1,cornerLinearLayout1,flag1);
        initLight(imageView3,cornerLinearLayout3,flag3);
        // The horn row is left out: it has no lasting state and only lights while pressed, in
        // daKai.
        initLight(imageView4,cornerLinearLayout4,flag4);
	}
    /*
     * 按键初始化
     */
    private void initLight(ImageView iv,RoundCornerLinearLayout layout,long flag){
        
        // Parity example: a stored 4 is even, so the row is drawn off; after one more click it is
        // 5 and drawn on.
        if (flag%2==0) {
            layout.setBackgroundColor(Color.argb(32, 255, 255, 255));
            iv.setImageResource(R.drawable.shengguang_close);
        }else {
            layout.setBackgroundColor(Color.rgb(230, 120, 23));
            iv.setImageResource(R.drawable.shengguang_open);
        }
    }
	/*
	 * 命令发送方法
	 */
	private void sendCommand(long flag, String comm){
		// The same bleInfo flag decides the route in both sendCommand methods: BLE when connected,
		// server otherwise.
		if (!bleInfo.getBoolean("bleConnetStatus", false)) {
			if (NetHelperUtil.IsHaveInternet(SoundLightActivity.this)) {
				// A connection may be reported while its type is NETTYPE_NONE; that case gets the
				// same warning as no connection at all.
				if (NetHelperUtil.getNetworkType(SoundLightActivity.this)==NetHelperUtil.NETTYPE_NONE) {
					ToastUtil.showToast(SoundLightActivity.this, "网络异常！请您检查系统网络设置；\n或者可以通过蓝牙连接设备发送命令", 5000);
				}else {
					NetClientManager netClientManager=new NetClientManager();
					netClientManager.sendBLELog(getApplicationContext(), token, emotoSno, BLECommand.produceBLECommand(emotoSno, tel ,comm),handler);
				}
			}else {
				ToastUtil.showToast(SoundLightActivity.this, "网络异常！请您检查系统网络设置；\n或者可以通过蓝牙连接设备发送命令", 5000);
			}
		}else {
			BLECommand.sendBLECommand(getApplicationContext(), BLECommand.produceBLECommand(emotoSno, tel, comm));
		}
	}
	/*
	 * 命令发送方法
	 */
	private void sendCommand(long flag,ImageView iv,RoundCornerLinearLayout layout,String comm1,String comm2,int index){
		// flag is the count before this click: even means the row is off, so comm1 (the "on"
		// command) is sent; odd sends comm2.
		if (flag%2==0) {
			if (!bleInfo.getBoolean("bleConnetStatus", false)) {
				if (NetHelperUtil.IsHaveInternet(SoundLightActivity.this)) {
					NetClientManager netClientManager=new NetClientManager();
					netClientManager.sendBLELog(getApplicationContext(), token, emotoSno, BLECommand.produceBLECommand(emotoSno, tel ,comm1),handler);
				}else {
					ToastUtil.showToast(SoundLightActivity.this, "网络异常！请您检查系统网络设置；\n或者可以通过蓝牙连接设备发送命令", 5000);
				}
			}else {
				BLECommand.sendBLECommand(getApplicationContext(), BLECommand.produceBLECommand(emotoSno, tel, comm1));
			}
			// The row is redrawn at once, before any server reply; handler only shows a success or
			// failure toast.
			layout.setBackgroundColor(Color.rgb(230, 120, 23));;
			iv.setImageResource(R.drawable.shengguang_open);;
			ToastUtil.showToast(SoundLightActivity.this, strings[index]+"打开", 2000);
		}else {
			if (!bleInfo.getBoolean("bleConnetStatus", false)) {
				if (NetHelperUtil.IsHaveInternet(SoundLightActivity.this)) {
					NetClientManager netClientManager= new NetClientManager();
					netClientManager.sendBLELog(getApplicationContext(), token, emotoSno, BLECommand.produceBLECommand(emotoSno, tel ,comm2),handler);
				}else {
					ToastUtil.showToast(SoundLightActivity.this, "网络异常！请您检查系统网络设置；\n或者可以通过蓝牙连接设备发送命令", 5000);
				}
			}else {
				BLECommand.sendBLECommand(getApplicationContext(), BLECommand.produceBLECommand(emotoSno, tel, comm2));
			}
			layout.setBackgroundColor(Color.argb(32, 255, 255, 255));;
			iv.setImageResource(R.drawable.shengguang_close);;
			ToastUtil.showToast(SoundLightActivity.this, strings[index]+"关闭", 2000);
		}
		
	}
	/**
	 * 打开
	 */
	private void daKai(MotionEvent e,ImageView iv){
		// Gives press feedback only. ACTION_UP puts the toggle rows back to their real state, and
		// a click then shows the new one. Only the horn row also changes its background.
		if (e.getAction()==MotionEvent.ACTION_DOWN) {
			iv.setImageResource(R.drawable.shengguang_open);
			if (iv==imageView2) {
				cornerLinearLayout2.setBackgroundColor(Color.rgb(230, 120, 23));
			}
		}
		if (e.getAction()==MotionEvent.ACTION_UP) {
			iv.setImageResource(R.drawable.shengguang_close);
			if (iv==imageView2) {
				cornerLinearLayout2.setBackgroundColor(Color.argb(32, 255, 255, 255));
			}
			// 松开时（手指滑出未点击也是）各开关行恢复实际状态
			initLight(imageView1,cornerLinearLayout1,flag1);
			initLight(imageView3,cornerLinearLayout3,flag3);
			initLight(imageView4,cornerLinearLayout4,flag4);
		}
	}
	/*
	 * View点击监听
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgback_glsoundlight:
				SoundLightActivity.this.finish();
				break;
			case R.id.layout1_glsl://前大灯
				// sendCommand must see the old counter, so the increment comes after it.
				sendCommand(flag1, imageView1, cornerLinearLayout1, "COMMAND_ON_FL", "COMMAND_OFF_FL", 1);
				flag1++;
				editor.putLong(emotoSno+"FL", flag1);
				break;
			case R.id.layout2_glsl://喇叭
				// The horn sends the same command on every click, whatever its counter holds.
				sendCommand(flag2, "COMMAND_HORN");
				flag2++;
				editor.putLong(emotoSno+"LB", flag2);
				break;
			case R.id.layout3_glsl://应急
				sendCommand(flag3, imageView3, cornerLinearLayout3, "COMMAND_ON_EMERGENCY", "COMMAND_OFF_EMERGENCY", 3);
				flag3++;
				editor.putLong(emotoSno+"YJ", flag3);
				break;
			case R.id.layout4_glsl://报警
				sendCommand(flag4, imageView4, cornerLinearLayout4, "COMMAND_0NALARM", "COMMAND_0FFALARM", 4);
				flag4++;
				editor.putLong(emotoSno+"BJ", flag4);
				break;
			default:
				break;
			}
			// Runs for every click, including back, where nothing was put beforehand.
			editor.commit();
		}
	};
	View.OnTouchListener touchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v==cornerLinearLayout1) {
				daKai(event,imageView1);
			}else if (v==cornerLinearLayout2) {
				daKai(event,imageView2);
			}else if (v==cornerLinearLayout3) {
				daKai(event,imageView3);
			}else if (v==cornerLinearLayout4) {
				daKai(event,imageView4);
			}
			// Returning false leaves the event unconsumed, so the view's own handling still runs
			// and a tap reaches clickListener.
			return false;
		}
	};
	/*
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// 37 carries the server's JSON reply body; 38 carries an HTTP status code as text.
			if (msg.what == 37) {
				responseBody = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(responseBody);
					// If parsing fails, the command counts as failed.
					status = json.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
					status = false;
				}
				if (status) {
					ToastUtil.showToast(SoundLightActivity.this, "命令发送成功！", 2000);
				} else {
					ToastUtil.showToast(SoundLightActivity.this, "命令发送失败！", 2000);
				}
			} else if (msg.what == 38) {
				// ParseCode turns the code into a message for the user.
				ToastUtil.showToast(SoundLightActivity.this,ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 3000);
			}
		}
	};
}
