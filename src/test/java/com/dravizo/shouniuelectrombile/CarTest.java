/*
 * Drives the car screens under Robolectric against VendorServer and checks three stores after each
 * action: the local SQLite table through DataBaseUtil, the zhanghao preferences keyed by phone,
 * and the server's car list from serverCars. Every test except bindACar skips the binding screen.
 * Those tests sign in, bind cars on the server with TestSupport.chooseCar, and copy them into
 * SQLite with carsToSQLite, the state a login would leave. Random phones and 30-character device
 * numbers keep records from different tests and runs apart. Scanning is driven by writing a real
 * QR image for the capture screen, and photo picking and cropping are answered by hand through
 * receiveResult.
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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dravizo.shouniuelectrombile.InfoJavaBean.CarBean;
import com.dravizo.shouniuelectrombile.userdata.DataBaseUtil;
import com.dravizo.shouniuelectrombile.util.FileManagerUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.server.VendorServer;

/** Bind a car (typed fields, scanned device number), the garage, deregister and update a car. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

	/**
	 * Unseeded, so phones and device numbers differ between runs.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * The seven typed fields after the device number; fillFields writes C1 to C7 into them in this
	 * order, so edit4 gets C2.
	 */
	private static final int[] FIELDS = { R.id.edit3_bindnewcar, R.id.edit4_bindnewcar, R.id.edit5_bindnewcar,
			R.id.edit6_bindnewcar, R.id.edit7_bindnewcar, R.id.edit8_bindnewcar, R.id.edit9_bindnewcar };

	@Test
	public void bindACar() throws Exception {
		// The server must be up before the login screen loads the brand list.
		VendorServer.start();
		// Building the login screen fetches the brands into pinpaiInfo; the wait needs at least
		// two so spinner position 1 exists.
		Robolectric.buildActivity(LoginActivity.class).setup();
		SharedPreferences brands = RuntimeEnvironment.getApplication().getSharedPreferences("pinpaiInfo", Context.MODE_PRIVATE);
		TestSupport.waitFor("the brands", () -> brands.getInt("pinpainum", 0) > 1);
		String phone = newPhone();
		String token = TestSupport.signIn(phone);
		String sno = newSno();

		Activity bind = Robolectric.buildActivity(BindNewCarActivity.class).setup().get();
		((Spinner) bind.findViewById(R.id.spinner_bindnewcar)).setSelection(1);
		// The spinner set to position 1 picks the brand stored as carpinpai1, which the saved
		// car's title must match.
		fillFields(bind);
		// The scan button opens CaptureActivity for a result.
		bind.findViewById(R.id.saomiao_bindnewcar).performClick();
		IntentForResult toScan = shadowOf(bind).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), toScan.intent.getComponent().getClassName());
		// A QR code of the device number is written to ShouNiuYunKong/scan.png on external
		// storage; the capture screen built next decodes it and finishes at once.
		writeQr(sno, new File(Environment.getExternalStorageDirectory(), "ShouNiuYunKong/scan.png"));
		Activity scan = Robolectric.buildActivity(CaptureActivity.class, toScan.intent).setup().get();
		assertTrue(scan.isFinishing());
		// Handed back by hand since the two screens were built separately; the device number field
		// must then hold sno.
		shadowOf(bind).receiveResult(toScan.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals(sno, ((EditText) bind.findViewById(R.id.edit1_bindnewcar)).getText().toString());

		bind.findViewById(R.id.text_next_bindnewcar).performClick();
		DataBaseUtil db = new DataBaseUtil(bind);
		// Binding completes asynchronously; the local table gaining the one car marks the end.
		TestSupport.waitFor("the car list refreshed", () -> db.queryByphone(phone).size() == 1);
		assertEquals("您的新车绑定成功！", ShadowToast.getTextOfLatestToast());
		CarBean car = db.queryByphone(phone).get(0);
		assertEquals(sno, car.getSno());
		assertEquals(brands.getString("carpinpai1", ""), car.getEtitle());
		// C2 came from edit4, so that field feeds chejiahao.
		assertEquals("C2", car.getChejiahao());
		// The per-phone car count in zhanghao rises to 1.
		assertEquals(1, TestSupport.zhanghao().getInt(phone + "carNum", 0));
		assertEquals(1, serverCars(token).length());
	}

	@Test
	public void bindingIsRefusedWithAShortDeviceNumberOrFiveCars() throws Exception {
		String phone = newPhone();
		String token = TestSupport.signIn(phone);
		Activity bind = Robolectric.buildActivity(BindNewCarActivity.class).setup().get();
		fillFields(bind);
		((EditText) bind.findViewById(R.id.edit1_bindnewcar)).setText(newSno().substring(1));
		// With one character dropped, the device number is 29 characters and is refused.
		bind.findViewById(R.id.text_next_bindnewcar).performClick();
		assertEquals("您输入的设备号不合法，请核对后再提交！", ShadowToast.getTextOfLatestToast());

		// With five cars recorded for the phone, the next bind is refused with a message about the
		// limit.
		TestSupport.zhanghao().edit().putInt(phone + "carNum", 5).commit();
		((EditText) bind.findViewById(R.id.edit1_bindnewcar)).setText(newSno());
		bind.findViewById(R.id.text_next_bindnewcar).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("上限"));
		// Neither refused attempt reached the server.
		assertEquals(0, serverCars(token).length());
	}

	@Test
	public void chooseACarInTheGarage() throws Exception {
		String phone = newPhone();
		String token = TestSupport.signIn(phone);
		String first = newSno(), second = newSno();
		TestSupport.chooseCar(token, first);
		TestSupport.chooseCar(token, second);
		// Car 0 starts as the chosen one, so picking row 1 must switch cars.
		TestSupport.zhanghao().edit().putInt(phone + "choosedItem", 0).commit();
		DataBaseUtil db = new DataBaseUtil(RuntimeEnvironment.getApplication());
		carsToSQLite(db, token, phone);
		CarBean other = new CarBean();
		other.setPhone(newPhone());
		other.setEtitle("别人的车");
		other.setEheadimg("");
		// A car of another phone in the same table must not appear in this phone's garage, hence a
		// count of 2.
		db.Insert(other);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The second bottom tab shows the garage list once it is loaded.
		main.findViewById(R.id.rbt2_firstpager).performClick();
		TestSupport.waitFor("the garage", () -> shownList(main) != null);
		ListView list = shownList(main);
		assertEquals(2, list.getAdapter().getCount());
		// The row view is built from the adapter and passed to performItemClick as the clicked
		// view.
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 0);
		assertEquals("切换车辆成功", ShadowToast.getTextOfLatestToast());
		SharedPreferences zhanghao = TestSupport.zhanghao();
		// Switching stores the index, device number, title and plate of the chosen car under keys
		// prefixed with the phone.
		assertEquals(1, zhanghao.getInt(phone + "choosedItem", 0));
		assertEquals(second, zhanghao.getString(phone + "choosedCarSno", ""));
		assertEquals("小牛", zhanghao.getString(phone + "choosedCarEti", ""));
		assertEquals("P1", zhanghao.getString(phone + "choosedCarPZ", ""));
	}

	@Test
	public void deregisterACar() throws Exception {
		String phone = newPhone();
		String token = TestSupport.signIn(phone);
		String first = newSno(), second = newSno();
		TestSupport.chooseCar(token, first);
		TestSupport.chooseCar(token, second);
		DataBaseUtil db = new DataBaseUtil(RuntimeEnvironment.getApplication());
		carsToSQLite(db, token, phone);

		// the second car is confirmed before the first one's answer: it waits, the first goes
		Activity zhuxiao = Robolectric.buildActivity(ZhuXiaoCarActivity.class).setup().get();
		ListView list = zhuxiao.findViewById(R.id.list_zhuxiaocar);
		confirmDeregister(list, 0);
		confirmDeregister(list, 1);
		// The second confirmation comes while the first request is pending and gets a please-wait
		// toast.
		assertEquals("正在注销车辆，请稍后再试！", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor("the car deregistered", () -> "车辆已成功注销！".equals(ShadowToast.getTextOfLatestToast()));
		// Only the first car went: the second remains locally, on the server and in the list.
		assertEquals(second, db.queryByphone(phone).get(0).getSno());
		assertEquals(second, serverCars(token).getJSONObject(0).getString("sno"));
		assertEquals(1, list.getAdapter().getCount());
		// Clears the toasts so the next wait cannot be satisfied by this success message.
		ShadowToast.reset();

		// Row 0 is now the second car.
		confirmDeregister(list, 0);
		TestSupport.waitFor("the car deregistered", () -> "车辆已成功注销！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, db.queryByphone(phone).size());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, serverCars(token).length());
		// The default of -1 shows that the count was written as 0, not left missing.
		assertEquals(0, TestSupport.zhanghao().getInt(phone + "carNum", -1));
	}

	@Test
	public void updateACar() throws Exception {
		String phone = newPhone();
		String token = TestSupport.signIn(phone);
		TestSupport.chooseCar(token, newSno());
		DataBaseUtil db = new DataBaseUtil(RuntimeEnvironment.getApplication());
		carsToSQLite(db, token, phone);
		// The phone's user folder is made before the screen opens.
		FileManagerUtil.creatUserFile(phone);
		CarBean car = db.queryByphone(phone).get(0);
		// The screen takes the car from the keyid, keycarid, keyname and keyimg extras, filled
		// from the local row.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UpdateCarActivity.class)
				.putExtra("keyid", car.getId()).putExtra("keycarid", car.getCarid())
				.putExtra("keyname", car.getEtitle()).putExtra("keyimg", car.getEheadimg());

		Activity update = Robolectric.buildActivity(UpdateCarActivity.class, open).setup().get();
		update.findViewById(R.id.imgcar_updatecar).performClick();
		// The picture dialog's photo choice starts an ACTION_PICK for a result.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo_duc).performClick();
		IntentForResult pick = shadowOf(update).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery pick is answered by hand; the screen then asks for a crop.
		shadowOf(update).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(update).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop answer carries a 150 by 150 bitmap in the data extra.
		shadowOf(update).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		((EditText) update.findViewById(R.id.edit_updatecar)).setText("我的小车");
		update.findViewById(R.id.text_updatecar).performClick();

		// The upload is asynchronous; its success toast ends the wait.
		TestSupport.waitFor("the upload", () -> "车辆信息修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		CarBean row = db.queryByid(car.getId());
		assertEquals("我的小车", row.getEtitle());
		// The local row and the server now both hold the new title and an image.
		assertFalse(row.getEheadimg().isEmpty());
		JSONObject onServer = serverCars(token).getJSONObject(0);
		assertEquals("我的小车", onServer.getString("title"));
		assertFalse(onServer.getString("eheadimg").isEmpty());
	}

	/**
	 * Builds the row's view from the adapter, clicks its deregister button, then confirms in the
	 * dialog that opens.
	 */
	private static void confirmDeregister(ListView list, int row) {
		list.getAdapter().getView(row, null, list).findViewById(R.id.text2_item_zhuxiaocar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.queding_dialogzhuxiao).performClick();
	}

	private static String newPhone() {
		// 1388 plus seven digits: 11 digits that pass judgePhoneNums, and never equal to
		// AccountTest's 1387 numbers.
		return "1388" + String.format("%07d", RANDOM.nextInt(10_000_000));
	}

	/**
	 * SN and 28 random digits make 30 characters, the length binding accepts; one fewer is
	 * refused.
	 */
	private static String newSno() {
		StringBuilder sno = new StringBuilder("SN");
		while (sno.length() < 30) {
			sno.append(RANDOM.nextInt(10));
		}
		return sno.toString();
	}

	private static void fillFields(Activity bind) {
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) bind.findViewById(FIELDS[i])).setText("C" + (i + 1));
		}
	}

	/**
	 * 300 by 300 pixels, one per matrix cell: set cells black, the rest white.
	 */
	private static void writeQr(String text, File file) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		// The folder may not exist yet on fresh storage.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}

	private static JSONArray serverCars(String token) throws Exception {
		// The server's car list for the token, as a JSON array.
		return new JSONArray(TestSupport.post("emoto", "token", token));
	}

	/** The server's cars of the phone into the local table, as logging in leaves them. */
	private static void carsToSQLite(DataBaseUtil db, String token, String phone) throws Exception {
		JSONArray cars = serverCars(token);
		for (int i = 0; i < cars.length(); i++) {
			JSONObject c = cars.getJSONObject(i);
			// The local id is given as 0; the server's numeric id is kept as a string.
			db.Insert(new CarBean(0, phone, c.getInt("id") + "", c.getString("sno"), c.getString("title"),
					c.getString("spec"), c.getString("chejiahao"), c.getString("dianjihao"), c.getString("color"),
					c.getString("paizhao"), c.getString("dianchipinpai"), c.getString("dianchixinghao"),
					c.getString("eheadimg")));
		}
		// The per-phone count is set as a login would set it; binding reads it for the five-car
		// limit.
		TestSupport.zhanghao().edit().putInt(phone + "carNum", cars.length()).commit();
	}

	private static ListView shownList(Activity main) {
		View list = main.getWindow().getDecorView().findViewById(R.id.list_fragment_two);
		// Null until the garage list exists and is visible, so waitFor keeps polling.
		return list instanceof ListView && list.getVisibility() == View.VISIBLE ? (ListView) list : null;
	}
}
