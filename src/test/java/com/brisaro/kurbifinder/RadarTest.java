package com.brisaro.kurbifinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** Job 5: the radar of one registered device. */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

	@Test
	public void showsBandOfDeviceAndFarBandWhenAbsent() {
		MainScreenTest.register("Keys", 1, 7, 5);
		Activity main = Host.launch().get();
		Host.idle(600);
		ListView list = main.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent radarIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityRadar.class.getName(), radarIntent.getComponent().getClassName());
		Activity radar = Robolectric.buildActivity(ActivityRadar.class, radarIntent).setup().get();
		View screen = radar.getWindow().getDecorView();

		Host.range(Host.beacon(3, 4, -60));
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
	}
}
