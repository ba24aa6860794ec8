package com.dravizo.shouniuelectrombile.ble;

import java.util.List;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * BleWrapper的事件回调：扫描到设备、连接、断开、发现服务、收到订阅数据。
 * 回调可能来自蓝牙线程，更新界面时需转到UI线程。
 */
public interface BleWrapperUiCallbacks {

	//扫描到设备
	public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record);

	//与设备建立连接
	public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

	//与设备的连接断开
	public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

	//发现设备提供的服务
	public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device,
			List<BluetoothGattService> services);

	//订阅的Characteristic发来新数据
	public void uiNewValueForCharacteristic(BluetoothGattCharacteristic characteristic,
			byte[] rawValue);

	/**
	 * 空实现，使用者只需覆写关心的回调
	 */
	public static class Null implements BleWrapperUiCallbacks {
		@Override
		public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {}
		@Override
		public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {}
		@Override
		public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {}
		@Override
		public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device,
				List<BluetoothGattService> services) {}
		@Override
		public void uiNewValueForCharacteristic(BluetoothGattCharacteristic characteristic,
				byte[] rawValue) {}
	}
}
