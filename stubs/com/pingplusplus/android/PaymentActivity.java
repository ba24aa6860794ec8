// Stand-in for Ping++'s payment screen (com.pingplusplus.android.PaymentActivity), a billing
// service. It takes the charge handed in "com.pingplusplus.android.PaymentActivity.CHARGE" and
// always answers unpaid: RESULT_OK with "pay_result" = "fail" and an "error_msg", then finishes.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PingppLog.DEBUG) {
			android.util.Log.d("PING++", "charge: " + getIntent().getStringExtra(EXTRA_CHARGE));
		}
		Intent result = new Intent();
		result.putExtra("pay_result", "fail");
		result.putExtra("error_msg", "支付渠道不可用");
		result.putExtra("extra_msg", "");
		setResult(RESULT_OK, result);
		finish();
	}
}
