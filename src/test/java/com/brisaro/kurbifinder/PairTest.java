/*
 * Robolectric tests of pairing. The pair screen lists beacons the scanning service has ranged and
 * leaves out ones already in SensorDatabase. It keeps at most five, nearest first, and stores a
 * chosen one through the name, alarm and icon dialog. Beacons are fed through Host.range, followed
 * by a 600 ms wait for the list to refresh. A blank name brings a warning, then the dialog again,
 * and nothing is stored.
 */
package com.brisaro.kurbifinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brisaro.kurbifinder.activity.ActivityPairNewSensor;
import com.brisaro.kurbifinder.activity.ActivityRegisteredSensor;
import com.brisaro.kurbifinder.adapter.ImageAdapter;
import com.brisaro.kurbifinder.model.Device;
import com.brisaro.kurbifinder.util.SensorDatabase;
import com.brisaro.smartfinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pair a new device. */
@RunWith(RobolectricTestRunner.class)
public class PairTest {

	@Test
	public void pairsScannedBeaconAndListsIt() {
		MainScreenTest.register("Keys", 1, 7, 5);
		ActivityController<ActivityRegisteredSensor> main = Host.launch();
		// Consumes the intro intent started by the first launch, so the next intent read is the
		// pair screen's.
		shadowOf(main.get()).getNextStartedActivity();
		shadowOf(main.get()).clickMenuItem(R.id.action_pair_device);
		Activity pair = Robolectric.buildActivity(ActivityPairNewSensor.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// Main is paused and stopped as if it were in the background under the pair screen, and it
		// is resumed later to check the new row.
		main.pause().stop();
		// Major 1, minor 7 is already registered as Keys, so only major 2, minor 9 should be
		// listed.
		Host.range(Host.beacon(1, 7, -60), Host.beacon(2, 9, -75));
		Host.idle(600);

		ListView scanned = pair.findViewById(R.id.listView);
		assertEquals(1, scanned.getAdapter().getCount());
		assertEquals(9, ((Device) scanned.getAdapter().getItem(0)).getMinor());
		// Clicking position 0 opens the naming dialog for that beacon.
		scanned.performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.textbeaconname)).setText("Wallet");
		((SeekBar) dialog.findViewById(R.id.seekBarbeacon)).setProgress(50);
		((Gallery) dialog.findViewById(R.id.gallerysensor)).performItemClick(null, 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();

		Device stored = new SensorDatabase(pair).getDevice(2, 9);
		assertEquals("Wallet", stored.getName());
		// Set from seek bar progress 50; EditDeleteTest's progress 100 gives 30.
		assertEquals(15, stored.getAlarm());
		assertEquals(ImageAdapter.imageIDs[1], stored.getImage());
		// Saving also closes the pair screen.
		assertTrue(pair.isFinishing());
		// Back on main, the refresh picks up the new record, so Keys and Wallet are both listed.
		main.restart().start().resume();
		Host.idle(600);
		assertEquals(2, ((ListView) main.get().findViewById(R.id.list)).getChildCount());
	}

	@Test
	public void listsAtMostFiveNearestFirst() {
		Host.launch();
		Activity pair = Robolectric.buildActivity(ActivityPairNewSensor.class).setup().get();
		Host.range(Host.beacon(2, 1, -90), Host.beacon(2, 2, -60), Host.beacon(2, 3, -85), Host.beacon(2, 4, -65),
				Host.beacon(2, 5, -80), Host.beacon(2, 6, -70), Host.beacon(2, 7, -75));
		Host.idle(600);

		ListView scanned = pair.findViewById(R.id.listView);
		assertEquals(5, scanned.getAdapter().getCount());
		// Strongest signal first: -60 (minor 2), -65 (4), -70 (6), -75 (7), -80 (5). Minors 3 at
		// -85 and 1 at -90 fall past the limit of five.
		int[] nearestFirst = { 2, 4, 6, 7, 5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(nearestFirst[i], ((Device) scanned.getAdapter().getItem(i)).getMinor());
		}
	}

	@Test
	public void blankNameWarnsAndStoresNothing() {
		Host.launch();
		Activity pair = Robolectric.buildActivity(ActivityPairNewSensor.class).setup().get();
		Host.range(Host.beacon(2, 9, -75));
		Host.idle(600);

		((ListView) pair.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirms with the name field left empty.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(pair.getString(R.string.device_name_set_warning_message),
				shadowOf(warning).getMessage().toString());
		// Dismissing the warning reopens the naming dialog, which is found below by its name
		// field.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertNotNull(ShadowAlertDialog.getLatestDialog().findViewById(R.id.textbeaconname));
		// The blank name never reached the database.
		assertNull(new SensorDatabase(pair).getDevice(2, 9));
	}
}
