/*
 * Robolectric tests of the radar screen for one device. A click on the device's main-screen row
 * starts ActivityRadar, and the band labels follow whether that device's beacon has been ranged.
 * While the device is absent, or was never registered, the far band of 11m to 30m ~ shows. Once it
 * is ranged at -70 dBm, the 1m to 3m band and a two-decimal distance show.
 */
package com.brisaro.kurbifinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brisaro.kurbifinder.activity.ActivityRadar;
import com.brisaro.smartfinder.R;

import org.altbeacon.beacon.Beacon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The radar of one registered device. */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

	@Test
	public void showsBandOfDeviceAndFarBandWhenAbsent() {
		MainScreenTest.register("Keys", 1, 7, 5);
		Activity main = Host.launch().get();
		Host.idle(600);
		ListView list = main.findViewById(R.id.list);
		// The row click puts the device's major and minor into the intent, which is built into the
		// radar activity next.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent radarIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityRadar.class.getName(), radarIntent.getComponent().getClassName());
		ActivityController<ActivityRadar> controller = Robolectric.buildActivity(ActivityRadar.class, radarIntent).setup();
		Activity radar = controller.get();
		View screen = radar.getWindow().getDecorView();

		// A beacon of another device leaves the radar on the far band.
		Host.range(Host.beacon(3, 4, -60));
		// The wait of 1300 ms, longer than the 600 ms used elsewhere, gives the radar's timer time
		// to post before the labels are read.
		Host.idle(1300);
		assertEquals("11m", MainScreenTest.text(screen, R.id.textmin));
		assertEquals("30m ~", MainScreenTest.text(screen, R.id.textmax));

		Beacon keys = Host.beacon(1, 7, -70);
		Host.range(keys);
		Host.idle(1300);
		assertEquals("1m", MainScreenTest.text(screen, R.id.textmin));
		assertEquals("3m", MainScreenTest.text(screen, R.id.textmax));
		assertEquals(String.format("%.2f m", keys.getDistance()),
				MainScreenTest.text(screen, R.id.textRadarUzaklik));

		Fragment fragment = radar.getFragmentManager().findFragmentById(R.id.container);
		controller.pause().stop().destroy();
		// Tearing the radar down must cancel its timer, as on the main screen.
		MainScreenTest.assertTimerCancelled(fragment);
	}

	@Test
	public void radarOfUnregisteredDeviceShowsFarBand() {
		Host.launch();
		Activity radar = Robolectric.buildActivity(ActivityRadar.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityRadar.class).putExtra("major", 1).putExtra("minor", 9)).setup().get();
		Host.idle(1300);
		assertEquals("11m", MainScreenTest.text(radar.getWindow().getDecorView(), R.id.textmin));
	}
}
