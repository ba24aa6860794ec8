/*
 * Exercises the BLE path end to end under Robolectric's Bluetooth shadows, and checks BLECommand's
 * frame format on its own. The bluetooth test signs in and binds a car on VendorServer, scans and
 * picks a simulated device, connects by offering a test FFE0 service with FFE1, and feeds in a
 * reply frame in pieces. It then checks that a home-tab command is written over BLE, and after
 * disconnecting goes to the server instead. BLECommand keeps the connection in static fields that
 * PeripheralActivity fills and MainActivity writes through, which is why they are reset after each
 * test. The other two tests build, repair and parse frames from fixed inputs and compare them
 * field by field.
 */
package com.dravizo.shouniuelectrombile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.shouniuelectrombile.ble.BLECommand;
import com.dravizo.shouniuelectrombile.ble.PeripheralActivity;
import com.dravizo.shouniuelectrombile.ble.ScanningActivity;
import com.dravizo.shouniuelectrombile.util.OtherUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Bluetooth: scanning, history, the connection to the car's module, commands over it; the protocol. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	/**
	 * Fixed 30 hex characters, a 15-byte device number, for the frame tests.
	 */
	private static final String SNO = "080605000607000201080704070401";
	private static final String ADDRESS = "00:11:22:AA:BB:CC";

	/**
	 * Clears the static connection state so the next test neither writes to this test's
	 * characteristic nor sees BLE as active.
	 */
	@After
	public void dropConnection() {
		BLECommand.mBleWrapper = null;
		BLECommand.mCharacteristic = null;
		BLECommand.isSendBLECommand = false;
	}

	@Test
	public void bluetooth() throws Exception {
		// A fresh 11-digit phone: 1390000 plus four digits from 1000 to 9999.
		String token = TestSupport.signIn("1390000" + (1000 + new Random().nextInt(9000)));
		// 25 fixed characters plus five digits from 10000 to 99999 give 30 hex characters like
		// SNO, so it fills the frame's device field.
		String sno = "0806050006070002010807040" + (10000 + new Random().nextInt(90000));
		// The car must be bound to the account so the home tab has a device number to put in its
		// commands.
		TestSupport.chooseCar(token, sno);
		Application app = RuntimeEnvironment.getApplication();
		// Reports BLE support and an enabled adapter, as a device with Bluetooth on would.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		SharedPreferences bleInfo = app.getSharedPreferences("bleInfo", Context.MODE_PRIVATE);

		// scan: the car's module is found and picked
		ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class).setup().get();
		scanning.findViewById(R.id.scan_blescan).performClick();
		// Starting a scan turns the button into a stop button.
		assertEquals("停止扫描", text(scanning, R.id.scan_blescan));
		BluetoothDevice car = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(car).setName("SN-Car");
		// The one registered LE scan callback receives a single device; idling the looper then
		// runs the posted list update.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(car, -60, new byte[0]);
		ShadowLooper.idleMainLooper();
		ListView found = scanning.findViewById(R.id.listView_blescan);
		assertEquals(1, found.getAdapter().getCount());
		// Picking the row opens PeripheralActivity with the device address as an extra.
		found.performItemClick(null, 0, 0);
		Intent open = shadowOf(scanning).getNextStartedActivity();
		assertEquals(PeripheralActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ADDRESS, open.getStringExtra("BLE_DEVICE_ADDRESS"));

		// history: the next scan screen lists the device, picking it opens it again; help opens
		ScanningActivity again = Robolectric.buildActivity(ScanningActivity.class).setup().get();
		ListView history = again.findViewById(R.id.listView_history_blescan);
		// The device picked above is remembered and listed in history on the next scan screen.
		assertEquals(1, history.getAdapter().getCount());
		history.performItemClick(null, 0, 0);
		assertEquals(ADDRESS, shadowOf(again).getNextStartedActivity().getStringExtra("BLE_DEVICE_ADDRESS"));
		again.findViewById(R.id.texthelp_blescan).performClick();
		Intent help = shadowOf(again).getNextStartedActivity();
		assertEquals(BLEHelpActivity.class.getName(), help.getComponent().getClassName());
		// Only built, to check that the help screen starts.
		Robolectric.buildActivity(BLEHelpActivity.class, help).setup();

		// connect: the module offers FFE0 with FFE1; every value written to FFE1 is recorded
		PeripheralActivity peripheral = Robolectric.buildActivity(PeripheralActivity.class, open).setup().get();
		// Setting up PeripheralActivity has created the wrapper and opened a GATT connection,
		// whose first shadow gatt is used below.
		BluetoothDevice device = BLECommand.mBleWrapper.getDevice();
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		List<byte[]> written = new ArrayList<>();
		// Subclassed so every setValue is recorded; each array is cloned because the caller may
		// reuse it.
		BluetoothGattCharacteristic ffe1 = new BluetoothGattCharacteristic(PeripheralActivity.CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE) {
			@Override
			public boolean setValue(byte[] value) {
				written.add(value.clone());
				return super.setValue(value);
			}
		};
		BluetoothGattService ffe0 = new BluetoothGattService(PeripheralActivity.SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		ffe0.addCharacteristic(ffe1);
		shadowOf(gatt).addDiscoverableService(ffe0);
		// Reporting a connection makes the activity discover services; after idling it must have
		// chosen ffe1 as BLECommand's characteristic and saved the connected flag.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		ShadowLooper.idleMainLooper();
		assertEquals("连接状态：已连接", text(peripheral, R.id.state_peripheral));
		assertTrue(bleInfo.getBoolean("bleConnetStatus", false));
		assertSame(ffe1, BLECommand.mCharacteristic);

		// the car's reply, sent after the header in two pieces, is read and shown
		String reply = BLECommand.checkCommandCode("53" + sno + "02003901020000" + "35");
		// The header arrives first, then 20 bytes and the last 4, each as its own notification, so
		// the activity must join them before parsing.
		for (String piece : new String[] {BLECommand.COMMAND_HEAD, reply.substring(0, 40), reply.substring(40)}) {
			ffe1.setValue(OtherUtil.hexStringToBytes(piece));
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ffe1);
		}
		ShadowLooper.idleMainLooper();
		String shown = text(peripheral, R.id.reply_peripheral);
		assertTrue(shown, shown.contains("功能码：39") && shown.contains("数据码：02"));

		// a command from the home tab goes over BLE: the header, then the frame in 20-byte pieces
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Drops anything written while the home tab was set up, so only the lock command is
		// counted.
		written.clear();
		main.findViewById(R.id.imglock_fragmentone).performClick();
		// Three writes: the header, then the 24-byte frame split into 20 bytes and 4.
		assertEquals(3, written.size());
		assertArrayEquals(OtherUtil.hexStringToBytes(BLECommand.COMMAND_HEAD), written.get(0));
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(written.get(1));
		frame.write(written.get(2));
		// Joined, the pieces must be exactly the lock frame for the bound car with user code 00.
		assertArrayEquals(OtherUtil.hexStringToBytes(BLECommand.produceBLECommand(sno, "00", "COMMAND_LOCKCAR")),
				frame.toByteArray());

		// the home tab's BLE button shows the open connection; disconnecting there sends commands to the server
		main.findViewById(R.id.scanble_fragmentone).performClick();
		Intent current = shadowOf(main).getNextStartedActivity();
		assertEquals(PeripheralActivity.class.getName(), current.getComponent().getClassName());
		PeripheralActivity reopened = Robolectric.buildActivity(PeripheralActivity.class, current).setup().get();
		assertEquals("连接状态：已连接", text(reopened, R.id.state_peripheral));
		// Clicking connect on a live connection disconnects it, clearing the saved flag and the
		// static characteristic.
		reopened.findViewById(R.id.connect_peripheral).performClick();
		assertEquals("连接状态：已断开", text(reopened, R.id.state_peripheral));
		assertFalse(bleInfo.getBoolean("bleConnetStatus", true));
		assertNull(BLECommand.mCharacteristic);
		// With no characteristic the lock goes to the server, so the token's log is polled for a
		// lock entry.
		main.findViewById(R.id.imglock_fragmentone).performClick();
		TestSupport.waitFor("lock through the server", () -> {
			try {
				return TestSupport.post("log", "token", token).contains("锁车");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** produceBLECommand's frames, and the checksum that checkCommandCode puts right. */
	@Test
	public void produceAndCheck() {
		// The first 42 hex characters are 53, the device number, 01, the user code, function 39,
		// data length 01 and data 01.
		String lock = BLECommand.produceBLECommand(SNO, "13800001234", "COMMAND_LOCKCAR");
		// user code: the phone's digit sum, 22 = 0x16
		assertEquals("53" + SNO + "01" + "16" + "39" + "01" + "01", lock.substring(0, 42));
		// 42 plus four checksum characters plus end byte 35 make 48.
		assertEquals(48, lock.length());
		assertTrue(lock.endsWith("35"));
		assertEquals(checksum(lock), lock.substring(42, 46));
		// Speed 35.6 is sent as 35, 0x23, so the fraction is dropped; comparing in lower case
		// leaves the letter case of 3d unchecked.
		String speed = BLECommand.produceBLECommand(SNO, "00", "COMMAND_SETSPEED", 35.6f);
		assertEquals("53" + SNO + "01" + "00" + "3d" + "01" + "23" + checksum(speed) + "35", speed.toLowerCase());
		String check = BLECommand.produceBLECommand(SNO, "00", "COMMAND_ONECHECK");
		// One-check has data length 00 and no data byte, so the checksum follows the length
		// directly.
		assertEquals("53" + SNO + "01" + "00" + "60" + "00" + checksum(check) + "35", check);
		// An empty phone gives an empty string instead of a frame.
		assertEquals("", BLECommand.produceBLECommand(SNO, "", "COMMAND_LOCKCAR"));

		// a right checksum stays, a wrong one is replaced, spaces are dropped
		assertEquals(lock, BLECommand.checkCommandCode(lock));
		// The 0000 placeholder is replaced by the computed checksum, giving back the frame built
		// above.
		assertEquals(lock, BLECommand.checkCommandCode(lock.substring(0, 42) + "0000" + "35"));
		// Upper case with a space after every byte: the spaces go, the upper case stays.
		assertEquals(speed.toUpperCase(), BLECommand.checkCommandCode(speed.toUpperCase().replaceAll("(..)", "$1 ")));
	}

	/** parseBLECommand's fields, and the default answer for a frame whose checksum is wrong. */
	@Test
	public void parse() {
		String speed = BLECommand.produceBLECommand(SNO, "00", "COMMAND_SETSPEED", 35);
		// Parsing yields six fields: device number, type, user code, function, data length and
		// data, with hex in lower case.
		assertArrayEquals(new String[] {SNO, "01", "00", "3d", "01", "23"}, BLECommand.parseBLECommand(speed));
		String spaced = speed.replaceAll("(..)", "$1 ");
		assertArrayEquals(BLECommand.parseBLECommand(speed), BLECommand.parseBLECommand(spaced));
		String check = BLECommand.produceBLECommand(SNO, "13800001234", "COMMAND_ONECHECK");
		// A zero data length gives an empty data field; user code 16 is the same as in the lock
		// frame.
		assertArrayEquals(new String[] {SNO, "01", "16", "60", "00", ""}, BLECommand.parseBLECommand(check));

		String[] fallback = {BLECommand.DEFAULT_EMOTOSNO, "01", "00", "01", "01", "01"};
		// Characters 40 and 41 are the data byte; changing 23 to 24 without fixing the checksum
		// makes the frame invalid, so the default comes back.
		String otherSpeed = speed.substring(0, 40) + "24" + speed.substring(42);
		assertArrayEquals(fallback, BLECommand.parseBLECommand(otherSpeed));
		// no frame, a cut one, one whose data length runs past its end: the default too
		assertArrayEquals(fallback, BLECommand.parseBLECommand(null));
		assertArrayEquals(fallback, BLECommand.parseBLECommand(speed.substring(0, 30)));
		// Characters 38 and 39 are the data length; 05 claims five data bytes in a frame that
		// holds one.
		assertArrayEquals(fallback, BLECommand.parseBLECommand(speed.substring(0, 38) + "05" + speed.substring(40)));
	}

	/** The two checksum bytes: the sum of every other byte of the frame, high byte first. */
	private static String checksum(String frame) {
		// Skips the two bytes just before the last, the checksum slots, but counts the end byte; &
		// 0xFF reads each byte unsigned. For bytes 53 00 00 35 the sum is 0x53 + 0x35 = 0x88,
		// giving 0088.
		byte[] bytes = OtherUtil.hexStringToBytes(frame);
		int sum = 0;
		for (int i = 0; i < bytes.length; i++) {
			if (i != bytes.length - 3 && i != bytes.length - 2) {
				sum += bytes[i] & 0xFF;
			}
		}
		return String.format("%04x", sum);
	}

	/**
	 * The current text of the TextView with the given id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
