package com.dravizo.shouniuelectrombile.ble;

import java.util.List;
import java.util.UUID;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.BaseActivity;
import com.dravizo.shouniuelectrombile.R;

/**
 * 车载蓝牙连接界面：连接扫描或历史中选中的设备，找到车载模块的串口服务FFE0/FFE1后
 * 交给BLECommand发送控制命令，并显示车辆返回的报文。连接在离开本界面后保持，
 * 从首页再次打开时显示当前连接。
 */
public class PeripheralActivity extends BaseActivity {
	//车载蓝牙模块的串口服务及其收发Characteristic
	public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	//当前连接的设备名称和信号强度，从首页重新打开时显示
	private static String mConnectedName = null;
	private static int mConnectedRssi = 0;

	private ImageView back;
	private TextView deviceName, deviceAddress, deviceRssi, deviceState, connect, reply;
	private SharedPreferences bleInfo;
	private BleWrapper mBleWrapper = null;
	private String mDeviceName, mDeviceAddress;
	private int mDeviceRssi;
	//拼接中的返回报文（十六进制）
	private StringBuilder mReceived = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peripheral);
		bleInfo = getSharedPreferences("bleInfo", MODE_PRIVATE);

		back = (ImageView) findViewById(R.id.back_peripheral);
		deviceName = (TextView) findViewById(R.id.name_peripheral);
		deviceAddress = (TextView) findViewById(R.id.address_peripheral);
		deviceRssi = (TextView) findViewById(R.id.rssi_peripheral);
		deviceState = (TextView) findViewById(R.id.state_peripheral);
		connect = (TextView) findViewById(R.id.connect_peripheral);
		reply = (TextView) findViewById(R.id.reply_peripheral);
		back.setOnClickListener(clickListener);
		connect.setOnClickListener(clickListener);

		Intent intent = getIntent();
		mDeviceName = intent.getStringExtra("BLE_DEVICE_NAME");
		mDeviceAddress = intent.getStringExtra("BLE_DEVICE_ADDRESS");
		mDeviceRssi = intent.getIntExtra("BLE_DEVICE_RSSI", 0);

		BleWrapper current = BLECommand.mBleWrapper;
		boolean openConnection = current != null && current.isConnected() && current.getDevice() != null
				&& (mDeviceAddress == null || mDeviceAddress.equals(current.getDevice().getAddress()));
		if (openConnection) {
			//显示已打开的连接，不重新连接
			mBleWrapper = current;
			mBleWrapper.setUiCallbacks(uiCallbacks);
			mDeviceAddress = current.getDevice().getAddress();
			if (mDeviceName == null) {
				mDeviceName = mConnectedName;
				mDeviceRssi = mConnectedRssi;
			}
			showDevice();
			setState(BLECommand.isSendBLECommand ? "已连接" : "已连接，未找到车载蓝牙服务", true);
		} else if (mDeviceAddress == null) {
			//连接已不在，转到扫描界面
			saveConnectStatus(false);
			startActivity(new Intent(this, ScanningActivity.class));
			finish();
		} else {
			showDevice();
			connectDevice();
		}
	}

	private void showDevice() {
		deviceName.setText("设备名称：" + (mDeviceName == null || mDeviceName.length() == 0 ? "未知设备" : mDeviceName));
		deviceAddress.setText("设备地址：" + mDeviceAddress);
		deviceRssi.setText("信号强度：" + mDeviceRssi + " dBm");
	}

	private void setState(String state, boolean connected) {
		deviceState.setText("连接状态：" + state);
		connect.setText(connected ? "断开连接" : "连接");
	}

	private void connectDevice() {
		//换连其他设备时先释放原来的连接，找到车载蓝牙服务前命令不走蓝牙
		if (BLECommand.mBleWrapper != null) {
			BLECommand.mBleWrapper.close();
			clearCommand();
		}
		saveConnectStatus(false);
		mBleWrapper = new BleWrapper(this, uiCallbacks);
		if (!mBleWrapper.initialize() || !mBleWrapper.connect(mDeviceAddress)) {
			setState("连接失败", false);
			return;
		}
		BLECommand.mBleWrapper = mBleWrapper;
		setState("正在连接…", true);
	}

	//用户断开连接
	private void disconnectDevice() {
		mBleWrapper.disconnect();
		mBleWrapper.close();
		if (BLECommand.mBleWrapper == mBleWrapper) {
			clearCommand();
		}
		saveConnectStatus(false);
		setState("已断开", false);
	}

	private void clearCommand() {
		BLECommand.mBleWrapper = null;
		BLECommand.mCharacteristic = null;
		BLECommand.isSendBLECommand = false;
	}

	private void saveConnectStatus(boolean connected) {
		bleInfo.edit().putBoolean("bleConnetStatus", connected).commit();
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == back) {
				finish();
			} else if (v == connect) {
				if (mBleWrapper != null && BLECommand.mBleWrapper == mBleWrapper) {
					disconnectDevice();
				} else {
					connectDevice();
				}
			}
		}
	};

	private BleWrapperUiCallbacks uiCallbacks = new BleWrapperUiCallbacks.Null() {
		@Override
		public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setState("已连接，正在查找服务…", true);
				}
			});
		}

		@Override
		public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (BLECommand.mBleWrapper == mBleWrapper) {
						clearCommand();
						saveConnectStatus(false);
					}
					mBleWrapper.close();
					setState("已断开", false);
				}
			});
		}

		@Override
		public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device,
				final List<BluetoothGattService> services) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BluetoothGattCharacteristic characteristic = null;
					for (BluetoothGattService service : services) {
						if (SERVICE_UUID.equals(service.getUuid())) {
							characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
						}
					}
					if (characteristic == null) {
						setState("已连接，未找到车载蓝牙服务", true);
						return;
					}
					//订阅车辆返回的数据，并允许各界面经蓝牙发送控制命令
					mBleWrapper.setNotificationForCharacteristic(characteristic, true);
					BLECommand.mBleWrapper = mBleWrapper;
					BLECommand.mCharacteristic = characteristic;
					BLECommand.isSendBLECommand = true;
					mConnectedName = mDeviceName;
					mConnectedRssi = mDeviceRssi;
					saveConnectStatus(true);
					setState("已连接", true);
				}
			});
		}

		@Override
		public void uiNewValueForCharacteristic(BluetoothGattCharacteristic characteristic,
				final byte[] rawValue) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					receiveData(rawValue);
				}
			});
		}
	};

	/**
	 * 拼接车辆分段发来的报文：报文头"EAAEAAEE0D0A"开始新报文，
	 * 以0x53开头的报文收满（第20字节为数据码长，总长23+数据码长）后解析显示
	 */
	private void receiveData(byte[] rawValue) {
		String hex = bytesToHex(rawValue);
		if (hex.equalsIgnoreCase(BLECommand.COMMAND_HEAD)) {
			mReceived.setLength(0);
			BLECommand.receiveBLECommandSize = 0;
			return;
		}
		if (mReceived.length() == 0 && !hex.startsWith("53")) {
			reply.append("收到：" + hex + "\n");
			return;
		}
		mReceived.append(hex);
		BLECommand.receiveBLECommandSize = mReceived.length() / 2;
		if (BLECommand.receiveBLECommandSize < 20) {
			return;
		}
		int frameSize = 23 + Integer.parseInt(mReceived.substring(38, 40), 16);
		if (BLECommand.receiveBLECommandSize < frameSize) {
			return;
		}
		String frame = mReceived.substring(0, frameSize * 2);
		mReceived.setLength(0);
		BLECommand.receiveBLECommandSize = 0;
		String[] result = BLECommand.parseBLECommand(frame);
		if (!frame.equals(BLECommand.checkCommandCode(frame))) {
			reply.append("收到：" + frame + "（校验失败）\n");
		}
		reply.append("设备码：" + result[0] + "\n方向码：" + result[1] + "  配对码：" + result[2]
				+ "  功能码：" + result[3] + "\n数据码长：" + result[4] + "  数据码：" + result[5] + "\n\n");
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				sb.append(String.format("%02X", b & 0xFF));
			}
		}
		return sb.toString();
	}
}
