/*
 * Lists the cars stored locally for the logged-in phone number and lets the user deregister one.
 * onCreate queries the car database by the saved phone number and fills a parallel list of row
 * labels from each car's title, then shows either the list or the no-car text. Each row's button
 * opens a confirmation dialog. Confirming records the car id and row index and asks
 * NetClientManager to delete the car, handing it the handler. On message 23 with a true status,
 * the handler removes the car from the database and from both lists at the same index, then
 * decrements the stored per-phone car count; message 24 shows an HTTP error text.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.InfoJavaBean.CarBean;
import com.dravizo.shouniuelectrombile.InfoJavaBean.CustomInfo;
import com.dravizo.shouniuelectrombile.customview.CircleImageView;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.userdata.DataBaseUtil;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.OtherUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.SDCardUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuXiaoCarActivity extends BaseActivity {

    SharedPreferences skin;
    SharedPreferences mShared;//用户信息
    LinearLayout layout;
    private DataBaseUtil mUtil;//车辆信息数据库
    private ImageView imageView;
    private ListView listView;
    private int remone_id;
    private TextView textView;
    /**
     * Kept index-aligned with carsList: getView and the handler both use one position for the two
     * lists, so an item must be added to or removed from both together.
     */
    private List<CustomInfo> list = new ArrayList<CustomInfo>();
    private SharedPreferences.Editor editor;
    /**
     * Filled in onCreate and used only to size the confirmation dialog.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Car id and row index of the pending deregistration. They are set before the request is sent
     * so the handler knows what to remove; the id is cleared when the reply arrives, and no other
     * car is deregistered while it is set.
     */
    private String emoto_id;
    private String responseBody;
    private boolean status;
    private List<CarBean> carsList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zhuxiaocar);

        // Holds the keys "phone" and "token", plus the per-phone car count stored under the phone
        // number followed by "carNum".
        mShared = getSharedPreferences("zhanghao", Context.MODE_PRIVATE);
        editor = mShared.edit();
        layout = (LinearLayout) findViewById(R.id.bg_zhuxiaocar);
        skin = getSharedPreferences("skin", MODE_PRIVATE);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        imageView = (ImageView) findViewById(R.id.imgback_zhuxiaocar);
        imageView.setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.list_zhuxiaocar);
        textView = (TextView) findViewById(R.id.tv_nocar_zhuxiaocar);

        mUtil = new DataBaseUtil(this);

        // size() is called on the result directly, so the query must return a list even when
        // nothing matches.
        carsList = mUtil.queryByphone(mShared.getString("phone", ""));

        if (carsList.size() != 0) {
            listView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);

            //遍历获取每辆车的信息
            for (CarBean info : carsList) {
                // Every label starts with the same drawable; getView then picks the row icon from
                // the car record.
                CustomInfo carInfo = new CustomInfo(R.drawable.touxiang, info.getEtitle());
                list.add(carInfo);
            }
        } else {
            textView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        //调用adapter填充ListView
        listView.setAdapter(adapter);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // A choice below 6 treats "bg" as a built-in drawable id; otherwise "bg" is a number in a
        // file name, e.g. bg 2 loads .../ShouNiuYunKong/Background/custom_bg2.png. Done in
        // onStart, so it is re-read whenever the screen becomes visible.
        if (skin.getInt("chooseItem", 0) < 6) {
            layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
        } else {
            layout.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Background/" + "custom_bg" + skin.getInt("bg", 0) + ".png"));
        }
    }

    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            finish();

        }
    };


    //自定义数据填充适配器
    @SuppressLint("InflateParams")
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ZhuXiaoCarActivity.this).inflate(R.layout.list_item_zhuxiaocar, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reset on every bind because the row's delete listener is attached only once and
            // reads this field at click time, so a recycled view must point at its current row.
            holder.position = position;
            CustomInfo info = list.get(position);
            CarBean e = carsList.get(position);
            // An empty image name gives the default icon. Otherwise the file read is
            // Users/<phone>/<carid>_emotoicon.png, built from the car id, e.g. carid "A1" reads
            // A1_emotoicon.png.
            if (e.getEheadimg().equals("")) {
                holder.imageView.setImageResource(R.drawable.car_icon);
            } else {
                holder.imageView.setImageBitmap(OtherUtil.readBitmap(SDCardUtil.getFirstExterPath() + "/ShouNiuYunKong/Users/" + mShared.getString("phone", ""), e.getCarid() + "_emotoicon.png"));

            }
            holder.textView1.setText(info.getName());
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

        // The row count comes from the label list, so carsList must be exactly as long for
        // get(position) in getView to succeed.
        @Override
        public int getCount() {
            return list.size();
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 23 carries the response body; message 24 carries an HTTP status code as
            // text.
            if (msg.what == 23) {
                responseBody = msg.obj.toString();
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // A body that is not JSON, or has no boolean "status", lands in the catch and
                    // counts as a failed deregistration.
                    status = jsonObject.getBoolean("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = false;
                }
                if (status) {
                    // The database row is deleted by the recorded id, then both lists drop the
                    // recorded index before the view refreshes, so the rows stay aligned with
                    // their cars.
                    mUtil.Deletecar(emoto_id);
                    list.remove(remone_id);
                    carsList.remove(remone_id);
                    adapter.notifyDataSetChanged();
                    // E.g. phone "123" with 3 stored under "123carNum" becomes 2; with no stored
                    // value it becomes -1.
                    editor.putInt(mShared.getString("phone", "") + "carNum", mShared.getInt(mShared.getString("phone", "") + "carNum", 0) - 1);
                    editor.commit();
                    ToastUtil.showToast(ZhuXiaoCarActivity.this, "车辆已成功注销！", 2000);
                } else {
                    ToastUtil.showToast(ZhuXiaoCarActivity.this, "服务器异常，请稍后重试！", 2000);
                }
                // Cleared after both outcomes so that a later confirmation sends a new request.
                emoto_id = null;
            } else if (msg.what == 24) {
                emoto_id = null;
                // Integer.valueOf throws unless the message object reads as a decimal integer.
                ToastUtil.showToast(ZhuXiaoCarActivity.this, ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);
                return;
            }
        }

    };

    /**
     * One holder per row view; its click listener is created once and looks up the current
     * position only when tapped.
     */
    public class ViewHolder {
        CircleImageView imageView;
        TextView textView1;
        TextView textView2;
        int position;

        public ViewHolder(View view) {
            imageView = (CircleImageView) view.findViewById(R.id.img_item_zhuxiaocar);
            textView1 = (TextView) view.findViewById(R.id.text1_item_zhuxiaocar);
            textView2 = (TextView) view.findViewById(R.id.text2_item_zhuxiaocar);

            textView2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the row's title view so the dialog can name the car being
                    // deregistered.
                    showTiShi(textView1, position);
                }
            });
        }


    }


    @SuppressLint("InflateParams")
    private void showTiShi(TextView textView, final int position) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_zhuxiao, null);
        TextView car = (TextView) dialogView.findViewById(R.id.tvcar_dialogzhuxiao);
        final TextView queding = (TextView) dialogView.findViewById(R.id.queding_dialogzhuxiao);
        TextView quxiao = (TextView) dialogView.findViewById(R.id.quxiao_dialogzhuxiao);
        car.setText("您确定要注销车辆：\n" + textView.getText().toString() + "吗？");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        // E.g. a 1080-pixel-wide screen gives a dialog 900 pixels wide.
        lp.width = displayMetrics.widthPixels * 5 / 6;
        alertDialog.getWindow().setAttributes(lp);
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons close the dialog. Only the confirm button sends the request, and
                // only when a network is available and no earlier request is still pending.
                if (v == queding && emoto_id != null) {
                    ToastUtil.showToast(ZhuXiaoCarActivity.this, "正在注销车辆，请稍后再试！", 2000);
                } else if (v == queding) {
                    // Both values are stored before the request goes out because the handler reads
                    // them when the reply arrives.
                    CarBean e = carsList.get(position);
                    emoto_id = e.getCarid();
                    remone_id = position;
                    if (NetHelperUtil.IsHaveInternet(ZhuXiaoCarActivity.this)) {
                        // Sends the saved login token with the car id; the handler receives
                        // message 23 or 24.
                        new NetClientManager().deleteCar(getApplicationContext(), mShared.getString("token", ""), emoto_id, handler);
                    } else {
                        // No request was sent, so the id is cleared at once and a later
                        // confirmation is not blocked.
                        emoto_id = null;
                        ToastUtil.showToast(ZhuXiaoCarActivity.this, "网络异常，无法\n进行此项操作！", 3000);
                    }

                }
                alertDialog.dismiss();
            }
        };
        queding.setOnClickListener(clickListener);
        quxiao.setOnClickListener(clickListener);
    }

}
