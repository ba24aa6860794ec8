/*
 * Lists AMap's offline-map cities with name, size and state, and starts a download when a city in
 * the STOP state is tapped. The activity is the manager's download listener: onDownload writes the
 * running percentage into the text and bar above the list and redraws the rows. The manager is
 * released when the activity is destroyed.
 */
package com.dravizo.shouniuelectrombile.offlinemap;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.dravizo.shouniuelectrombile.BaseActivity;
import com.dravizo.shouniuelectrombile.R;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import java.util.ArrayList;

/**
 * 离线地图: the cities whose offline maps can be had, each with its state. A tap on one downloads
 * it through AMap's offline map manager, and the progress shows above the list.
 */
public class OfflineMapActivity extends BaseActivity implements OfflineMapManager.OfflineMapDownloadListener {
	private ImageView img_back;
	private TextView text_progress;
	private ProgressBar progressBar;
	private ListView listView;
	private OfflineMapManager mapManager;
	private ArrayList<OfflineMapCity> cityList;
	private CityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offlinemap);
		img_back = (ImageView) findViewById(R.id.imgback_offlinemap);
		text_progress = (TextView) findViewById(R.id.progresstext_offlinemap);
		progressBar = (ProgressBar) findViewById(R.id.progress_offlinemap);
		listView = (ListView) findViewById(R.id.list_offlinemap);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfflineMapActivity.this.finish();
			}
		});

		// Passing this as the listener routes the manager's download progress to onDownload.
		mapManager = new OfflineMapManager(this, this);
		// The list is read once here. The adapter reads cityList directly, and rows are redrawn
		// from it on each notifyDataSetChanged.
		cityList = mapManager.getOfflineMapCityList();
		adapter = new CityAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OfflineMapCity city = cityList.get(position);
				// Only SUCCESS and STOP react to a tap; a tap in any other state does nothing.
				if (city.getState() == OfflineMapStatus.SUCCESS) {
					ToastUtil.showToast(OfflineMapActivity.this, city.getCity() + "的离线地图已下载", 2000);
				} else if (city.getState() == OfflineMapStatus.STOP) {
					mapManager.downloadByCityName(city.getCity());
				}
			}
		});
	}

	@Override
	public void onDownload(int status, int completeCode, String downName) {
		// completeCode is a percentage and goes straight into the bar.
		if (status == OfflineMapStatus.LOADING) {
			text_progress.setText("正在下载" + downName + "的离线地图：" + completeCode + "%");
			progressBar.setProgress(completeCode);
		} else if (status == OfflineMapStatus.SUCCESS) {
			text_progress.setText(downName + "的离线地图下载完成");
			progressBar.setProgress(100);
			ToastUtil.showToast(this, downName + "的离线地图下载完成", 2000);
		}
		// Rows are redrawn for every status, including ones that leave the header text unchanged.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the manager created in onCreate.
		mapManager.destroy();
	}

	private String stateText(OfflineMapCity city) {
		switch (city.getState()) {
			case OfflineMapStatus.SUCCESS:
				return "已下载";
			case OfflineMapStatus.LOADING:
				return "正在下载 " + city.getcompleteCode() + "%";
			case OfflineMapStatus.WAITING:
				return "等待下载";
			default:
				// Any state not matched above, STOP among them, shows this prompt.
				return "未下载，点击下载";
		}
	}

	class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows use the platform's two-line layout and are reused when the list passes one
				// back.
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			// The size is divided by 1024 twice, so 5242880 shows as （5.0M） after the city name.
			OfflineMapCity city = cityList.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(city.getCity()
					+ String.format("（%.1fM）", city.getSize() / 1024f / 1024f));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(stateText(city));
			return convertView;
		}
	}
}
