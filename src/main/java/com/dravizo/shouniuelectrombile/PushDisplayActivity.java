/*
 * Lists cached push text and lets the user open it or clear it. The static
 * BaiDuPushUtil.logStringCache is the shared state: onCreate loads it from storage, each row and
 * the item tap read it, the clear button empties and saves it, and onDestroy saves it again. The
 * row count comes from pushmsgNum rather than from the cache. onResume and a clear both call
 * updateDisplay to rebind the rows.
 */
package com.dravizo.shouniuelectrombile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.util.BaiDuPushUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushDisplayActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = PushDisplayActivity.class.getSimpleName();
	private ImageView imageView;
	private TextView textView,textView2;
	private ListView listView;
	/**
	 * Sets both the adapter's row count and the choice in onCreate between the list and the
	 * no-message label; with 5, the list is shown.
	 */
	private int pushmsgNum = 5;
	
	/**
	 * Ignores position, so any row opens PushContentActivity with the same fixed title and the
	 * whole cache as its content.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(PushDisplayActivity.this,
					PushContentActivity.class);
			intent.putExtra("pushtheme", "bdsaveldjlfbvlj");
			intent.putExtra("pushcontent",  BaiDuPushUtil.logStringCache);
			startActivity(intent);
		}		
	};
	
	/**
	 * getItem and getItemId return placeholders because rows carry no data object; getView builds
	 * each row from the cache and the clock.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		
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
			return pushmsgNum;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already holds its ViewHolder in its tag, so inflation and view
			// lookups happen only for new rows.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(PushDisplayActivity.this)
						.inflate(R.layout.list_item_pushdisplay, null);
				viewHolder.pushtime = (TextView) convertView
						.findViewById(R.id.tv_time_pushdisplay);
				viewHolder.pushtheme = (TextView) convertView
						.findViewById(R.id.tvtheme_item_pushdisplay);
				viewHolder.pushcontent = (TextView) convertView
						.findViewById(R.id.tvcontent_item_pushdisplay);
				viewHolder.pushicon = (ImageView) convertView
						.findViewById(R.id.img_item_pushdisplay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The time is taken when the row is bound, not when a message arrived, so each rebind
			// shows the current month-day and 24-hour time.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
			viewHolder.pushtime.setText(sdf.format(curDate));
			viewHolder.pushtheme.setText("第一条推送消息");
			viewHolder.pushcontent.setText(BaiDuPushUtil.logStringCache);
			viewHolder.pushicon.setImageResource(R.drawable.touxiang);
			return convertView;
		}

		class ViewHolder{
			TextView pushtime;
			TextView pushtheme;
			TextView pushcontent;
			ImageView pushicon;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Loaded before the layout and adapter are set, so the first bind already has the stored
		// text.
		BaiDuPushUtil.logStringCache = BaiDuPushUtil.getLogText(getApplicationContext());
		setContentView(R.layout.activity_pushdisplay);
		
		imageView = (ImageView) findViewById(R.id.imgback_pushdisplay);
		textView = (TextView) findViewById(R.id.tv_nomsg_pushdisplay);
		textView2 = (TextView) findViewById(R.id.tv_clear_pushdisplay);
		listView = (ListView) findViewById(R.id.list_pushdisplay);
		
		if(pushmsgNum == 0){
			textView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			textView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(adapter);
		
		imageView.setOnClickListener(this);
		textView2.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void onClick(View v) {
		// Back opens MainActivity explicitly and closes this screen, instead of just returning to
		// the previous one.
		if (v == imageView) {
			Intent intent = new Intent(PushDisplayActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		} else if(v == textView2){
			// Empties the shared cache and writes the empty text to storage before rebinding, so
			// the rows and later screens no longer show the old log.
			BaiDuPushUtil.logStringCache = "";
			BaiDuPushUtil.setLogText(getApplicationContext(),BaiDuPushUtil.logStringCache);
			updateDisplay();
		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
    }
	
	@Override
    public void onResume() {
        super.onResume();
        updateDisplay();
    }
	
	@Override
    public void onStop() {
        super.onStop();
    }
	
	@Override
    public void onDestroy() {
        // Saves the cache before teardown, so its current text is in storage the next time
        // onCreate loads it.
        BaiDuPushUtil.setLogText(getApplicationContext(),BaiDuPushUtil.logStringCache);
        super.onDestroy();
    }
	
	// Shows the cached push log in the text view
	private void updateDisplay() {
        Log.d(TAG, "updateDisplay, logText:" + textView +" cache: " + BaiDuPushUtil.logStringCache);
        if (textView != null) {
            textView.setText(BaiDuPushUtil.logStringCache);
        }
        // The list rows show the cache too, so they are bound again.
        adapter.notifyDataSetChanged();
    }

}
