/*
 * Builds the home screen: it shows the account nickname and head image, the chosen vehicle's
 * cached battery level, and entries that open other activities or send lock, start and find-car
 * commands. Commands go over Bluetooth when the "bleConnetStatus" flag in the bleInfo preferences
 * is true, and otherwise go to the server through NetClientManager, whose reply arrives on
 * handler. Refresh asks the server for run data, and handler2 redraws the battery and caches it.
 * State is shared through the "zhanghao" preferences, keyed by the stored phone, and onCreateView
 * must run before onStart because it sets up the preferences and the views.
 */
package com.dravizo.shouniuelectrombile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.FollowLocationActivity;
import com.dravizo.shouniuelectrombile.GLBatteryActivity;
import com.dravizo.shouniuelectrombile.GLYunXingActivity;
import com.dravizo.shouniuelectrombile.MyInfoActivity;
import com.dravizo.shouniuelectrombile.R;
import com.dravizo.shouniuelectrombile.SoundLightActivity;
import com.dravizo.shouniuelectrombile.WeiHuActivity;
import com.dravizo.shouniuelectrombile.ble.BLECommand;
import com.dravizo.shouniuelectrombile.ble.PeripheralActivity;
import com.dravizo.shouniuelectrombile.ble.ScanningActivity;
import com.dravizo.shouniuelectrombile.customview.CircleImageView;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.OtherUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.SDCardUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflating with a null parent drops the layout params of fragment_one's root, and this annotation
 * silences the lint warning about that.
 */
@SuppressLint("InflateParams")
public class FragmentShouYe extends Fragment {

	/**
	 * Root view inflated in onCreateView, and init() finds every widget through it, so it has to
	 * be assigned first.
	 */
	private View view;
	/**
	 * Head image, sized in onCreateView to a square one sixth of the screen width; a click opens
	 * MyInfoActivity.
	 */
	private CircleImageView imgicon;
	/**
	 * Battery icon, whose drawable setBattery picks from the level buckets.
	 */
	private ImageView imgbattery;
	/**
	 * imageView3 to imageView6 are the lock, start, find-car and maintenance buttons, and
	 * textView4 to textView7 are their labels, which touchListener recolours.
	 */
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	private ImageView imageView6;
	/**
	 * Opens the scanning screen or the peripheral screen, depending on the stored Bluetooth
	 * connection flag.
	 */
	private TextView scanble;
	/**
	 * textView1 shows the nickname, textView2 the numeric battery level, textView3 triggers a
	 * refresh, and textView8 to textView14 are shortcut entries.
	 */
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	private TextView textView8;
	private TextView textView9;
	private TextView textView10;
	private TextView textView11;
	private TextView textView12;
	private TextView textView13;
	private TextView textView14;

	/**
	 * Many keys here are prefixed with the stored phone, such as phone+"choosedItem" and
	 * phone+"choosedCarSno", so each account keeps its own vehicle choice on the device.
	 */
	SharedPreferences mShared; // 信息存储参数
	/**
	 * Only read here; its "bleConnetStatus" flag decides whether Bluetooth or the network is used.
	 */
	SharedPreferences bleInfo;
	/**
	 * Created once in onCreateView and used by handler2 to save refreshed battery values.
	 */
	private SharedPreferences.Editor mEditor;
	/**
	 * emotoSno and tel are reassigned on every sendCommand call.
	 */
	private String emotoSno;
	private String tel;
	/**
	 * responseBody and status are written only by handler for message 37.
	 */
	private String responseBody;
	private boolean status;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Screen metrics are read before layout so the icon size can be derived from the width.
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view = inflater.inflate(R.layout.fragment_one, null);

		// 初始化
		mShared = getActivity().getSharedPreferences("zhanghao",
				getActivity().MODE_PRIVATE);
		mEditor = mShared.edit();
		bleInfo = getActivity().getSharedPreferences("bleInfo", Activity.MODE_PRIVATE);
		init();// 初始化所有控件

		// Integer division gives the side length, for example 1080 px wide gives 180 px and 720
		// gives 120.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 6);
		imgicon.setLayoutParams(layoutParams);
		// The chosen item index keys the cached battery "powerValue"+index; with nothing stored
		// the index is 0 and the default "80" is shown, which setBattery maps to data_charge4.
		int chooseitem = mShared.getInt(mShared.getString("phone", "")
				+ "choosedItem", 0);
		setBattery(mShared.getString("powerValue" + chooseitem, "80"));
		// These are the released-state images and labels, the same ones touchListener restores on
		// ACTION_UP.
		imageView3.setImageResource(R.drawable.main_lock);
		textView4.setText("一键锁定");
		imageView4.setImageResource(R.drawable.main_startup);
		textView5.setText("一键启动");

		// Every clickable widget shares one listener that dispatches on view id; the four action
		// images also get touchListener for their pressed look.
		imgicon.setOnClickListener(clickListener);
		textView3.setOnClickListener(clickListener);
		textView8.setOnClickListener(clickListener);
		textView9.setOnClickListener(clickListener);
		textView10.setOnClickListener(clickListener);
		textView11.setOnClickListener(clickListener);
		textView12.setOnClickListener(clickListener);
		textView13.setOnClickListener(clickListener);
		textView14.setOnClickListener(clickListener);
		imageView3.setOnClickListener(clickListener);
		imageView4.setOnClickListener(clickListener);
		imageView5.setOnClickListener(clickListener);
		imageView6.setOnClickListener(clickListener);
		imageView3.setOnTouchListener(touchListener);
		imageView4.setOnTouchListener(touchListener);
		imageView5.setOnTouchListener(touchListener);
		imageView6.setOnTouchListener(touchListener);
		scanble.setOnClickListener(clickListener);
		return view;
	}

	/**
	 * Runs each time the fragment starts, so changed nickname or head-image values show when the
	 * user comes back to this screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// An empty or missing nickname shows the placeholder text.
		if (mShared.getString("nickname", "").equals("")) {
			textView1.setText("我的昵称");
		} else {
			textView1.setText(mShared.getString("nickname", ""));
		}
		if (mShared.getString("touxiang", "").equals("")) {
			imgicon.setImageResource(R.drawable.user_icon);

		} else {
			// The head image is read from <first external
			// path>/ShouNiuYunKong/Users/<phone>/HeadIcon/<phone>_head.png.
			imgicon.setImageBitmap(OtherUtil.readBitmap(SDCardUtil
					.getFirstExterPath()
					+ "/ShouNiuYunKong/Users/"
					+ mShared.getString("phone", "") + "/HeadIcon",
					mShared.getString("phone", "") + "_head.png"));
		}
	}

	// 初始化
	private void init() {
		// Only looks up widgets and attaches no listeners; it needs view to be inflated already.
		imgicon = (CircleImageView) view.findViewById(R.id.imgicon_fragmentone);
		imgbattery = (ImageView) view.findViewById(R.id.imgbattery_fragmentone);
		imageView3 = (ImageView) view.findViewById(R.id.imglock_fragmentone);
		imageView4 = (ImageView) view.findViewById(R.id.imgstart_fragmentone);
		imageView5 = (ImageView) view.findViewById(R.id.imgfindcar_fragmentone);
		imageView6 = (ImageView) view.findViewById(R.id.imgweihu_fragmentone);
		scanble = (TextView) view.findViewById(R.id.scanble_fragmentone);
		textView1 = (TextView) view.findViewById(R.id.textname_fragmentone);
		textView2 = (TextView) view.findViewById(R.id.textbattery_fragmentone);
		textView3 = (TextView) view.findViewById(R.id.textshuaxin_fragmentone);
		textView4 = (TextView) view.findViewById(R.id.textlock_fragmentone);
		textView5 = (TextView) view.findViewById(R.id.textstart_fragmentone);
		textView6 = (TextView) view.findViewById(R.id.textfindcar_fragmentone);
		textView7 = (TextView) view.findViewById(R.id.textweihu_fragmentone);
		textView8 = (TextView) view.findViewById(R.id.textglbattery_fragmentone);
		textView9 = (TextView) view.findViewById(R.id.textglrun_fragmentone);
		textView10 = (TextView) view.findViewById(R.id.textlocation_fragmentone);
		textView11 = (TextView) view.findViewById(R.id.textsoundlight_fragmentone);
		textView12 = (TextView) view.findViewById(R.id.textpeijian_fragmentone);
		textView13 = (TextView) view.findViewById(R.id.textdiy_fragmentone);
		textView14 = (TextView) view.findViewById(R.id.textzixun_fragmentone);
	}

	/**
	 * On ACTION_DOWN it sets orange text (230,120,23) and the pressed drawable, and on ACTION_UP
	 * it restores white text and the normal drawable.
	 */
	@SuppressLint("ClickableViewAccessibility")
	OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == imageView3) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
					textView4.setTextColor(Color.rgb(230, 120, 23));
					imageView3.setImageResource(R.drawable.main_lock1);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {// 弹起
					textView4.setTextColor(Color.rgb(255, 255, 255));
					imageView3.setImageResource(R.drawable.main_lock);
				}
			} else if (v == imageView4) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
					textView5.setTextColor(Color.rgb(230, 120, 23));
					imageView4.setImageResource(R.drawable.main_startup1);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {// 弹起
					textView5.setTextColor(Color.rgb(255, 255, 255));
					imageView4.setImageResource(R.drawable.main_startup);
				}

			} else if (v == imageView5) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
					textView6.setTextColor(Color.rgb(230, 120, 23));
					imageView5.setImageResource(R.drawable.main_xunche1);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {// 弹起
					textView6.setTextColor(Color.rgb(255, 255, 255));
					imageView5.setImageResource(R.drawable.main_xunche);
				}
			}else if (v == imageView6) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
					textView7.setTextColor(Color.rgb(230, 120, 23));
					imageView6.setImageResource(R.drawable.main_defind1);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {// 弹起
					textView7.setTextColor(Color.rgb(255, 255, 255));
					imageView6.setImageResource(R.drawable.main_defind);
				}
			}
			// Returning false leaves the event unconsumed, so the view's click handling still runs
			// and clickListener fires.
			return false;
		}
	};

	// 实例化消息处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Receives sendBLELog results: what 37 carries a JSON body with a boolean "status", and
		// what 38 carries an HTTP code as text, which ParseCode turns into a message.
		public void handleMessage(Message msg) {
			if (msg.what == 37) {
				responseBody = msg.obj.toString();
				// 解析返回的状态位
				try {
					// A malformed body or a missing or non-boolean "status" ends in the catch
					// block and counts as a failure.
					JSONObject jsonObject = new JSONObject(responseBody);
					status = jsonObject.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
					status = false;
				}
				if (status == true) {
					ToastUtil.showToast(getActivity(), "命令发送成功！",
							2000);
				} else {
					ToastUtil.showToast(getActivity(), "命令发送失败！",
							2000);
				}
			} else if(msg.what == 38){
				// msg.obj must be decimal integer text for Integer.valueOf to parse it.
				ToastUtil.showToast(getActivity(), ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);
			}
		}
	};
	/**
	 * Dispatches on view id; ids with no case fall to default and do nothing.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgicon_fragmentone:
				Intent myinfo = new Intent(getActivity(), MyInfoActivity.class);
				getActivity().startActivity(myinfo);
				break;
			case R.id.scanble_fragmentone:
				// When the flag is absent or false the scanning screen opens; when it is true the
				// peripheral screen opens.
				if (!bleInfo.getBoolean("bleConnetStatus", false)) {
					Intent ble = new Intent(getActivity(), ScanningActivity.class);
					getActivity().startActivity(ble);
				} else{
					Intent ble = new Intent(getActivity(), PeripheralActivity.class);
					getActivity().startActivity(ble);
				}
				break;
			// All three vehicle actions pass a command name to sendCommand, which picks the
			// transport.
			case R.id.imgstart_fragmentone:
				sendCommand("COMMAND_STARTCAR");
				break;
			case R.id.imglock_fragmentone:
				sendCommand("COMMAND_LOCKCAR");
				break;
			case R.id.imgfindcar_fragmentone:
				sendCommand("COMMAND_FINDCAR");
				break;
			case R.id.imgweihu_fragmentone:
				Intent weihu = new Intent(getActivity(), WeiHuActivity.class);
				getActivity().startActivity(weihu);
				break;
			case R.id.textlocation_fragmentone:
				Intent location = new Intent(getActivity(),
						FollowLocationActivity.class);
				getActivity().startActivity(location);
				break;
			case R.id.textglbattery_fragmentone:
				Intent glbattery = new Intent(getActivity(),
						GLBatteryActivity.class);
				getActivity().startActivity(glbattery);
				break;
			case R.id.textglrun_fragmentone:
				Intent glrun = new Intent(getActivity(), GLYunXingActivity.class);
				getActivity().startActivity(glrun);
				break;
			case R.id.textsoundlight_fragmentone:
				Intent soundlight = new Intent(getActivity(),
						SoundLightActivity.class);
				getActivity().startActivity(soundlight);
				break;
			case R.id.textpeijian_fragmentone:
				ToastUtil.showToast(getActivity(),
						"配件服务功能尚未开通！", 2000);
				break;
			case R.id.textdiy_fragmentone:
				ToastUtil.showToast(getActivity(),
						"DIY服务功能尚未开通！", 2000);
				break;
			case R.id.textzixun_fragmentone:
				ToastUtil.showToast(getActivity(),
						"资讯服务功能尚未开通！", 2000);
				break;
			// The refresh needs network access, and it sends the stored token and chosen car
			// serial; the reply goes to handler2.
			case R.id.textshuaxin_fragmentone:
				if (NetHelperUtil.IsHaveInternet(getActivity())) {
					new NetClientManager().refreshRunData(getActivity().getApplicationContext(),
							mShared.getString("token", ""), mShared.getString(mShared.getString("phone", "") + "choosedCarSno", ""), handler2);
				} else {
					ToastUtil.showToast(getActivity(),
							"网络异常！请检查您的网络设置", 5000);
				}
				break;
			default:
				break;
			}
		}
	};
	// 定义返回信息的处理类
	@SuppressLint("HandlerLeak")
	private Handler handler2 = new Handler() {
		// What 45 carries a JSON array whose first object holds "Dianchishengyu", the battery
		// value, and what 46 carries a failure HTTP code as text.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 45) {
				try {
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					// Only element 0 is read, and an empty array throws a JSONException that is
					// caught with no toast.
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					setBattery(jsonObject.getString("Dianchishengyu"));
					int chooseitem = mShared.getInt(mShared.getString("phone", "") + "choosedItem", 0);
					// The value is saved under the same "powerValue"+index key that onCreateView
					// reads, so the next creation shows the last refreshed value.
					mEditor.putString("powerValue" + chooseitem, jsonObject.getString("Dianchishengyu"));
					// commit writes synchronously before the success toast.
					mEditor.commit();
					ToastUtil.showToast(getActivity(), "当前车辆的电量刷新成功！", 3000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(msg.what == 46){
				ToastUtil.showToast(getActivity(), "由于系统原因刷新电量失败！\n"+ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);
			}
		}
	};
	
	// 发送命令：蓝牙已连接时走蓝牙，否则经网络发送
	private void sendCommand(String commandStr) {
		// The car serial comes from phone+"choosedCarSno" (empty if unset), tel is fixed at "00",
		// and both go with the command name into BLECommand.produceBLECommand.
		emotoSno = mShared.getString(
				mShared.getString("phone", "") + "choosedCarSno", "");
		tel = "00";
		
		// With no Bluetooth connection the command is sent to the server as a log request, and the
		// result reaches handler as message 37 or 38.
		if (!bleInfo.getBoolean("bleConnetStatus", false)) {
			if (NetHelperUtil.IsHaveInternet(getActivity())) {
				new NetClientManager().sendBLELog(getActivity().getApplicationContext(),
						mShared.getString("token", ""),
						emotoSno,
						BLECommand.produceBLECommand(emotoSno, tel, commandStr),
						handler);
			} else {
				ToastUtil.showToast(
						getActivity(),
						"网络异常！请您检查系统网络设置；\n或者可以通过蓝牙连接设备发送命令",
						5000);
			}
		} else {
			// The Bluetooth path gives no reply handler, so this method shows no success or
			// failure toast for it.
			BLECommand.sendBLECommand(getActivity().getApplicationContext(),
					BLECommand.produceBLECommand(emotoSno, tel, commandStr));
		}
	}
	/**
	 * Parses the text as a float, which throws NumberFormatException on non-numeric text such as
	 * "", and shows it in float form, so "80" displays as "80.0". Buckets: up to 5 gives charge0,
	 * then (5,20] charge1, (20,40] charge2, (40,60] charge3, (60,80] charge4, and above 80
	 * charge5. For example "45" gives charge3, and NaN matches no branch and leaves the icon
	 * unchanged.
	 */
	private void setBattery(String powerValueStr){
		float powerValue = Float.valueOf(powerValueStr);
		textView2.setText(String.valueOf(powerValue));
		if(powerValue<=5){
			imgbattery.setImageResource(R.drawable.data_charge0);
		}else if(powerValue>5&&powerValue<=20){
			imgbattery.setImageResource(R.drawable.data_charge1);
		}else if(powerValue>20&&powerValue<=40){
			imgbattery.setImageResource(R.drawable.data_charge2);
		}else if(powerValue>40&&powerValue<=60){
			imgbattery.setImageResource(R.drawable.data_charge3);
		}else if(powerValue>60&&powerValue<=80){
			imgbattery.setImageResource(R.drawable.data_charge4);
		}else if(powerValue>80){
			imgbattery.setImageResource(R.drawable.data_charge5);
		}
	}
}
