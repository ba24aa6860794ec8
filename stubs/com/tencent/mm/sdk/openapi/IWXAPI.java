// Stand-in for the WeChat open SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI). WeChat, the
// host program, is not on this device; see WXAPIFactory for what the stand-in does.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands WeChat's request or answer carried by intent to handler; false if it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Sends a request to WeChat; false when WeChat is not installed. */
	boolean sendReq(BaseReq req);
}
