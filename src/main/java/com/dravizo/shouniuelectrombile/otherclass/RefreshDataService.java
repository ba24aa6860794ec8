/*
 * While started, the service posts refreshTask on the main-thread handler. The task reads the
 * token and the selected car's sno from the "zhanghao" preferences, asks NetClientManager for run
 * data with the handler as reply target, and reschedules itself every INTERVAL ms. The handler
 * acts only on message 45: it parses the first element of the JSON array reply and rebroadcasts
 * its fields as string extras. isRunning keeps a second start from posting a second loop and drops
 * late callbacks after onDestroy.
 */
package com.dravizo.shouniuelectrombile.otherclass;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dravizo.shouniuelectrombile.util.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运行期间每隔几秒向服务器查询当前所选车辆的运行数据，
 * 并以广播AppConstants.RUN_DATA_RECEIVER发给电池和运行页面。
 */
public class RefreshDataService extends Service {

	// 查询间隔，毫秒
	private static final long INTERVAL = 3000;

	private SharedPreferences mShared;
	private boolean isRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mShared = getSharedPreferences("zhanghao", MODE_PRIVATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start posts the task; otherwise every later start would add another loop
		// polling alongside it.
		if (!isRunning) {
			isRunning = true;
			handler.post(refreshTask);
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		handler.removeCallbacks(refreshTask);
		// Removes queued replies so none is broadcast after the service stops; replies arriving
		// later are dropped by the isRunning check in handleMessage.
		handler.removeMessages(45);
		super.onDestroy();
	}

	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (!isRunning) {
				return;
			}
			// 每次都重新读取，账号或所选车辆可能已在别处改变
			String token = mShared.getString("token", "");
			// The selected car is stored per account, under phone + "choosedCarSno"; phone "123"
			// reads the key "123choosedCarSno".
			String sno = mShared.getString(mShared.getString("phone", "") + "choosedCarSno", "");
			new NetClientManager().refreshRunData(getApplicationContext(), token, sno, handler);
			// The task reschedules right after sending the request, not when the reply comes, so a
			// request goes out every 3000 ms however slow the replies are.
			handler.postDelayed(refreshTask, INTERVAL);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 45 || !isRunning) {
				return;
			}
			try {
				JSONArray jsonArray = new JSONArray(msg.obj.toString());
				// An empty array carries no data, and nothing is broadcast.
				if (jsonArray.length() == 0) {
					return;
				}
				JSONObject data = jsonArray.getJSONObject(0);
				Intent intent = new Intent(AppConstants.RUN_DATA_RECEIVER);
				intent.putExtra("speed", data.getString("Speed"));
				intent.putExtra("dianchishengyu", data.getString("Dianchishengyu"));
				intent.putExtra("zuigaosudu", data.getString("Zuigaosudu"));
				intent.putExtra("qidongdianliu", data.getString("Qidongdianliu"));
				intent.putExtra("bailitisu", data.getString("Bailitisu"));
				intent.putExtra("leijixingshi", data.getString("Leijixingshi"));
				intent.putExtra("yujixingshi", data.getString("Yujixingshi"));
				intent.putExtra("zhuanxiangdeng", data.getString("Zhuanxiangdeng"));
				intent.putExtra("isCharge", data.getString("Ischarge"));
				sendBroadcast(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
