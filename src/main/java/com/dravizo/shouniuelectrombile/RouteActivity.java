package com.dravizo.shouniuelectrombile;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.dravizo.shouniuelectrombile.util.LocationUtil;

/**
 * 导航: the way from the user's position to the chosen car's last known position, the one that
 * FollowLocationActivity stored under pushCarLat and pushCarLong. Without AMap's route service
 * the way is the straight line between the two, shown with its length.
 */
public class RouteActivity extends BaseActivity implements AMapLocationListener {
	private MapView mapView;
	private AMap aMap;
	private ImageView img_back;
	private TextView text_distance;
	private AMapLocationClient locationClient;
	private LatLng myLatLng, carLatLng;
	SharedPreferences mShared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		mapView = (MapView) findViewById(R.id.map_route);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		img_back = (ImageView) findViewById(R.id.imgback_route);
		text_distance = (TextView) findViewById(R.id.distance_route);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RouteActivity.this.finish();
			}
		});

		mShared = getSharedPreferences("zhanghao", MODE_PRIVATE);
		int choosedCategory = mShared.getInt(mShared.getString("phone", "") + "choosedItem", 0);
		String lat = mShared.getString(choosedCategory + "pushCarLat", "");
		String lon = mShared.getString(choosedCategory + "pushCarLong", "");
		if (!lat.equals("")) {
			// The same offsets FollowLocationActivity adds before it draws the car, so the car
			// stands where the location screen shows it.
			carLatLng = new LatLng(Double.valueOf(lat) + (-0.002614), Double.valueOf(lon) + 0.002337);
		}
		// the last fix of the location screen, until this screen has its own
		if (LocationUtil.myLatPoint != 0 || LocationUtil.myLongPoint != 0) {
			myLatLng = new LatLng(LocationUtil.myLatPoint, LocationUtil.myLongPoint);
		}
		showRoute();

		locationClient = new AMapLocationClient(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(false);
		option.setInterval(2000);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(this);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null && amapLocation.getErrorCode() == 0) {
			LocationUtil.getLocationStr(amapLocation);
			myLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			showRoute();
		}
	}

	private void showRoute() {
		aMap.clear();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (myLatLng != null) {
			aMap.addMarker(new MarkerOptions().position(myLatLng).anchor(0.5f, 0.5f).title("我的位置")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.postioning_mine)));
			builder.include(myLatLng);
		}
		if (carLatLng != null) {
			aMap.addMarker(new MarkerOptions().position(carLatLng).anchor(0.5f, 0.5f).title("车辆位置")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.postioning_car)));
			builder.include(carLatLng);
		}
		if (carLatLng == null) {
			text_distance.setText("暂无车辆的位置信息\n请先在定位页面获取车辆位置");
		} else if (myLatLng == null) {
			text_distance.setText("正在获取您的位置...");
		} else {
			float length = AMapUtils.calculateLineDistance(myLatLng, carLatLng);
			aMap.addPolyline(new PolylineOptions().add(myLatLng, carLatLng).width(10).color(Color.rgb(9, 129, 240)));
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
			text_distance.setText("从您的位置到车辆的直线距离：\n" + String.valueOf(length / 1000) + "Km");
			return;
		}
		LatLng known = myLatLng != null ? myLatLng : carLatLng;
		if (known != null) {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(known));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		locationClient.startLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		locationClient.stopLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		locationClient.onDestroy();
	}
}
