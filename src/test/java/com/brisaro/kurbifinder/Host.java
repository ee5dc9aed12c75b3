package com.brisaro.kurbifinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;

import com.brisaro.kurbifinder.activity.ActivityRegisteredSensor;
import com.brisaro.kurbifinder.service.IBeaconService;
import com.brisaro.kurbifinder.service.ServiceAlert;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, shared by the start command and the tests: what Android would do that
 * Robolectric does not. It starts the app as a new process, creates the
 * services that binding would create and hands their binders over, and plays the beacons.
 */
public final class Host {

	public static IBeaconService service;

	private Host() {
	}

	/** A new process with Bluetooth on: the services created and bound, the main screen up. */
	public static ActivityController<ActivityRegisteredSensor> launch() {
		device(true);
		return Robolectric.buildActivity(ActivityRegisteredSensor.class).setup();
	}

	/** Sets the app's static fields back as a new process has them, and readies the device. */
	public static void device(boolean bluetoothOn) {
		ReflectionHelpers.setStaticField(BeaconManager.class, "client", null);
		ActivityRegisteredSensor.service = null;
		ServiceAlert.activity = null;
		ServiceAlert.mydevice = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(bluetoothOn);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// The ringer is on, as on a phone out of the box; the alarm is silent at ring volume 0.
		app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		bindable(BeaconService.class);
		service = bindable(IBeaconService.class);
		idle();
	}

	private static <T extends Service> T bindable(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		T created = Robolectric.buildService(type).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
				created.onBind(new Intent(app, type)));
		return created;
	}

	/** An iBeacon as the library parses it: id2 is the major, id3 the minor. */
	public static Beacon beacon(int major, int minor, int rssi) {
		return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
				.setId2(String.valueOf(major)).setId3(String.valueOf(minor))
				.setTxPower(-59).setRssi(rssi).build();
	}

	/** Hands one scan to the range notifiers registered with the library, as it does. */
	public static void range(Beacon... beacons) {
		for (RangeNotifier notifier : BeaconManager
				.getInstanceForApplication(RuntimeEnvironment.getApplication()).getRangingNotifiers()) {
			notifier.didRangeBeaconsInRegion(Arrays.asList(beacons),
					new Region("myRangingUniqueId", null, null, null));
		}
	}

	/** Lets the timer tasks run for a while, then runs what they posted to the main looper. */
	public static void idle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
