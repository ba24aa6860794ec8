/*
 * Lets the user scan for Bluetooth Low Energy devices or pick one remembered earlier, then opens
 * PeripheralActivity with that device's name, address and signal strength and closes itself. Each
 * scan result reaches handleFoundDevice through the BleWrapper callback and is added to the
 * found-devices list on the UI thread. The history list is rebuilt from the "bleInfo" preferences
 * on every resume. The shared flag mScanning is set by the scan button, the timeout, item clicks
 * and onPause, and each of them then calls initScan so the button text and views match it.
 */
package com.dravizo.shouniuelectrombile.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravizo.shouniuelectrombile.BLEHelpActivity;
import com.dravizo.shouniuelectrombile.BaseActivity;
import com.dravizo.shouniuelectrombile.R;
import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.customview.SearchDevicesView;

public class ScanningActivity extends BaseActivity {
	private DeviceListAdapter mDevicesListAdapter = null;
	private DeviceHistoryListAdapter mDevicesHistoryListAdapter = null;
	private BleWrapper mBleWrapper = null;
	private static final int ENABLE_BT_REQUEST_ID = 1;
	private static final long SCANNING_TIMEOUT = 10 * 1000; // 10 seconds
	/**
	 * Single source of truth for initScan: true shows the searching view and hides the lists,
	 * false does the reverse.
	 */
	private boolean mScanning = false;
	private Handler mHandler = new Handler();
	private ListView listView;
	private ListView listView_history;
	private TextView text_help;
	private ImageView imgback;
	/**
	 * layout is the root whose background onStart repaints; blelayout holds both device lists and
	 * is hidden while scanning.
	 */
	LinearLayout layout, blelayout;
	private RoundCornerTextView tvscan;
	SharedPreferences skin;
	/**
	 * History is stored as indexed keys hd_blename<i>, hd_bleaddress<i> and hd_blerssi<i> for i
	 * from 0 to hd_num-1; savehistoryDevice appends to it and onResume reads it back.
	 */
	SharedPreferences bleHistoryInfo;
	private SharedPreferences.Editor editor;
	private SearchDevicesView searchDevicesView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_blescan);
		skin = getSharedPreferences("skin", MODE_PRIVATE);
		bleHistoryInfo = getSharedPreferences("bleInfo", MODE_PRIVATE)
				;
		editor = bleHistoryInfo.edit();

		layout = (LinearLayout) findViewById(R.id.bg_scanning);
		imgback = (ImageView) findViewById(R.id.imgback_blescan);
		text_help = (TextView) findViewById(R.id.texthelp_blescan);
		searchDevicesView = (SearchDevicesView) findViewById(R.id.search_blescan);
		// Clears the will-not-draw flag so the searching view's onDraw is still called by the
		// framework.
		searchDevicesView.setWillNotDraw(false);
		blelayout = (LinearLayout) findViewById(R.id.blelayout_blescan);
		listView = (ListView) findViewById(R.id.listView_blescan);
		listView_history = (ListView) findViewById(R.id.listView_history_blescan);
		tvscan = (RoundCornerTextView) findViewById(R.id.scan_blescan);

		imgback.setOnClickListener(clickListener);
		text_help.setOnClickListener(clickListener);
		tvscan.setOnClickListener(clickListener);
		// Without the BLE system feature only the scan button is disabled and greyed; history
		// entries stay clickable.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(ScanningActivity.this, "您的手机系统不支持BLE（低功耗蓝牙）",
					Toast.LENGTH_SHORT).show();
			tvscan.setEnabled(false);
			tvscan.setBackgroundColor(Color.GRAY);
		}

		// Only uiDeviceFound is overridden; every other callback keeps the behaviour of
		// BleWrapperUiCallbacks.Null.
		mBleWrapper = new BleWrapper(ScanningActivity.this,
				new BleWrapperUiCallbacks.Null() {
					@Override
					public void uiDeviceFound(final BluetoothDevice device,
							final int rssi, final byte[] record) {
						handleFoundDevice(device, rssi, record);
					}
				});
		// Missing hardware only produces a toast; the screen keeps running.
		if (mBleWrapper.checkBleHardwareAvailable() == false) {
			bleMissing();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 设置皮肤
		if (skin.getInt("chooseItem", 0) < 6) {
			layout.setBackgroundResource(skin.getInt("bg",
					R.drawable.backgrond));
		} else {
			layout.setBackground(Drawable.createFromPath(Environment
					.getExternalStorageDirectory()
					+ "/ShouNiuYunKong/Background/custom_bg"
					+ skin.getInt("bg", 0) + ".png"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// make sure BT is turned on
		if (mBleWrapper.isBtEnabled() == false) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
		}

		// initialize BleWrapper object
		mBleWrapper.initialize();
		
		// initialize list for found devices
		mDevicesListAdapter = new DeviceListAdapter(ScanningActivity.this);
		listView.setAdapter(mDevicesListAdapter);
		listView.setOnItemClickListener(itemClickListener);
		
		// shows history devices if available
		mDevicesHistoryListAdapter = new DeviceHistoryListAdapter(ScanningActivity.this);
		// Missing entries fall back to an empty name and address and an rssi of -100; e.g.
		// hd_num=2 loads indices 0 and 1.
		for (int i = 0; i < bleHistoryInfo.getInt("hd_num", 0); i++) {
			mDevicesHistoryListAdapter.addDevice(bleHistoryInfo.getString("hd_blename" + i, ""), bleHistoryInfo.getString("hd_bleaddress" + i, ""), bleHistoryInfo.getInt("hd_blerssi" + i, -100));			
		}
		listView_history.setAdapter(mDevicesHistoryListAdapter);
		listView_history.setOnItemClickListener(historyItemClickListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Scanning stops whenever the screen leaves the foreground, and the button text and
		// searching view show it.
		mScanning = false;
		// A timeout still posted by addScanningTimeout is not removed here; when it fires it
		// repeats the same stop and initScan.
		mBleWrapper.stopScanning();
		initScan();
		invalidateOptionsMenu();
	}

	private OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == imgback) {
				finish();
			} else if (v == tvscan) {
				// The button toggles the scan, and initScan afterwards updates the text for
				// whichever branch ran.
				if (mScanning == true) {
					mScanning = false;
					mBleWrapper.stopScanning();
				} else {

					mScanning = true;

					// The timeout is posted on every start, so a restart after a manual stop also
					// gets its own full stop delay.
					addScanningTimeout(); // timeout for scanning
					mBleWrapper.startScanning();
				}
				initScan();
			} else if (v == text_help) {
				Intent intent = new Intent(ScanningActivity.this,
						BLEHelpActivity.class);
				startActivity(intent);
			}
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final BluetoothDevice device = mDevicesListAdapter
					.getDevice(position);
			// A position with no device returns without launching anything.
			if (device == null) {
				return;
			} else {
				final Intent intent = new Intent(ScanningActivity.this,
						PeripheralActivity.class);
				intent.putExtra("BLE_DEVICE_NAME",
						device.getName());
				intent.putExtra("BLE_DEVICE_ADDRESS",
						device.getAddress());
				intent.putExtra("BLE_DEVICE_RSSI",
						mDevicesListAdapter.getRssi(position));
				// Saved before launching; savehistoryDevice ignores an address that is already
				// stored.
				savehistoryDevice(device.getName(), device.getAddress(), mDevicesListAdapter.getRssi(position));
				// stop scanning if still scanning
				if (mScanning) {
					mScanning = false;
					initScan();
					mBleWrapper.stopScanning();
				}
				// finish() after starting the next screen removes this one from the back stack.
				startActivity(intent);
				finish();
			}
		}
	};

	private OnItemClickListener historyItemClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// History entries hold stored values rather than a BluetoothDevice, so the rssi passed
			// on is the one saved when the device was first chosen, and nothing is written back to
			// history.
			String deviceName = mDevicesHistoryListAdapter.getDeviceName(position);
			String deviceAddress = mDevicesHistoryListAdapter.getDeviceAddress(position);
			int deviceRssi = mDevicesHistoryListAdapter.getDeviceRssi(position);
			if (deviceAddress == null) {
				return;
			} else {
				Intent intent = new Intent(ScanningActivity.this,
						PeripheralActivity.class);
				intent.putExtra("BLE_DEVICE_NAME",
						deviceName);
				intent.putExtra("BLE_DEVICE_ADDRESS",
						deviceAddress);
				intent.putExtra("BLE_DEVICE_RSSI",
						deviceRssi);
				// stop scanning if still scanning
				if (mScanning) {
					mScanning = false;
					initScan();
					mBleWrapper.stopScanning();
				}
				startActivity(intent);
				finish();
			}
		}
	};
	/**
	 * Derives the whole scan UI from mScanning; call it after every change of that flag so the
	 * button text and views stay in step.
	 */
	private void initScan() {		
		searchDevicesView.setSearching(mScanning);
		if (mScanning) {
			tvscan.setText("停止扫描");
			searchDevicesView.setVisibility(View.VISIBLE);
			blelayout.setVisibility(View.GONE);
		} else {
			tvscan.setText("开始扫描");
			searchDevicesView.setVisibility(View.GONE);
			blelayout.setVisibility(View.VISIBLE);
		}
	}

	private void startHRDemo() {
		Intent i = new Intent(ScanningActivity.this, HRDemoActivity.class);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled Bluetooth-enable request is handled here; every other result goes to
		// the superclass.
		if (requestCode == ENABLE_BT_REQUEST_ID && resultCode == RESULT_CANCELED) {
			// Bluetooth not Enabled.
			btDisabled();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Each start posts its own stop after SCANNING_TIMEOUT, replacing the stop of an earlier
	 * start, so a new scan always runs its full time.
	 */
	private void addScanningTimeout() {
		// mHandler carries only this timeout, so clearing it drops the previous stop. For example,
		// starting at 0 s, stopping at 4 s and restarting at 6 s removes the 10 s stop, and the
		// new one fires at 16 s.
		mHandler.removeCallbacksAndMessages(null);
		Runnable timeout = new Runnable() {
			@Override
			public void run() {
				// Guards against the wrapper being absent when the delayed stop runs.
				if (mBleWrapper == null)
					return;
				mScanning = false;
				mBleWrapper.stopScanning();
				initScan();
			}
		};
		mHandler.postDelayed(timeout, SCANNING_TIMEOUT);
	}

	private void handleFoundDevice(final BluetoothDevice device,
			final int rssi, final byte[] scanRecord) {
		// adding to the UI have to happen in UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDevicesListAdapter.addDevice(device, rssi, scanRecord);
				// Redraws the found-devices list after each result is added.
				mDevicesListAdapter.notifyDataSetChanged();
			}
		});
	}

	private void btDisabled() {
		Toast.makeText(ScanningActivity.this,
				"Sorry, BT has to be turned ON for us to work!",
				Toast.LENGTH_LONG).show();
	}

	private void bleMissing() {
		Toast.makeText(ScanningActivity.this,
				"BLE Hardware is required but not available!",
				Toast.LENGTH_LONG).show();
	}
	
    private void savehistoryDevice(String deviceName, String deviceAddress, int deviceRssi) {
		// A linear search over stored addresses; a match returns without writing, so each address
		// is kept once with the name and rssi from its first save.
		for (int i = 0; i < bleHistoryInfo.getInt("hd_num", 0); i++) {
			if (bleHistoryInfo.getString("hd_bleaddress" + i, "").equals(deviceAddress)) {
				return;
			}
		}
		// Appends at index hd_num and then increments it; e.g. with hd_num=3 the index-3 keys are
		// written and hd_num becomes 4.
		editor.putString("hd_blename"+bleHistoryInfo.getInt("hd_num", 0), deviceName);
		editor.putString("hd_bleaddress"+bleHistoryInfo.getInt("hd_num", 0), deviceAddress);
		editor.putInt("hd_blerssi"+bleHistoryInfo.getInt("hd_num", 0), deviceRssi);
		editor.putInt("hd_num", bleHistoryInfo.getInt("hd_num", 0)+1);
		// commit writes synchronously, so the next onResume reads the new entry.
		editor.commit();
	}

}
