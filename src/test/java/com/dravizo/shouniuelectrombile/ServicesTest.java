/*
 * Robolectric tests for the service screens: the command log tab, recharge, system settings,
 * skins, version update, feedback and the accessory scan. Tests that need an account sign in a
 * random phone number and bind a random 30-digit car. Commands for the log are built by BLECommand
 * and posted directly with command, and the screens are expected to fetch them back. Several
 * checks read what the screens leave behind: SharedPreferences files, files under external storage
 * and the intents they start.
 */
package com.dravizo.shouniuelectrombile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dravizo.shouniuelectrombile.ble.BLECommand;
import com.dravizo.shouniuelectrombile.customview.ComplexRoundProgressBar;
import com.dravizo.shouniuelectrombile.util.AppConstants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * Shared by digits, so each call draws further from one sequence.
	 */
	private static final Random RANDOM = new Random();

	@Test
	public void logTab() throws Exception {
		String phone = "1380000" + digits(4), sno = digits(30);
		TestSupport.chooseCar(TestSupport.signIn(phone), sno);
		// The lock command is logged before the login, so the fetched log already holds it.
		command(sno, "COMMAND_LOCKCAR");
		// Logged out on this phone: the login screen fetches the logs, then opens the main screen.
		TestSupport.zhanghao().edit().putBoolean("is_login", false).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit1_login)).setText(phone);
		((EditText) login.findViewById(R.id.edit2_login)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.textlogin_login).performClick();
		// The next started activity carries the main screen's intent, which is reused to build
		// MainActivity.
		TestSupport.waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		// The third tab shows the log list, and idling lets it lay out.
		main.findViewById(R.id.rbt3_firstpager).performClick();
		ShadowLooper.idleMainLooper();
		PullToRefreshListView plv = (PullToRefreshListView) main.findViewById(R.id.list_fragment_three);
		assertEquals(View.VISIBLE, plv.getVisibility());
		assertEquals("锁车", logEntry(plv, 0));

		command(sno, "COMMAND_FINDCAR");
		long t = SystemClock.uptimeMillis();
		// A pull of 120 dp from near the top, down and up within 100 ms, must start a refresh that
		// fetches the find command posted just before.
		float pull = 120 * main.getResources().getDisplayMetrics().density;
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 5 + pull, 0));
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 5 + pull, 0));
		assertTrue(plv.isRefreshing());
		// Newest first: the find entry is at 0 and the earlier lock entry at 1.
		TestSupport.waitFor("the new entry", () -> plv.getRefreshableView().getAdapter().getCount() == 2);
		assertEquals("寻车", logEntry(plv, 0));
		assertEquals("锁车", logEntry(plv, 1));
	}

	/** No log stored yet: the entries the tab fetches are shown; the closed screen no longer listens. */
	@Test
	public void logTabWithoutStoredLogs() throws Exception {
		String sno = digits(30);
		TestSupport.chooseCar(TestSupport.signIn("1380000" + digits(4)), sno);
		command(sno, "COMMAND_LOCKCAR");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.rbt3_firstpager).performClick();
		ShadowLooper.idleMainLooper();
		PullToRefreshListView plv = (PullToRefreshListView) controller.get().findViewById(R.id.list_fragment_three);
		TestSupport.waitFor("the fetched log", () -> plv.getVisibility() == View.VISIBLE);
		assertEquals("锁车", logEntry(plv, 0));
		Intent logData = new Intent(AppConstants.LOG_DATA_RECEIVER);
		// Exactly one log-data receiver is registered while the screen is open, and none after
		// destroy.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(logData).size());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(logData).isEmpty());
	}

	@Test
	public void recharge() throws Exception {
		String sno = digits(30);
		TestSupport.chooseCar(TestSupport.signIn("1380000" + digits(4)), sno);
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences payInfo = app.getSharedPreferences("payInfo", Context.MODE_PRIVATE);
		// Opening the login screen fills payInfo; payTaoCan2 appearing marks the data as stored,
		// and the intents started so far are dropped.
		Robolectric.buildActivity(LoginActivity.class).setup();
		TestSupport.waitFor("the plans", () -> payInfo.contains("payTaoCan2"));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		ChongZhiActivity chongzhi = Robolectric.buildActivity(ChongZhiActivity.class).setup().get();
		assertEquals("30元\n/月", text(chongzhi, R.id.tv_one));
		assertEquals("80元\n/季", text(chongzhi, R.id.tv_two));
		assertEquals("300元\n/年", text(chongzhi, R.id.tv_three));
		TestSupport.waitFor("days left", () -> text(chongzhi, R.id.text2_chongzhi).equals("30"));

		// Third plan, the weixinzhifu option, then confirm: the charge asks for 300 × 100 = 30000
		// in the smallest currency unit, over channel wx.
		chongzhi.findViewById(R.id.tv_three).performClick();
		chongzhi.findViewById(R.id.weixinzhifu).performClick();
		chongzhi.findViewById(R.id.queding_chongzhi).performClick();
		ShadowActivity shadow = shadowOf(chongzhi);
		TestSupport.waitFor("the payment screen", () -> shadow.peekNextStartedActivityForResult() != null);
		Intent pay = shadow.getNextStartedActivityForResult().intent;
		JSONObject charge = new JSONObject(pay.getStringExtra(PaymentActivity.EXTRA_CHARGE));
		assertEquals(30000, charge.getInt("amount"));
		assertEquals("wx", charge.getString("channel"));

		Activity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		// The payment screen's result code and intent are handed back to ChongZhiActivity, which
		// must show the failure in a dialog.
		shadow.receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付失败\n支付渠道不可用", ((TextView) dialog.findViewById(R.id.payinfo_dialogpay)).getText().toString());
	}

	@Test
	public void settings() {
		SysConfigActivity sys = Robolectric.buildActivity(SysConfigActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		SharedPreferences config = sys.getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
		// Push starts enabled and bound, so the push row below has something to switch off.
		assertTrue(PushManager.isPushEnabled(sys));
		assertFalse(config.getString("BaiDuPush_ChannelID", "").isEmpty());
		int[] rows = { R.id.text2_sysconfig, R.id.text3_sysconfig, R.id.text4_sysconfig };
		int[] boxes = { R.id.cbox2_sysconfig, R.id.cbox3_sysconfig, R.id.cbox4_sysconfig };
		String[] keys = { "isziqi", "isshare", "ispushmsg" };
		// Each row flips its box from checked to unchecked and stores false; reading with default
		// true makes a missing key fail.
		for (int i = 0; i < 3; i++) {
			assertTrue(((CheckBox) sys.findViewById(boxes[i])).isChecked());
			sys.findViewById(rows[i]).performClick();
			assertFalse(((CheckBox) sys.findViewById(boxes[i])).isChecked());
			assertFalse(config.getBoolean(keys[i], true));
		}
		assertFalse(PushManager.isPushEnabled(sys));
		// Tapping the push row again stores true and turns push back on.
		sys.findViewById(R.id.text4_sysconfig).performClick();
		assertTrue(config.getBoolean("ispushmsg", false));
		assertTrue(PushManager.isPushEnabled(sys));

		// Rows 1 and 5 open the skin and version screens.
		sys.findViewById(R.id.text1_sysconfig).performClick();
		assertEquals(SkinActivity.class.getName(), shadowOf(sys).getNextStartedActivity().getComponent().getClassName());
		sys.findViewById(R.id.text5_sysconfig).performClick();
		assertEquals(BanBenUpdateActivity.class.getName(),
				shadowOf(sys).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skins() throws Exception {
		SkinActivity skin = Robolectric.buildActivity(SkinActivity.class).setup().get();
		GridView grid = (GridView) skin.findViewById(R.id.grid_skin);
		// Six built-in backgrounds; picking index 2 stores the index and wallpaper_2's resource
		// id.
		assertEquals(6, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(2);
		SharedPreferences saved = skin.getSharedPreferences("skin", Context.MODE_PRIVATE);
		assertEquals(2, saved.getInt("chooseItem", -1));
		assertEquals(R.drawable.wallpaper_2, saved.getInt("bg", -1));
		// A screen opened afterwards must use the stored background.
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals(R.drawable.wallpaper_2, shadowOf(feedback.findViewById(R.id.bg_feedback).getBackground())
				.getCreatedFromResId());

		// A custom one from the gallery: the picked picture is written where the request asks.
		skin.findViewById(R.id.add_skin).performClick();
		// The pick request names an output file, and the test writes a 9 × 16 PNG there before
		// returning RESULT_OK.
		Intent pick = shadowOf(skin).getNextStartedActivityForResult().intent;
		Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(skin).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// The result is saved as custom_bg1.png and adds a seventh tile.
		File custom = new File(Environment.getExternalStorageDirectory(), "ShouNiuYunKong/Background/custom_bg1.png");
		assertTrue(custom.exists());
		assertEquals(7, grid.getAdapter().getCount());

		// Item 1 on position 6, the first tile after the six built-in ones, opens a preview dialog
		// with its picture.
		skin.onContextItemSelected(menuItem(1, 6));
		AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(preview.isShowing());
		Drawable shown = ((android.widget.ImageView) shadowOf(preview).getView().findViewById(R.id.img)).getDrawable();
		assertTrue(shown != null);

		// Item 2 on the same position deletes the file and the tile, while the chosen built-in
		// index 2 stays.
		skin.onContextItemSelected(menuItem(2, 6));
		assertFalse(custom.exists());
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(2, saved.getInt("chooseItem", -1));

		// six custom ones, the first deleted: the other five move down one number each
		File folder = custom.getParentFile();
		// Six files whose content is their own number, with custom_bgNum set to 6. Deleting
		// position 6 leaves 6 built-in plus 5 custom tiles, 11 in all, and file i then holds i +
		// 1.
		for (int i = 1; i <= 6; i++) {
			Files.write(new File(folder, "custom_bg" + i + ".png").toPath(), String.valueOf(i).getBytes());
		}
		skin.getSharedPreferences("custom_bg", Context.MODE_PRIVATE).edit().putInt("custom_bgNum", 6).commit();
		skin.onContextItemSelected(menuItem(2, 6));
		assertEquals(11, grid.getAdapter().getCount());
		for (int i = 1; i <= 5; i++) {
			assertEquals(String.valueOf(i + 1), new String(Files.readAllBytes(new File(folder, "custom_bg" + i + ".png").toPath())));
		}
		assertFalse(new File(folder, "custom_bg6.png").exists());
	}

	@Test
	public void versionAndUpdate() throws Exception {
		BanBenUpdateActivity banben = Robolectric.buildActivity(BanBenUpdateActivity.class).setup().get();
		assertEquals("当前版本：V1.0", text(banben, R.id.name_shouniu));
		banben.findViewById(R.id.queding_banben).performClick();
		// The offer dialog must name V1.1 and list its notes.
		TestSupport.waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog offer = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("发现新版本 V1.1", offer.getTitle().toString());
		assertTrue(offer.getMessage().toString().startsWith("1.新增电池均衡修复提示\n2.优化蓝牙连接速度\n3.修复已知问题"));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting must save the package under ShouNiuYunKong/Download and start an install view
		// of it; the file's first text is checked.
		TestSupport.waitFor("the installer", () -> shadowOf(banben).peekNextStartedActivity() != null);
		Intent install = shadowOf(banben).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Download/ShouNiu_V1.1.apk", apk.getPath());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("ShouNiuYunKong V1.1"));
	}

	@Test
	public void feedback() throws Exception {
		TestSupport.signIn("1380000" + digits(4));
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.edit1_feedback)).setText("13800001111");
		((EditText) feedback.findViewById(R.id.edit2_feedback)).setText("寻车时喇叭声音太小");
		feedback.findViewById(R.id.text_feedback).performClick();
		// The submit click must end in the expected toast.
		TestSupport.waitFor("the answer", () -> "您的建议已成功提交，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void accessoriesCheck() throws Exception {
		PeiJianActivity peijian = Robolectric.buildActivity(PeiJianActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PeiJianActivity.class)).setup().get();
		ComplexRoundProgressBar ring = (ComplexRoundProgressBar) peijian.findViewById(R.id.roundProgressBar_peijian);
		ring.performClick();
		// The scan runs on its own threads for about twelve seconds.
		BooleanSupplier done = () -> "扫描完成".equals(ShadowToast.getTextOfLatestToast());
		// Up to 400 rounds of 100 ms looper time plus 50 ms real sleep, at most 40 s of looper and
		// 20 s of wall time, ending early at the done toast.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		if (!done.getAsBoolean()) {
			fail("the scan did not end");
		}
		// A finished scan leaves the ring's progress field at 100.
		assertEquals(100, (int) ReflectionHelpers.getField(ring, "progress"));

		// a second check fills the ring again from the start
		ring.performClick();
		// A second click must restart the fill below 100.
		TestSupport.waitFor("the ring restarted", () -> (int) ReflectionHelpers.getField(ring, "progress") < 100);
	}

	private static void command(String sno, String name) throws Exception {
		// The command string is produced for this car with 00, then posted under the signed-in
		// token.
		TestSupport.post("command", "token", TestSupport.zhanghao().getString("token", ""), "sno", sno, "command",
				BLECommand.produceBLECommand(sno, "00", name));
	}

	private static String logEntry(PullToRefreshListView plv, int i) {
		ListView list = plv.getRefreshableView();
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.textcontent_item_fragthree)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static RoboMenuItem menuItem(int id, final int position) {
		// Supplies the position a handler would take from getMenuInfo, as an
		// AdapterContextMenuInfo with a null view and id 0.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	private static String digits(int n) {
		// n random decimal digits, leading zeros allowed.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(RANDOM.nextInt(10));
		}
		return s.toString();
	}
}
