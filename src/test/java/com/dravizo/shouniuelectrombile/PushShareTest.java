/*
 * Robolectric tests for push messages and WeChat sharing, run against the test application. Push
 * starts with BaiDuPushUtil.startReceivePush: a successful bind stores a channel id in sysconfig,
 * and with no network a failure toast is shown instead. Messages and notifications delivered
 * through PushManager land in a log that PushDisplayActivity lists and clears. Sharing is checked
 * through the last request WXAPIFactory kept and through the result intent the share screen
 * receives.
 */
package com.dravizo.shouniuelectrombile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dravizo.shouniuelectrombile.util.BaiDuPushUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushShareTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pushMessages() throws Exception {
		BaiDuPushUtil.startReceivePush(app);
		// Idling lets any bind result posted to the main looper arrive before the channel id is
		// read.
		ShadowLooper.idleMainLooper();
		assertFalse(app.getSharedPreferences("sysconfig", Context.MODE_PRIVATE)
				.getString("BaiDuPush_ChannelID", "").isEmpty());

		PushManager.deliverMessage(app, "车辆已锁好", null);
		ShadowLooper.idleMainLooper();
		// The list is built after the message, so its adapter reads the stored log.
		PushDisplayActivity display = Robolectric.buildActivity(PushDisplayActivity.class).setup().get();
		ListView list = (ListView) display.findViewById(R.id.list_pushdisplay);
		assertTrue(rowContent(list).contains("车辆已锁好"));

		// The content screen is built from the intent the row click started, so it must show the
		// message.
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(display).getNextStartedActivity();
		PushContentActivity content = Robolectric.buildActivity(PushContentActivity.class, open).setup().get();
		assertTrue(((TextView) content.findViewById(R.id.tv2_pushcontent)).getText().toString().contains("车辆已锁好"));

		// Clearing empties the stored log and the adapter at once, while the on-screen child row
		// catches up only after the main looper runs.
		display.findViewById(R.id.tv_clear_pushdisplay).performClick();
		assertEquals("", BaiDuPushUtil.getLogText(app));
		assertEquals("", rowContent(list));
		ShadowLooper.idleMainLooper();
		assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.tvcontent_item_pushdisplay)).getText().toString());

		// A notification is logged as its title, a full-width colon and its text.
		PushManager.deliverNotification(app, "保养提醒", "请及时保养", null);
		ShadowLooper.idleMainLooper();
		assertTrue(BaiDuPushUtil.getLogText(app).contains("保养提醒：请及时保养"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// Sending the content intent and idling must start PushDisplayActivity, recorded on the
		// application.
		notification.contentIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals(PushDisplayActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The receiver reports a failed bind in the words of ParseCode.parseBaiDuCode and keeps no channel. */
	@Test
	public void failedPushBindIsReported() {
		// With no active network the bind fails.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BaiDuPushUtil.startReceivePush(app);
		ShadowLooper.idleMainLooper();
		assertEquals("推送绑定失败：当前网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals("", app.getSharedPreferences("sysconfig", Context.MODE_PRIVATE).getString("BaiDuPush_ChannelID", ""));
	}

	@Test
	public void shareToWeChat() {
		// lastReq is static, so it is reset to keep a request from another test from being read.
		WXAPIFactory.lastReq = null;
		ShareWeiXinActivity share = Robolectric.buildActivity(ShareWeiXinActivity.class,
				new Intent(app, ShareWeiXinActivity.class)).setup().get();
		share.findViewById(R.id.button1_weixinshare).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// button1 shares to the timeline and button0 to a chat session; the thumbnail must not be
		// empty.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://www.vendor.example/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		share.findViewById(R.id.button0_weixinshare).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		// WeChat's answer comes back as the screen's intent.
		Robolectric.buildActivity(ShareWeiXinActivity.class, new Intent(app, ShareWeiXinActivity.class)
				.putExtra("wxapi_errcode", BaseResp.ErrCode.ERR_OK)).setup();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	private static String rowContent(ListView list) {
		// A fresh row from the adapter reflects the data even before the list lays out again.
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.tvcontent_item_pushdisplay)).getText().toString();
	}
}
