// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent). QQ, the host program, is not on this
// device, so shareToQQ answers as the SDK does without it: the listener's onError. The request
// is still taken and kept in lastShareParams.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	/** The parameters of the last shareToQQ call. */
	public static Bundle lastShareParams;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShareParams = params;
		if (listener != null) {
			listener.onError(new UiError(-1, "未安装手机QQ", "app " + appId + ": QQ is not installed"));
		}
	}

	public void releaseResource() {
	}
}
