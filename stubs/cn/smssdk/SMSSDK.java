// Stand-in for the MobTech SMS verification SDK (cn.smssdk.SMSSDK), an outside service.
// getVerificationCode issues a random four-digit code for the phone and delivers it as an
// incoming SMS: an android.provider.Telephony.SMS_RECEIVED broadcast carrying a real GSM
// SMS-DELIVER PDU in "pdus", as the phone's radio would. submitVerificationCode checks the code:
// RESULT_COMPLETE when it matches (the code is then used up), otherwise RESULT_ERROR with a
// Throwable whose message is {"status":466|468,"detail":...}. Callbacks come on the calling
// thread; the app's handlers post them on.
package cn.smssdk;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	/** The sender number shown on the delivered SMS. */
	static final String SENDER = "10690000";

	private static Context context;
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	public static void initSDK(Context ctx, String appKey, String appSecret, boolean warnOnReadContact) {
		context = ctx.getApplicationContext();
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (SMSSDK.class) {
			codes.put(country + phone, code);
		}
		// false: a text message was sent (no smart verification)
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new byte[][] { deliverPdu(SENDER, "【首牛电动车】您的验证码是：" + code + "，请勿告诉他人。") });
		sms.putExtra("format", "3gpp");
		context.sendBroadcast(sms);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String expected;
		synchronized (SMSSDK.class) {
			expected = codes.get(country + phone);
			if (expected != null && expected.equals(code)) {
				codes.remove(country + phone);
			}
		}
		if (code == null || code.length() == 0) {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(466, "code is empty"));
		} else if (expected != null && expected.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "code does not match"));
		}
	}

	private static Throwable error(int status, String detail) {
		return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
	}

	private static void afterEvent(int event, int result, Object data) {
		List<EventHandler> copy;
		synchronized (SMSSDK.class) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler handler : copy) {
			handler.afterEvent(event, result, data);
		}
	}

	/** A 3GPP TS 23.040 SMS-DELIVER PDU, without SMSC, with the text in UCS-2. */
	static byte[] deliverPdu(String sender, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no SMSC address
		out.write(0x04); // SMS-DELIVER, no more messages
		out.write(sender.length());
		out.write(0x81); // national numbering
		writeSemiOctets(out, sender);
		out.write(0x00); // protocol identifier
		out.write(0x08); // UCS-2
		Calendar c = Calendar.getInstance();
		writeSemiOctets(out, String.format("%02d%02d%02d%02d%02d%02d00", c.get(Calendar.YEAR) % 100,
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		out.write(body.length);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	// Digits in swapped nibbles, padded with F
	private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
		for (int i = 0; i < digits.length(); i += 2) {
			int low = digits.charAt(i) - '0';
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
			out.write((high << 4) | low);
		}
	}
}
