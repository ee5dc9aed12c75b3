/*
 * Builds the about screen in code rather than from a layout: one TextView with 24-pixel padding
 * holding the app name, a blank line and the about text, titled from the about string.
 */
package com.brisaro.kurbifinder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.brisaro.smartfinder.R;

/**
 * The about screen: the app's name and what it does.
 */
public class ActivityAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.about);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText(getString(R.string.app_name) + "\n\n" + getString(R.string.about_text));
		setContentView(text);
	}
}
