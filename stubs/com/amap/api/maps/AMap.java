/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.AMap): the renderer is not here, a plain
 * stand-in. It keeps the markers, lines, camera and my location it is given so they can be read
 * back, activates the LocationSource while my location is on, and draws itself plainly.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int LOCATION_TYPE_LOCATE = 1;
	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;
	public static final int LOCATION_TYPE_MAP_ROTATE = 3;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	// the map opens on Beijing at zoom 10
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private boolean myLocationEnabled;
	private LocationSource locationSource;
	private Location myLocation;
	private OnMarkerClickListener markerClickListener;
	private OnMapLongClickListener mapLongClickListener;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
			boolean first = myLocation == null;
			myLocation = location;
			// locate: the camera goes to the first fix; follow and rotate: it stays on every fix
			if (first || myLocationType != LOCATION_TYPE_LOCATE) {
				moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}
			view.invalidate();
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		view.invalidate();
		return polyline;
	}

	/** Removes every marker and line; my location stays. */
	public void clear() {
		markers.clear();
		polylines.clear();
		view.invalidate();
	}

	/** The markers on the map (the stand-in counts every marker as on screen). */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Stand-in only: the lines on the map, to read them back. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, width(), height());
		view.invalidate();
	}

	public Projection getProjection() {
		return new Projection(camera, width(), height());
	}

	/** The plain map has one look. */
	public void setMapType(int type) {
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		// the plain map has nothing to load: it reports loaded once the view's queue runs
		view.post(new Runnable() {
			@Override
			public void run() {
				listener.onMapLoaded();
			}
		});
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	/** Draws the map view into a bitmap and hands it to the listener on the main thread. */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				listener.onMapScreenShot(bitmap);
			}
		});
	}

	void resume() {
		if (myLocationEnabled && locationSource != null) {
			locationSource.activate(myLocationListener);
		}
	}

	void tap(Point point) {
		Projection projection = getProjection();
		float reach = 24 * view.getResources().getDisplayMetrics().density;
		Marker nearest = null;
		for (Marker marker : markers) {
			if (!marker.isVisible() || marker.getPosition() == null) {
				continue;
			}
			Point p = projection.toScreenLocation(marker.getPosition());
			float d = (float) Math.hypot(p.x - point.x, p.y - point.y);
			if (d <= reach) {
				reach = d;
				nearest = marker;
			}
		}
		// a click that the listener does not take shows the marker's info window
		if (nearest != null && (markerClickListener == null || !markerClickListener.onMarkerClick(nearest))) {
			nearest.showInfoWindow();
		}
	}

	void longPress(Point point) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(point));
		}
	}

	void draw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xf2, 0xef, 0xe9));
		Projection projection = getProjection();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		for (Polyline line : polylines) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			Point last = null;
			for (LatLng latLng : line.getPoints()) {
				Point p = latLng == null ? null : projection.toScreenLocation(latLng);
				if (last != null && p != null) {
					canvas.drawLine(last.x, last.y, p.x, p.y, paint);
				}
				last = p;
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(0xe0, 0x30, 0x30));
		for (Marker marker : markers) {
			if (marker.isVisible() && marker.getPosition() != null) {
				Point p = projection.toScreenLocation(marker.getPosition());
				canvas.drawCircle(p.x, p.y, 12, paint);
			}
		}
		if (myLocation != null) {
			paint.setColor(Color.rgb(9, 129, 240));
			Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
	}

	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
	}
}
