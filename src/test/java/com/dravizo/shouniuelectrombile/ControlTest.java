/*
 * Robolectric tests for the car control screens, each run against a freshly signed-in phone number
 * bound to a random 30-digit car number. Run data is posted through TestSupport.post, either
 * directly or through report, before or while a screen is open. The battery and running screens
 * get their data through RefreshDataService, which the tests start themselves. Commands sent from
 * the screens are checked twice: once by their toast and once by the server command log that log()
 * fetches for the current token. The battery and running tests also check that a destroyed screen
 * has left no run-data receiver registered.
 */
package com.dravizo.shouniuelectrombile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.customview.GaugeView;
import com.dravizo.shouniuelectrombile.customview.NumberPicker;
import com.dravizo.shouniuelectrombile.otherclass.RefreshDataService;
import com.dravizo.shouniuelectrombile.util.AppConstants;
import com.dravizo.shouniuelectrombile.util.ParseCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/** The car's control screens: maintenance, sound and light, battery, running. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	@Test
	public void maintenance() throws Exception {
		String sno = signedInWithCar();
		// The battery field gets a value unlike the other five, so only the battery row is
		// expected to report a fault; the post comes before the screen opens so the check can read
		// it.
		TestSupport.post("device/rundata", "sno", sno, "Shengguanggz", "99", "Dianchigz", "02", "Xianshigz", "99",
				"Dongligz", "99", "Kongzhigz", "99", "Qitagz", "99");
		Activity activity = Robolectric.buildActivity(WeiHuActivity.class).setup().get();

		// The first ring opens the car-info dialog, which must show the chosen car number; it is
		// dismissed before the check starts.
		activity.findViewById(R.id.roundProgressBar1_weihu).performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sno, ((TextView) info.findViewById(R.id.tv1_showcarinfo)).getText().toString());
		info.findViewById(R.id.queding_showcarinfo).performClick();

		activity.findViewById(R.id.roundProgressBar_weihu).performClick();
		// The check command's toast comes first, and the server log is then expected to hold the
		// check entry.
		TestSupport.waitFor("check sent", () -> "发送车检命令成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(log().contains("一键车检"));
		// the check animation runs about 12 s before the result list asks for the run data
		long end = System.currentTimeMillis() + 9000;
		TestSupport.waitFor("check animation", () -> System.currentTimeMillis() > end);
		TextView battery = activity.findViewById(R.id.text_list_item21_mainweihu);
		// The battery row switching to its fault text marks the results as filled in, so the other
		// rows can then be read directly.
		TestSupport.waitFor("check result", () -> "电池系统故障".equals(battery.getText().toString()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_weihu).getVisibility());
		assertEquals("声光系统正常", text(activity, R.id.text_list_item11_mainweihu));
		assertEquals("其他系统正常", text(activity, R.id.text_list_item61_mainweihu));
		// Only the detail cell of the row with the differing code is clickable: the one in row 2,
		// not the one in row 1.
		assertTrue(activity.findViewById(R.id.text_list_item23_mainweihu).isClickable());
		assertTrue(!activity.findViewById(R.id.text_list_item13_mainweihu).isClickable());
	}

	@Test
	public void soundAndLight() throws Exception {
		String sno = signedInWithCar();
		Activity activity = Robolectric.buildActivity(SoundLightActivity.class).setup().get();
		// The toast from the first row comes at once and the command reply later; the state is
		// saved per car under the key sno + "FL".
		activity.findViewById(R.id.layout1_glsl).performClick();
		assertEquals("前大灯打开", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor("command reply", () -> "命令发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(log().contains("开启防拉"));
		assertEquals(1, activity.getSharedPreferences("lightstate", Context.MODE_PRIVATE).getLong(sno + "FL", 0));
	}

	/** A command for a car the server does not know as the user's: the HTTP code's message is shown. */
	@Test
	public void failedCommandShowsHttpMessage() throws Exception {
		signedInWithCar();
		// The chosen-car key is the phone number plus choosedCarSno, and overwriting it with a
		// fresh number makes the screen command a car never bound to this user.
		TestSupport.zhanghao().edit().putString(TestSupport.zhanghao().getString("phone", "") + "choosedCarSno",
				newSno()).commit();
		Activity activity = Robolectric.buildActivity(SoundLightActivity.class).setup().get();
		activity.findViewById(R.id.layout4_glsl).performClick();
		// The expected text comes from ParseCode itself, so the test follows its wording and pins
		// only the prefix.
		String expected = ParseCode.parseHttpCode(404);
		assertTrue(expected.startsWith("（未找到）"));
		TestSupport.waitFor("failure toast", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void battery() throws Exception {
		String sno = signedInWithCar();
		// Cable field 03 with turn-light 12; the cable text awaited below is the one this report
		// yields.
		report(sno, "12", "03", "1234");
		ActivityController<GLBatteryActivity> controller = Robolectric.buildActivity(GLBatteryActivity.class).setup();
		Activity activity = controller.get();
		// The screen asks for RefreshDataService, but Robolectric only records the start. The test
		// therefore creates and starts the service itself, and destroys it in finally even when an
		// assertion fails.
		assertEquals(RefreshDataService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		ServiceController<RefreshDataService> service = Robolectric.buildService(RefreshDataService.class).create()
				.startCommand(0, 0);
		try {
			TextView cable = activity.findViewById(R.id.text1_glbattery);
			TestSupport.waitFor("cable state", () -> "充电线已连接".equals(cable.getText().toString()));
			// the charging ring animates until charging stops, so the looper idles only after that
			activity.findViewById(R.id.text2_glbattery).performClick();
			// The toasts are read right after each click, while the server log entries arrive
			// later and are waited for.
			assertEquals("已开启充电", ShadowToast.getTextOfLatestToast());
			activity.findViewById(R.id.text3_glbattery).performClick();
			assertEquals("已关闭充电", ShadowToast.getTextOfLatestToast());
			TestSupport.waitFor("charge on and off logged", () -> log().contains("开启充电") && log().contains("停止充电"));
			// Opening the screen also switched run-data streaming on, which the log records.
			assertTrue(log().contains("开启运行数据上报"));
			// the closed screen no longer takes the run data
			controller.pause().stop().destroy();
			// After destroy no receiver is left for the run-data action.
			assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(runData()).isEmpty());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void running() throws Exception {
		String sno = signedInWithCar();
		report(sno, "10", "04", "1234");
		ActivityController<GLYunXingActivity> controller = Robolectric.buildActivity(GLYunXingActivity.class).setup();
		Activity activity = controller.get();
		assertEquals(RefreshDataService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		ServiceController<RefreshDataService> service = Robolectric.buildService(RefreshDataService.class).create()
				.startCommand(0, 0);
		try {
			// The fields map to report's fixed values: text2 is Dianchishengyu 66 with a percent
			// sign, text3 Bailitisu 8, text4 Zuigaosudu 45, text5 the mileage, text6 Yujixingshi
			// 56 and text7 Qidongdianliu 15.
			TestSupport.waitFor("run data", () -> "66%".equals(text(activity, R.id.text2_glyunxing)));
			assertEquals("8", text(activity, R.id.text3_glyunxing));
			assertEquals("45", text(activity, R.id.text4_glyunxing));
			assertEquals("1234", text(activity, R.id.text5_glyunxing));
			assertEquals("56", text(activity, R.id.text6_glyunxing));
			assertEquals("15", text(activity, R.id.text7_glyunxing));
			ImageView left = activity.findViewById(R.id.imgleft_glyunxing);
			// With turn-light 10 the left image becomes run_left; images are compared by constant
			// state.
			TestSupport.waitFor("left light", () -> shows(left, R.drawable.run_left));
			// the light goes off with the next report
			report(sno, "12", "04", "1240");
			// Advances the main looper 3 s so delayed work queued on it can run before the next
			// values are awaited.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			TestSupport.waitFor("next run data", () -> "1240".equals(text(activity, R.id.text5_glyunxing)));
			// With turn-light 12 the left image is run_left1 and the right one is run_right2.
			assertTrue(shows(left, R.drawable.run_left1));
			assertTrue(shows(activity.findViewById(R.id.imgright_glyunxing), R.drawable.run_right2));

			activity.findViewById(R.id.setspeed_glyunxing).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("最高速度设定", ((TextView) dialog.findViewById(R.id.title_setvalue)).getText().toString());
			NumberPicker picker = dialog.findViewById(R.id.numberpicker_setvalue);
			// Drags upward by 35.2 × 40 dp in pixels, for example 1408 px at density 1, which is
			// expected to leave the picker on 35.
			drag(picker, -35.2f * 40 * activity.getResources().getDisplayMetrics().density);
			assertEquals(35, picker.getValue());
			// Confirming writes the picked value into text4, the field that showed 45, at once;
			// the setting reaches the log later.
			dialog.findViewById(R.id.qd_setvalue).performClick();
			assertEquals("35", text(activity, R.id.text4_glyunxing));
			TestSupport.waitFor("speed logged", () -> log().contains("设置最高车速35"));

			// the battery picture sweeps the gauge from 0
			GaugeView gauge = activity.findViewById(R.id.gaugeView_glyunxing);
			activity.findViewById(R.id.imgbattery_glyunxing).performClick();
			// targetValue is read by reflection, and dropping below the reported speed of 25 shows
			// the sweep began again from 0.
			TestSupport.waitFor("the sweep", () -> (float) ReflectionHelpers.getField(gauge, "targetValue") < 25);

			// Back while the right light blinks: streaming is switched off, blinking and listening end
			report(sno, "11", "04", "1250");
			// Turn-light 11 shows the right image as run_right.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			ImageView right = activity.findViewById(R.id.imgright_glyunxing);
			TestSupport.waitFor("right light", () -> shows(right, R.drawable.run_right));
			// The thread is taken before Back and destroy so it can still be joined afterwards; it
			// must end within 3 s.
			Thread blink = ReflectionHelpers.getField(activity, "mt");
			// Back is sent straight to onKeyDown, which switches streaming off; the destroy after
			// it must leave no run-data receiver.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			TestSupport.waitFor("streaming off logged", () -> log().contains("关闭运行数据上报"));
			controller.pause().stop().destroy();
			blink.join(3000);
			assertFalse(blink.isAlive());
			assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(runData()).isEmpty());
		} finally {
			service.destroy();
		}
	}

	private static String signedInWithCar() throws Exception {
		// An 11-digit phone number, 1380000 plus 1000 to 9999, so runs rarely reuse an account.
		String token = TestSupport.signIn("1380000" + (1000 + new Random().nextInt(9000)));
		String sno = newSno();
		TestSupport.chooseCar(token, sno);
		return sno;
	}

	private static String newSno() {
		// A 25-digit prefix plus 10000 to 99999 gives 30 digits, with a fresh car number on each
		// call.
		return "0806050006070002010807040" + (10000 + new Random().nextInt(90000));
	}

	/** The car's run-data report with all nine fields the screens read. */
	private static void report(String sno, String turnLight, String cable, String mileage) throws Exception {
		TestSupport.post("device/rundata", "sno", sno, "Speed", "25", "Dianchishengyu", "66", "Zuigaosudu", "45",
				"Qidongdianliu", "15", "Bailitisu", "8", "Leijixingshi", mileage, "Yujixingshi", "56",
				"Zhuanxiangdeng", turnLight, "Ischarge", cable);
	}

	/** The names of the commands the server logged for the signed-in user. */
	private static String log() {
		// Checked exceptions from the post are rethrown unchecked, so log() can be called inside
		// wait conditions without a throws clause.
		try {
			return TestSupport.post("log", "token", TestSupport.zhanghao().getString("token", ""));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Intent runData() {
		// The action the run-data receivers register for, used to check that none remain after
		// destroy.
		return new Intent(AppConstants.RUN_DATA_RECEIVER);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shows(ImageView view, int drawable) {
		// Drawables loaded separately are distinct objects, so equality is judged by their shared
		// constant state; a view with no drawable never matches.
		return view.getDrawable() != null && view.getDrawable().getConstantState()
				.equals(view.getContext().getDrawable(drawable).getConstantState());
	}

	/** A slow vertical drag on the view, dy pixels, ending at rest. */
	private static void drag(View view, float dy) {
		// All events share one down time t, stay at x 50 and start at y 500.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 500, 0));
		// The whole distance is covered in 100 ms. The same point then repeats three times a
		// second later, so a velocity taken from the last events is zero and the release leaves
		// the view where the move put it.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 500 + dy, 0));
		for (int i = 1; i <= 3; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + 100 * i, MotionEvent.ACTION_MOVE, 50, 500 + dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 50, 500 + dy, 0));
	}
}
