package com.dravizo.shouniuelectrombile;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import standin.server.VendorServer;

/**
 * What the tests share: the stand-in server, waiting for the app's replies on the main looper,
 * and a signed-in user with a chosen car set up as the login and garage screens leave them.
 */
public final class TestSupport {

	public static final String PASSWORD = "abc123";

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		VendorServer.start();
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** A form POST to the stand-in server's /v1/<path>/, as keys and values; returns the reply. */
	public static String post(String path, String... keysAndValues) throws Exception {
		VendorServer.start();
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.vendor.example:8888/v1/" + path + "/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return body.toString("UTF-8");
	}

	/** Registers and logs the phone in on the server and keeps it in "zhanghao" as LoginActivity does. */
	public static String signIn(String phone) throws Exception {
		post("register", "phone", phone, "password", PASSWORD, "uuid", "test");
		String token = new JSONObject(post("login", "phone", phone, "password", PASSWORD, "channel_id", "", "uuid", "test"))
				.getString("token");
		zhanghao().edit().putString("token", token).putString("phone", phone).putString("password", PASSWORD)
				.putBoolean("is_login", true).commit();
		return token;
	}

	/** Binds the device number to the signed-in user and makes it the chosen car, as the garage does. */
	public static void chooseCar(String token, String sno) throws Exception {
		SharedPreferences zhanghao = zhanghao();
		String phone = zhanghao.getString("phone", "");
		post("bindemoto", "token", token, "brand_id", "1", "phone", phone, "password", PASSWORD, "sno", sno,
				"title", "小牛", "spec", "N1", "chejiahao", "C1", "dianjihao", "D1", "color", "红",
				"paizhao", "P1", "dianchipinpai", "B", "dianchixinghao", "X");
		zhanghao.edit().putString(phone + "choosedCarSno", sno).putInt(phone + "choosedItem", 0).commit();
	}

	public static SharedPreferences zhanghao() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("zhanghao", Context.MODE_PRIVATE);
	}
}
