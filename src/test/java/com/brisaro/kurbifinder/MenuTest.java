/*
 * Robolectric tests of the main screen's options menu. Each test clicks an item and takes the
 * intent the activity started. Where a screen follows, the test builds that activity from the
 * intent by hand, because Robolectric does not launch it. The main screen opens the intro on its
 * first launch, so that intent is consumed before a menu item is clicked.
 */
package com.brisaro.kurbifinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisaro.kurbifinder.activity.ActivityAbout;
import com.brisaro.kurbifinder.tanitim.FragmentWelcome;
import com.brisaro.kurbifinder.tanitim.FragmentWelcome5;
import com.brisaro.kurbifinder.tanitim.TanitimActivity;
import com.brisaro.smartfinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About, the intro and help, exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Pops the next started intent and checks that it targets the given class. Each call consumes
	 * one intent, so calls must follow the order in which activities were started.
	 */
	private static Intent opened(Activity activity, Class<?> type) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void aboutShowsWhatTheAppDoes() {
		Activity main = Host.launch().get();
		opened(main, TanitimActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_about);
		// The about screen's single view is the first child of the content frame.
		Activity about = Robolectric.buildActivity(ActivityAbout.class, opened(main, ActivityAbout.class)).setup().get();
		ViewGroup content = about.findViewById(android.R.id.content);
		String text = ((TextView) content.getChildAt(0)).getText().toString();
		assertTrue(text.contains(main.getString(R.string.about_text)));
	}

	@Test
	public void introOpensOnFirstLaunchOnlyAndHelpLeadsToItsLastPage() {
		Activity main = Host.launch().get();
		opened(main, TanitimActivity.class);
		// A second launch in the same test opens no intro, so whatever marks the first launch
		// outlives the first activity.
		main = Host.launch().get();
		assertNull(shadowOf(main).getNextStartedActivity());

		shadowOf(main).clickMenuItem(R.id.action_help);
		Activity intro = Robolectric.buildActivity(TanitimActivity.class, opened(main, TanitimActivity.class)).setup().get();
		Host.idle(1200);
		assertTrue(intro.getFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentWelcome);
		// Selecting the last tab by index reaches FragmentWelcome5 whatever TABS_COUNT is.
		intro.getActionBar().selectTab(intro.getActionBar().getTabAt(intro.getActionBar().getTabCount() - 1));
		Host.idle();
		assertTrue(intro.getFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentWelcome5);
		// Next on the last page finishes the intro.
		intro.findViewById(R.id.bnext).performClick();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void exitClosesTheMainScreen() {
		Activity main = Host.launch().get();
		shadowOf(main).clickMenuItem(R.id.action_exit);
		assertTrue(main.isFinishing());
	}
}
