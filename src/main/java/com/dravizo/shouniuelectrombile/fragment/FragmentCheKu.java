/*
 * Lists the cars held in the local database for the logged-in phone number, or shows a no-car text
 * when the query returns none. The chosen car is stored as a row position under a phone-prefixed
 * key in the "zhanghao" SharedPreferences. Tapping a row rewrites that position, redraws the list
 * and copies the car's details into further phone-prefixed keys. Drawing the chosen row copies
 * those details as well. Each row's update link opens UpdateCarActivity with the car's ids, name
 * and image, and onStart re-queries so that changes appear when the fragment becomes visible
 * again.
 */
package com.dravizo.shouniuelectrombile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.InfoJavaBean.CarBean;
import com.dravizo.shouniuelectrombile.R;
import com.dravizo.shouniuelectrombile.UpdateCarActivity;
import com.dravizo.shouniuelectrombile.customview.CircleImageView;
import com.dravizo.shouniuelectrombile.userdata.DataBaseUtil;
import com.dravizo.shouniuelectrombile.util.OtherUtil;
import com.dravizo.shouniuelectrombile.util.SDCardUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import java.util.List;

public class FragmentCheKu extends Fragment {
	private ListView listView;
	SharedPreferences mShared;
	private SharedPreferences.Editor editor;
	private TextView textView;
	private List<CarBean> carsList = null; // 查询车辆
	private DataBaseUtil mUtil; // 操作数据库工具
	/**
	 * Filled with the screen metrics in onCreateView.
	 */
	DisplayMetrics displayMetrics = new DisplayMetrics();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		View view = inflater.inflate(R.layout.fragment_two, null);
		listView = (ListView) view.findViewById(R.id.list_fragment_two);
		textView = (TextView) view.findViewById(R.id.tv_nocar);
		mShared = getActivity().getSharedPreferences("zhanghao", Context.MODE_PRIVATE);
		editor = mShared.edit();
		mUtil = new DataBaseUtil(getActivity());
		// The query runs before setAdapter so that getCount has a list to read. The adapter field
		// already exists because it is initialised together with the instance.
		queryFromSQLite();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The old list is emptied and then replaced by a fresh query before the adapter is told to
		// redraw.
		carsList.clear();
		queryFromSQLite();
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered. For reused rows, the
			// ViewHolder kept in the tag saves the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_fragtwo, null);
				holder = new ViewHolder();
				holder.imageView = (CircleImageView) convertView
						.findViewById(R.id.img_item_fragtwo);
				holder.textView1 = (TextView) convertView
						.findViewById(R.id.textcarname_item_fragtwo);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.textupdate_item_fragtwo);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.textischoosed_item_fragtwo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CarBean carBean = carsList.get(position);
			// 设置图片
			if (!carBean.getEheadimg().equals("")) {
				Bitmap bitmap = OtherUtil.readBitmap(SDCardUtil
						.getFirstExterPath() + "/ShouNiuYunKong/Users/"
						+ mShared.getString("phone", ""), carBean.getCarid()+"_emotoicon.png");
				holder.imageView.setImageBitmap(bitmap);
			} else {
				holder.imageView.setImageResource(R.drawable.car_icon);
			}
			// 设置文字标题
			holder.textView1.setText(carBean.getEtitle());
			// 是否被选中
			if (position == mShared.getInt(
					mShared.getString("phone", "") + "choosedItem", 0)) {
				holder.textView3.setVisibility(View.VISIBLE);
				saveChoosedCarInfo(carBean); // 保存选中车辆的信息
			} else {
				holder.textView3.setVisibility(View.GONE);
			}
			// 设置更新车辆按钮
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 跳转到更新车辆界面
					Intent intent = new Intent(getActivity(),
							UpdateCarActivity.class);
					intent.putExtra("keyid", carBean.getId());
					intent.putExtra("keycarid", carBean.getCarid());
					intent.putExtra("keyname", carBean.getEtitle());
					intent.putExtra("keyimg", carBean.getEheadimg());
					getActivity().startActivity(intent);
				}
			};
			holder.textView2.setOnClickListener(clickListener);
			return convertView;
		}

		// 列表项ViewHolder
		class ViewHolder {
			CircleImageView imageView;
			TextView textView1;
			TextView textView2;
			TextView textView3;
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
			// The row count comes straight from carsList, which queryFromSQLite replaces rather
			// than refills.
			return carsList.size();
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 更新选中的列表项
			editor.putInt(mShared.getString("phone", "") + "choosedItem",
					position);
			editor.commit();
			adapter.notifyDataSetChanged();
			// 保存被选中的车辆
			final CarBean carBean = carsList.get(position);
			saveChoosedCarInfo(carBean);
			ToastUtil.buildToast(getActivity(), "切换车辆成功", 3000, "#e67817", 20)
					.show();
		}
	};

	// 从数据库中查询该用拥有的车辆
	private void queryFromSQLite() {
		// Only an empty list shows the no-car text. A null result leaves the list visible.
		carsList = mUtil.queryByphone(mShared.getString("phone", ""));
		if (carsList != null && carsList.size() == 0) {
			textView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	// 保存被选中车辆的基本信息
	private void saveChoosedCarInfo(CarBean carBean) {
		// Nine fields are stored, each under the phone number plus a fixed suffix, and all are
		// written in a single commit.
		editor.putString(mShared.getString("phone", "") + "choosedCarSno",
				carBean.getSno());
		editor.putString(mShared.getString("phone", "") + "choosedCarEti",
				carBean.getEtitle());
		editor.putString(mShared.getString("phone", "") + "choosedCarSpe",
				carBean.getSpec());
		editor.putString(mShared.getString("phone", "") + "choosedCarCJH",
				carBean.getChejiahao());
		editor.putString(mShared.getString("phone", "") + "choosedCarDJH",
				carBean.getDianjihao());
		editor.putString(mShared.getString("phone", "") + "choosedCarCol",
				carBean.getColor());
		editor.putString(mShared.getString("phone", "") + "choosedCarPZ",
				carBean.getPaizhao());
		editor.putString(mShared.getString("phone", "") + "choosedCarDCPP",
				carBean.getDianchipinpai());
		editor.putString(mShared.getString("phone", "") + "choosedCarDCXH",
				carBean.getDianchixinghao());
		editor.commit();
	}
}
