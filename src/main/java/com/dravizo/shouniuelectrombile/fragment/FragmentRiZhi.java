/*
 * Fragment that shows the current account's log entries in a pull-to-refresh list, caching them in
 * a per-account SharedPreferences file. onCreateView reads the cached entries into newLogList,
 * registers LogDataReceiver and asks NetClientManager to refresh with the stored token. Each
 * broadcast received replaces both the list and the cache, then toggles between the list and the
 * empty-state text. Pulling down runs GetDataTask, which repeats the refresh request off the main
 * thread. The static context and mShared let that static task reach fragment state.
 */
package com.dravizo.shouniuelectrombile.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravizo.shouniuelectrombile.InfoJavaBean.CustomInfo;
import com.dravizo.shouniuelectrombile.R;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.AppConstants;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class FragmentRiZhi extends Fragment{

	// Backing data for the adapter: loaded from the cache in onCreateView and replaced wholesale
	// by LogDataReceiver.
	private List<CustomInfo> newLogList = new ArrayList<CustomInfo>();
	// Static so the static GetDataTask can use it; holds the application context, not the
	// activity.
	private static Context context;
	private LogDataReceiver dataReceiver;
	private TextView tv_nolog;
	private PullToRefreshListView plv;
	
	static SharedPreferences mShared;
	SharedPreferences log;
	private SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_three, null);
		plv = (PullToRefreshListView)view.findViewById(R.id.list_fragment_three);
		tv_nolog = (TextView)view.findViewById(R.id.tv_nolog);
		
		// The log file name is the stored phone plus "log", so if no phone is saved every account
		// shares a file named "log".
		mShared = getActivity().getSharedPreferences("zhanghao",
				Context.MODE_PRIVATE);
		// 日志按账号分别保存
		log = getActivity().getSharedPreferences(
				mShared.getString("phone", "") + "log",
				Context.MODE_PRIVATE);
		editor = log.edit();
		
		context = getActivity().getApplicationContext();
		dataReceiver = new LogDataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.LOG_DATA_RECEIVER);
		// Registered before the refresh request so a broadcast that arrives in reply can be
		// handled; onDestroyView unregisters it, keeping registration paired with each view.
		getActivity().registerReceiver(dataReceiver, filter);
		
		new NetClientManager().refreshLogData(context,mShared.getString("token", ""));

		// 视图重建时列表重新读取
		newLogList.clear();
		// Cache keys are indexed from zero: with logNum 2 this reads time0, content0, time1 and
		// content1, and a missing key falls back to the placeholder text.
		for (int i = 0; i < log.getInt("logNum", 0); i++) {
			CustomInfo logInfo = new CustomInfo(R.drawable.log_round,
					log.getString("time" + i, "对不起"), log.getString(
							"content" + i, "您暂无任何日志数据"));
			newLogList.add(logInfo);
		}

		plv.setAdapter(adapter);
		plv.setOnRefreshListener(onRefreshListener);
		plv.setOnLastItemVisibleListener(onLastItemVisibleListener);
		// A count of zero hides the list and shows tv_nolog instead.
		if (log.getInt("logNum", 0) == 0) {
			plv.setVisibility(View.GONE);
			tv_nolog.setVisibility(View.VISIBLE);
		}else {
			plv.setVisibility(View.VISIBLE);
			tv_nolog.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(dataReceiver);
	}

	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetDataTask(refreshView).execute();
		}
	};

	// Static nested class, so it holds no reference to the fragment and relies on the static
	// context and mShared fields.
	private static class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new NetClientManager().refreshLogData(context,
						mShared.getString("token", ""));
				// Keeps the refresh indicator visible for four seconds; an interruption just ends
				// the wait early.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mRefreshedView.onRefreshComplete();
			// Network availability is checked only after the wait, so the failure toast appears
			// once the indicator closes.
			if (!NetHelperUtil.IsHaveInternet(context)) {
				ToastUtil.buildToast(context, "网络异常，刷新日志数据失败！",
						3000, "#FF0000", 20).show();
			}
			super.onPostExecute(result);
		}
	}

	PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			Toast.makeText(getActivity(), "已到最底部!", Toast.LENGTH_SHORT).show();
		}
	};

	// Rows are bound straight from newLogList by position; getItem and getItemId are not used for
	// lookup and return null and 0.
	BaseAdapter adapter = new BaseAdapter() {

		class ViewHolder {
			ImageView imageView;
			TextView textView1;
			TextView textView2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 缓存机制，用来复用列表项布局
			if (convertView == null) {
				// 列表项布局转换，转换成View对象
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_fragthree, null);
				// 创建ViewHolder对象
				holder = new ViewHolder();
				// 实例化每条item里面的组件
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.img_item_fragthree);
				holder.textView1 = (TextView) convertView
						.findViewById(R.id.texttime_item_fragthree);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.textcontent_item_fragthree);
				// 将ViewHolder保存到列表项中
				convertView.setTag(holder);
			} else {
				// Reused rows carry their ViewHolder in the tag set when first inflated.
				holder = (ViewHolder) convertView.getTag();
			}
			// 获取每项的数据
			CustomInfo logInfo = newLogList.get(position);
			holder.imageView.setImageResource(logInfo.getImg());
			holder.textView1.setText(logInfo.getTime());
			holder.textView2.setText(logInfo.getContent());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return newLogList.size();
		}
	};

	// Rebuilds the cache: clearing first removes keys beyond the new count, e.g. entries 3 and 4
	// when a five-entry log shrinks to three, and logNum is written last before the final commit.
	public class LogDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			newLogList.clear();
			editor.clear();
			editor.commit();
			// A bundle without logNum yields 0, which leaves the list and cache empty.
			for (int i = 0; i < bundle.getInt("logNum"); i++) {
				CustomInfo logInfo = new CustomInfo(R.drawable.log_round,
						bundle.getString("createTime" + i),
						bundle.getString("content" + i));
				newLogList.add(logInfo);
				editor.putString("time" + i, bundle.getString("createTime" + i));
				editor.putString("content" + i, bundle.getString("content" + i));
			}
			editor.putInt("logNum", bundle.getInt("logNum"));
			editor.commit();
			// Notified only after newLogList is fully rebuilt, so the view never renders a
			// half-filled list.
			adapter.notifyDataSetChanged();
			if (bundle.getInt("logNum") == 0) {
				plv.setVisibility(View.GONE);
				tv_nolog.setVisibility(View.VISIBLE);
			}else {
				plv.setVisibility(View.VISIBLE);
				tv_nolog.setVisibility(View.GONE);
			}
		}
	}
}
