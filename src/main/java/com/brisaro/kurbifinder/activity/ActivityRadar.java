package com.brisaro.kurbifinder.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brisaro.kurbifinder.fragments.FragmentRadar;
import com.brisaro.smartfinder.R;

/**
 * Shows the radar of the device whose major and minor come in the extras.
 */
public class ActivityRadar extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FragmentRadar.major = getIntent().getIntExtra("major", 0);
		FragmentRadar.minor = getIntent().getIntExtra("minor", 0);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new FragmentRadar()).commit();
		}
	}
}
