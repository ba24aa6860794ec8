/*
 * Shows a chosen vehicle's stored track on an AMap map and replays it point by point. On the first
 * resume it either refreshes the track from the server, with pathHandler writing the points into
 * the historyGuiJi preferences, or uses the points cached there when offline; setUpMap then turns
 * them into latlngList, distanceList and the total distance. The SeekArc progress N sets how many
 * leading points drawLine shows, and replay advances that progress one step every 500 ms through
 * timer, runnable and handler. The activity is also the map's location source: it starts an AMap
 * location client on activate and destroys it on deactivate.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.dravizo.shouniuelectrombile.customview.SeekArc;
import com.dravizo.shouniuelectrombile.customview.SeekArc.OnSeekArcChangeListener;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.GPSUtil;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathReplayActivity extends BaseActivity implements
		LocationSource, AMapLocationListener, OnTouchListener,
		OnMarkerClickListener, OnMapLoadedListener {

	private View.OnClickListener clickListener;
	private ImageView img_back;
	private TextView text_manage;

	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private TextView mLocationErrText;

	/**
	 * Car icon at the current replay point; drawLine destroys it and makes a new one on each
	 * redraw.
	 */
	private Marker marker = null;
	private Button replayButton;
	private SeekArc seekArc;
	/**
	 * timer schedules runnable, which only posts message 1 to handler; handler advances the
	 * progress and schedules runnable again, so the loop runs until progress reaches max or the
	 * callbacks are removed.
	 */
	public Handler timer = new Handler();
	public Runnable runnable = null;
	/**
	 * Index i of latlngList matches key suffix i in historyGuiJi; latlngList_path holds the
	 * leading points currently shown.
	 */
	private ArrayList<Marker> markerList = new ArrayList<Marker>();
	private ArrayList<LatLng> latlngList = new ArrayList<LatLng>();
	private ArrayList<LatLng> latlngList_path = new ArrayList<LatLng>();
	/**
	 * Entry i-1 is the straight-line distance in meters from point i to point 0, not a distance
	 * along the path.
	 */
	private ArrayList<Float> distanceList = new ArrayList<Float>();
	/**
	 * Total track length in meters, summed over consecutive segments in setUpMap.
	 */
	float distance = 0;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	SharedPreferences mShared;
	SharedPreferences historyGuiJi;
	private Editor editor;
	/**
	 * Prefix of every historyGuiJi key, so each car index keeps its own cached track.
	 */
	int chooseCar;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pathreplay);
		if (!GPSUtil.isGPSOpen(this)) {
			GPSUtil.gotoSetGPS(this);
		}
		// Read once here; init uses the screen size to scale the SeekArc text.
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mapView = (MapView) findViewById(R.id.map_pathreplay);
		mapView.onCreate(savedInstanceState);

		// mShared supplies the token, the phone value and the per-phone selection keys that are
		// read later.
		mShared = getSharedPreferences("zhanghao", Activity.MODE_PRIVATE);
		historyGuiJi = getSharedPreferences("historyGuiJi",
				Activity.MODE_PRIVATE);
		editor = historyGuiJi.edit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The key is the phone value followed by "choosedItem"; if the key is missing, car 0 is
		// used.
		chooseCar = mShared.getInt(mShared.getString("phone", "")
				+ "choosedItem", 0);
		context = this;
		// Runs on every resume, so views, listeners and runnable are rebound each time, while the
		// aMap null check limits map setup and the fetch to the first resume.
		init();
		mapView.onResume();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// With max 5 and progress 0, ticks at about 10, 510, 1010, 1510 and 2010 ms raise the
			// progress to 5, and the tick at about 2510 ms finds it at max and restores the replay
			// label.
			if (msg.what == 1) {
				int curpro = seekArc.getProgress();
				if (curpro != seekArc.getMax()) {
					seekArc.setProgress(curpro + 1);
					timer.postDelayed(runnable, 500);
				} else {
					// Restoring this label makes pathReplay treat the next press as a start.
					replayButton.setText("回放");
				}
			}
		};
	};

	private void init() {
		img_back = (ImageView) findViewById(R.id.imgback_pathreplay);
		text_manage = (TextView) findViewById(R.id.manage_pathreplay);
		replayButton = (Button) findViewById(R.id.btn_pathreplay);
		seekArc = (SeekArc) findViewById(R.id.seekArc_pathreplay);

		clickListener = new MyClickListener();

		img_back.setOnClickListener(clickListener);
		text_manage.setOnClickListener(clickListener);
		replayButton.setOnClickListener(clickListener);

		seekArc.setText_content("当前进度");
		// Scales against 720 by 1280. A 1080 by 1920 screen gives 1.5 for both ratios, so the text
		// size is 45, and taking the smaller ratio keeps text within the tighter dimension.
		float scale1 = (float) displayMetrics.widthPixels / 720;
		float scale2 = (float) displayMetrics.heightPixels / 1280;
		seekArc.setText_size(30 * Math.min(scale1, scale2));
		seekArc.setSelected(false);
		seekArc.setOnSeekArcChangeListener(onSeekArcChangeListener);

		runnable = new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(Message.obtain(handler, 1));
			}
		};

		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			if (aMap != null) {
				setMapProperties();
				if (NetHelperUtil.IsHaveInternet(this)) {
					// Removes the cached coordinates for every index below the old size, then the
					// size key, before asking the server for a new track.
					for (int i = 0; i < historyGuiJi.getInt(chooseCar
							+ "carMarkerSize", 0); i++) {
						editor.remove(chooseCar + "carMarkerLat" + i);
						editor.remove(chooseCar + "carMarkerLong" + i);
						editor.commit();
					}
					editor.remove(chooseCar + "carMarkerSize");
					editor.commit();
					// The reply comes back to pathHandler as message 43 or 44. The car serial is
					// read under the phone value followed by "choosedCarSno".
					new NetClientManager().getCarLatLon(
							getApplicationContext(),
							mShared.getString("token", ""),
							mShared.getString(mShared.getString("phone", "")+"choosedCarSno", ""),
							pathHandler);
				}else{
					// Offline, the track comes from points cached by an earlier fetch.
					setUpMap();
				}
			}
		}

		mLocationErrText = (TextView) findViewById(R.id.location_errInfo_text_pathreplay);
		mLocationErrText.setVisibility(View.GONE);
	}

	@SuppressLint("HandlerLeak")
	private Handler pathHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 43 carries a JSON array of points. The size is written after all points are stored,
			// so a reply that fails partway leaves no track, and setUpMap shows that.
			if (msg.what == 43) {
				try {
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						// The first five characters of Add_time are dropped; the rest appears as
						// the location time in marker snippets.
						editor.putString(chooseCar + "carMarkerTime" + i,
								jsonObject.getString("Add_time").substring(5));
						editor.putString(chooseCar + "carMarkerLat" + i,
								jsonObject.getString("Lan"));
						editor.putString(chooseCar + "carMarkerLong" + i,
								jsonObject.getString("Lon"));
						editor.commit();
					}
					editor.putInt(chooseCar + "carMarkerSize",
							jsonArray.length());
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setUpMap();
				
			} else if (msg.what == 44) {
				// For message 44, obj carries a numeric HTTP code as text, which ParseCode turns
				// into the message shown for 5 seconds.
				ToastUtil.showToast(
						PathReplayActivity.this,
						"由于系统原因暂时无法获取车辆位置！\n"
								+ ParseCode.parseHttpCode(Integer.valueOf(msg.obj
										.toString())), 5000);
			}
		};
	};

	private OnSeekArcChangeListener onSeekArcChangeListener = new OnSeekArcChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekArc seekArc) {
		}

		@Override
		public void onProgressChanged(SeekArc seekArc, int progress,
				boolean fromUser) {
			// The prefix is rebuilt from scratch on each change: progress N takes points 0 to N-1,
			// and max equals latlngList.size(), so the indexes stay in range. Progress 0 leaves
			// the current drawing as it is.
			latlngList_path.clear();
			if (progress != 0) {
				for (int i = 0; i < seekArc.getProgress(); i++) {
					latlngList_path.add(latlngList.get(i));
				}
				drawLine(latlngList_path, progress);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekArc seekArc) {
			// Draws the same prefix once the user releases the arc, so the final position is
			// rendered.
			latlngList_path.clear();
			int current = seekArc.getProgress();
			if (current != 0) {
				for (int i = 0; i < seekArc.getProgress(); i++) {
					latlngList_path.add(latlngList.get(i));
				}
				drawLine(latlngList_path, current);
			}
		}

	};

	/**
	 * current is a one-based count. With current 3, the car sits on point 2, the start marker on
	 * point 0 and via markers on points 1 and 2, so a via marker shares the car's spot.
	 */
	private void drawLine(ArrayList<LatLng> list, int current) {
		// Clearing removes every overlay on the map, so each call redraws the start marker, the
		// via markers and the line from scratch.
		aMap.clear();
		LatLng replayGeoPoint = latlngList.get(current - 1);
		if (marker != null) {
			marker.destroy();
		}
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions
				.position(replayGeoPoint)
				.title("当前点")
				.snippet(" ")
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(this.getResources(), R.drawable.car)))
				.anchor(0.5f, 0.5f);
		marker = aMap.addMarker(markerOptions);

		Marker markerStart = aMap.addMarker(new MarkerOptions()
				.position(latlngList.get(0))
				.title("坐标:" + latlngList.get(0).toString().substring(8))
				.snippet("距离起点：0 Km\n定位时间："
						+ historyGuiJi.getString(chooseCar + "carMarkerTime" + 0, ""))
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(this.getResources(),
								R.drawable.bubble_start))));
		// Opening the start marker's info window labels the start without a tap.
		markerStart.showInfoWindow();
		// markerList only grows.
		markerList.add(markerStart);
		// Via marker i shows distanceList.get(i - 1) in kilometers; for example, 2500 m appears as
		// 2.5 Km.
		for (int i = 1; i < latlngList_path.size(); i++) {
			Marker markerVia = aMap.addMarker(new MarkerOptions()
					.position(latlngList.get(i))
					.title("坐标:" + latlngList.get(i).toString().substring(8))
					.snippet("距离起点："
							+ String.valueOf(distanceList.get(i - 1) / 1000)
							+ " Km\n定位时间："
							+ historyGuiJi.getString(chooseCar + "carMarkerTime" + i,
									""))
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(this.getResources(),
									R.drawable.bubble_midd))));
			markerList.add(markerVia);
		}

		// A polyline needs at least two points, so a single shown point gets markers only.
		if (latlngList_path.size() > 1) {
			PolylineOptions polylineOptions = new PolylineOptions()
					.addAll(latlngList_path).color(Color.rgb(9, 129, 240))
					.width(6);
			aMap.addPolyline(polylineOptions);
		}

		// The end marker appears only when the whole track is shown, which happens when the
		// progress equals max.
		if (latlngList_path.size() == latlngList.size()) {
			// a single-point track has no distance entry; its end is the start
			float endDistance = latlngList.size() > 1
					? distanceList.get(latlngList.size() - 2) : 0F;
			Marker markerStop = aMap.addMarker(new MarkerOptions()
					.position(latlngList.get(latlngList.size() - 1))
					.title("坐标:"
							+ latlngList.get(latlngList.size() - 1).toString()
									.substring(8))
					.snippet("距离起点："
							+ String.valueOf(endDistance / 1000)
							+ " Km\n定位时间："
							+ historyGuiJi.getString(chooseCar + "carMarkerTime"
									+ String.valueOf(latlngList.size() - 1), ""))
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(this.getResources(),
									R.drawable.bubble_end))));
			markerList.add(markerStop);
		}
	}

	private void setUpMap() {
		
		// A size of 0 covers no cache, a parse failure and an empty reply; hiding the arc prevents
		// replay.
		if (historyGuiJi.getInt(chooseCar + "carMarkerSize", 0) == 0) {
			ToastUtil.buildToast(this, "当前车辆无任何轨迹数据", 3000, "#FF0000", 20).show();
			seekArc.setVisibility(View.GONE);
		}else{
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < historyGuiJi.getInt(chooseCar + "carMarkerSize", 0); i++) {
			
				// A missing coordinate key gives an empty string, which Double.parseDouble rejects
				// with a NumberFormatException.
				double lat = Double.parseDouble(historyGuiJi.getString(chooseCar
						+ "carMarkerLat" + i, ""));
				double lon = Double.parseDouble(historyGuiJi.getString(chooseCar
						+ "carMarkerLong" + i, ""));
				// fixed offset applied to the stored coordinates before display
				LatLng latLng = new LatLng(lat + -0.002614, lon + 0.002337);
				latlngList.add(latLng);
				builder.include(latLng);
			
		}
		// The bounds cover every point, and the camera fits them with 150 px padding.
		LatLngBounds bounds = builder.build();
		
		// Setting max to the point count makes the progress equal the number of shown points.
		seekArc.setMax(latlngList.size());
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
		// For points A, B and C, distance becomes AB + BC while distanceList becomes [AB, AC], so
		// snippets show straight-line reach from the start and the manage toast shows the path
		// length.
		for (int i = 0; i < latlngList.size() - 1; i++) {
			distance += AMapUtils.calculateLineDistance(latlngList.get(i),
					latlngList.get(i + 1));
			distanceList.add(AMapUtils.calculateLineDistance(latlngList.get(i + 1),
					latlngList.get(0)));
		}
		Log.i("float", String.valueOf(distance / 1000));
		}
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (aMap != null) {
			jumpPoint(marker, marker.getPosition());
		}
		return false;
	}

	/**
	 * The marker starts 100 px above its true place on screen and bounces down over 1500 ms. t
	 * blends from the lifted point at 0 to the true position at 1, with frames scheduled about
	 * every 16 ms while t is below 1.
	 */
	private void jumpPoint(final Marker marker, final LatLng latLng) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(latLng);
		// The offset is in screen pixels and is converted back to LatLng, so the lift looks the
		// same at any zoom.
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	private void pathReplay() {
		// The button label holds the replay state: the replay label means idle and any other label
		// means running.
		if (replayButton.getText().toString().trim().equals("回放")) {
			if (latlngList.size() > 0) {
				// Pressing replay when the track is already complete restarts it from progress 0.
				if (seekArc.getProgress() == seekArc.getMax()) {
					seekArc.setProgress(0);
				}
				replayButton.setText("停止");
				timer.postDelayed(runnable, 10);
			}
		} else {
			timer.removeCallbacks(runnable);
			replayButton.setText("回放");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	private void setMapProperties() {
		aMap.setLocationSource(this);
		mUiSettings.setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		mUiSettings.setZoomControlsEnabled(true);
		mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
		mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setTiltGesturesEnabled(true);
		mUiSettings.setRotateGesturesEnabled(true);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop while the activity is paused; deactivate drops the client, so the
		// next activate builds a new one.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止回放
		timer.removeCallbacks(runnable);
		// Dropping a queued tick keeps the progress from advancing after the activity is
		// destroyed.
		handler.removeMessages(1);
		mapView.onDestroy();
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Updates are forwarded only while activated. Error code 0 means success; any other code
		// shows the error text in mLocationErrText.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mLocationErrText.setVisibility(View.GONE);
				mListener.onLocationChanged(amapLocation);
			} else {
				String errText = amapLocation.getErrorInfo() + ","
						+ "更新轨迹数据失败！";
				Log.e("AmapErr", errText);
				mLocationErrText.setVisibility(View.VISIBLE);
				mLocationErrText.setText(errText);
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// At most one client exists per activation, because deactivate sets the field back to
		// null.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Views are matched by identity against the fields init bound.
			if (v == img_back) {
				PathReplayActivity.this.finish();
			} else if (v == replayButton) {
				// Replay needs at least one point; with none, the same message as in setUpMap is
				// shown.
				if (latlngList.size() == 0) {
					ToastUtil.buildToast(PathReplayActivity.this, "当前车辆无任何轨迹数据", 3000,
							"#FF0000", 20).show();
				} else {
					pathReplay();
				}
			} else if (v == text_manage) {
				// Shows the stored point count and the path length from distance in kilometers.
				ToastUtil.showToast(PathReplayActivity.this, "系统目前只保留当前车辆"
						+ "\n最近三天内的轨迹数据，" + "\n轨迹点数是："
						+ historyGuiJi.getInt(chooseCar + "carMarkerSize", 0)
						+ "\n轨迹长度是："
						+ String.valueOf(distance / 1000) + "Km", 5000);

			}
		}
	}
}
