package com.dravizo.shouniuelectrombile.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.BaseActivity;
import com.dravizo.shouniuelectrombile.R;

/**
 * 蓝牙连接演示界面：连接Intent中给出的设备并显示连接状态，离开界面时断开
 */
public class HRDemoActivity extends BaseActivity {
	private ImageView back;
	private TextView deviceName, deviceAddress, deviceState;
	private BleWrapper mBleWrapper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hrdemo);
		back = (ImageView) findViewById(R.id.back_hrdemo);
		deviceName = (TextView) findViewById(R.id.name_hrdemo);
		deviceAddress = (TextView) findViewById(R.id.address_hrdemo);
		deviceState = (TextView) findViewById(R.id.state_hrdemo);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String name = getIntent().getStringExtra("BLE_DEVICE_NAME");
		String address = getIntent().getStringExtra("BLE_DEVICE_ADDRESS");
		deviceName.setText("设备名称：" + (name == null || name.length() == 0 ? "未知设备" : name));
		deviceAddress.setText("设备地址：" + (address == null ? "" : address));

		mBleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
			@Override
			public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
				showState("已连接");
			}

			@Override
			public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
				showState("已断开");
			}
		});
		if (address == null) {
			showState("未选择设备");
		} else if (mBleWrapper.initialize() && mBleWrapper.connect(address)) {
			showState("正在连接…");
		} else {
			showState("连接失败");
		}
	}

	private void showState(final String state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deviceState.setText("连接状态：" + state);
			}
		});
	}

	@Override
	protected void onDestroy() {
		mBleWrapper.disconnect();
		mBleWrapper.close();
		super.onDestroy();
	}
}
