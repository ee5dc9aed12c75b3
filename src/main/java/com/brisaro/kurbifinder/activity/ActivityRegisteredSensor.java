/*
 * Main screen that starts and binds the beacon-scanning service, shows the registered-sensor
 * fragment, and opens the intro screen when Util.isWelcome returns true. The bound service
 * instance goes into a static field, so other screens such as the pairing fragment can read
 * scanned devices through it. The field is filled in onServiceConnected and cleared in
 * onServiceDisconnected. The options menu opens the pairing, about or intro screens, or finishes
 * this activity. Analytics tracking is started and stopped with the activity's visible lifetime.
 */
package com.brisaro.kurbifinder.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisaro.kurbifinder.fragments.FragmentRegisteredSensor;
import com.brisaro.kurbifinder.service.IBeaconService;
import com.brisaro.kurbifinder.tanitim.TanitimActivity;
import com.brisaro.kurbifinder.util.Util;
import com.brisaro.smartfinder.R;
import com.splunk.mint.Mint;

public class ActivityRegisteredSensor extends Activity {

	/**
	 * Null until the binding completes and again after a disconnect, so every reader must check
	 * for null first.
	 */
	public static IBeaconService service;// service for scanning beacons

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Mint.initAndStartSession(this, "YOUR_MINT_API_KEY"); 
		setContentView(R.layout.activity_main);

		Intent intent = new Intent(this, IBeaconService.class);
		// Binding is asynchronous: the instance arrives later through mConnection, so service is
		// still null right after this call.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		startService(intent);// Start service

		getFragmentManager().beginTransaction()
				.add(R.id.container, new FragmentRegisteredSensor()).commit();

		// The intro activity opens on top of this one, so leaving it returns to the sensor list.
		if (Util.isWelcome(ActivityRegisteredSensor.this)) {
			Intent tanitim = new Intent(getApplicationContext(),
					TanitimActivity.class);
			startActivity(tanitim);

		}

	}

	public static void printMessage(String message) {
		Log.d("KurbiFinder", message);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean ret = true;
		if (id == R.id.action_pair_device) {
			Intent yeniCihaz = new Intent(getApplicationContext(),
					ActivityPairNewSensor.class);
			startActivity(yeniCihaz);
		}

		else if (id == R.id.action_about) {
			Intent info = new Intent(getApplicationContext(),
					ActivityAbout.class);
			startActivity(info);
		}

		else if (id == R.id.action_exit) {
			this.finish();

		}

		else {
			// Help opens the intro screen and, like any unmatched item, returns the result of the
			// superclass handler.
			if (id == R.id.action_help) {
				Intent info = new Intent(getApplicationContext(),
						TanitimActivity.class);
				startActivity(info);
			}
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate; the started service keeps running.
		unbindService(mConnection);
	}

	

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The cast holds only because IBeaconService's binder is a MyBinder.
			IBeaconService.MyBinder b = (IBeaconService.MyBinder) binder;
			service = b.getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Cleared so that readers see null rather than an instance from a lost connection.
			service = null;
		}
	};
}
