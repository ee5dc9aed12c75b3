/*
 * Runs the intro as numbered action bar tabs, one per page up to Constants.TABS_COUNT. Selecting a
 * tab swaps that page's fragment into the activity's content view. Each FragmentWelcome is given
 * its 1-based tab number as text.
 */
package com.brisaro.kurbifinder.tanitim;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.brisaro.kurbifinder.util.Constants;

/**
 * The intro: one action bar tab a page, FragmentWelcome first and FragmentWelcome5 last.
 */
public class TanitimActivity extends Activity implements ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, so page 1 shows without an explicit selection.
		for (int i = 0; i < Constants.TABS_COUNT; i++) {
			actionBar.addTab(actionBar.newTab().setText(String.valueOf(i + 1)).setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// With four tabs, positions 0 to 2 get FragmentWelcome pages "1" to "3" and position 3
		// gets FragmentWelcome5.
		int page = tab.getPosition();
		Fragment fragment = page == Constants.TABS_COUNT - 1 ? new FragmentWelcome5()
				: FragmentWelcome.newInstance(String.valueOf(page + 1));
		// This is only queued: the framework runs ft for the tab switch, so no commit is called
		// here.
		ft.replace(android.R.id.content, fragment);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
