package com.dravizo.shouniuelectrombile.util;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

/**
 * Reads an AMap fix into the text the location screen shows, and keeps the position of the last
 * good fix in myLatPoint and myLongPoint.
 */
public class LocationUtil {
	public static double myLatPoint;
	public static double myLongPoint;

	public static String getLocationStr(AMapLocation location) {
		StringBuilder sb = new StringBuilder();
		if (location.getErrorCode() == 0) {
			myLatPoint = location.getLatitude();
			myLongPoint = location.getLongitude();
			sb.append("经度：").append(location.getLongitude()).append("\n");
			sb.append("纬度：").append(location.getLatitude()).append("\n");
			sb.append("精度：").append(location.getAccuracy()).append("米\n");
			sb.append("定位方式：").append(location.getProvider());
			if (!TextUtils.isEmpty(location.getAddress())) {
				sb.append("\n地址：").append(location.getAddress());
			}
		} else {
			sb.append("定位失败\n错误码：").append(location.getErrorCode())
					.append("\n错误信息：").append(location.getErrorInfo());
		}
		return sb.toString();
	}
}
