/*
 * Shows a help screen inside a pull-to-refresh scroll view, with a back image that closes the
 * activity. Pulling down starts a background task that just waits about four seconds and returns
 * null. Its completion on the UI thread then tells the scroll view that refreshing is over, so the
 * pull indicator hides again.
 */
package com.dravizo.shouniuelectrombile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class BLEHelpActivity extends BaseActivity {

	// 声明控件
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	private ImageView imgback;
	private TextView help_content;

	// 监听事件
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener is only set on the back image, so the identity check against the stored
			// view is the one case handled.
			if (v == imgback) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blehelp);

		// Find ID
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview_blehelp);
		imgback = (ImageView) findViewById(R.id.imgback_blehelp);
		help_content = (TextView) findViewById(R.id.content_blehelp);
		// Set Listener
		imgback.setOnClickListener(clickListener);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A new task object is made on each pull because an AsyncTask instance can be
				// executed only once.
				new GetDataTask().execute();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();

	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// An interruption just ends the wait early; the result is null in both cases.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread, so the widget can be reset here; without this call the
			// refresh indicator would stay showing.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
