/*
 * Shows the user's own position and the chosen vehicle's position on an AMap map, joined by a
 * dashed line whose colour depends on the distance between them. Location fixes arrive in
 * onLocationChanged and are posted to mHandler, which updates the info text, stores every 50th fix
 * as a history point and redraws the vehicle from its stored coordinates. Tapping the car button
 * asks the server for the vehicle position through NetClientManager; the reply comes back on
 * handler, which stores and draws it. A long press opens a dialog that can save a map screenshot.
 * Location tracking is restarted in onResume and stopped in onPause through deactivate.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.offlinemap.OfflineMapActivity;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.AMapUtil;
import com.dravizo.shouniuelectrombile.util.GPSUtil;
import com.dravizo.shouniuelectrombile.util.LocationUtil;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.TimeUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FollowLocationActivity extends BaseActivity implements LocationSource,
        AMapLocationListener,View.OnTouchListener,AMap.OnMapScreenShotListener {
    private static final String TAG = "FollowLocationActivity";
    private AMap aMap;
    private MapView mapView;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Latest own position, rebuilt on every successful fix in mHandler; the car-marker methods use
     * it as the other end of the distance line.
     */
    private LatLonPoint myLonPoint;
    private TextView downloadmap, text1_myposition, text2_myposition;
    private ImageView img_back, img_qiehuan, img_navi, img_guiji, img_service, img_carpos, img_mypos;
    private UiSettings mUiSettings;
    LinearLayout layout;
    private RoundCornerTextView text_distance;
    private Marker myPostionMarker, carPostionMarker;
    /**
     * Fixes sampled in mHandler as history points; it is only added to and cleared in this class.
     */
    private ArrayList<LatLonPoint> markLatLonList = new ArrayList<LatLonPoint>();
    /**
     * Counts fixes handled by mHandler since tracking last started; deactivate resets it to 0,
     * which restarts the every-50th sampling.
     */
    private int locationsize = 0;
    /**
     * Tap counter for the own-position info panel: an even value means the next tap shows the
     * panel, an odd value hides it.
     */
    private int showorhide = 0;
    /**
     * History track storage holding markerSize plus markerLatN and markerLongN keys numbered from
     * 1, and lastLocationTime.
     */
    SharedPreferences historyGuiJi;
    private SharedPreferences.Editor editor;
    /**
     * Account storage; the token, the phone number and per-vehicle keys such as choosedItem and
     * the pushCar values are read from here.
     */
    SharedPreferences mShared;
    private SharedPreferences.Editor editor2;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = amapLocation;
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);
            }
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed, so normal view handling continues.
        return false;
    }

    /**
     * Second location client, created in startLocation alongside the one the map starts through
     * activate.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Current my-location display mode for qiehuanLocMode, cycling through the values 0, 1 and 2;
     * it starts at 1 to match the LOCATION_TYPE_LOCATE set in setUpMap.
     */
    private int qiehuan = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.activity_followlocation);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // If GPS is off, the user is sent to the GPS settings screen before the map is set up.
        if (!GPSUtil.isGPSOpen(FollowLocationActivity.this)){
            GPSUtil.gotoSetGPS(FollowLocationActivity.this);
        }

        historyGuiJi = getSharedPreferences("historyGuiJi", MODE_PRIVATE);
        editor = historyGuiJi.edit();
        mShared = getSharedPreferences("zhanghao", MODE_PRIVATE);
        editor2 = mShared.edit();
        // History points expire after two hours (1000*60*60*2 = 7,200,000 ms) without a new start.
        // When they are stale, the timestamp is renewed and keys 1..markerSize are removed. For
        // example, with markerSize 3, markerLat1..3 and markerLong1..3 are deleted, and then
        // markerSize itself.
        if (System.currentTimeMillis() - historyGuiJi.getLong("lastLocationTime", 0) > 1000 * 60 * 60 * 2) {
            editor.putLong("lastLocationTime", System.currentTimeMillis());
            editor.commit();
            int markerlastsize = historyGuiJi.getInt("markerSize", 0);
            for (int i = 1; i <= markerlastsize; i++) {
                editor.remove("markerLat" + i);
                editor.remove("markerLong" + i);
                editor.commit();
            }
            editor.remove("markerSize");
            editor.commit();
        }

        mapView = (MapView) findViewById(R.id.map_follow);
        // mapView.onCreate has to run before init, because init takes the AMap from
        // mapView.getMap.
        mapView.onCreate(savedInstanceState);
        init();
        startLocation();
    }
    private void init() {
        // The null check keeps the map settings and the long-press listener from being applied a
        // second time if init runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            setUpMap();
            aMap.setOnMapLongClickListener(mapLongClickListener);
        }
        downloadmap = (TextView) findViewById(R.id.download_follow);
        img_back = (ImageView) findViewById(R.id.imgback_follow);
        img_qiehuan = (ImageView) findViewById(R.id.qiehuan_follow);
        img_navi = (ImageView) findViewById(R.id.imgnavi_follow);
        img_guiji = (ImageView) findViewById(R.id.imgguiji_follow);
        img_service = (ImageView) findViewById(R.id.imgservice_follow);
        img_carpos = (ImageView) findViewById(R.id.imgcarposition_follow);
        img_mypos = (ImageView) findViewById(R.id.imgmyposition_follow);
        text_distance = (RoundCornerTextView) findViewById(R.id.text_distance);
        text_distance.setBackgroundColor(Color.argb(0xcc, 0xff, 0xff, 0xff));
        layout = (LinearLayout) findViewById(R.id.layout_follow);
        text1_myposition = (TextView) findViewById(R.id.text1_follow);
        text2_myposition = (TextView) findViewById(R.id.text2_follow);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        // The own-position info panel starts hidden; img_mypos toggles it through
        // showOrHideMyPositionInfo.
        layout.setVisibility(View.GONE);
        img_back.setOnClickListener(clickListener);
        downloadmap.setOnClickListener(clickListener);
        img_qiehuan.setOnClickListener(clickListener);
        img_navi.setOnClickListener(clickListener);
        img_guiji.setOnClickListener(clickListener);
        img_service.setOnClickListener(clickListener);
        img_carpos.setOnClickListener(clickListener);
        img_mypos.setOnClickListener(clickListener);
    }

    private void startLocation() {
        // onCreate and onResume both start; a client still running is released first.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        locationOption.setOnceLocation(false);
        initOption();
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
        // Message 0 makes mHandler show the "locating" text until the first fix arrives as message
        // 1.
        mHandler.sendEmptyMessage(0);
    }
    /**
     * Redraws the map from a stored vehicle position and runs on every fix in mHandler while a
     * stored latitude exists. aMap.clear removes all markers and lines, including the previous
     * distance line, so the own marker is added again first. The vehicle marker is placed at the
     * stored coordinates plus fixed offsets. Its info window shows the stored time, and the
     * distance line is then drawn.
     */
    private void pushMarkCarPosition(String lastTime, String lastLatitude, String lastLongtitude) {
        if (carPostionMarker != null) {
            carPostionMarker.destroy();
        }
        aMap.clear();
        MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.postioning_mine));
        myPostionMarker = aMap.addMarker(markerOptions);
        myPostionMarker.setPosition(AMapUtil.convertToLatLng(myLonPoint));
        myPostionMarker.setVisible(true);

        // Latitude and longitude strings from storage are parsed with Double.valueOf and shifted
        // by the same constants used in handler case 43.
        LatLng carLatLng = new LatLng(Double.valueOf(lastLatitude)+(-0.002614),Double.valueOf(lastLongtitude)+0.002337);
        markerOptions = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.postioning_car))
                .title(lastTime + "车辆位置坐标在：")
                .snippet(carLatLng.toString().substring(8));
        carPostionMarker = aMap.addMarker(markerOptions);
        carPostionMarker.showInfoWindow();
        carPostionMarker.setPosition(carLatLng);
        carPostionMarker.setVisible(true);
        drawLine(carLatLng, AMapUtil.convertToLatLng(myLonPoint));
    }
    private void showOrHideMyPositionInfo(){
        // With showorhide starting at 0, the first tap shows the panel, the second hides it, and
        // so on.
        if (showorhide % 2 == 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        showorhide++;
    }

    /**
     * Set to false before each server request and to true only after a reply is drawn; handler
     * checks it after every message to decide whether to warn.
     */
    private boolean isMarkCarSuccess = false;

    /**
     * Clears the map and redraws only the own marker, then requests the vehicle's latest position
     * asynchronously. The vehicle marker and line appear later, when handler receives what 43.
     * Without a connection a five-second toast is shown and the map keeps just the own marker.
     */
    private void showCarNewPosition() {
        if (carPostionMarker != null) {
            carPostionMarker.destroy();
        }
        aMap.clear();
        MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.postioning_mine));
        myPostionMarker = aMap.addMarker(markerOptions);
        myPostionMarker.setPosition(AMapUtil.convertToLatLng(myLonPoint));
        myPostionMarker.setVisible(true);
        if (NetHelperUtil.IsHaveInternet(this)) {
            isMarkCarSuccess = false;
            NetClientManager ma = new NetClientManager();
            String token = mShared.getString("token", "");
            // The chosen vehicle's identifier is stored under the phone number followed by
            // "choosedCarSno".
            String IMEI = mShared.getString(mShared.getString("phone", "") + "choosedCarSno", "");
            ma.getCarLatLon(getApplicationContext(),token,IMEI,handler);

        } else {
            ToastUtil.showToast(this, "网络异常！获取车辆位置失败", 5000);
        }

    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 43:
                    try {
                        JSONArray jsonArray = new JSONArray(msg.obj.toString());
                        // The last array element is taken as the current position. An empty array
                        // gives index -1, which makes getJSONObject throw the JSONException caught
                        // below, so nothing is drawn.
                        JSONObject curJsonObject = jsonArray.getJSONObject(jsonArray.length()-1);
                        String lat = curJsonObject.getString("Lan");
                        String lon = curJsonObject.getString("Lon");
                        // The coordinates are saved under the chosen item's prefix, and mHandler
                        // case 1 reads those same keys on later fixes to redraw the vehicle
                        // through pushMarkCarPosition.
                        int choosedCategory = mShared.getInt(mShared.getString("phone", "")+"choosedItem",0);
                        editor2.putString(choosedCategory+"pushCarPosTime",TimeUtil.getCurrentTimeHM());
                        editor2.putString(choosedCategory+"pushCarLat",lat);
                        editor2.putString(choosedCategory+"pushCarLong",lon);
                        editor2.commit();

                        LatLng carLatLng = new LatLng(Double.valueOf(lat)+(-0.002614),Double.valueOf(lon)+0.002337);
                        MarkerOptions markerOptions = new MarkerOptions()
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.postioning_car))
                                .title(TimeUtil.getCurrentTimeHM()
                                        + "车辆位置坐标：\n"
                                        + carLatLng.toString().substring(8));
                        carPostionMarker = aMap.addMarker(markerOptions);
                        carPostionMarker.setPosition(carLatLng);
                        carPostionMarker.setVisible(true);

                        // Unlike pushMarkCarPosition, this path also centres the camera on the
                        // vehicle.
                        CameraUpdate cu = CameraUpdateFactory.changeLatLng(carLatLng);
                        aMap.moveCamera(cu);

                        drawLine(carLatLng, AMapUtil.convertToLatLng(myLonPoint));
                        isMarkCarSuccess = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 44:
                    ToastUtil.showToast(FollowLocationActivity.this,"由于系统原因暂时无法获取车辆位置！\n"+ ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())),5000);
                    break;
                default:
                    break;
            }
            // Runs after every message. A 44 reply or a JSON failure leaves the flag false, so the
            // red warning toast appears, after the error toast in the 44 case.
            if (!isMarkCarSuccess) {
                ToastUtil.buildToast(FollowLocationActivity.this, "无法获取当前车辆的最新位置\n您的车辆尚未向服务器上传其位置", 3000, "#FF0000", 15).show();
            }
        }
    };

    /**
     * The straight-line distance in metres picks the colour: up to 500 is green, over 500 up to
     * 2000 is orange, and over 2000 is red. The blue defaults are replaced in every case. For
     * example, 1500 m gives an orange dashed line, and the label reads "1.5Km" because the metres
     * are divided by 1000.
     */
    private void drawLine(LatLng startLatlng, LatLng endLatlng) {
        float length = AMapUtils.calculateLineDistance(startLatlng, endLatlng);
        int drawLineColor = Color.rgb(9, 129, 240);
        int showDistanceTextViewBackColor = Color.argb(0xcc, 9, 129, 240);
        if (length <= 500) {
            drawLineColor = Color.rgb(0, 128, 0);
            showDistanceTextViewBackColor = Color.argb(0xcc, 0, 128, 0);
        } else if (length > 500 && length <= 2000) {
            drawLineColor = Color.rgb(255, 127, 0);
            showDistanceTextViewBackColor = Color.argb(0xcc, 255, 127, 0);
        } else if (length > 2000) {
            drawLineColor = Color.rgb(255, 0, 0);
            showDistanceTextViewBackColor = Color.argb(0xcc, 255, 0, 0);
        }
        aMap.addPolyline(new PolylineOptions().add(startLatlng, endLatlng)
                .width(10).setDottedLine(true).geodesic(true).color(drawLineColor));
        text_distance.setText("您与当前车辆的距离是：\n" + String.valueOf((length / 1000)) + "Km");
        text_distance.setBackgroundColor(showDistanceTextViewBackColor);
    }

    /**
     * A single listener serves all eight buttons from init, telling them apart by comparing v with
     * each view field.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == img_back) {
                FollowLocationActivity.this.finish();
            } else if (v == downloadmap) {
                Intent intent = new Intent(FollowLocationActivity.this, OfflineMapActivity.class);
                startActivity(intent);
            } else if (v == img_qiehuan) {
                qiehuanLocMode();
            } else if (v == img_navi) {
                Intent intent = new Intent(FollowLocationActivity.this, RouteActivity.class);
                startActivity(intent);
            } else if (v == img_guiji) {
                Intent intent = new Intent(FollowLocationActivity.this, PathReplayActivity.class);
                startActivity(intent);
            } else if (v == img_service) {
                ToastUtil.showToast(FollowLocationActivity.this,"服务网点功能尚未开通！",2000);
            } else if (v == img_mypos) {
                showOrHideMyPositionInfo();
            } else if (v == img_carpos) {
                showCarNewPosition();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {

                case 0:
                    text1_myposition.setText("当前我的位置信息：正在定位...");
                    break;
                case 1:
                    text1_myposition.setText("当前我的位置信息：");
                    AMapLocation loc = (AMapLocation) msg.obj;
                    String result = LocationUtil.getLocationStr(loc);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(loc.getTime());
                    df.format(date);
                    text2_myposition.setText("定位时间: " + date.toString() + "\n" + result);
                    // The coordinates come from LocationUtil's static fields, read right after
                    // getLocationStr has processed this fix.
                    myLonPoint = new LatLonPoint(LocationUtil.myLatPoint, LocationUtil.myLongPoint);
                    locationsize += 1;
                    // every 50th fix is stored as a history track point
                    if (locationsize % 50 == 0) {
                        markLatLonList.add(myLonPoint);
                        editor.putInt("markerSize", historyGuiJi.getInt("markerSize", 0) + 1);
                        editor.commit();
                        editor.putString("markerLat" + historyGuiJi.getInt("markerSize", 0), LocationUtil.myLatPoint + "");
                        editor.putString("markerLong" + historyGuiJi.getInt("markerSize", 0), LocationUtil.myLongPoint + "");
                        editor.commit();
                    }
                    int choosedCategory = mShared.getInt(mShared.getString("phone","")+"choosedItem", 0);
                    String lastLatitude = mShared.getString(choosedCategory+"pushCarLat", "");
                    String lastLongtitude = mShared.getString(choosedCategory+"pushCarLong", "");
                    // If no time was stored, the current time is shown instead; the vehicle is
                    // redrawn only when a stored latitude exists.
                    String lastTime = mShared.getString(choosedCategory+"pushCarPosTime", TimeUtil.getCurrentTimeHM());
                    if (!lastLatitude.equals("")) {
                        pushMarkCarPosition(lastTime, lastLatitude, lastLongtitude);
                    }
                    break;
                case 2:
                    text1_myposition.setText("当前我的位置信息：停止定位");
                    locationsize = 0;
                    break;
            }
        }

        ;
    };
    @SuppressLint("InflateParams")
    AMap.OnMapLongClickListener mapLongClickListener = new AMap.OnMapLongClickListener() {

        @Override
        public void onMapLongClick(LatLng point) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FollowLocationActivity.this);
            View view = LayoutInflater.from(FollowLocationActivity.this).inflate(R.layout.dialog_followlocation, null);
            final RoundCornerTextView cancel = (RoundCornerTextView) view.findViewById(R.id.cancel_dfl);
            final RoundCornerTextView queren = (RoundCornerTextView) view.findViewById(R.id.queren_dfl);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The width is changed after show, since the dialog's window attributes are adjusted
            // only once it is displayed.
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            lp.width = displayMetrics.widthPixels * 5 / 6;
            alertDialog.getWindow().setAttributes(lp);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any button other than cancel, which means the confirm button, starts the
                    // screenshot, and both buttons close the dialog.
                    if (v != cancel) {
                        getMapScreenShot();
                    }
                    alertDialog.dismiss();
                }
            };
            cancel.setOnClickListener(clickListener);
            queren.setOnClickListener(clickListener);
        }

    };

    /**
     * Registers this activity as the map's location source, so the map calls activate and
     * deactivate, and turns on the map controls and gestures.
     */
    private void setUpMap() {
        aMap.setLocationSource(this);
        mUiSettings.setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        mUiSettings.setZoomPosition(0);
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        Log.e(TAG, "start onCreat~~~");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "start onRestart~~~");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "start onStart~~~");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Tracking restarts on every resume because onPause stops both clients through deactivate.
        startLocation();
        Log.e(TAG, "start onResume~~~");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        deactivate();
        Log.e(TAG, "start onPause~~~");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "start onStop~~~");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Releases whichever location clients still exist; after onPause, deactivate has usually
     * nulled both already.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
            mlocationClient = null;
            mLocationOption = null;
        }
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        Log.e(TAG, "start onDestroy~~~");
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mLocationOption.setNeedAddress(true);
            mLocationOption.setOnceLocation(false);
            mLocationOption.setWifiActiveScan(true);
            mLocationOption.setMockEnable(false);
            mLocationOption.setInterval(2000);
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
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
        locationsize = 0;
        markLatLonList.clear();
    }

    /**
     * Continuous fixes every 2000 ms with an address, applied to the client made in startLocation.
     */
    private void initOption() {
        locationOption.setNeedAddress(true);
        locationOption.setInterval(2000);
    }
    @SuppressLint("SimpleDateFormat")
    public void getMapScreenShot() {
        aMap.getMapScreenShot(this);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
        if(null == bitmap){
            return;
        }
        try{
            FileOutputStream fos = new FileOutputStream(Environment
                    .getExternalStorageDirectory()
                    + "/ShouNiuYunKong/ScreenShot/"
                    + sdf.format(new Date())
                    + "_map.png");
            boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try{
                fos.flush();
                fos.close();
            }
            catch (IOException e){
                e.printStackTrace();
            }
            if(b) {
                ToastUtil.showToast(this,"截屏成功",2000);
            }
            else {
                ToastUtil.showToast(this,"截屏失败",2000);
            }
        }
        catch (FileNotFoundException e){

            e.printStackTrace();
        }
    }
    /**
     * Each tap moves to the next display mode and its icon: 1 goes to follow, 2 to rotate, and 0
     * back to locate. Since qiehuan starts at 1, the first tap switches to follow.
     */
    private void qiehuanLocMode() {
        if (qiehuan==0) {
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            img_qiehuan.setImageResource(R.drawable.navi_2d_mode);
            qiehuan = qiehuan+1;
        }
        else if(qiehuan==1){
            aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
            img_qiehuan.setImageResource(R.drawable.navi_auto_mode);
            qiehuan=qiehuan+1;
        }
        else if(qiehuan==2){
            aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
            img_qiehuan.setImageResource(R.drawable.navi_3d_mode);
            qiehuan=0;
        }
    }
    /**
     * Filled with the screen size in onCreate and used for the dialog width in the long-press
     * handler.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here, and the key is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
