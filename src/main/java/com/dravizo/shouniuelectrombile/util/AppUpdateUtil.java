/*
 * checkUpdate asks NetClientManager for version info and gives this class's handler as reply
 * target; the same handler later gets the download-finished message. Message 1 carries the JSON
 * reply, whose data object fills a NewVerInfo. The local versionName and the server version go to
 * Util.compareVersion: true shows the new-version dialog, false shows an up-to-date dialog.
 * Choosing download saves the file under ShouNiuYunKong/Download through FileManagerUtil, whose
 * message 2 hands the file to the system installer.
 */
package com.dravizo.shouniuelectrombile.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import com.dravizo.shouniuelectrombile.otherclass.NetClientManager;
import com.dravizo.shouniuelectrombile.otherclass.NewVerInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 检查更新：向服务器查询最新版本，与本机版本比较，
 * 已是最新则提示，否则显示新版本及更新说明，下载安装包后交给系统安装。
 */
public class AppUpdateUtil {

	private Context context;

	public AppUpdateUtil(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		new NetClientManager().getVersionInfo(handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// 下载完成，交给系统安装
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The file URI and the package-archive MIME type let the system open its installer
				// for the downloaded apk.
				intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
			if (msg.what != 1) {
				// For any other code, obj must hold the numeric status that
				// ParseCode.parseHttpCode turns into text.
				ToastUtil.showToast(context, "检查更新失败！\n" + ParseCode.parseHttpCode(Integer.valueOf(msg.obj.toString())), 3000);
				return;
			}
			try {
				JSONObject data = new JSONObject(msg.obj.toString()).getJSONObject("data");
				NewVerInfo verInfo = new NewVerInfo();
				verInfo.sNewVerNo = data.getString("version");
				verInfo.iFileSize = data.getInt("size");
				verInfo.sUpDownLinkAddr = data.getString("url");
				verInfo.sUpMsg = data.getString("content");
				// The file name is the text after the last '/', so ".../app/new.apk" gives
				// "new.apk"; a url with no '/' gives the whole url.
				verInfo.sFileName = verInfo.sUpDownLinkAddr.substring(verInfo.sUpDownLinkAddr.lastIndexOf('/') + 1);
				if (Util.compareVersion(AppInfoUtil.getVersionName(context), verInfo.sNewVerNo)) {
					showNewVersion(verInfo);
				} else {
					new AlertDialog.Builder(context).setTitle("版本更新").setMessage("已是最新版本")
							.setPositiveButton("确定", null).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(context, "检查更新失败！", 3000);
			}
		}
	};

	private void showNewVersion(final NewVerInfo verInfo) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 V" + verInfo.sNewVerNo)
				.setMessage(verInfo.sUpMsg + "\n\n安装包大小：" + Formatter.formatFileSize(context, verInfo.iFileSize))
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File dir = new File(SDCardUtil.getFirstExterPath() + "/ShouNiuYunKong/Download");
						dir.mkdirs();
						new FileManagerUtil().downloadFile(verInfo.sUpDownLinkAddr,
								new File(dir, verInfo.sFileName).getPath(), handler);
						ToastUtil.showToast(context, "正在下载新版本...", 3000);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
