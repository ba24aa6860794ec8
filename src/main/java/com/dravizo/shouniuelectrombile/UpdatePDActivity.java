/*
 * Lets a logged-in user change their password. onResume loads the phone, stored password and token
 * from the "zhanghao" preferences. The click listener checks the three fields against these values
 * and then calls NetClientManager.updatePD with the shared handler. That same handler drives the
 * progress bar for the background mThread (what 0) and receives the server reply (what 29) or an
 * HTTP error code (what 30). After a successful reply the new password is written back to
 * preferences, so the next current-password check compares against it.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  密码修改Activity
 *  1.检测是否有网络
 *  2.获取用户输入的密码
 *  3.判断参数是否符合要求
 *  4.符合要求，获取账号的数据，调用修改密码方法
 */
public class UpdatePDActivity extends BaseActivity {

    private ImageView    imgback;//  返回按钮
    private ProgressBar  progressBar;//  progreebar
    private RoundCornerTextView   cornerTextView; //  下一步
    private EditText     editText1,editText2,editText3;//  当前密码、新密码、确认新密码
    /**
     * Percentage shown on the bar: mThread adds 2 per step and the handler copies it into the bar,
     * so starting from 0 it reaches 100 after 50 steps, about 1.5 seconds at 30 ms each.
     */
    private int          progress=2;//  进度
    SharedPreferences    mShared=null;//  可写SharedPreferences
    private SharedPreferences.Editor       editor;//  editor
    private String       phone;//  账号
    private String       password;//  密码
    private String       token;//  token
    /**
     * Set from the "status" key of the reply, or to false when the body cannot be parsed.
     */
    private boolean      response_status;//  网络请求返回的状态
    private String       response_info;//  网络请求的信息
    private String       responseBody;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepassword);
        init();
    }

    /**
     * Account values are read again every time the screen returns, so values saved while it was
     * paused are picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //  可写的SharedPreferences
        mShared=getSharedPreferences("zhanghao",MODE_PRIVATE);
        //  获取SharedPreferences的editor
        editor=mShared.edit();
        //  获取手机号和密码
        phone=mShared.getString("phone","");
        // Missing keys default to an empty string; an empty stored password could only match an
        // empty current-password field, which the listener rejects before comparing.
        password=mShared.getString("password","");
        token=mShared.getString("token","");
    }

    //  初始化组件
    private void init(){
        progressBar=(ProgressBar)findViewById(R.id.progressBar_updatepd);
        imgback=(ImageView)findViewById(R.id.imgback_updatepd);
        editText1=(EditText)findViewById(R.id.edt1_updatepd);
        editText2=(EditText)findViewById(R.id.edt2_updatepd);
        editText3=(EditText)findViewById(R.id.edt3_updatepd);
        cornerTextView=(RoundCornerTextView)findViewById(R.id.text_next_updatepd);

        imgback.setOnClickListener(clickListener);
        cornerTextView.setOnClickListener(clickListener);
    }

    //  自定义线程，修改密码进度条
    private class mThread extends Thread{

        @Override
        public void run() {
            super.run();
            // Each pass posts what 0 so the bar is changed on the main thread; the loop ends once
            // the bar reports 100, the same point at which the handler hides it.
            while (progressBar.getProgress()<100){
                progress+=2;
                handler.obtainMessage(0).sendToTarget();
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v==imgback){
                finish();
            }
            // Checks run in a fixed order and stop at the first failure: empty current password,
            // empty new password, length 6 to 32, matching confirmation, current password equal to
            // the stored one, then network. For example, a 5-character new password shows the
            // length message even when the confirmation also differs.
            if (v==cornerTextView){
                //  检测用户输入的密码是否为空
                if (editText1.getText().toString().equals("")){
                    ToastUtil.showToast(UpdatePDActivity.this, "请输入当前密码", 2000);//  错误提示
                }
                else if (editText2.getText().toString().equals("")){
                    ToastUtil.showToast(UpdatePDActivity.this, "新密码不能为空", 2000);//  错误提示
                }
                else if (editText2.getText().toString().length()>=6 && editText2.getText().toString().length()<=32){
                    if (editText2.getText().toString().equals(editText3.getText().toString())){
                        if (editText1.getText().toString().equals(password)) {
                            //  检测是否有网络
                            if (NetHelperUtil.IsHaveInternet(UpdatePDActivity.this)) {
                                //  判断网络类型，0表示未知
                                if (NetHelperUtil.getNetworkType(UpdatePDActivity.this) == NetHelperUtil.NETTYPE_NONE) {
                                    ToastUtil.showToast(UpdatePDActivity.this, "网络异常请您检\n查系统网络设置", 2000);
                                } else {//  有网络
                                            // The bar is reset and animated before the phone
                                            // check, so it also runs when no request is sent.
                                            progress = 0;
                                            progressBar.setProgress(0);//  进度条从0开始
                                            progressBar.setVisibility(View.VISIBLE);//  progreebar设置为可显示状态
                                            new mThread().start();//  进度开始滚动
                                            if (!phone.equals("")) {
                                                // The reply comes back on handler as what 29 with
                                                // the response body or what 30 with an HTTP status
                                                // code.
                                                new NetClientManager().updatePD(getApplicationContext(), token, phone, editText2.getText().toString(), handler);
                                            } else
                                                ToastUtil.showToast(UpdatePDActivity.this, "当前账号异常，暂时不可修改密码", 3000);//  弹出错误提示
                                }
                            } else//  网络未开启
                                ToastUtil.showToast(UpdatePDActivity.this, "网络异常请您检\n查系统网络设置", 3000);//  弹出Toast，提示网络未开启
                        }
                        else ToastUtil.showToast(UpdatePDActivity.this, "当前密码错误，请重新输入", 2000);//  错误提示
                    }
                    else ToastUtil.showToast(UpdatePDActivity.this, "两次输入密码不一致", 2000);//  错误提示
                }
                else ToastUtil.showToast(UpdatePDActivity.this, "密码长度应在6-32个字符之间", 2000);//  错误提示
            }
        }
    };

    //  进度条的更新和密码的修改
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0){
                progressBar.setProgress(progress);
                if (progressBar.getProgress()>=100){
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
            else if (msg.what==29){ //  密码修改
                // The reply body is taken as text from msg.obj.
                responseBody=msg.obj.toString();
                //  解析返回的信息
                JSONObject jsonObject= null;
                // A malformed body or a missing "info" or "status" key lands in the catch, which
                // counts the reply as a failure.
                try {
                    jsonObject = new JSONObject(responseBody);
                    response_info=jsonObject.getString("info");
                    response_status=jsonObject.getBoolean("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    response_status=false;
                }
                if (response_status==true){
                    // The stored password becomes the new one, so later current-password checks on
                    // this screen and elsewhere use it; the fields are then emptied.
                    editor.remove("password");
                    editor.putString("password",editText2.getText().toString());
                    editor.commit();//  密码更新

                    editText1.setText("");
                    editText2.setText("");
                    editText3.setText("");

                    ToastUtil.showToast(UpdatePDActivity.this,"密码修改成功！\n用户账号："+phone,5000);//  密码修改提示
                }
                else if (response_status==false){// 密码修改失败
                    ToastUtil.showToast(UpdatePDActivity.this,"密码修改失败，\n请您稍后重试！",3000);//  弹出提示框，提示密码修改失败，请稍后重试
                }
                else ToastUtil.showToast(UpdatePDActivity.this,"密码修改失败，错误未知！",3000);//  弹出提示框，提示密码修改失败，请稍后重试
            }
            else if (msg.what==30){//  密码修改失败
                //  错误提示
                ToastUtil.showToast(UpdatePDActivity.this, ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())),5000);
            }
        }
    };
}
