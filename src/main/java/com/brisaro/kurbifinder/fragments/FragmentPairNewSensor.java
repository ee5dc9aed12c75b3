/*
 * Pairing screen that lists nearby beacons that are not yet registered, refreshing the list every
 * 250 ms. Each refresh copies the devices found by the shared scanning service, removes those
 * already in SensorDatabase, sorts the rest and redraws them through PairAdapter. Tapping a row
 * opens a dialog to name the device, pick an image and set an alarm distance. On Add it saves the
 * device and finishes the hosting activity. The sensors list is shared with the adapter and
 * changes only on the UI thread, and the timer started in onCreateView is cancelled in onDestroy.
 */
package com.brisaro.kurbifinder.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brisaro.kurbifinder.activity.ActivityRegisteredSensor;
import com.brisaro.kurbifinder.adapter.ImageAdapter;
import com.brisaro.kurbifinder.adapter.PairAdapter;
import com.brisaro.kurbifinder.model.Device;
import com.brisaro.kurbifinder.util.MyToast;
import com.brisaro.kurbifinder.util.SensorDatabase;
import com.brisaro.smartfinder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentPairNewSensor extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * The same instance is given to PairAdapter, so it must be changed in place; a new list here
	 * would leave the adapter showing the old one.
	 */
	private List<Device> sensors;
	private PairAdapter adapter;
	private ListView listView;
	private Timer timer;
	private TextView instruction;
	private TextView head;
	private SensorDatabase database;





	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_new_pair_sensor,
				container, false);
		database = new SensorDatabase(getActivity());

		// add sensors
		sensors = new ArrayList<Device>();

		adapter = new PairAdapter(getActivity(), sensors);

		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		head = (TextView) rootView.findViewById(R.id.head);
		head.setText(getResources().getString(R.string.new_sensor)+"\n"+getResources().getString(R.string.step1));
		instruction = (TextView) rootView.findViewById(R.id.instruction);
		instruction.setText(getResources().getString(R.string.instruction));
		// Called last among the setup steps, because each tick uses sensors, adapter and database.
		start();
		

		Typeface type = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Bariol_Bold.otf");
		instruction.setTypeface(type);
		head.setTypeface(type);
		return rootView;

	}

	/**
	 * Every 250 milliseconds, refreshes the list with scanned sensors that
	 * are not yet registered
	 */
	@SuppressWarnings("synthetic-access")
	private void start() {

		try {
			timer = new Timer();
			// This runs on the Timer thread. The first run is after 250 ms and then every 250 ms.
			// It only posts; the list is rebuilt on the UI thread, where PairAdapter reads it.
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {

					try {
						// Any exception, such as getActivity() returning null once the fragment is
						// detached, is caught here, so that tick is skipped and the timer keeps
						// running.
						changeState();
					} catch (Exception ex) {

					}

				}
			}, 250, 250);
		} catch (Exception ex) {

		}

	}

	private void openDialog(final Device device) {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getResources().getString(R.string.new_sensor) + " "
				+ getResources().getString(R.string.step2));
		View convertView = getActivity().getLayoutInflater().inflate(
				R.layout.item_beacon_settings_layout, null);
		TextView description = (TextView) convertView.findViewById(R.id.description);
		description.setText("Manor : "+device.getMajor()+" - Minor : "+device.getMinor());
		description.setVisibility(View.GONE);
		final EditText edit = (EditText) convertView
				.findViewById(R.id.textbeaconname);

		final SeekBar seekBar = (SeekBar) convertView
				.findViewById(R.id.seekBarbeacon);
		final TextView max_value = (TextView) convertView
				.findViewById(R.id.textmax);
		final TextView min_value = (TextView) convertView
				.findViewById(R.id.textMin);
		final TextView cur_value = (TextView) convertView
				.findViewById(R.id.textAlarm);
		final ImageView imageRing = (ImageView) convertView
				.findViewById(R.id.imageRing);

		edit.setHint(getResources().getString(R.string.tv_name));
		min_value.setText("(OFF) 0 m");
		max_value.setText("30" + " m");

		// gallery view
		Gallery gallery = (Gallery) convertView
				.findViewById(R.id.gallerysensor);
		gallery.setSpacing(1);
		gallery.setAdapter(new ImageAdapter(getActivity()));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Writes straight to the device object, so the choice stays even if the dialog is
				// later reopened.
				device.setImage(ImageAdapter.imageIDs[position]);
			}
		});

		// select default image
		gallery.setSelection(3);

		// Converts alarm metres to progress with integer division: an alarm of 9 m gives 90 / 3 =
		// 30, and 10 m gives 100 / 3 = 33.
		seekBar.setProgress((device.getAlarm() * 10) / 3);

		// An alarm of 0 m means off, so the ring icon shows the off state.
		if (device.getAlarm() == 0) {
			imageRing.setImageDrawable(getResources().getDrawable(
					R.drawable.ring_off_48));

		} else {
			imageRing.setImageDrawable(getResources().getDrawable(
					R.drawable.ring_on_48));
		}
		cur_value.setText(device.getAlarm() + " m");

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(final SeekBar seekBar, int progress,
					boolean fromUser) {

				// The inverse mapping, truncated to whole metres: progress 30 gives 9.0, so 9 m,
				// and progress 35 gives 10.5, so 10 m.
				device.setAlarm((int) (seekBar.getProgress() * 0.3));
				if (device.getAlarm() == 0) {
					imageRing.setImageDrawable(getResources().getDrawable(
							R.drawable.ring_off_48));

				} else {
					imageRing.setImageDrawable(getResources().getDrawable(
							R.drawable.ring_on_48));
				}
				cur_value.setText(device.getAlarm() + " m");

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		alert.setView(convertView);
		alert.setPositiveButton(R.string.add,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						String input = edit.getText().toString();
						// A blank or whitespace-only name shows a warning; pressing OK reopens
						// this dialog for the same device, with a new empty name field but the
						// alarm and image already stored on the device.
						if (input.trim().length() == 0) {
							new AlertDialog.Builder(getActivity())
									.setTitle(
											getActivity().getResources()
													.getString(
															R.string.warning))
									.setMessage(
											getActivity()
													.getResources()
													.getString(
															R.string.device_name_set_warning_message))
									.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													openDialog(device);

												}
											}).show();

						} else {
							device.setName(input.trim());
							if (device.getImage() == null) {
								device.setImage(ImageAdapter.imageIDs[0]);
							}
							// Saving then finishing the activity destroys this fragment, and
							// onDestroy stops the timer.
							database.addDevice(device);
							dialog.dismiss();
							MyToast.notiShow(getActivity(),
									R.string.device_add_true);
							getActivity().finish();
						}
					}
				});

		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					// Closes without saving, but any alarm or image changes already written to the
					// device object remain on it.
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		alert.show();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this, the Timer thread would keep posting refreshes after the fragment is gone.
		timer.cancel();
	}
	private void changeState() {
		getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ActivityRegisteredSensor.service != null) {
						// The list is rebuilt from scratch on every tick, so devices that the
						// service no longer reports drop out.
						sensors.clear();
						sensors.addAll(ActivityRegisteredSensor.service
								.getDevices());

						List<Device> registered = database.getAllDevice();
						if (registered != null) {
							for (Device d : registered) {
								// contains and remove compare with Device.equals, so a scanned
								// device is dropped when it equals a stored one.
								if (sensors.contains(d)) {
									sensors.remove(d);
								}
							}
						}
						if (sensors != null) {
							// Sorted by Device's natural order; with the adapter's cap, only the
							// first five after sorting are shown.
							Collections.sort(sensors);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});
	}

	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		// A row position indexes sensors directly, because PairAdapter reads this same list in the
		// same order.
		openDialog(sensors.get(position));

	}

}
