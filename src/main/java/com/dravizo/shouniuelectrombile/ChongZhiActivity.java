/*
 * Runs a top-up screen: the user picks one of three packages and one of two payment channels, then
 * a charge is requested and handed to the Ping++ PaymentActivity. Package captions and amounts
 * both come from the "payTaoCan0".."payTaoCan2" strings in the "payInfo" preferences, so those
 * strings decide both what is shown and what is charged. The pay request goes through
 * NetClientManager, which reports back on handler; the PaymentActivity outcome then arrives in
 * onActivityResult. A separate refresh on every resume reports through handler2 and updates the
 * rest-days text and its cached value in the "zhanghao" preferences. The confirm button's listener
 * is detached when a payment starts and reattached when any activity result returns.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.customview.RoundCornerTextView;
import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.util.DensityUtil;
import com.dravizo.shouniuelectrombile.util.NetHelperUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.ToastUtil;
import com.google.gson.Gson;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PayResultCallBack;
import com.pingplusplus.libone.PingppOnePayment;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
@SuppressLint("InflateParams")
public class ChongZhiActivity extends BaseActivity implements
        PayResultCallBack {

    /**
     * Root layout whose background is chosen in onStart from the "skin" preferences.
     */
    LinearLayout layout;
    /**
     * skin holds background choice, mShared holds account data keyed by phone number, payInfo
     * holds the package strings; editor writes only to mShared.
     */
    SharedPreferences skin, mShared, payInfo;
    SharedPreferences.Editor editor;
    private RadioButton rbt1, rbt2, rbt3;
    private TextView llused_chongzhi, llsum_chongzhi, restDays;
    private TextView tv_1, tv_2, tv_3, shuoming, queding, zhifubao, weixin;
    private CheckBox checkBox1, checkBox2;
    private ImageView imageView;
    private SeekBar seekBar;
    /**
     * used drives the seek bar and its percentage label; sum is only shown as the fixed label
     * text.
     */
    private int used = 0, sum = 100;
    /**
     * fDensity is pixels per one percent of progress, used to slide the percentage label along the
     * bar.
     */
    private double width, fDensity;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    public static final String URL = "http://203.0.113.1/tests/pay.php";
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final String CHANNEL_ALIPAY = "alipay";// 支付宝渠道
    private static final String CHANNEL_WECHAT = "wx";// 微信渠道
    /**
     * Filled by startPay from the selected package string; read again in onActivityResult, so it
     * must still hold the paid amount when the payment screen returns.
     */
    private String amount = "";// 支付金额
    public static final String YOUR_URL = "http://203.0.113.1/tests/pay.php";
    /**
     * Charge text from the last message 25, the same string handed to PaymentActivity.
     */
    private String responseBody;// 请求返回值
    /**
     * Order number parsed from the charge; sent with the success report in onActivityResult.
     */
    private String orderNum;

    /**
     * One listener for every clickable view; it keeps the two channel boxes mutually exclusive,
     * because startPay acts only when exactly one is checked.
     */
    @SuppressLint("InflateParams")
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == imageView) {
                finish();
            } else if (v == tv_1) {
                rbt1.setChecked(true);
            } else if (v == tv_2) {
                rbt2.setChecked(true);
            } else if (v == tv_3) {
                rbt3.setChecked(true);
            } else if (v == checkBox1) {
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
            } else if (v == checkBox2) {
                checkBox2.setChecked(true);
                checkBox1.setChecked(false);
            } else if (v == zhifubao) {
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
            } else if (v == weixin) {
                checkBox2.setChecked(true);
                checkBox1.setChecked(false);
            } else if (v == shuoming) {
                showDialog();
            } else if (v == queding) {
                startPay();
            }
        }
    };

    /**
     * Receives the pay request outcome: 25 carries the charge text in msg.obj, 26 carries an HTTP
     * status code as text for ParseCode to turn into a toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 25) {
                // msg.obj must be non-null here, since toString is called on it.
                responseBody = msg.obj.toString();
                if (responseBody == null) {
                    showMsg("请求出错", "请检查URL", "URL无法获取charge");
                } else {
                    Intent i = new Intent(ChongZhiActivity.this,
                            PaymentActivity.class);
                    // PaymentActivity reads the charge from this extra key; the result comes back
                    // through onActivityResult with REQUEST_CODE_PAYMENT.
                    i.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", responseBody);
                    startActivityForResult(i, REQUEST_CODE_PAYMENT);
                    Log.w("pay", responseBody);
                    try {
                        // The charge is parsed after the payment screen is started; if it has no
                        // "order_no" the exception is only printed and orderNum keeps its previous
                        // value.
                        JSONObject temp = new JSONObject(responseBody);
                        orderNum = temp.getString("order_no");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.what == 26) {
                // Integer.valueOf throws NumberFormatException if msg.obj is not a plain integer
                // string.
                ToastUtil.showToast(ChongZhiActivity.this,
                        ParseCode.parseHttpCode(Integer.valueOf(msg.obj
                                .toString())), 5000);
            }
        }
    };
    /**
     * Receives the network-flow refresh started in onResume: 41 carries a JSON array, 42 an HTTP
     * status code.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 41) {
                try {
                    JSONArray temp = new JSONArray(msg.obj.toString());
                    // Only the last array element is read; an empty array makes getJSONObject(-1)
                    // throw JSONException, which is caught, so nothing changes.
                    JSONObject ob = temp.getJSONObject(temp.length() - 1);
                    // Caches Remonthnum under the key phone+"restDays", the same key init reads
                    // for the initial text before this response arrives.
                    editor.putString(
                            mShared.getString("phone", "") + "restDays",
                            ob.getString("Remonthnum"));
                    editor.commit();
                    // The view then shows Numberdays, a different field from the one just cached.
                    restDays.setText(ob.getString("Numberdays"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 42) {
                // 请求失败.
                ToastUtil.showToast(ChongZhiActivity.this,
                        ParseCode.parseHttpCode(Integer.valueOf(msg.obj
                                .toString())), 5000);
            }
        }
    };

    /**
     * The bar is disabled, so progress changes come from setProgress calls, not from dragging.
     */
    private SeekBar.OnSeekBarChangeListener mSeekChange = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            used = progress;
            // 初始化流量文字的位置
            RelativeLayout.LayoutParams paramsStrength = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Example: with fDensity 9.3 and progress 40 the label is placed 372 px from the left.
            paramsStrength.leftMargin = (int) (progress * fDensity);
            llused_chongzhi.setLayoutParams(paramsStrength);
            llused_chongzhi.setText(used + "%");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chongzhi);
        layout = (LinearLayout) findViewById(R.id.bg_chongzhi);
        skin = getSharedPreferences("skin", MODE_PRIVATE);
        mShared = getSharedPreferences("zhanghao", Context.MODE_PRIVATE);
        editor = mShared.edit();
        payInfo = getSharedPreferences("payInfo", MODE_PRIVATE);
        // Screen metrics must be filled before init, which reads widthPixels to compute fDensity.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        init();
        // These are static fields of the payment library, so the settings apply to the whole
        // process, not just this screen.
        PingppOnePayment.SHOW_CHANNEL_WECHAT = true;
        PingppOnePayment.SHOW_CHANNEL_ALIPAY = true;

        // 设置渠道显示顺序
        PingppOnePayment.CHANNEL_ALIPAY_INDEX = 1;
        PingppOnePayment.CHANNEL_WECHAT_INDEX = 2;

        PingppOnePayment.CONTENT_TYPE = "application/json";

        PingppLog.DEBUG = true;
    }

    /**
     * The background is reapplied on every start so a skin changed on another screen shows here on
     * return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Choices below 6 store a drawable resource id in "bg"; higher choices store a number that
        // names a custom PNG under the external storage directory, e.g. bg 2 loads
        // ".../Background/custom_bg2.png".
        if (skin.getInt("chooseItem", 0) < 6) {
            layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
        } else {
            // Drawable.createFromPath returns null when the file cannot be decoded, and a null
            // background clears the layout's background.
            layout.setBackground(Drawable.createFromPath(Environment
                    .getExternalStorageDirectory()
                    + "/ShouNiuYunKong/Background/custom_bg"
                    + skin.getInt("bg", 0) + ".png"));
        }
    }

    /**
     * Runs on every resume, including the return from PaymentActivity, so the rest-days value is
     * refreshed after a payment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The car serial is stored under phone+"choosedCarSno", so both lookups depend on the
        // current phone entry.
        new NetClientManager().refreshNetworkFlow(getApplicationContext(),
                mShared.getString("token", ""), mShared.getString(
                        mShared.getString("phone", "") + "choosedCarSno", ""),
                handler2);
    }

    /**
     * Binds views, fills them from preferences and wires listeners; onCreate calls it once after
     * the metrics are known.
     */
    private void init() {
        imageView = (ImageView) findViewById(R.id.imgback_chongzhi);
        restDays = (TextView) findViewById(R.id.text2_chongzhi);
        restDays.setText(mShared.getString(
                mShared.getString("phone", "") + "restDays", "0"));
        shuoming = (TextView) findViewById(R.id.text_chongzhi);
        queding = (TextView) findViewById(R.id.queding_chongzhi);
        llused_chongzhi = (TextView) findViewById(R.id.lluse_chongzhi);
        llsum_chongzhi = (TextView) findViewById(R.id.llsum_chongzhi);
        rbt1 = (RadioButton) findViewById(R.id.rbt1_chongzhi);
        rbt2 = (RadioButton) findViewById(R.id.rbt2_chongzhi);
        rbt3 = (RadioButton) findViewById(R.id.rbt3_chongzhi);
        tv_1 = (TextView) findViewById(R.id.tv_one);
        tv_2 = (TextView) findViewById(R.id.tv_two);
        tv_3 = (TextView) findViewById(R.id.tv_three);
        // Each package string must contain "/", otherwise index 1 throws; e.g. "30元/月" is shown as
        // "30元" over "/月".
        tv_1.setText(payInfo.getString("payTaoCan0", "").split("/")[0]
                + "\n/" + payInfo.getString("payTaoCan0", "").split("/")[1]);
        tv_2.setText(payInfo.getString("payTaoCan1", "").split("/")[0]
                + "\n/" + payInfo.getString("payTaoCan1", "").split("/")[1]);
        tv_3.setText(payInfo.getString("payTaoCan2", "").split("/")[0]
                + "\n/" + payInfo.getString("payTaoCan2", "").split("/")[1]);
        zhifubao = (TextView) findViewById(R.id.zhifubaozhifu);
        weixin = (TextView) findViewById(R.id.weixinzhifu);
        checkBox1 = (CheckBox) findViewById(R.id.cbox1_chongzhi);
        checkBox2 = (CheckBox) findViewById(R.id.cbox2_chongzhi);
        seekBar = (SeekBar) findViewById(R.id.seekBar_chongzhi);
        // Disabled so the bar only displays used and cannot be moved by the user.
        seekBar.setEnabled(false);
        width = displayMetrics.widthPixels;
        // Leaves 50 dp of the width for the label and splits the rest into 100 steps; e.g. width
        // 1080 with dip2px giving 150 yields 9.3 px per percent.
        fDensity = (width - DensityUtil.dip2px(this, 50)) / 100.00;
        llsum_chongzhi.setText(sum + "%");
        // Needs fDensity and llused_chongzhi, so it must come after both are set.
        initSeekBarProgress();
        // The first channel is preselected, so startPay has a channel even if the user never taps
        // one.
        checkBox1.setChecked(true);
        checkBox2.setChecked(false);
        imageView.setOnClickListener(clickListener);
        shuoming.setOnClickListener(clickListener);
        queding.setOnClickListener(clickListener);
        zhifubao.setOnClickListener(clickListener);
        weixin.setOnClickListener(clickListener);
        checkBox1.setOnClickListener(clickListener);
        checkBox2.setOnClickListener(clickListener);
        tv_1.setOnClickListener(clickListener);
        tv_2.setOnClickListener(clickListener);
        tv_3.setOnClickListener(clickListener);
    }

    /**
     * Both branches differ only in toast text and channel constant; with neither or both boxes
     * checked nothing is requested.
     */
    private void startPay() {
        if (checkBox1.isChecked() && !checkBox2.isChecked()) {
            if (rbt1.isChecked()) {
                // The amount is the text before the first "元"; e.g. "30元/月" gives "30". If no
                // radio button is checked, amount keeps its previous value.
                amount = payInfo.getString("payTaoCan0", "").split("元")[0];
            } else if (rbt2.isChecked()) {
                amount = payInfo.getString("payTaoCan1", "").split("元")[0];
            } else if (rbt3.isChecked()) {
                amount = payInfo.getString("payTaoCan2", "").split("元")[0];
            }
            ToastUtil.buildToast(this, "支付宝充值" + amount + "元", 2000, "#34373c", 20)
                    .show();
            // Integer.valueOf below throws NumberFormatException unless that text is a plain
            // integer.
            if (NetHelperUtil.IsHaveInternet(this)) {
                new NetClientManager().pay(getApplicationContext(),
                        mShared.getString("token", ""),
                        mShared.getString(
                                mShared.getString("phone", "") + "choosedCarSno",
                                ""), Integer.valueOf(amount) + "", CHANNEL_ALIPAY, handler);
            } else {
                ToastUtil.showToast(this, "网络异常请您检\n查系统网络设置", 2000);
            }
        } else if (!checkBox1.isChecked() && checkBox2.isChecked()) {
            if (rbt1.isChecked()) {
                amount = payInfo.getString("payTaoCan0", "").split("元")[0];
            } else if (rbt2.isChecked()) {
                amount = payInfo.getString("payTaoCan1", "").split("元")[0];
            } else if (rbt3.isChecked()) {
                amount = payInfo.getString("payTaoCan2", "").split("元")[0];
            }
            ToastUtil.buildToast(this, "微信充值" + amount + "元", 2000, "#34373c", 20)
                    .show();
            if (NetHelperUtil.IsHaveInternet(this)) {
                new NetClientManager().pay(getApplicationContext(),
                        mShared.getString("token", ""),
                        mShared.getString(
                                mShared.getString("phone", "") + "choosedCarSno",
                                ""), Integer.valueOf(amount) + "", CHANNEL_WECHAT, handler);
            } else {
                ToastUtil.showToast(this, "网络异常请您检\n查系统网络设置", 2000);
            }
        }
        // Detached on every call, even when no request was sent, so further taps do nothing until
        // onActivityResult reattaches it.
        queding.setOnClickListener(null);
    }

    /**
     * post请求获取支付的charge
     */
    private static String postJson(String url, String json) throws IOException {
        // Sends the JSON as a UTF-8 POST and returns the whole response body as a string.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpClient client = new OkHttpClient();
        // execute() is synchronous, so this must run off the main thread, as it does inside
        // PaymentTask.doInBackground.
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * 重写onActivityResult方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Reattached before checking the request code, so any returning activity result reenables
        // the button.
        queding.setOnClickListener(clickListener);
        // 支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, data and its extras are read without null checks, so the payment
                // screen must supply them.
                String result = data.getExtras().getString("pay_result");
                // 处理返回值: "success", "fail", "cancel", "invalid"
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                // Results other than the four listed strings show nothing.
                if (result.equals("success")) {
                    showMsg("支付成功", errorMsg, extraMsg);
                    // Only a successful payment is reported back, using the order number and
                    // amount saved when the charge was made.
                    new NetClientManager().payResult(getApplicationContext(),
                            mShared.getString("token", ""),
                            mShared.getString(
                                    mShared.getString("phone", "") + "choosedCarSno",
                                    ""), orderNum, Integer.valueOf(amount) + "", CHANNEL_WECHAT);
                } else if (result.equals("fail")) {
                    showMsg("支付失败", errorMsg, extraMsg);
                } else if (result.equals("cancel")) {
                    showMsg("支付取消", errorMsg, extraMsg);
                } else if (result.equals("invalid")) {
                    showMsg("支付无效", errorMsg, extraMsg);
                }
            }
        }
    }

    /**
     * Builds the dialog text by appending each non-empty message on its own line; e.g. title
     * "支付失败", msg1 "x", msg2 null gives "支付失败\nx".
     */
    private void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View temp = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.dialog_pay, null);
        TextView tv = (TextView) temp.findViewById(R.id.payinfo_dialogpay);
        // This local button shadows the queding field; it only closes this dialog.
        RoundCornerTextView queding = (RoundCornerTextView) temp
                .findViewById(R.id.queding_dialogpay);
        tv.setText(str);
        builder.setView(temp);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        queding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Gson turns these fields into the request body, with keys "channel" and "amount".
     */
    class PaymentRequest {

        String channel;
        int amount;

        public PaymentRequest(String channel, int amount) {

            this.channel = channel;
            this.amount = amount;
        }
    }

    /**
     * @param : AsyncTask <PaymentRequest, void, String>
     * @return: PaymentRequest为doInBackground方法的参数类型, 同时也是execute()的参数类型
     * void为onProgressUpdate的参数类型
     * String为doInBackground方法的返回值类型和onPostExecute的参数类型
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

        /**
         * Detaches the confirm button's listener before the request starts; onActivityResult
         * reattaches it.
         */
        @Override
        protected void onPreExecute() {
            queding.setOnClickListener(null);
        }

        /**
         * 后台请求charge, 出现异常时返回null
         */
        @Override
        protected String doInBackground(PaymentRequest... pr) {
            // Only the first request passed to execute() is used.
            PaymentRequest paymentRequest = pr[0];
            String data = null;

            Gson gson = new Gson();
            String json = gson.toJson(paymentRequest);

            try {
                // Any exception, including an I/O failure, is printed and leaves data null, which
                // onPostExecute shows as an error dialog.
                data = postJson(YOUR_URL, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        /**
         * doInBackground执行完之后被调用的方法,并将结果传递到UI线程中
         */
        @Override
        protected void onPostExecute(String data) {
            // Runs on the UI thread, so it can show dialogs and start the payment screen directly.
            if (data == null) {
                showMsg("请求出错", "请检查URL", "URL无法获取charge");
            } else {
                ToastUtil.buildToast(ChongZhiActivity.this, data, 2000,
                        "#34373c", 20).show();
                Intent i = new Intent(ChongZhiActivity.this,
                        PaymentActivity.class);
                i.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
                startActivityForResult(i, REQUEST_CODE_PAYMENT);
            }
        }
    }

    /**
     * Callback of the one-step payment interface; codes 0, -1 and 1 show cancel, failure and
     * success toasts, and any other code shows nothing.
     */
    @Override
    public void getPayResult(Intent data) {
        if (data != null) {
            // A non-null intent must still carry extras, or getExtras() returns null and getInt
            // throws.
            switch (data.getExtras().getInt("code")) {
                case 0:
                    ToastUtil.buildToast(ChongZhiActivity.this, "支付取消！", 2000,
                            "#34373c", 20).show();
                    break;
                case -1:
                    ToastUtil.buildToast(ChongZhiActivity.this, "对不起，支付失败！", 2000,
                            "#34373c", 20).show();
                    break;
                case 1:
                    ToastUtil.buildToast(ChongZhiActivity.this, "恭喜你，支付成功！", 2000,
                            "#34373c", 20).show();
                    break;
            }
        }
    }

    /**
     * Sets the progress before attaching the listener, so the label is placed here by hand rather
     * than by onProgressChanged.
     */
    private void initSeekBarProgress() {
        seekBar.setProgress(used);
        seekBar.setOnSeekBarChangeListener(mSeekChange);
        // 初始化流量文字的位置
        RelativeLayout.LayoutParams paramsStrength = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With used 0 the label starts at the left edge.
        paramsStrength.leftMargin = (int) (used * fDensity);
        llused_chongzhi.setLayoutParams(paramsStrength);
        llused_chongzhi.setText(used + "%");
    }

    /**
     * Shows the explanation dialog, closed only by its own button.
     */
    private void showDialog() {
        View temp = LayoutInflater.from(this).inflate(R.layout.dialog_chongzhi,
                null);
        TextView tv = (TextView) temp.findViewById(R.id.queding_dialogchongzhi);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(temp);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The size is changed after show(), once the dialog window exists.
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        // Example: a 1080 by 1920 screen gives a 900 by 1600 dialog.
        lp.width = displayMetrics.widthPixels * 5 / 6;
        lp.height = displayMetrics.heightPixels * 5 / 6;
        alertDialog.getWindow().setAttributes(lp);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
