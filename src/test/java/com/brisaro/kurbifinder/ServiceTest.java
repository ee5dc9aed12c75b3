/*
 * Robolectric tests of IBeaconService, the scanning service Host creates and binds at launch, and
 * of ServiceAlert, the alarm screen it starts. Host.range calls the service's range notifiers
 * directly, so the service reacts before the next line runs. Alarms are counted from the intents
 * started on the application. Sound is checked through the service's static media player, and
 * Bluetooth and boot are driven by broadcasts.
 */
package com.brisaro.kurbifinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import com.brisaro.kurbifinder.model.Device;
import com.brisaro.kurbifinder.service.IBeaconService;
import com.brisaro.kurbifinder.service.ServiceAlert;
import com.brisaro.kurbifinder.util.SensorDatabase;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Scanning, the alarms and their dialog, Bluetooth and boot. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static MediaPlayer player() {
		// The player is a static field of the service read by reflection, so renaming that field
		// breaks these tests.
		return ReflectionHelpers.getStaticField(IBeaconService.class, "mMediaPlayer");
	}

	private static boolean playing() {
		return player().isPlaying();
	}

	/** The alarms opened since the last call, each an intent for ServiceAlert. */
	private int alarms() {
		int alarms = 0;
		// Drains every started intent, so each call counts only the alarms opened since the
		// previous call.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			if (next.getComponent() != null
					&& next.getComponent().getClassName().equals(ServiceAlert.class.getName())) alarms++;
		}
		return alarms;
	}

	@Test
	public void rangedBeaconsAreKeptOnePerMinor() {
		Host.launch();
		// An iBeacon advertisement, major 1, minor 8, as the radio hands it to the parsers.
		byte[] ad = new byte[30];
		System.arraycopy(new byte[] { 2, 1, 6, 26, -1, 76, 0, 2, 21 }, 0, ad, 0, 9);
		ad[26] = 1;
		ad[28] = 8;
		ad[29] = -59;
		// Runs the raw bytes through each registered parser until one accepts them, as the library
		// does with a scan.
		Beacon parsed = null;
		for (BeaconParser parser : BeaconManager.getInstanceForApplication(app).getBeaconParsers()) {
			if (parsed == null) parsed = parser.fromScanData(ad, -70, null);
		}
		Host.range(Host.beacon(1, 7, -60), parsed);
		Host.range(Host.beacon(2, 7, -80));

		assertEquals(2, Host.service.getDevices().size());
		// Minor 7 seen again under major 2 replaces the stored entry rather than adding one.
		// Devices compare by minor, as indexOf with a Device holding only minor 7 shows.
		Device seven = Host.service.getDevices().get(Host.service.getDevices().indexOf(new Device() {{ setMinor(7); }}));
		assertEquals(2, seven.getMajor());
		// The kept entry holds the later sighting's distance.
		assertEquals(Host.beacon(2, 7, -80).getDistance(), seven.getDistance(), 1e-9);
		// Minor 8 from the parsed bytes is kept as well, making two entries.
		assertTrue(Host.service.getDevices().contains(new Device() {{ setMinor(8); }}));
	}

	@Test
	public void distanceAlarmRingsPastItsDistanceAndStopsWithin() {
		MainScreenTest.register("Keys", 1, 7, 5);
		MainScreenTest.register("Bag", 1, 8, 0);
		Host.launch();
		// Clears the intro intent and any others from launch.
		alarms();
		assertTrue(Host.beacon(1, 8, -90).getDistance() > 5);
		// Bag's alarm is 0, so being farther than 5 m raises nothing.
		Host.range(Host.beacon(1, 8, -90));
		assertEquals(0, alarms());

		// Keys at -90 dBm is past its alarm of 5 m, so exactly one alarm opens for it and the
		// sound starts.
		Host.range(Host.beacon(1, 7, -90), Host.beacon(1, 8, -60));
		assertEquals(1, alarms());
		assertEquals(7, ServiceAlert.mydevice.getMinor());
		assertEquals(Host.beacon(1, 7, -90).getDistance(), ServiceAlert.distance, 1e-9);
		assertTrue(playing());
		MediaPlayer first = player();
		// A further sighting past the distance releases the first player, which ends in state END.
		Host.range(Host.beacon(1, 7, -90));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

		assertTrue(Host.beacon(1, 7, -70).getDistance() < 5);
		// Back within 5 m, the sound stops.
		Host.range(Host.beacon(1, 7, -70));
		assertFalse(playing());
	}

	@Test
	public void missingDeviceRaisesOneAlarmAfterThreeSightings() {
		// Alarm 0 rules out the distance alarm, so any alarm here is the missing-device one.
		MainScreenTest.register("Keys", 1, 7, 0);
		Host.launch();
		alarms();
		// Three scans with the device, then one scan without it, raise one alarm naming minor 7.
		for (int i = 0; i < 3; i++) Host.range(Host.beacon(1, 7, -60));
		Host.range(Host.beacon(3, 3, -60));
		assertEquals(1, alarms());
		assertEquals(7, ServiceAlert.mydevice.getMinor());

		Host.range(Host.beacon(3, 3, -60));
		for (int i = 0; i < 2; i++) Host.range(Host.beacon(1, 7, -60));
		Host.range(Host.beacon(3, 3, -60));
		assertEquals(0, alarms());
		// Two sightings followed by a miss stayed silent; this sighting makes three since the last
		// alarm, so the next miss alarms again.
		Host.range(Host.beacon(1, 7, -60));
		Host.range(Host.beacon(3, 3, -60));
		assertEquals(1, alarms());
	}

	@Test
	public void alarmDialogOkeyStopsSoundAndMuteTurnsAlarmOff() {
		MainScreenTest.register("Keys", 1, 7, 5);
		Host.launch();
		Host.range(Host.beacon(1, 7, -90));
		// Builds the alert screen by hand, as its started intent would, and it shows its dialog at
		// once.
		ServiceAlert alert = Robolectric.buildActivity(ServiceAlert.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The positive button stops the sound and closes the screen.
		assertFalse(playing());
		assertTrue(alert.isFinishing());

		alert = Robolectric.buildActivity(ServiceAlert.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		// The negative button stores alarm 0 for the device, turning its alarm off.
		assertEquals(0, new SensorDatabase(app).getDevice(1, 7).getAlarm());
		assertTrue(alert.isFinishing());
	}

	@Test
	public void bluetoothOffAsksToEnableAndItsStateBindsTheScanner() {
		// With Bluetooth off at start, the service asks to enable it and leaves the scanner
		// unbound.
		Host.device(false);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
		assertFalse(Host.service.isBeaconManagerBound());

		// State broadcasts bind the scanner on STATE_ON and unbind it on STATE_OFF.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		Host.idle();
		assertTrue(Host.service.isBeaconManagerBound());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		Host.idle();
		assertFalse(Host.service.isBeaconManagerBound());
	}

	@Test
	public void serviceRecreatedInSameProcessBindsScannerAgain() {
		Host.device(true);
		// Creates and destroys one service, then creates another in the same process without
		// Host.device resetting the statics; the new one must still bind.
		Robolectric.buildService(IBeaconService.class).create().destroy();
		assertTrue(Robolectric.buildService(IBeaconService.class).create().get().isBeaconManagerBound());
	}

	@Test
	public void bootStartsTheScanningService() {
		// The boot broadcast's receiver starts the scanning service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle();
		assertEquals(IBeaconService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
