/*
 * Personal center screen with links to the profile screen, password change and logout. onStart
 * applies the background chosen in the "skin" preferences, either a drawable resource or a PNG on
 * external storage. Logout goes through a confirmation dialog. The confirm button builds a
 * UserInfo and, when the device is online, sends it through NetClientManager.logout, whose reply
 * arrives on handler as 15 for success or 16 with an error code. When offline, logOff runs at
 * once, clearing the account preferences, stopping push and returning to the login screen.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.InfoJavaBean.UserInfo;
import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.otherclass.ActivityCollector;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.otherclass.PubService;
import com.dravizo.shouniuelectrombile.util.BaiDuPushUtil;
import com.dravizo.shouniuelectrombile.util.DeviceUuidFactory;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

/**
 *  个人中心
 */
public class UserCenterActivity extends BaseActivity {
    private ImageView    imageView;//  返回键
    private TextView     textView1,textView2,textView3;//  我的信息、修改密码、注销登陆
    SharedPreferences    mShared=null;//  可写SharedPreferences
    private SharedPreferences.Editor       editor;//  editor
    private AlertDialog  alertDialog;//  对话框
    /**
     * Filled in onCreate from the default display; showDialog sizes the dialog from its width.
     */
    DisplayMetrics       displayMetrics = new DisplayMetrics();
    LinearLayout         layout;
    SharedPreferences    skin,sysConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  隐藏上面的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aboutmy);
        //  获取屏幕尺寸
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //  获取视图
        layout=findViewById(R.id.bg_aboutmy);
        // Loaded in onCreate so onStart can read it each time the screen becomes visible.
        skin=getSharedPreferences("skin", MODE_PRIVATE);
        init();//  初始化控件
    }

    @Override
    protected void onStart() {
        super.onStart();
        // chooseItem 0 to 5 means "bg" holds a built-in drawable id; 6 and above means "bg" is a
        // number in a file name, e.g. bg 2 loads ShouNiuYunKong/Background/custom_bg2.png from
        // external storage.
        if (skin.getInt("chooseItem",0)<6)
            layout.setBackgroundResource(skin.getInt("bg",R.drawable.backgrond));//  设置背景
        else
            layout.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory()+"/ShouNiuYunKong/Background/custom_bg"+skin.getInt("bg",0)+".png"));
    }

    @SuppressLint("InflateParams")
    private void init(){
        imageView=findViewById(R.id.imgback_aboutmy);
        textView1=findViewById(R.id.text1_aboutmy);
        textView2=findViewById(R.id.text2_aboutmy);
        textView3=findViewById(R.id.text3_aboutmy);
        imageView.setOnClickListener(clickListener);
        textView1.setOnClickListener(clickListener);
        textView2.setOnClickListener(clickListener);
        textView3.setOnClickListener(clickListener);
        //  可写SharedPreferences
        mShared=getSharedPreferences("zhanghao",MODE_PRIVATE);
        //  获取SharedPreferences的editor
        editor=mShared.edit();
        // Holds the push channel id that is sent with the logout request.
        sysConfig=getSharedPreferences("sysconfig", MODE_PRIVATE);
    }

    @SuppressLint("InflateParams")
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v==imageView){
                finish();
            }
            else if (v==textView1){
                Intent intent1=new Intent(UserCenterActivity.this,MyInfoActivity.class);
                startActivity(intent1);
            }
            else if (v==textView2){
                Intent intent2=new Intent(UserCenterActivity.this,UpdatePDActivity.class);
                startActivity(intent2);
            }
            else if (v==textView3){
                showDialog();
            }
        }
    };

    @SuppressLint("InflateParams")
    private void showDialog(){
        //  加载布局
        View view= LayoutInflater.from(UserCenterActivity.this).inflate(R.layout.dialog_aboutmy, null);
        //  获取view里面的组件
        final RoundCornerTextView cornerTextView1=view.findViewById(R.id.text1_dialog_aboutmy);
        final RoundCornerTextView cornerTextView2=view.findViewById(R.id.text2_dialog_aboutmy);
        //  对话框
        AlertDialog.Builder builder=new AlertDialog.Builder(UserCenterActivity.this);
        //  加载视图
        builder.setView(view);
        //  显示
        alertDialog=builder.create();
        // The width is set after show(): five sixths of the screen, e.g. a 1080 px wide screen
        // gives a 900 px dialog.
        alertDialog.show();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width =displayMetrics.widthPixels*5/6;//设置宽度
        alertDialog.getWindow().setAttributes(lp);

        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo;
                // Only the first button sends logout; both buttons dismiss the dialog, so the
                // second acts as cancel.
                if (v==cornerTextView1){
                    userInfo=new UserInfo();
                    userInfo.setPhone(mShared.getString("phone",""));
                    userInfo.setChannelId(sysConfig.getString("BaiDuPush_ChannelID", ""));
                    // The device UUID, phone and push channel id together identify this login to
                    // the logout request.
                    userInfo.setUuid(DeviceUuidFactory.getUUID(UserCenterActivity.this.getApplicationContext()));
                    //  检测是否有网络
                    if (NetHelperUtil.IsHaveInternet(UserCenterActivity.this)){//  有网络
                        new NetClientManager().logout(getApplicationContext(),userInfo, handler);
                    }
                    else logOff();
                }
                alertDialog.dismiss();
            }
        };

        cornerTextView1.setOnClickListener(listener);
        cornerTextView2.setOnClickListener(listener);
    }

    private void logOff(){
        // Push delivery is stopped before the account keys are cleared.
        BaiDuPushUtil.stopReceivePush(getApplicationContext());
        editor.remove("phone");
        editor.remove("password");
        editor.remove("token");

        editor.remove("is_login");
        // clear() empties every key in the "zhanghao" file, not only the four removed above;
        // commit writes it synchronously before the login screen starts.
        editor.clear();
        editor.commit();
        PubService.isrun=false;
        // The login screen is started before ActivityCollector.finishAll() closes the tracked
        // activities.
        Intent intent3 = new Intent(this, LoginActivity.class);
        startActivity(intent3);
        //  结束所有activity
        ActivityCollector.finishAll();
    }

    //  注销登录
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Success code from logout; after logOff, finish() also closes this screen
                // directly.
                case 15:
                    //  注销成功
                    logOff();
                    finish();
                    break;
                // Failure code: msg.obj holds the HTTP status as text and the stored account data
                // is left unchanged.
                case 16:
                    //  注销失败
                    //  错误提示
                    ToastUtil.showToast(UserCenterActivity.this, ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 5000);
                    break;
                default:
                    break;
            }
        }
    };
}
