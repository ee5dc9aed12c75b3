/*
 * Launches the main screen through Host and waits 600 ms for its refresh. It then prints to
 * standard output what the screen shows: the title and activity class, and one line per row with
 * name, distance and alarm state. It also prints the not-found notice and pair button when
 * visible, and the activity started on top, such as the intro on first launch.
 */
package com.brisaro.kurbifinder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.smartfinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start command (README): launches the app's launcher activity in its host, Robolectric, and
 * prints what the main screen shows. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Activity activity = Host.launch().get();
		Host.idle(600);
		System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
		ListView list = activity.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("  " + MainScreenTest.text(row, R.id.textRegisterTitle) + "  "
					+ MainScreenTest.text(row, R.id.textdistance) + "  alarm " + MainScreenTest.text(row, R.id.textRing));
		}
		View notice = activity.findViewById(R.id.notificationLayout);
		if (notice.getVisibility() == View.VISIBLE) {
			System.out.println("  notice: " + activity.getString(R.string.not_found));
		}
		TextView pair = activity.findViewById(R.id.buttonAction);
		if (pair.getVisibility() == View.VISIBLE) {
			System.out.println("  [" + pair.getText() + "]");
		}
		// Only the first started intent is printed, and one without a component is skipped.
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			System.out.println("  opened on top: " + next.getComponent().getShortClassName());
		}
	}
}
