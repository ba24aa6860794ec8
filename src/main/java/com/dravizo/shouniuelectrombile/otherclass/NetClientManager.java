/*
 * Each public call fills form fields and hands them, with a path and two message codes, to post.
 * post sends them through the one shared AsyncHttpClient and reports back to the caller's Handler
 * on the main thread. payResult passes no Handler, so its outcome reaches no one. The two-argument
 * refreshLogData bypasses post: it parses the reply itself and broadcasts it. Callers tell replies
 * apart only by the what codes chosen here.
 */
package com.dravizo.shouniuelectrombile.otherclass;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dravizo.shouniuelectrombile.InfoJavaBean.CarBean;
import com.dravizo.shouniuelectrombile.InfoJavaBean.UserInfo;
import com.dravizo.shouniuelectrombile.util.AppConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 与服务器通讯：每个请求以表单POST发往服务器，
 * 成功时向调用者的Handler发送第一个消息码（obj为返回的文本），
 * 失败时发送第二个消息码（obj为HTTP状态码的文本）。
 */
public class NetClientManager {

	/**
	 * Every request URL is this base plus the path plus a trailing slash, e.g. base + "login/".
	 */
	private static final String BASE_URL = "http://api.vendor.example:8888/v1/";

	/**
	 * One client serves every request made through this instance.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();

	// 登录
	public void login(Context context, UserInfo userInfo, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", userInfo.getPhone());
		params.put("password", userInfo.getPassword());
		params.put("channel_id", userInfo.getChannelId());
		params.put("uuid", userInfo.getUuid());
		// Login replies arrive as what 11 on success and 12 on failure.
		post(context, "login", params, handler, 11, 12);
	}

	// 退出登录
	public void logout(Context context, UserInfo userInfo, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", userInfo.getPhone());
		params.put("channel_id", userInfo.getChannelId());
		params.put("uuid", userInfo.getUuid());
		// Unlike login, logout sends no password.
		post(context, "logout", params, handler, 15, 16);
	}

	// 注册
	public void register(Context context, String phone, String password, String uuid, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", password);
		params.put("uuid", uuid);
		post(context, "register", params, handler, 17, 18);
	}

	// 绑定新车
	public void bindNewCar(Context context, String token, String brandId, String phone, String password,
			CarBean carBean, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("brand_id", brandId);
		params.put("phone", phone);
		params.put("password", password);
		params.put("sno", carBean.getSno());
		// The car's fields are sent under the server's names; getEtitle goes out as title.
		params.put("title", carBean.getEtitle());
		params.put("spec", carBean.getSpec());
		params.put("chejiahao", carBean.getChejiahao());
		params.put("dianjihao", carBean.getDianjihao());
		params.put("color", carBean.getColor());
		params.put("paizhao", carBean.getPaizhao());
		params.put("dianchipinpai", carBean.getDianchipinpai());
		params.put("dianchixinghao", carBean.getDianchixinghao());
		// Paths are fixed strings that differ from the method names, e.g. bindNewCar posts to
		// bindemoto/.
		post(context, "bindemoto", params, handler, 19, 20);
	}

	// 查询当前用户的车辆
	public void queryCar(Context context, String token, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		post(context, "emoto", params, handler, 21, 22);
	}

	// 注销车辆
	public void deleteCar(Context context, String token, String carId, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("emoto_id", carId);
		post(context, "delemoto", params, handler, 23, 24);
	}

	// 获取支付的charge
	public void pay(Context context, String token, String sno, String amount, String channel, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("sno", sno);
		params.put("amount", amount);
		params.put("channel", channel);
		post(context, "pay", params, handler, 25, 26);
	}

	// 上报支付结果
	public void payResult(Context context, String token, String sno, String orderNo, String amount, String channel) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("sno", sno);
		params.put("order_no", orderNo);
		params.put("amount", amount);
		params.put("channel", channel);
		// With a null Handler, post sends no message, so codes 0 and 0 are never used and the
		// caller learns nothing of the outcome.
		post(context, "payresult", params, null, 0, 0);
	}

	// 找回密码后重置密码
	public void resetPD(Context context, String phone, String token, String password, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("token", token);
		params.put("password", password);
		post(context, "resetpassword", params, handler, 27, 28);
	}

	// 修改密码
	public void updatePD(Context context, String token, String phone, String password, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("phone", phone);
		params.put("password", password);
		post(context, "updatepassword", params, handler, 29, 30);
	}

	// 忘记密码
	public void forgotPD(Context context, String phone, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		post(context, "forgotpassword", params, handler, 31, 32);
	}

	// 查询个人信息
	public void queryMyInfo(Context context, String token, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		post(context, "cuserinfor", params, handler, 37, 38);
	}

	// 经服务器发送控制命令并记入日志
	public void sendBLELog(Context context, String token, String sno, String command, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("sno", sno);
		params.put("command", command);
		post(context, "command", params, handler, 37, 38);
	}

	// 充值套餐
	public void getPayInfo(Context context, Handler handler) {
		// The request carries no fields.
		post(context, "payinfo", new RequestParams(), handler, 39, 40);
	}

	// 流量剩余
	public void refreshNetworkFlow(Context context, String token, String sno, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("sno", sno);
		post(context, "networkflow", params, handler, 41, 42);
	}

	// 车辆位置
	public void getCarLatLon(Context context, String token, String sno, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("sno", sno);
		post(context, "position", params, handler, 43, 44);
	}

	// 运行数据
	public void refreshRunData(Context context, String token, String sno, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("sno", sno);
		post(context, "rundata", params, handler, 45, 46);
	}

	// 意见反馈
	public void commitFeedback(Context context, String token, String contact, String content, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("contact", contact);
		params.put("content", content);
		post(context, "feedback", params, handler, 47, 48);
	}

	// 日志数据
	public void refreshLogData(Context context, String token, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		post(context, "log", params, handler, 49, 50);
	}

	// 日志数据，以广播发给日志页面
	public void refreshLogData(final Context context, String token) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Calls the client directly rather than post, because the reply is parsed here instead of
		// being forwarded to a Handler.
		client.post(context, BASE_URL + "log/", params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONArray jsonArray = new JSONArray(text(responseBody));
					Intent intent = new Intent(AppConstants.LOG_DATA_RECEIVER);
					// Extras are flat and indexed. A reply of two entries gives logNum 2,
					// createTime0, content0, createTime1 and content1, so a receiver needs logNum
					// to know how far to read.
					intent.putExtra("logNum", jsonArray.length());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						intent.putExtra("createTime" + i, jsonObject.getString("Createtime"));
						// Each entry's Name field travels as content plus its index.
						intent.putExtra("content" + i, jsonObject.getString("Name"));
					}
					context.sendBroadcast(intent);
				} catch (JSONException e) {
					// A reply that is not a JSON array, or an entry without Createtime or Name,
					// throws before sendBroadcast, so no broadcast is sent at all.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failures are only logged, and no broadcast goes out.
				Log.v("this", "获取日志数据失败：" + statusCode);
			}
		});
	}

	// 版本信息
	public void getVersionInfo(Handler handler) {
		// No Context is passed. Version replies arrive as what 1 on success and what 0 on failure.
		post(null, "version", new RequestParams(), handler, 1, 0);
	}

	private void post(Context context, String path, RequestParams params, final Handler handler,
			final int successWhat, final int failureWhat) {
		// Passing the main Looper makes the library deliver these callbacks on the main thread.
		client.post(context, BASE_URL + path + "/", params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null Handler makes the request fire-and-forget.
				if (handler != null) {
					// obtainMessage stores the decoded body as obj, so receivers read it as a
					// String.
					Message msg = handler.obtainMessage(successWhat, text(responseBody));
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (handler != null) {
					// Only the status code is passed on; the response body and the Throwable are
					// not.
					Message msg = handler.obtainMessage(failureWhat, String.valueOf(statusCode));
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * A null body gives an empty string. Otherwise the bytes are decoded as UTF-8, with the
	 * platform default charset as the fallback if UTF-8 is refused.
	 */
	private static String text(byte[] body) {
		if (body == null) {
			return "";
		}
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(body);
		}
	}
}
