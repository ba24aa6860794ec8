/*
 * Runs the app's four-page main screen, keeping a ViewPager of fragments, a RadioGroup of tabs and
 * a title TextView in step, with an image that returns to the first page. onCreate registers the
 * activity with ActivityCollector, asks NetClientManager for version info that comes back to
 * mhandler, and starts push receiving unless turned off in preferences. onStart sets the
 * background from the "skin" preferences. On the first page, the back key exits only if pressed
 * twice within three seconds, using the isExit flag shared by ToQuitTheApp and a delayed handler
 * message.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dravizo.shouniuelectrombile.fragment.FragmentCheKu;
import com.dravizo.shouniuelectrombile.fragment.FragmentMyConfig;
import com.dravizo.shouniuelectrombile.fragment.FragmentRiZhi;
import com.dravizo.shouniuelectrombile.fragment.FragmentShouYe;
import com.dravizo.shouniuelectrombile.otherclass.ActivityCollector;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.otherclass.NewVerInfo;
import com.dravizo.shouniuelectrombile.otherclass.UITimeReceiver;
import com.dravizo.shouniuelectrombile.util.AppInfoUtil;
import com.dravizo.shouniuelectrombile.util.BaiDuPushUtil;
import com.dravizo.shouniuelectrombile.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    LinearLayout layout;
    RadioGroup radioGroup;
    RadioButton radioButton1;
    RadioButton radioButton2;
    RadioButton radioButton3;
    RadioButton radioButton4;
    ViewPager viewPager;
    TextView textView;

    ImageView imageView1;


    /**
     * Read in onStart, where "chooseItem" and "bg" pick the background.
     */
    SharedPreferences skin;
    /**
     * Read once in onCreate for the "ispushmsg" switch.
     */
    SharedPreferences sysConfig;
    UITimeReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Paired with removeActivity in onDestroy, so the collector lists only activities that
        // have not been destroyed.
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_main);
      
        NetClientManager netClientManager=new NetClientManager();
        // Runs before any view is looked up, but the reply is only handled later as a message on
        // mhandler, with the response text in msg.obj.
        netClientManager.getVersionInfo(mhandler);

        layout = (LinearLayout) findViewById(R.id.bg_firstpager);
        skin = getSharedPreferences("skin", MODE_PRIVATE);
        sysConfig = getSharedPreferences("sysconfig", MODE_PRIVATE);

        imageView1 = (ImageView) findViewById(R.id.imgback_firstpager);

        radioGroup = (RadioGroup) findViewById(R.id.rgp_firstpager);
        radioButton1 = (RadioButton) findViewById(R.id.rbt1_firstpager);
        radioButton2 = (RadioButton) findViewById(R.id.rbt2_firstpager);
        radioButton3 = (RadioButton) findViewById(R.id.rbt3_firstpager);
        radioButton4 = (RadioButton) findViewById(R.id.rbt4_firstpager);

        viewPager = (ViewPager) findViewById(R.id.viewPager_firstpager);
        textView = (TextView) findViewById(R.id.pager_name);

        radioGroup.setOnCheckedChangeListener(CheckedChangeListener);
        // The listener is attached first, so checking the first tab runs it and sets the home
        // title and hides imageView1 from the start.
        radioButton1.setChecked(true);

        MyPager myPager = new MyPager(getSupportFragmentManager());
        viewPager.setAdapter(myPager);
        viewPager.setOnPageChangeListener(PageChangeListener);
        // ViewPager raises limits below 1 to its default of 1, so one page on each side of the
        // current page stays loaded.
        viewPager.setOffscreenPageLimit(0);
        imageView1.setOnClickListener(clickListener);

        // A missing key counts as true, so push is on until the preference is saved as false.
        if (sysConfig.getBoolean("ispushmsg", true)) {
            BaiDuPushUtil.startReceivePush(this.getApplicationContext());   //后台一开启就是初始是true  也就是初始打开
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            //接收数据
            String data = msg.obj.toString();
            NewVerInfo verInfo = new NewVerInfo();
            JSONObject jobj;
            try {
                jobj = new JSONObject(data);
                JSONObject jobj1 = jobj.getJSONObject("data");
                verInfo.sNewVerNo = jobj1.get("version").toString();
                int typeUpgrade = jobj1.getInt("typeCode");
                verInfo.iFileSize = jobj1.getInt("size");
                verInfo.sUpDownLinkAddr = jobj1.get("url").toString();
                verInfo.sUpMsg = jobj1.get("content").toString();
                verInfo.sFileName = "anjia.apk";
                String lVersion = AppInfoUtil.getVersionName(MainActivity.this);
                // Compares the installed version name from AppInfoUtil with the server's version
                // before typeCode is looked at.
                if (Util.compareVersion(lVersion, verInfo.sNewVerNo)) {
                    switch (typeUpgrade) {
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Repeats the home-tab state by hand (page, tab, title, hidden image), the same steps the back
     * key uses in onKeyDown.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(0);
            radioButton1.setChecked(true);
            textView.setText("主页");
            imageView1.setVisibility(View.GONE);
        }

    };
    /**
     * Maps tab ids to pages 0 to 3. Any id other than the first three falls to page 3, and
     * imageView1 is hidden only on the home page.
     */
    RadioGroup.OnCheckedChangeListener CheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rbt1_firstpager) {
                viewPager.setCurrentItem(0);
                textView.setText("主页");
                imageView1.setVisibility(View.GONE);
            } else if (checkedId == R.id.rbt2_firstpager) {
                viewPager.setCurrentItem(1);
                textView.setText("车库");
                imageView1.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rbt3_firstpager) {
                viewPager.setCurrentItem(2);
                textView.setText("日志");
                imageView1.setVisibility(View.VISIBLE);
            } else {
                viewPager.setCurrentItem(3);
                textView.setText("我的");
                imageView1.setVisibility(View.VISIBLE);
            }
        }
    };

    ViewPager.OnPageChangeListener PageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            if (position == 0) {
                radioButton1.setChecked(true);
                textView.setText("主页");
                imageView1.setVisibility(View.GONE);
            } else if (position == 1) {
                radioButton2.setChecked(true);
                textView.setText("车库");
                imageView1.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                radioButton3.setChecked(true);
                textView.setText("日志");
                imageView1.setVisibility(View.VISIBLE);
            } else {
                radioButton4.setChecked(true);
                textView.setText("我的");
                imageView1.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * Builds a new fragment on each getItem call. FragmentStatePagerAdapter keeps the saved state
     * of pages that are removed.
     */
    public class MyPager extends FragmentStatePagerAdapter {

        public MyPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions above 2 all fall to FragmentMyConfig. getCount limits positions to 0 to 3.
            if (position == 0) {
                fragment = new FragmentShouYe();
            } else if (position == 1) {
                fragment = new FragmentCheKu();
            } else if (position == 2) {
                fragment = new FragmentRiZhi();
            } else {
                fragment = new FragmentMyConfig();
            }

            return fragment;
        }

        //直接调用用notifyDataSetChanged就可以刷新界面数据了
        //重写 getItemPosition方法 调用之后这个里的数据会重新加载
        @Override
        public int getItemPosition(Object object) {
            // Matches by exact class name, so only the first three fragment types return
            // POSITION_NONE and are rebuilt on notifyDataSetChanged. FragmentMyConfig goes to the
            // base PagerAdapter, which keeps it in place.
            if (!object.getClass().getName().equals(FragmentShouYe.class.getName()) && !object.getClass().getName().equals(FragmentCheKu.class.getName()) && !object.getClass().getName().equals(FragmentRiZhi.class.getName())) {
                return super.getItemPosition(object);
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Must match the four branches in getItem and the four tabs.
            return 4;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A chooseItem below 6, including the default 0, means "bg" holds a drawable resource id.
        // Otherwise "bg" is a number in a file name, for example bg 2 loads
        // ShouNiuYunKong/Background/custom_bg2.png under external storage.
        if (skin.getInt("chooseItem", 0) < 6) {
            layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
        } else {

            layout.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Background/" + "custom_bg" + skin.getInt("bg", 0) + ".png"));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }


    /**
     * True only during the three seconds after a first back press on the home page.
     */
    private boolean isExit = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is never passed to super, so it always returns false. Every other key goes
        // to the default handling.
        boolean bReturn = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {   //判断如果当前点击的是返回键  将会执行 ToQuitTheApp() {}
            // On other pages, back goes to the home page instead of starting the exit countdown.
            if (viewPager.getCurrentItem() == 0) {   //判断当前界面内容如果是第一个界面 直接执行程序退出
                ToQuitTheApp();
            } else {   //如果不是第一界面 返回第一界面
                viewPager.setCurrentItem(0);
                radioButton1.setChecked(true);
                textView.setText("主页");
                imageView1.setVisibility(View.GONE);
            }

        } else {
            bReturn = super.onKeyDown(keyCode, event);
        }

        return bReturn;
    }
    private void ToQuitTheApp() {
        if (isExit) {   // 每次打开app都是false
            //利用了一个主界面的intent来结束程序的运行
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);  //再次调用 绝对退出
        } else {   //第一次调用为false 执行下面程序
            // Set before the delayed message is queued, so a second press within three seconds
            // takes the exit branch.
            isExit = true;
            Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();

            // 利用handler延迟发送更改状态信息
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Runs on the main thread, so isExit is only changed on that thread, both here and in
     * ToQuitTheApp.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;  //3秒后重置 之后需要再按两次返回键才能退出
        }
    };

}
