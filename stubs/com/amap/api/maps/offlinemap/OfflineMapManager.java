/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.offlinemap.OfflineMapManager): AMap's map
 * server is not here, a plain stand-in. It lists a few cities, and "downloads" one at a time by
 * stepping its progress to 100 % on the main thread, reporting each step and the completion to
 * the listener; the cities that are done are remembered in the app's preferences.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;

public class OfflineMapManager {
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String downName);
	}

	private static final int STEP = 10;
	private static final long STEP_MS = 200;
	private static final Object[][] CITIES = {
			{"北京市", "010", 64_300_000L}, {"上海市", "021", 58_700_000L},
			{"天津市", "022", 33_100_000L}, {"重庆市", "023", 47_900_000L},
			{"广州市", "020", 41_200_000L}, {"深圳市", "0755", 29_800_000L},
			{"杭州市", "0571", 36_500_000L}, {"南京市", "025", 30_400_000L},
			{"武汉市", "027", 32_600_000L}, {"成都市", "028", 38_000_000L}};

	private final OfflineMapDownloadListener listener;
	private final SharedPreferences done;
	private final ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
	private final LinkedList<OfflineMapCity> queue = new LinkedList<OfflineMapCity>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OfflineMapCity loading;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			OfflineMapCity city = loading;
			int code = Math.min(100, city.getcompleteCode() + STEP);
			city.setCompleteCode(code);
			if (code < 100) {
				listener.onDownload(OfflineMapStatus.LOADING, code, city.getCity());
				handler.postDelayed(this, STEP_MS);
				return;
			}
			city.setState(OfflineMapStatus.SUCCESS);
			done.edit().putBoolean(city.getCity(), true).commit();
			listener.onDownload(OfflineMapStatus.SUCCESS, 100, city.getCity());
			next();
		}
	};

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		done = context.getSharedPreferences("amap_offlinemap", Context.MODE_PRIVATE);
		for (Object[] row : CITIES) {
			OfflineMapCity city = new OfflineMapCity((String) row[0], (String) row[1], (Long) row[2]);
			if (done.getBoolean(city.getCity(), false)) {
				city.setState(OfflineMapStatus.SUCCESS);
				city.setCompleteCode(100);
			}
			cities.add(city);
		}
	}

	/** The cities, whose states follow the downloads. */
	public ArrayList<OfflineMapCity> getOfflineMapCityList() {
		return cities;
	}

	/** Queues the city's map; a city that is done, loading or waiting is left as it is. */
	public void downloadByCityName(String cityName) {
		for (OfflineMapCity city : cities) {
			if (city.getCity().equals(cityName) && city.getState() == OfflineMapStatus.STOP) {
				city.setState(OfflineMapStatus.WAITING);
				queue.add(city);
				listener.onDownload(OfflineMapStatus.WAITING, city.getcompleteCode(), cityName);
				if (loading == null) {
					next();
				}
			}
		}
	}

	/** Stops the download that runs; it and the waiting ones go back to not downloading. */
	public void destroy() {
		handler.removeCallbacks(step);
		if (loading != null) {
			queue.add(loading);
		}
		for (OfflineMapCity city : queue) {
			city.setState(OfflineMapStatus.STOP);
			city.setCompleteCode(0);
		}
		queue.clear();
		loading = null;
	}

	private void next() {
		loading = queue.poll();
		if (loading != null) {
			loading.setState(OfflineMapStatus.LOADING);
			listener.onDownload(OfflineMapStatus.LOADING, loading.getcompleteCode(), loading.getCity());
			handler.postDelayed(step, STEP_MS);
		}
	}
}
