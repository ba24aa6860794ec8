// Stand-in for the WeChat open SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
// WeChat is a host program that is not on this device, so the API behaves as the SDK does
// without it: registerApp and sendReq answer false, and nothing comes back. Each request is
// still taken and kept in lastReq. WeChat's answer reaches the app as an intent; handleIntent
// reads one from the extras "wxapi_errcode" (int) and "wxapi_errstr", or WeChat's own request
// from "wxapi_openid".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/** The last request handed to sendReq. */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {

			public boolean registerApp(String id) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null) {
					return false;
				}
				if (intent.hasExtra("wxapi_errcode")) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra("wxapi_errcode", BaseResp.ErrCode.ERR_OK);
					resp.errStr = intent.getStringExtra("wxapi_errstr");
					handler.onResp(resp);
					return true;
				}
				if (intent.hasExtra("wxapi_openid")) {
					BaseReq req = new BaseReq() {
						public int getType() {
							return 0;
						}
					};
					req.openId = intent.getStringExtra("wxapi_openid");
					handler.onReq(req);
					return true;
				}
				return false;
			}

			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return false;
			}
		};
	}
}
