/*
 * Builds the account menu. Six rounded text entries share one click listener: five open other
 * activities and the sixth opens a logout confirmation dialog. Confirming builds a UserInfo
 * holding the phone, the push channel id and the device UUID. When the device is online,
 * NetClientManager.logout reports back through the handler: message 15 runs the local logout and
 * message 16 shows error text derived from a numeric code. When offline, the local logout runs at
 * once. The local logout stops push, clears the "zhanghao" preferences, resets the PubService
 * flag, opens LoginActivity and finishes the collected activities.
 */
package com.dravizo.shouniuelectrombile.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dravizo.shouniuelectrombile.BindNewCarActivity;
import com.dravizo.shouniuelectrombile.ChongZhiActivity;
import com.dravizo.shouniuelectrombile.InfoJavaBean.UserInfo;
import com.dravizo.shouniuelectrombile.LoginActivity;
import com.dravizo.shouniuelectrombile.R;
import com.dravizo.shouniuelectrombile.SysConfigActivity;
import com.dravizo.shouniuelectrombile.UserCenterActivity;
import com.dravizo.shouniuelectrombile.ZhuXiaoCarActivity;
import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.otherclass.ActivityCollector;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.otherclass.PubService;
import com.dravizo.shouniuelectrombile.util.BaiDuPushUtil;
import com.dravizo.shouniuelectrombile.util.DeviceUuidFactory;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

/**
 * 用户中心的相关配置功能
 */
@SuppressLint("InflateParams")
public class FragmentMyConfig extends Fragment {
	// 成员变量
	SharedPreferences mShared = null;
	/**
	 * A separate "sysconfig" file, read here only for the push channel id at logout.
	 */
	SharedPreferences sysConfig;
	/**
	 * An editor on the "zhanghao" file, which logOff uses to wipe the account data.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Filled in onCreateView and later used to size the logout dialog.
	 */
	DisplayMetrics displayMetrics = new DisplayMetrics();
	RoundCornerTextView cornerTextView1;
	RoundCornerTextView cornerTextView2;
	RoundCornerTextView cornerTextView3;
	RoundCornerTextView cornerTextView4;
	RoundCornerTextView cornerTextView5;
	RoundCornerTextView cornerTextView6;
	/**
	 * Kept as a field so the dialog's button listener can dismiss it.
	 */
	private AlertDialog alertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化
		View view = inflater.inflate(R.layout.fragment_four, null);
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		mShared = getActivity().getSharedPreferences("zhanghao", Context.MODE_PRIVATE);
		editor = mShared.edit();
		sysConfig = getActivity().getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
		// 圆角矩形文本设置点击事件
		cornerTextView1 = (RoundCornerTextView) view
				.findViewById(R.id.text1_fragfour);
		cornerTextView2 = (RoundCornerTextView) view
				.findViewById(R.id.text2_fragfour);
		cornerTextView3 = (RoundCornerTextView) view
				.findViewById(R.id.text3_fragfour);
		cornerTextView4 = (RoundCornerTextView) view
				.findViewById(R.id.text4_fragfour);
		cornerTextView5 = (RoundCornerTextView) view
				.findViewById(R.id.text5_fragfour);
		cornerTextView6 = (RoundCornerTextView) view
				.findViewById(R.id.text6_fragfour);
		cornerTextView1.setOnClickListener(clickListener);
		cornerTextView2.setOnClickListener(clickListener);
		cornerTextView3.setOnClickListener(clickListener);
		cornerTextView4.setOnClickListener(clickListener);
		cornerTextView5.setOnClickListener(clickListener);
		cornerTextView6.setOnClickListener(clickListener);
		return view;
	}

	// 构造圆角矩形文本的点击事件
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Dispatches by view id; ids not listed here are ignored.
			switch (view.getId()) {
			// 绑定新车辆
			case R.id.text1_fragfour:
				Intent intent1 = new Intent(getActivity(),
						BindNewCarActivity.class);
				getActivity().startActivity(intent1);
				break;
			// 注销车辆
			case R.id.text2_fragfour:
				Intent intent2 = new Intent(getActivity(),
						ZhuXiaoCarActivity.class);
				getActivity().startActivity(intent2);
				break;
			// 用户中心
			case R.id.text3_fragfour:
				Intent intent3 = new Intent(getActivity(),
						UserCenterActivity.class);
				getActivity().startActivity(intent3);
				break;
			// 充值中心
			case R.id.text4_fragfour:
				Intent intent4 = new Intent(getActivity(),
						ChongZhiActivity.class);
				getActivity().startActivity(intent4);
				break;
			// 系统配置
			case R.id.text5_fragfour:
				Intent intent5 = new Intent(getActivity(),
						SysConfigActivity.class);
				getActivity().startActivity(intent5);
				break;
			// 退出账号
			case R.id.text6_fragfour:
				quitAccount();
				break;

			}
		}
	};

	// 退出账号
	private void quitAccount() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_aboutmy, null);
		// These locals shadow the menu fields. They are the dialog's two buttons, and the listener
		// below tells them apart by identity.
		final RoundCornerTextView cornerTextView1 = (RoundCornerTextView) view
				.findViewById(R.id.text1_dialog_aboutmy);
		final RoundCornerTextView cornerTextView2 = (RoundCornerTextView) view
				.findViewById(R.id.text2_dialog_aboutmy);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.show();
		final WindowManager.LayoutParams lp = alertDialog.getWindow()
				.getAttributes();
		// The dialog width is five sixths of the screen width, for example 900 px on a 1080 px
		// screen. It is applied to the window after show().
		lp.width = displayMetrics.widthPixels * 5 / 6;
		alertDialog.getWindow().setAttributes(lp);
		// 圆角矩形文本设置点击事件
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the first button starts a logout, and both buttons dismiss the dialog
				// afterwards.
				if (view == cornerTextView1) {
					UserInfo userInfo = new UserInfo();
					userInfo.setPhone(mShared.getString("phone", ""));
					userInfo.setChannelId(sysConfig.getString(
							"BaiDuPush_ChannelID", ""));
					String uuid = DeviceUuidFactory
							.getUUID(getActivity().getApplicationContext());
					userInfo.setUuid(uuid);
					// When online, the outcome arrives later as handler message 15 or 16. When
					// offline, the account is dropped locally without contacting the server.
					if (NetHelperUtil.IsHaveInternet(getActivity())) {
						NetClientManager manager = new NetClientManager();
						manager.logout(getActivity().getApplicationContext(),
								userInfo, handler);
					} else {
						logOff();
					}
				}
				alertDialog.dismiss();
			}
		};
		cornerTextView1.setOnClickListener(listener);
		cornerTextView2.setOnClickListener(listener);
	}

	// 退出登录
	private void logOff() {
		// 停止百度推送
		BaiDuPushUtil.stopReceivePush(getActivity()
				.getApplicationContext());
		// 清空用户相关信息数据，token、phone、password、is_login状态
		editor.remove("phone");
		editor.remove("password");
		editor.remove("token");
		editor.remove("is_login");
		// On commit, clear() drops every key in the zhanghao file, including the per-phone
		// chosen-car entries, not only the four keys removed above.
		editor.clear();
		editor.commit();
		PubService.isrun = false;
		// 返回登录界面
		Intent intent3 = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent3);
		ActivityCollector.finishAll();
	}

	/**
	 * This handler is passed to NetClientManager.logout, and only messages with what equal to 15
	 * or 16 are acted on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// 主线程接受message消息
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 15 runs the same local logout as the offline path and then finishes the
			// host activity.
			case 15:
				logOff();
				getActivity().finish();
				break;
			case 16:
				// msg.obj must render as a decimal integer, otherwise Integer.valueOf throws
				// NumberFormatException. ParseCode turns the code into text, which is shown for 5
				// seconds.
				int code = Integer.valueOf(msg.obj.toString());
				ToastUtil.showToast(getActivity(),
						ParseCode.parseHttpCode(code), 5 * 1000L);
				break;
			default:
				break;
			}
		}
	};
}
