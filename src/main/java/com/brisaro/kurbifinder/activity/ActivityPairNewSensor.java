package com.brisaro.kurbifinder.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brisaro.kurbifinder.fragments.FragmentPairNewSensor;
import com.brisaro.smartfinder.R;

/**
 * Hosts FragmentPairNewSensor, which lists the scanned devices that are not registered yet.
 */
public class ActivityPairNewSensor extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new FragmentPairNewSensor()).commit();
		}
	}
}
