package com.dravizo.shouniuelectrombile.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TelephoneUtil {
	/** A mainland mobile number: 11 digits, starting with 13 to 19. */
	private static final String MOBILE_REGEX = "^1[3-9]\\d{9}$";

	/**
	 * True for an 11-digit mobile number; else false, with a toast that says what is wrong.
	 */
	public static boolean judgePhoneNums(Context context, String phoneNums) {
		if (phoneNums == null || phoneNums.trim().length() == 0) {
			ToastUtil.showToast(context, "手机号码不能为空！", 2000);
			return false;
		}
		if (phoneNums.length() != 11) {
			ToastUtil.showToast(context, "手机号码应为11位数字！", 2000);
			return false;
		}
		if (!phoneNums.matches(MOBILE_REGEX)) {
			ToastUtil.showToast(context, "请输入正确的手机号码！", 2000);
			return false;
		}
		return true;
	}

	/**
	 * Calls the number.
	 */
	public static void callPhone(Context context, String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum.trim()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
