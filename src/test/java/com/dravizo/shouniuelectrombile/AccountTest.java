/*
 * Drives the account screens under Robolectric against VendorServer and checks both what the
 * screens show and what the server then accepts. Registration goes from the login screen to the
 * register screen and back through an activity result, which must refill the login fields.
 * Password reset goes from find-password to next, reset and back to login, each screen built from
 * the intent the previous one started. Every test uses a fresh random phone so accounts from
 * earlier tests or runs don't clash. signInAccepted confirms which password the server stored.
 */
package com.dravizo.shouniuelectrombile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dravizo.shouniuelectrombile.otherclass.Code;
import com.dravizo.shouniuelectrombile.util.ParseCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import cn.smssdk.SMSSDK;
import standin.server.VendorServer;

/** Register, find and reset a password, and the phone-number rule of these screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Unseeded, so each run draws different phone numbers.
	 */
	private static final Random RANDOM = new Random();

	/** SMS screens of earlier tests are never destroyed: their handlers would answer this test's codes too. */
	@Before
	public void forgetEarlierSmsScreens() {
		SMSSDK.unregisterAllEventHandler();
		// Started before every test, since each one posts to it or uses screens that do.
		VendorServer.start();
	}

	@Test
	public void register() throws Exception {
		String phone = newPhone();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textzhuce_login).performClick();
		// The login screen opens registration for a result; keeping this IntentForResult lets the
		// register screen's answer be handed back to login at the end.
		IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), toRegister.intent.getComponent().getClassName());

		Activity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
		register.findViewById(R.id.textxieyi_register).performClick();
		assertEquals(RegistXieYiActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		text(register, R.id.edit1_register, phone);
		text(register, R.id.edit2_register, TestSupport.PASSWORD);
		register.findViewById(R.id.text1_register).performClick();
		EditText smsCode = register.findViewById(R.id.edit3_register);
		// Nobody types the code, so the wait ends only once the requested code has come back and
		// been written into the field, four characters long.
		TestSupport.waitFor("the SMS code filled in", () -> smsCode.length() == 4);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		register.findViewById(R.id.text2_register).performClick();
		// Submitting is answered asynchronously, so poll until a showing dialog holds the button
		// clicked next.
		TestSupport.waitFor("the bind-or-login dialog", () -> dialogWith(R.id.text2_dialog_registerone));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text2_dialog_registerone).performClick();
		assertTrue(register.isFinishing());
		// Registration leaves the phone in the zhanghao preferences.
		assertEquals(phone, TestSupport.zhanghao().getString("phone", ""));

		// The two screens were built separately, so the register screen's result code and intent
		// are handed to login by hand.
		shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
		assertEquals(phone, ((EditText) login.findViewById(R.id.edit1_login)).getText().toString());
		assertEquals(TestSupport.PASSWORD, ((EditText) login.findViewById(R.id.edit2_login)).getText().toString());
		// The server now accepts the new account with the chosen password.
		assertTrue(signInAccepted(phone, TestSupport.PASSWORD));
	}

	@Test
	public void wrongSmsCodeShowsTheMobMessage() throws Exception {
		String phone = newPhone();
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		text(register, R.id.edit1_register, phone);
		text(register, R.id.edit2_register, TestSupport.PASSWORD);
		// A code typed without ever requesting one, so the SMS check must fail.
		text(register, R.id.edit3_register, "1234");
		register.findViewById(R.id.text2_register).performClick();
		TestSupport.waitFor("the SMS error", () -> ParseCode.parseMobCode(468).equals(ShadowToast.getTextOfLatestToast()));
		// Rules out an empty message for 468, which would make the toast check say nothing about
		// which error appeared.
		assertFalse(ParseCode.parseMobCode(468).isEmpty());
		// A failed code must leave no account behind.
		assertFalse(signInAccepted(phone, TestSupport.PASSWORD));
	}

	@Test
	public void findAndResetPassword() throws Exception {
		String phone = newPhone();
		// The account is created straight on the server, skipping the register screens this test
		// does not cover.
		TestSupport.post("register", "phone", phone, "password", TestSupport.PASSWORD, "uuid", "test");

		Activity find = Robolectric.buildActivity(FindPDActivity.class).setup().get();
		text(find, R.id.edt1_findpd, phone);
		// The picture code is read from the Code singleton and typed in lower case, so the screen
		// must accept it regardless of case.
		text(find, R.id.edt2_findpd, Code.getInstance().getCode().toLowerCase());
		find.findViewById(R.id.text_next_findpd).performClick();
		Intent toNext = shadowOf(find).getNextStartedActivity();
		// The next screen receives the phone under the telekey extra.
		assertEquals(phone, toNext.getStringExtra("telekey"));

		Activity next = Robolectric.buildActivity(FindPDNextActivity.class, toNext).setup().get();
		next.findViewById(R.id.textyz_findpdnext).performClick();
		EditText smsCode = next.findViewById(R.id.edt2_findpdnext);
		TestSupport.waitFor("the SMS code filled in", () -> smsCode.length() == 4);
		next.findViewById(R.id.text_next_findpdnext).performClick();
		// The SMS code is checked asynchronously; peek waits without taking the intent the next
		// line consumes.
		TestSupport.waitFor("the reset screen", () -> shadowOf(next).peekNextStartedActivity() != null);
		Intent toReset = shadowOf(next).getNextStartedActivity();
		assertEquals(ReSetPDActivity.class.getName(), toReset.getComponent().getClassName());

		Activity reset = Robolectric.buildActivity(ReSetPDActivity.class, toReset).setup().get();
		text(reset, R.id.edt1_resetpd, "new456");
		text(reset, R.id.edt2_resetpd, "new456");
		reset.findViewById(R.id.text_next_resetpd).performClick();
		TestSupport.waitFor("the reset dialog", () -> dialogWith(R.id.text1_dialog_resetpd));
		// The toast shown after resetting must not echo the new password.
		assertFalse(ShadowToast.getTextOfLatestToast().contains("new456"));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text1_dialog_resetpd).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		// Reset finishes itself after sending the user to login.
		assertTrue(reset.isFinishing());
		assertTrue(signInAccepted(phone, "new456"));
		// The old password no longer works.
		assertFalse(signInAccepted(phone, TestSupport.PASSWORD));
	}

	@Test
	public void wrongPictureCodeIsRefusedAndRedrawn() {
		Activity find = Robolectric.buildActivity(FindPDActivity.class).setup().get();
		text(find, R.id.edt1_findpd, newPhone());
		String shown = Code.getInstance().getCode();
		// Drops the first character and appends '!', keeping the length but not the characters.
		text(find, R.id.edt2_findpd, shown.substring(1) + "!");
		find.findViewById(R.id.text_next_findpd).performClick();
		assertEquals("您输入的验证码有误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(find).getNextStartedActivity());
		// A refused attempt redraws the picture, so the code changes.
		assertNotEquals(shown, Code.getInstance().getCode());
	}

	@Test
	public void phoneNumberRule() {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// One case per message of TelephoneUtil.judgePhoneNums: empty, ten digits, and eleven
		// digits whose second digit 2 fails ^1[3-9].
		String[][] cases = { { "", "手机号码不能为空！" }, { "1380013800", "手机号码应为11位数字！" },
				{ "12800138000", "请输入正确的手机号码！" } };
		for (String[] c : cases) {
			text(register, R.id.edit1_register, c[0]);
			register.findViewById(R.id.text1_register).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// Exactly three toasts: each bad number stops the send-code click after its one message.
		assertEquals(3, ShadowToast.shownToastCount());
	}

	private static String newPhone() {
		// 1387 plus seven zero-padded digits, e.g. 42 gives 13870000042: always 11 digits starting
		// with 13, so judgePhoneNums accepts it.
		return "1387" + String.format("%07d", RANDOM.nextInt(10_000_000));
	}

	private static void text(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static boolean dialogWith(int id) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be an older one or already closed, so it must be showing and own
		// the wanted view.
		return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
	}

	private static boolean signInAccepted(String phone, String password) throws Exception {
		// The login answer's status field tells whether the server accepted the pair; channel_id
		// is sent empty.
		return new JSONObject(TestSupport.post("login", "phone", phone, "password", password, "channel_id", "", "uuid", "t"))
				.getBoolean("status");
	}
}
