/*
 * Exercises the home and my tabs, the user centre, the profile screen and the password change,
 * each starting from an account that TestSupport.signIn has registered and stored in "zhanghao".
 * Tests act through clicks, dialogs and results fed back through Robolectric shadows, wait on the
 * main looper for the success toast, and then ask the server through TestSupport.post whether the
 * change reached it. confirmLogOut is shared by both log-out paths and checks that the local
 * account, the push service and its flag, and the server token are all cleared.
 */
package com.dravizo.shouniuelectrombile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dravizo.shouniuelectrombile.otherclass.PubService;
import com.dravizo.shouniuelectrombile.util.FileManagerUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/** The home and my tabs, the user centre, my info and the password change. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

	/**
	 * Same 11-digit scheme as the login tests: a fixed prefix plus a zero-padded value from 0 to
	 * 9999.
	 */
	private static String freshPhone() {
		return "1380000" + String.format("%04d", new Random().nextInt(10000));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Confirms the log-out dialog and checks what logging out leaves. */
	private static void confirmLogOut(Activity screen, String token) throws Exception {
		// Set to true first, so the later check proves logging out cleared it rather than finding
		// it already false.
		PubService.isrun = true;
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must already be showing; clicking this view of the latest dialog is what
		// confirms the log-out.
		dialog.findViewById(R.id.text1_dialog_aboutmy).performClick();
		TestSupport.waitFor("LoginActivity", () -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// Every key of "zhanghao" is gone, not just is_login.
		assertTrue(TestSupport.zhanghao().getAll().isEmpty());
		assertFalse(PushManager.isPushEnabled(screen));
		assertFalse(PubService.isrun);
		assertTrue(TestSupport.post("cuserinfor", "token", token).contains("detail")); // the token is void
	}

	@Test
	public void homeTab() throws Exception {
		String phone = freshPhone();
		String token = TestSupport.signIn(phone);
		// 11 phone digits plus 19 zeros give a 30-character device number unique to this phone.
		String sno = phone + "0000000000000000000";
		// chooseCar sets choosedItem to 0, which is why the battery is read back under
		// powerValue0.
		TestSupport.chooseCar(token, sno);
		TestSupport.zhanghao().edit().putString("nickname", "阿牛").commit();
		// Sent as run data keyed by sno rather than token; only Dianchishengyu, 35, is checked on
		// screen.
		TestSupport.post("device/rundata", "sno", sno, "Speed", "25", "Dianchishengyu", "35", "Zuigaosudu", "45",
				"Qidongdianliu", "12", "Bailitisu", "3", "Leijixingshi", "1200", "Yujixingshi", "30",
				"Zhuanxiangdeng", "12", "Ischarge", "04");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("阿牛", text(main, R.id.textname_fragmentone));

		main.findViewById(R.id.textshuaxin_fragmentone).performClick();
		TestSupport.waitFor("the battery", () -> "当前车辆的电量刷新成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The screen shows the battery as a float, "35.0", while the preference keeps the string
		// "35".
		assertEquals("35.0", text(main, R.id.textbattery_fragmentone));
		assertEquals("35", TestSupport.zhanghao().getString("powerValue0", ""));

		main.findViewById(R.id.imglock_fragmentone).performClick();
		TestSupport.waitFor("the command", () -> "命令发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh account has no other entry, so index 0 is the lock command the click sent.
		JSONObject entry = new JSONArray(TestSupport.post("log", "token", token)).getJSONObject(0);
		assertEquals("锁车", entry.getString("Name"));
	}

	@Test
	public void logOutFromMyTab() throws Exception {
		String token = TestSupport.signIn(freshPhone());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second open screen, so the test can also check that logging out finishes an activity
		// other than the one it started from.
		Activity other = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertTrue(PushManager.isPushEnabled(main));
		// The fourth tab holds the entry that opens the log-out dialog.
		main.findViewById(R.id.rbt4_firstpager).performClick();
		main.findViewById(R.id.text6_fragfour).performClick();
		confirmLogOut(main, token);
		assertTrue(other.isFinishing());
	}

	@Test
	public void userCentre() throws Exception {
		String token = TestSupport.signIn(freshPhone());
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		centre.findViewById(R.id.text1_aboutmy).performClick();
		// getNextStartedActivity removes each intent it returns, so each click's check sees only
		// its own.
		assertEquals(MyInfoActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		centre.findViewById(R.id.text2_aboutmy).performClick();
		assertEquals(UpdatePDActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		centre.findViewById(R.id.text3_aboutmy).performClick();
		confirmLogOut(centre, token);
	}

	@Test
	public void myInfo() throws Exception {
		String phone = freshPhone();
		String token = TestSupport.signIn(phone);
		FileManagerUtil.creatUserFile(phone); // as logging in leaves it
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		((EditText) info.findViewById(R.id.name_myinfo)).setText("默认头像"); // no picture: the default icon goes
		info.findViewById(R.id.text_myinfo).performClick();
		TestSupport.waitFor("the first upload", () -> "个人信息修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject first = new JSONArray(TestSupport.post("cuserinfor", "token", token)).getJSONObject(0);
		assertEquals("默认头像", first.getString("username"));
		assertFalse(first.getString("headimg").isEmpty());
		// Cleared so the next wait cannot match the toast left by the first upload, since both
		// uploads use the same text.
		ShadowToast.reset();

		((EditText) info.findViewById(R.id.name_myinfo)).setText("新昵称");
		((EditText) info.findViewById(R.id.age_myinfo)).setText("30");

		info.findViewById(R.id.local_myinfo).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery result makes the screen start a crop intent, which is answered with a 150 by
		// 150 bitmap in the "data" extra.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		head.eraseColor(0xFF3366CC);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));

		info.findViewById(R.id.text_myinfo).performClick();
		TestSupport.waitFor("the upload", () -> "个人信息修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject user = new JSONArray(TestSupport.post("cuserinfor", "token", token)).getJSONObject(0);
		assertEquals("新昵称", user.getString("username"));
		assertFalse(user.getString("headimg").isEmpty());
		assertEquals("新昵称", TestSupport.zhanghao().getString("nickname", ""));
		assertEquals("30", TestSupport.zhanghao().getString("age", ""));
		// touxiang holds a non-empty value once a picture has been uploaded.
		assertFalse(TestSupport.zhanghao().getString("touxiang", "").isEmpty());

		// the saved head picture is gone: nothing is sent, and the failure is told
		new File(Environment.getExternalStorageDirectory(), "ShouNiuYunKong/Users/" + phone + "/HeadIcon/" + phone + "_head.png")
				.delete();
		((EditText) info.findViewById(R.id.name_myinfo)).setText("无头像");
		info.findViewById(R.id.text_myinfo).performClick();
		// Checked without waiting: the missing file is found on the click itself.
		assertTrue(ShadowToast.showedToast("头像文件不存在，修改失败！"));
		// Advances one second of looper time so that any request the click had queued would have
		// run before the server is asked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The name is still "新昵称", so "无头像" never reached the server.
		assertEquals("新昵称", new JSONArray(TestSupport.post("cuserinfor", "token", token)).getJSONObject(0).getString("username"));
	}

	@Test
	public void changePassword() throws Exception {
		String phone = freshPhone();
		TestSupport.signIn(phone);
		UpdatePDActivity update = Robolectric.buildActivity(UpdatePDActivity.class).setup().get();
		((EditText) update.findViewById(R.id.edt1_updatepd)).setText(TestSupport.PASSWORD);
		((EditText) update.findViewById(R.id.edt2_updatepd)).setText("newpass9");
		((EditText) update.findViewById(R.id.edt3_updatepd)).setText("newpass9");
		update.findViewById(R.id.text_next_updatepd).performClick();
		// String.valueOf turns a missing toast into "null", so the poll does not throw before any
		// toast appears.
		TestSupport.waitFor("the change", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("密码修改成功"));
		assertFalse(ShadowToast.getTextOfLatestToast().contains("newpass9")); // not shown to onlookers
		// The new password is stored locally as well, and the login below checks the server side.
		assertEquals("newpass9", TestSupport.zhanghao().getString("password", ""));
		JSONObject login = new JSONObject(TestSupport.post("login", "phone", phone, "password", "newpass9",
				"channel_id", "", "uuid", "test"));
		// A true status in the login reply shows the server accepted newpass9.
		assertTrue(login.getBoolean("status"));
	}
}
