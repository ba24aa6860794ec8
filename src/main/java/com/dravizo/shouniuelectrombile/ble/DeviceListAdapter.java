package com.dravizo.shouniuelectrombile.ble;

import java.util.ArrayList;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.R;

/**
 * 本次扫描到的设备列表：名称、地址和信号强度，同一设备再次扫到时更新信号强度
 */
public class DeviceListAdapter extends BaseAdapter {
	private ArrayList<BluetoothDevice> mDevices;
	private ArrayList<Integer> mRSSIs;
	private ArrayList<byte[]> mRecords;
	private LayoutInflater mInflater;

	public DeviceListAdapter(Context context) {
		mDevices = new ArrayList<BluetoothDevice>();
		mRSSIs = new ArrayList<Integer>();
		mRecords = new ArrayList<byte[]>();
		mInflater = LayoutInflater.from(context);
	}

	public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
		int index = mDevices.indexOf(device);
		if (index < 0) {
			mDevices.add(device);
			mRSSIs.add(rssi);
			mRecords.add(scanRecord);
		} else {
			mRSSIs.set(index, rssi);
			mRecords.set(index, scanRecord);
		}
	}

	public BluetoothDevice getDevice(int index) {
		return mDevices.get(index);
	}

	public int getRssi(int index) {
		return mRSSIs.get(index);
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_bledevice, parent, false);
			holder = new ViewHolder();
			holder.deviceName = (TextView) convertView.findViewById(R.id.name_bledevice);
			holder.deviceAddress = (TextView) convertView.findViewById(R.id.address_bledevice);
			holder.deviceRssi = (TextView) convertView.findViewById(R.id.rssi_bledevice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BluetoothDevice device = mDevices.get(position);
		String name = device.getName();
		holder.deviceName.setText(name == null || name.length() == 0 ? "未知设备" : name);
		holder.deviceAddress.setText(device.getAddress());
		holder.deviceRssi.setText("信号强度：" + mRSSIs.get(position) + " dBm");
		return convertView;
	}

	private static class ViewHolder {
		TextView deviceName;
		TextView deviceAddress;
		TextView deviceRssi;
	}
}
