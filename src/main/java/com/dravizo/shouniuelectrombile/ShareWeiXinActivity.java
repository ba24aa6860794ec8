/*
 * Shares a fixed webpage link to WeChat, either to a single chat or to Moments, when one of two
 * buttons is pressed, and shows toasts for what WeChat sends back. onCreate creates and registers
 * the WeChat API object before it wires the buttons, so wechatShare always finds wxApi set when a
 * click arrives. The activity is also the SDK event handler: handleIntent passes the launching
 * intent to the SDK, which reports requests to onReq and share results to onResp.
 */
package com.dravizo.shouniuelectrombile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.dravizo.shouniuelectrombile.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareWeiXinActivity extends BaseActivity implements IWXAPIEventHandler{
	
	
	private IWXAPI wxApi;
	
	private Button button0,button1;
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// Any view other than button0 shares to Moments, so the two buttons map to the flag
			// values 0 and 1.
			if( v == button0 )
				wechatShare(0);
			else
				wechatShare(1);
		}
	};
	
	/*
	 * 微信分享
	 * flag:0-分享到微信好友
	 * 		1-分享到微信朋友圈
	 */
	private void  wechatShare(int flag){
		// 创建一个WXWebpageObject对象，用于封装要发送的Url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.vendor.example/";

		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "首牛云控微信分享功能测试";
		msg.description = "仅供测试！仅供测试！仅供测试！重要的事情说三遍!";
		// 这里替换一张自己工程里的图片资源
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.upgrade_logo);
		msg.setThumbImage(thumb);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction string that tags this
		// request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Flag 0 picks a chat session, and every other value picks the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;		
		
		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareweixin);
		
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Passing this activity as the handler lets the SDK deliver any request or response
		// carried by the launch intent to onReq or onResp.
		wxApi.handleIntent(getIntent(), this);
			
		button0 = (Button)findViewById(R.id.button0_weixinshare);
		button1 = (Button)findViewById(R.id.button1_weixinshare);
		button0.setOnClickListener(clickListener);
		button1.setOnClickListener(clickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void onReq(BaseReq req) {
		ToastUtil.showToast(this, "openid = " + req.openId, 3000);

		// The switch has only a default branch, so no request type gets any handling beyond the
		// toast.
		switch (req.getType()) {
		default:
			break;
		}
	}

	public void onResp(BaseResp resp) {
		ToastUtil.showToast(this, "resp.errCode:" + resp.errCode
	            + ",resp.errStr:" + resp.errStr, 3000);
		// A second toast follows the raw one and turns the three known codes into a message. Any
		// other code is reported as unknown.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			ToastUtil.showToast(this, "分享拒绝", 3000);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ToastUtil.showToast(this, "分享取消", 3000);
			break;
		case BaseResp.ErrCode.ERR_OK:
			ToastUtil.showToast(this, "分享成功", 3000);
			break;
		default:
			ToastUtil.showToast(this, "未知错误", 3000);
			break;
		}
	}


}
