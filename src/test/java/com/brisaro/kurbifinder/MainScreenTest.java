/*
 * Robolectric tests of the registered-device list. They cover the list filling from SensorDatabase
 * and ranged beacons, the not-found notice when nothing is registered, and the refresh timer being
 * cancelled on teardown. register and text are shared helpers that the other test classes use to
 * seed the database and read row labels. RadarTest reuses assertTimerCancelled.
 */
package com.brisaro.kurbifinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.kurbifinder.activity.ActivityRegisteredSensor;
import com.brisaro.kurbifinder.model.Device;
import com.brisaro.kurbifinder.util.SensorDatabase;
import com.brisaro.smartfinder.R;

import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.Beacon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Writes a device straight to the database with the key icon; tests call it before launching
	 * the screen.
	 */
	static void register(String name, int major, int minor, int alarm) {
		Device device = new Device();
		device.setName(name);
		device.setMajor(major);
		device.setMinor(minor);
		// In the rows, alarm 0 shows as Off and a nonzero alarm, such as 5, shows as On.
		device.setAlarm(alarm);
		device.setImage("icon_key");
		new SensorDatabase(RuntimeEnvironment.getApplication()).addDevice(device);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A cancelled Timer takes no new task. */
	static void assertTimerCancelled(Fragment fragment) {
		// Reads the fragment's private timer field by reflection, so renaming that field breaks
		// this helper.
		Timer timer = ReflectionHelpers.getField(fragment, "timer");
		// Timer.schedule throws IllegalStateException once the timer is cancelled, which is how
		// cancellation is seen from outside.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void listsRegisteredDeviceWithLiveDistance() throws InterruptedException {
		register("Bag", 1, 8, 0);
		register("Keys", 1, 7, 5);
		Activity activity = Host.launch().get();
		Beacon keys = Host.beacon(1, 7, -70);
		// Keys at -70 dBm ranges farther than Bag at -60, so after the sort Bag is row 0 and Keys
		// is row 1.
		Host.range(keys, Host.beacon(1, 8, -60));
		ListView list = activity.findViewById(R.id.list);
		Thread.sleep(600);
		// The timer only posts: the list is sorted on the UI thread, which draws its rows.
		assertEquals(7, ((Device) list.getAdapter().getItem(0)).getMinor());
		Host.idle();

		assertEquals(2, list.getChildCount());
		assertEquals("Off", text(list.getChildAt(0), R.id.textRing));
		View row = list.getChildAt(1);
		assertEquals("Keys", text(row, R.id.textRegisterTitle));
		// The distance shows to four decimals with its unit, computed from the same beacon object.
		assertEquals(String.format("%.4f m", keys.getDistance()), text(row, R.id.textdistance));
		assertEquals("On", text(row, R.id.textRing));
		// The notice stays hidden once any device is listed.
		assertEquals(View.GONE, activity.findViewById(R.id.notificationLayout).getVisibility());
	}

	@Test
	public void showsNotFoundNoticeWithNoneRegistered() {
		Activity activity = Host.launch().get();
		// With nothing registered, the wait still lets the refresh run and reveal the notice and
		// the pair button.
		Host.idle(600);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.notificationLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonAction).getVisibility());
		assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getChildCount());
	}

	@Test
	public void leavingTheScreenStopsItsRefresh() {
		ActivityController<ActivityRegisteredSensor> main = Host.launch();
		Fragment screen = main.get().getFragmentManager().findFragmentById(R.id.container);
		// The full teardown runs, and the check below passes only if one of these steps cancelled
		// the timer.
		main.pause().stop().destroy();
		assertTimerCancelled(screen);
	}
}
