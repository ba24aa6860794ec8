/*
 * Prepares app-wide state when the process starts. It creates the app's storage folders and
 * default images on external storage, then stores a device id in the static uuid field, where
 * other code can read it. It also keeps every activity passed to addActivity, and in onTerminate
 * it finishes each one and ends the process.
 */
package com.dravizo.shouniuelectrombile;

import android.app.Activity;
import android.app.Application;
import android.graphics.BitmapFactory;

import com.dravizo.shouniuelectrombile.util.DeviceUuidFactory;
import com.dravizo.shouniuelectrombile.util.FileManagerUtil;
import com.dravizo.shouniuelectrombile.util.SDCardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShouNiuApp extends Application {
	/**
	 * Set once in onCreate from DeviceUuidFactory and null until then.
	 */
	public static String uuid;
	/**
	 * Filled only by addActivity. Nothing here removes entries, so finished activities stay listed
	 * until onTerminate.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		
		createSDCardDir();
		
		uuid = DeviceUuidFactory.getUUID(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (activities.size() > 0) {
			for (Activity activity : activities) {
				activity.finish();
			}
		}
		// System.exit(0) ends the whole process after the activities are finished, so nothing
		// after this call runs.
		System.exit(0);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
	
	/**
	 * Creates the same four folders under ShouNiuYunKong on the first card if it is mounted, and
	 * saves the default head and car icons in its Resource/Icon folder.
	 * mkdirs also creates missing parents, and folders that already exist are left alone.
	 */
	public void createSDCardDir() {
		if (SDCardUtil.isFirstSdcardMounted()) {
			String pathScreen = SDCardUtil.getFirstExterPath()
					+ "/ShouNiuYunKong/ScreenShot";
			File f = new File(pathScreen);
			if (!f.exists()) {
				f.mkdirs();
			}
			String pathUser = SDCardUtil.getFirstExterPath()
					+ "/ShouNiuYunKong/Users";
			File f1 = new File(pathUser);
			if (!f1.exists()) {
				f1.mkdirs();
			}
			String pathBackground = SDCardUtil.getFirstExterPath()
					+ "/ShouNiuYunKong/Background";
			File f2 = new File(pathBackground);
			if (!f2.exists()) {
				f2.mkdirs();
			}
			String pathIcon = SDCardUtil.getFirstExterPath()
					+ "/ShouNiuYunKong/Resource/Icon";
			File f3 = new File(pathIcon);
			if (!f3.exists()) {
				f3.mkdirs();
			}
			//保存默认的头像和车辆图片，未选图片时上传它们
			FileManagerUtil.saveIcon(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.user_icon), "user_icon.png");
			FileManagerUtil.saveIcon(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.car_icon), "car_icon.png");
		} else {
			// Reached only when the first card is not mounted. The second card gets the same four
			// folders but no icons.
			if (SDCardUtil.isSecondSDcardMounted()) {
				String pathScreen = SDCardUtil.getSecondExterPath()
						+ "/ShouNiuYunKong/ScreenShot";
				File f = new File(pathScreen);
				if (!f.exists()) {
					f.mkdirs();
				}
				String pathUser = SDCardUtil.getSecondExterPath()
						+ "/ShouNiuYunKong/Users";
				File f1 = new File(pathUser);
				if (!f1.exists()) {
					f1.mkdirs();
				}
				String pathBackground = SDCardUtil.getSecondExterPath()
						+ "/ShouNiuYunKong/Background";
				File f2 = new File(pathBackground);
				if (!f2.exists()) {
					f2.mkdirs();
				}
				String pathIcon = SDCardUtil.getSecondExterPath()
						+ "/ShouNiuYunKong/Resource/Icon";
				File f3 = new File(pathIcon);
				if (!f3.exists()) {
					f3.mkdirs();
				}
			}
			//第一张SD卡未挂载时，保存初始化背景图像
			FileManagerUtil.saveBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.backgrond),
					"custom_bg0.png");
		}
	}
}
