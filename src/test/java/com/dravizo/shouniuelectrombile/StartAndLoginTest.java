/*
 * Drives the login screen and the main screen under Robolectric against a local VendorServer,
 * which each test starts before the app sends any request. Accounts are made on the server through
 * TestSupport.post with a random phone. The test then types into LoginActivity or builds
 * MainActivity, and waits with TestSupport.waitFor, which idles the main looper until the app's
 * replies have reached its SharedPreferences, database or toasts. Results are read back from the
 * "zhanghao", "pinpaiInfo", "payInfo" and per-phone log preferences, from DataBaseUtil and from
 * the server itself. The last test checks Util.compareVersion on its own.
 */
package com.dravizo.shouniuelectrombile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.ble.BLECommand;
import com.dravizo.shouniuelectrombile.InfoJavaBean.CarBean;
import com.dravizo.shouniuelectrombile.userdata.DataBaseUtil;
import com.dravizo.shouniuelectrombile.util.ParseCode;
import com.dravizo.shouniuelectrombile.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.Random;

import standin.server.VendorServer;

/** The start, log in and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	/**
	 * Builds an 11-digit number from a fixed 7-digit prefix and a zero-padded random value from 0
	 * to 9999, so nextInt returning 42 gives "13800000042"; logIn appends 19 zeros to it to make a
	 * device number.
	 */
	private static String freshPhone() {
		return "1380000" + String.format("%04d", new Random().nextInt(10000));
	}

	/**
	 * Fills both fields and clicks login at once, then returns the activity so callers can read
	 * its started intents and whether it is finishing; with empty fields the click alone brings
	 * the refusal toast.
	 */
	private static LoginActivity typeAndLogIn(String phone, String password) {
		VendorServer.start(); // LoginActivity fetches the brands and plans at once
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit1_login)).setText(phone);
		((EditText) login.findViewById(R.id.edit2_login)).setText(password);
		login.findViewById(R.id.textlogin_login).performClick();
		return login;
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the layout.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void appStarts() {
		VendorServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent from the package manager must name LoginActivity, and that same
		// intent then builds it, as a tap on the app icon would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

		// TestShouNiuApp extends ShouNiuApp, so this holds under the test application too.
		assertTrue(activity.getApplication() instanceof ShouNiuApp);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.edit1_login).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.edit2_login).getVisibility());
		assertEquals("登录", text(activity, R.id.textlogin_login));
		assertEquals("注册", text(activity, R.id.textzhuce_login));
		assertEquals("忘记密码", text(activity, R.id.textforget_login));
		// These folders exist only because TestShouNiuApp mounts external storage before
		// ShouNiuApp.onCreate runs.
		for (String dir : new String[] { "ScreenShot", "Users", "Background", "Resource/Icon" }) {
			assertTrue(dir, new File(Environment.getExternalStorageDirectory(), "ShouNiuYunKong/" + dir).isDirectory());
		}
	}

	@Test
	public void logIn() throws Exception {
		String phone = freshPhone();
		String sno = phone + "0000000000000000000"; // 30 characters
		// The first token sets up server-side state: a nickname, one bound car and one lock
		// command, each of which the login must bring back into local storage.
		String oldToken = new JSONObject(TestSupport.post("register", "phone", phone, "password", TestSupport.PASSWORD,
				"uuid", "x")).getString("token");
		TestSupport.post("putcuserinfor", "token", oldToken, "username", "阿牛");
		TestSupport.post("bindemoto", "token", oldToken, "brand_id", "2", "sno", sno, "title", "我的车", "spec", "S",
				"chejiahao", "C", "dianjihao", "D", "color", "白", "paizhao", "P", "dianchipinpai", "B",
				"dianchixinghao", "X");
		// The lock command gives the account exactly one log entry, checked at the end as logNum 1
		// and content0.
		TestSupport.post("command", "token", oldToken, "sno", sno, "command",
				BLECommand.produceBLECommand(sno, "00", "COMMAND_LOCKCAR"));

		LoginActivity login = typeAndLogIn(phone, TestSupport.PASSWORD);
		SharedPreferences pinpai = login.getSharedPreferences("pinpaiInfo", Context.MODE_PRIVATE);
		SharedPreferences pay = login.getSharedPreferences("payInfo", Context.MODE_PRIVATE);
		// Peek leaves the intent queued so the later getNextStartedActivity can still read it; the
		// brand count and the third plan key are polled in the same condition so the wait covers
		// all three results.
		TestSupport.waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null
				&& pinpai.getInt("pinpainum", 0) > 0 && pay.contains("payTaoCan2"));

		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Five brands, the first stored under index 0 as "carpinpai0"; the plans use the same
		// indexed keys, from payTaoCan0 up to at least payTaoCan2.
		assertEquals(5, pinpai.getInt("pinpainum", 0));
		assertEquals("雅迪", pinpai.getString("carpinpai0", ""));
		assertEquals("30元/月", pay.getString("payTaoCan0", ""));
		SharedPreferences zhanghao = TestSupport.zhanghao();
		// The server must accept the token this login stored, not oldToken.
		String token = zhanghao.getString("token", "");
		assertTrue(zhanghao.getBoolean("is_login", false));
		assertTrue(TestSupport.post("cuserinfor", "token", token).contains(phone));
		assertEquals("阿牛", zhanghao.getString("nickname", ""));
		// One row for the phone shows the bound car was copied into the local database, and carNum
		// in "zhanghao" is keyed by the phone.
		List<CarBean> cars = new DataBaseUtil(login).queryByphone(phone);
		assertEquals(1, cars.size());
		assertEquals(sno, cars.get(0).getSno());
		assertEquals(1, zhanghao.getInt(phone + "carNum", 0));
		SharedPreferences log = login.getSharedPreferences(phone + "log", Context.MODE_PRIVATE);
		assertEquals(1, log.getInt("logNum", 0));
		assertEquals("锁车", log.getString("content0", ""));
	}

	/** The account logs in elsewhere right after the login: the profile or car request fails, and a retry works. */
	@Test
	public void logInAgainAfterAFailedFollowUp() throws Exception {
		String phone = freshPhone();
		TestSupport.post("register", "phone", phone, "password", TestSupport.PASSWORD, "uuid", "x");
		LoginActivity login = typeAndLogIn(phone, TestSupport.PASSWORD);
		TestSupport.waitFor("the login", () -> TestSupport.zhanghao().getBoolean("is_login", false));
		// A second server login for the same phone with another uuid makes the app's follow-up
		// request fail, and the test then waits for the toast text ParseCode gives for HTTP 401.
		TestSupport.post("login", "phone", phone, "password", TestSupport.PASSWORD, "channel_id", "", "uuid", "y");
		TestSupport.waitFor("the failure", () -> ParseCode.parseHttpCode(401).equals(ShadowToast.getTextOfLatestToast()));
		// The default is true, so this passes only if is_login was written back as false, not
		// merely left absent.
		assertFalse(TestSupport.zhanghao().getBoolean("is_login", true));
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		// The fields still hold the phone and password, so a second click retries with the same
		// input and this time reaches MainActivity.
		login.findViewById(R.id.textlogin_login).performClick();
		TestSupport.waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldsAreRefused() {
		// No waitFor here: each refusal toast must be shown synchronously by the click itself.
		typeAndLogIn("", "");
		assertEquals("对不起，请输入账号", ShadowToast.getTextOfLatestToast());
		typeAndLogIn(freshPhone(), "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(TestSupport.zhanghao().getBoolean("is_login", false));
	}

	@Test
	public void wrongPasswordShowsServersInfo() throws Exception {
		String phone = freshPhone();
		TestSupport.post("register", "phone", phone, "password", TestSupport.PASSWORD, "uuid", "x");
		LoginActivity login = typeAndLogIn(phone, "wrong1");
		// Waits because this text comes from the server's reply, not from the click.
		TestSupport.waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(TestSupport.zhanghao().getBoolean("is_login", false));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void mainScreen() throws Exception {
		// MainActivity needs only the stored login; no car is bound.
		TestSupport.signIn(freshPhone());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager_firstpager);
		// Four pages, one per radio button; the first is checked and titled at start.
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(((RadioButton) main.findViewById(R.id.rbt1_firstpager)).isChecked());
		assertEquals("主页", text(main, R.id.pager_name));

		main.findViewById(R.id.rbt2_firstpager).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("车库", text(main, R.id.pager_name));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back); // from another tab: back to the first
		assertEquals(0, pager.getCurrentItem());
		assertEquals("主页", text(main, R.id.pager_name));
		// On the first tab the first back only warns and starts nothing.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// The second back goes home and ends the process: the exit is caught here.
		SecurityManager before = System.getSecurityManager();
		// checkPermission accepts everything, so installing this manager and the rest of the run
		// go on as before; only checkExit throws, turning the exit into a SecurityException caught
		// below.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		boolean exited = false;
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException e) {
			exited = true;
		} finally {
			// Restored in finally so later tests run without this manager, whatever the call
			// throws.
			System.setSecurityManager(before);
		}
		assertTrue(exited);
		// The home intent is started before the exit, so it is still queued after the exception.
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void compareVersion() {
		// Together these show a true result only when the second version is newer, with parts
		// compared as numbers: "1.10" against "1.9" is false, a shorter version is older than one
		// with an extra part, and equal or longer-but-equal versions give false.
		assertTrue(Util.compareVersion("1.0", "1.1"));
		assertFalse(Util.compareVersion("1.1", "1.1"));
		assertFalse(Util.compareVersion("1.10", "1.9"));
		assertTrue(Util.compareVersion("1.0", "1.0.1"));
		assertFalse(Util.compareVersion("1.0.0", "1.0"));
		assertTrue(Util.compareVersion("1.9", "2"));
	}
}
