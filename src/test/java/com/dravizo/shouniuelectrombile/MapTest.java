/*
 * Robolectric tests for the map screens: following the car from the phone's fixed GPS position,
 * the long-press screenshot, the route, offline-map and track links, the distance line's colours
 * and the track replay. Each test signs in a new user with a 30-digit car number. Car positions
 * are posted through reportPosition in the raw form the app shifts back, and the screen is used
 * only after the phone's position is shown. Positions are latitude offsets north of MY_LAT at the
 * same longitude, so expected distances follow from the offset alone, about 111 m per 0.001
 * degree.
 */
package com.dravizo.shouniuelectrombile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.dravizo.shouniuelectrombile.customview.SeekArc;
import com.dravizo.shouniuelectrombile.offlinemap.OfflineMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * The phone's fixed position; every car position is an offset north of it.
	 */
	private static final double MY_LAT = 30.25, MY_LON = 120.15;

	@Test
	public void location() throws Exception {
		String sno = car();
		// 0.0027 degrees north is about 300 m, the 0.30 Km the distance text must show.
		reportPosition(sno, 0.0027, null);
		FollowLocationActivity activity = openAtMyPosition();
		AMap map = ((MapView) activity.findViewById(R.id.map_follow)).getMap();
		// the screen's own location client, started again on resume, and the map's: two listen
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(2, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		List<Polyline> lines = showCar(activity, map, 0.0027);
		// With exactly two markers on the map, index 1 is taken as the car.
		Marker car = map.getMapScreenMarkers().get(1);
		assertEquals(MY_LAT + 0.0027, car.getPosition().latitude, 1e-9);
		assertEquals(MY_LON, car.getPosition().longitude, 1e-9);
		// The line runs from the car, its first point, to the phone, its second.
		assertEquals(new LatLng(MY_LAT, MY_LON), lines.get(0).getPoints().get(1));
		// Accepts 0.30 followed by any further digits, then Km, after the fixed text and a
		// newline; the text itself serves as the failure message.
		assertTrue(distanceText(activity), distanceText(activity).matches("(?s)您与当前车辆的距离是：\n0\\.30\\d*Km"));
	}

	@Test
	public void locationScreenshotRouteOfflineMapAndTrack() throws Exception {
		String sno = car();
		reportPosition(sno, 0.0027, null);
		FollowLocationActivity activity = openAtMyPosition();
		AMap map = ((MapView) activity.findViewById(R.id.map_follow)).getMap();
		showCar(activity, map, 0.0027);

		MapView mapView = (MapView) activity.findViewById(R.id.map_follow);
		// A long press: down, one second of main-looper time so any delayed long-press handling
		// runs, then up with the same down time.
		long down = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("long press asks for the screenshot", dialog);
		// Confirming saves the map picture under ShouNiuYunKong/ScreenShot with a name ending in
		// _map.png, and exactly one non-empty file must appear.
		dialog.findViewById(R.id.queren_dfl).performClick();
		TestSupport.waitFor("screenshot", () -> "截屏成功".equals(ShadowToast.getTextOfLatestToast()));
		File[] shots = new File(Environment.getExternalStorageDirectory(), "ShouNiuYunKong/ScreenShot")
				.listFiles((d, name) -> name.endsWith("_map.png"));
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);

		// Each button click starts one activity, which clickAndNext reads and consumes in turn.
		assertEquals(RouteActivity.class.getName(), clickAndNext(activity, R.id.imgnavi_follow).getComponent().getClassName());
		// Built separately with no intent; its distance text must again show about 0.30 km to the
		// car.
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
		assertTrue(((TextView) route.findViewById(R.id.distance_route)).getText().toString().contains("0.30"));
		assertEquals(OfflineMapActivity.class.getName(), clickAndNext(activity, R.id.download_follow).getComponent().getClassName());
		assertEquals(PathReplayActivity.class.getName(), clickAndNext(activity, R.id.imgguiji_follow).getComponent().getClassName());
	}

	/** drawLine: up to 500 m green, up to 2000 m orange, beyond that red. */
	@Test
	public void distanceLineColourBands() throws Exception {
		String sno = car();
		reportPosition(sno, 0.0044, null);
		FollowLocationActivity activity = openAtMyPosition();
		AMap map = ((MapView) activity.findViewById(R.id.map_follow)).getMap();
		double[] offsets = {0.0044, 0.0046, 0.0178, 0.0182}; // about 490, 510, 1980 and 2020 m
		int[] colours = {Color.rgb(0, 128, 0), Color.rgb(255, 127, 0), Color.rgb(255, 127, 0), Color.rgb(255, 0, 0)};
		for (int i = 0; i < offsets.length; i++) {
			// 0.0044 is reported before the screen opens, so the first round only taps; each later
			// round posts its offset first.
			if (i > 0) {
				reportPosition(sno, offsets[i], null);
			}
			// The colour is read from the single line drawn after the car is shown at the new
			// offset.
			assertEquals("offset " + offsets[i], colours[i], showCar(activity, map, offsets[i]).get(0).getColor());
		}
	}

	@Test
	public void trackReplay() throws Exception {
		String sno = car();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Three fixes an hour apart, the last a minute ago and each 0.002 degrees further north,
		// so the last is about 0.44 km from the first.
		String[] times = {format.format(new Date(now - 7200000)), format.format(new Date(now - 3600000)), format.format(new Date(now - 60000))};
		for (int i = 0; i < 3; i++) {
			reportPosition(sno, 0.002 * i, times[i]);
		}

		ActivityController<PathReplayActivity> controller = Robolectric.buildActivity(PathReplayActivity.class).setup();
		PathReplayActivity activity = controller.get();
		SeekArc arc = (SeekArc) activity.findViewById(R.id.seekArc_pathreplay);
		// The arc's maximum turning to 3 marks the three-point track as loaded.
		TestSupport.waitFor("the track", () -> arc.getMax() == 3);
		Button replay = (Button) activity.findViewById(R.id.btn_pathreplay);
		// During a replay the button reads 停止; three seconds of looper time play the whole track
		// and set it back to 回放.
		replay.performClick();
		assertEquals("停止", replay.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals(3, arc.getProgress());
		assertEquals("回放", replay.getText().toString());
		AMap map = ((MapView) activity.findViewById(R.id.map_pathreplay)).getMap();
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		List<Marker> markers = map.getMapScreenMarkers();
		Marker end = markers.get(markers.size() - 1);
		assertEquals(MY_LAT + 0.004, end.getPosition().latitude, 1e-9);
		// substring(5) drops the year and its dash, so the snippet shows the last time as MM-dd
		// HH:mm:ss; the distance from the start, 0.004 degrees, is about 0.445 km.
		assertTrue(end.getSnippet(), end.getSnippet().endsWith("定位时间：" + times[2].substring(5)));
		assertTrue(end.getSnippet(), end.getSnippet().startsWith("距离起点：0.44"));

		// leaving during a replay stops it
		replay.performClick();
		// The replay is restarted and played for 600 ms so it is mid-track when the screen is
		// destroyed; two more seconds must not move the arc.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		controller.pause().stop().destroy();
		int left = arc.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(left, arc.getProgress());
	}

	/** A signed-in user with a chosen car. */
	private String car() throws Exception {
		// The phone is 1380000 plus the last four digits of the microsecond clock, zero-padded,
		// and the car number is the nanosecond clock padded to 30 digits.
		String token = TestSupport.signIn(String.format("1380000%04d", (System.nanoTime() / 1000) % 10000));
		String sno = String.format("%030d", System.nanoTime());
		TestSupport.chooseCar(token, sno);
		return sno;
	}

	/** The device reports the raw position the app shifts by (-0.002614, +0.002337) before it draws it. */
	private void reportPosition(String sno, double offset, String time) throws Exception {
		// For offset 0.0027 the post carries 30.255314 and 120.147663, drawn at 30.2527 and
		// 120.15; an empty Add_time is sent when no time is given.
		TestSupport.post("device/position", "sno", sno, "Lan", String.valueOf(MY_LAT + offset + 0.002614),
				"Lon", String.valueOf(MY_LON - 0.002337), "Add_time", time == null ? "" : time);
	}

	/** The phone's GPS on and fixed at my position; opens the location screen and waits until it shows it. */
	private FollowLocationActivity openAtMyPosition() {
		Context app = RuntimeEnvironment.getApplication();
		// Permissions are granted, the provider is enabled and the fix is simulated before the
		// screen starts, so the fix is available when the screen asks.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(MY_LAT);
		fix.setLongitude(MY_LON);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		// An elapsed-realtime stamp makes the fix current to code that compares it with the clock.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(fix);
		FollowLocationActivity activity = Robolectric.buildActivity(FollowLocationActivity.class).setup().get();
		TextView text = (TextView) activity.findViewById(R.id.text2_follow);
		TestSupport.waitFor("my position", () -> text.getText().toString().contains("纬度：" + MY_LAT));
		// Tapping the my-position button must make layout_follow visible before the car is shown.
		activity.findViewById(R.id.imgmyposition_follow).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_follow).getVisibility());
		return activity;
	}

	/** Taps 车辆位置 and waits for the car and its line; returns the lines. */
	private List<Polyline> showCar(FollowLocationActivity activity, AMap map, double offset) {
		activity.findViewById(R.id.imgcarposition_follow).performClick();
		TestSupport.waitFor("the car's line", () -> map.getPolylines().size() == 1
				&& Math.abs(map.getPolylines().get(0).getPoints().get(0).latitude - MY_LAT - offset) < 1e-9);
		assertEquals(2, map.getMapScreenMarkers().size());
		return map.getPolylines();
	}

	private String distanceText(Activity activity) {
		return ((TextView) activity.findViewById(R.id.text_distance)).getText().toString();
	}

	private Intent clickAndNext(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Returns and removes the next started intent, so consecutive calls each see the intent of
		// their own click.
		return shadowOf(activity).getNextStartedActivity();
	}
}
