package com.dravizo.shouniuelectrombile.ble;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.R;

/**
 * 连接过的设备列表，数据由ScanningActivity从"bleInfo"中读出
 */
public class DeviceHistoryListAdapter extends BaseAdapter {
	private ArrayList<String> mNames;
	private ArrayList<String> mAddresses;
	private ArrayList<Integer> mRSSIs;
	private LayoutInflater mInflater;

	public DeviceHistoryListAdapter(Context context) {
		mNames = new ArrayList<String>();
		mAddresses = new ArrayList<String>();
		mRSSIs = new ArrayList<Integer>();
		mInflater = LayoutInflater.from(context);
	}

	public void addDevice(String deviceName, String deviceAddress, int deviceRssi) {
		mNames.add(deviceName);
		mAddresses.add(deviceAddress);
		mRSSIs.add(deviceRssi);
	}

	public String getDeviceName(int index) {
		return mNames.get(index);
	}

	public String getDeviceAddress(int index) {
		return mAddresses.get(index);
	}

	public int getDeviceRssi(int index) {
		return mRSSIs.get(index);
	}

	@Override
	public int getCount() {
		return mAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddresses.get(position);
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
		String name = mNames.get(position);
		holder.deviceName.setText(name == null || name.length() == 0 ? "未知设备" : name);
		holder.deviceAddress.setText(mAddresses.get(position));
		holder.deviceRssi.setText("上次信号：" + mRSSIs.get(position) + " dBm");
		return convertView;
	}

	private static class ViewHolder {
		TextView deviceName;
		TextView deviceAddress;
		TextView deviceRssi;
	}
}
