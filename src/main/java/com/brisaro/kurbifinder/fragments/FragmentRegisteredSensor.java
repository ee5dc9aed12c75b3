/*
 * Shows the devices saved in the sensor database as a list and keeps their distances live.
 * onCreateView, onStart and onResume load the list from SensorDatabase into a RegisteredAdapter. A
 * Timer started in onCreateView copies distances from ActivityRegisteredSensor.service onto
 * matching entries every 250 ms, sorts the list, and lets changeState switch the empty-state views
 * and redraw. Taps open ActivityRadar, long taps and the row's edit menu open a dialog for name,
 * alarm distance and icon, and the delete menu removes the device from database and list; all of
 * these share the field list with the adapter.
 */
package com.brisaro.kurbifinder.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brisaro.kurbifinder.activity.ActivityPairNewSensor;
import com.brisaro.kurbifinder.activity.ActivityRadar;
import com.brisaro.kurbifinder.activity.ActivityRegisteredSensor;
import com.brisaro.kurbifinder.adapter.ImageAdapter;
import com.brisaro.kurbifinder.model.Device;
import com.brisaro.kurbifinder.util.MyToast;
import com.brisaro.kurbifinder.util.SensorDatabase;
import com.brisaro.smartfinder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the click listener for the action button and as the item and long-click
 * listener for the list.
 */
public class FragmentRegisteredSensor extends Fragment implements Button.OnClickListener, AdapterView.OnItemClickListener , AdapterView.OnItemLongClickListener {

	private Button buttonAction;
 
	private SensorDatabase database;
	private ListView listView;
	/**
	 * Devices shown in the list; the adapter holds this same reference, so sorting or removing
	 * here changes what the adapter shows. onRefresh replaces it with a freshly loaded list.
	 */
	private List<Device> list;
	private RegisteredAdapter adapter;
	/**
	 * Scratch copy of the service's devices, cleared and refilled on each timer tick.
	 */
	private List<Device> sensors;
	private LinearLayout notificationLayout;

	/**
	 * Drives the distance refresh; onDestroyView cancels it.
	 */
	private Timer timer;
	
	/**
	 * Built in code and added to notificationLayout; visible only while there are no devices to
	 * show.
	 */
	private TextView textNotification;



	
	public FragmentRegisteredSensor() {
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registered_sensor, container, false);
 
        buttonAction=(Button)rootView.findViewById(R.id.buttonAction);
        buttonAction.setOnClickListener(this);
        listView = (ListView)rootView.findViewById(R.id.list);
        notificationLayout=(LinearLayout)rootView.findViewById(R.id.notificationLayout);
     
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
     
        database = new SensorDatabase(getActivity());
		// A null or empty result shows the not-found text instead of setting an adapter, so
		// adapter stays null until onRefresh builds one.
		list = database.getAllDevice();
		
		
		textNotification=new TextView(getActivity());	 	
		textNotification.setTextColor(getResources().getColor(R.color.my_notication_text));
		textNotification.setPadding(5, 5, 5, 5);
		textNotification.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		textNotification.setText(getResources().getString(R.string.not_found));
		notificationLayout.setBackgroundColor(getResources().getColor(R.color.my_notication_background));
		notificationLayout.addView(textNotification);
		textNotification.setVisibility(View.GONE);
		
	
		if(list!=null && list.size()!=0){
			adapter = new RegisteredAdapter(getActivity(), list);
			listView.setAdapter(adapter);
		}else{
			textNotification.setVisibility(View.VISIBLE);
			
		}
        
		
        sensors = new ArrayList<Device>();
         // Started only after sensors exists, since every tick clears and refills it.
         start();
        
        return rootView;
    }
	
	
	
    /**
     * Both in milliseconds: the first tick comes after 250 ms, then four ticks per second.
     */
    private static final long DELAY_TIME = 250;
	private static final long PERIOD_TIME = 250;
	
	// Periodically copies the distances reported by the scanning service onto the registered devices
	private void start() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
				// The list is updated and sorted on the UI thread, where the adapter reads it.
				getActivity().runOnUiThread(new Runnable() {
				public void run() {
				if(ActivityRegisteredSensor.service!=null){
					
					sensors.clear();
					sensors.addAll(ActivityRegisteredSensor.service.getDevices());
					
					if(list!=null){
						
						for (Device d : list) {
							// indexOf matches through Device.equals; a registered device the
							// service has not reported keeps its last distance.
							int ix = sensors.indexOf(d);
							if (ix >= 0)
								d.setDistance(sensors.get(ix).getDistance());
							
						}
						
					}else{
					notificationLayout.setVisibility(View.GONE);
					}
					
					
					// The order comes from Device's natural ordering, so rows can change position
					// between ticks.
					Collections.sort(list);
					// Any exception from changeState is swallowed, for example when
					// getActivity() returns null after the fragment detaches.
					try {
						changeState();
					} catch (Exception e) { }
					
				}
				}
				});
				// TimerTask runs off the UI thread, and an uncaught exception there ends the
				// Timer thread, so the tick is skipped when getActivity() is null.
				} catch (Exception e) { }
			}
		};
		timer.scheduleAtFixedRate(task, DELAY_TIME, PERIOD_TIME);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the refresh started in onCreateView; a new view starts its own.
		timer.cancel();
	}

	/**
	 * With at least one device the notification layout, button and text are hidden, otherwise all
	 * three are shown; the adapter then redraws, which also displays the distances the timer
	 * copied in. From the timer this already runs on the UI thread, so the post runs at once.
	 */
	private void changeState() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				
				if(list!=null && list.size()!=0){
					notificationLayout.setVisibility(View.GONE);
					buttonAction.setVisibility(View.GONE);
					textNotification.setVisibility(View.GONE);
				}else{
					notificationLayout.setVisibility(View.VISIBLE);
					buttonAction.setVisibility(View.VISIBLE);
					textNotification.setVisibility(View.VISIBLE);
				}
				
				if(adapter!=null)adapter.notifyDataSetChanged();
			}
		});
	}




    /**
     * Deletes from the database first and then from the shared list, so rows after position move
     * up by one; position is the one captured when the row was bound.
     */
    public void remove(int position){
    	  Log.d("swipe", "HalfSwipeListView");
    	  database.deleteDevice(list.get(position));
         list.remove(list.get(position));
         MyToast.notiShow(getActivity(), R.string.device_delete_true);
         adapter.notifyDataSetChanged();
        
              
    	  changeState();
    	  
    }
	
	
	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// ActivityRadar receives the device's major and minor as extras named major and minor.
    	Intent option=new Intent(getActivity(), ActivityRadar.class);
    	option.putExtra("major", list.get(position).getMajor());
    	option.putExtra("minor", list.get(position).getMinor());
    	
    	startActivity(option);
    	
    
              
}
	
	
	@Override
	public void onClick(View v) {
	
			// Only buttonAction is registered with this listener, so every call opens the pairing
			// screen.
			Intent in=new Intent(getActivity(), ActivityPairNewSensor.class);
			startActivity(in);
		
		
	}


	/**
	 * Edits the device object in place: gallery clicks and seekbar moves change its image and
	 * alarm at once, and only the Change button writes it to the database along with the new name.
	 */
	private void openDialog(final  Device device) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Change the device name");

		final View child = getActivity().getLayoutInflater().inflate(R.layout.item_beacon_settings_layout, null);
		final TextView description=(TextView)child.findViewById(R.id.description);
		description.setText("Manor : " + device.getMajor() + " - Minor : " + device.getMinor());
		description.setVisibility(View.GONE);
		final EditText edit = (EditText) child.findViewById(R.id.textbeaconname);
		SeekBar seekBar = (SeekBar) child.findViewById(R.id.seekBarbeacon);
		final TextView max_value = (TextView) child.findViewById(R.id.textmax);
		final TextView min_value = (TextView) child.findViewById(R.id.textMin);
		final TextView cur_value = (TextView) child.findViewById(R.id.textAlarm);	
		final ImageView imageRing=(ImageView)child.findViewById(R.id.imageRing);
			
		edit.setText(device.getName());
		min_value.setText("(OFF) 0 m");
		max_value.setText("30 m");
		
		
		Gallery gallery =(Gallery)child.findViewById(R.id.gallerysensor);
		
		 
	      gallery.setSpacing(1);
	     
	     

	      gallery.setAdapter(new ImageAdapter(getActivity()));

	  
	      // Preselects the gallery item whose name equals the device's image; if none matches, the
	      // gallery keeps its default selection.
	      for(int x=0; x<ImageAdapter.imageIDs.length;x++){
	    	  if(device.getImage().equals(ImageAdapter.imageIDs[x])){
	    		  gallery.setSelection(x);
	  	    	  break;
	  	      }
	      }
	     
	    
	     
	      gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

				@SuppressLint("ResourceAsColor")
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					 device.setImage(ImageAdapter.imageIDs[position]);
					  
				}
			});





		// Converts metres to seekbar progress with integer math, e.g. an alarm of 30 gives 100 and
		// an alarm of 10 gives 33.
		seekBar.setProgress(device.getAlarm()*10/3);
		
			if(device.getAlarm()==0)imageRing.setImageDrawable(getResources().getDrawable(R.drawable.ring_off_48));
			else imageRing.setImageDrawable(getResources().getDrawable(R.drawable.ring_on_48));
		cur_value.setText(device.getAlarm() + " m");
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// The cast drops the fraction, so progress 5 (1.5) stores and shows an alarm of 1 m.
				// An alarm of 0 means the ring is off.
				device.setAlarm((int)(seekBar.getProgress()*0.3));
				if(device.getAlarm()==0)imageRing.setImageDrawable(getResources().getDrawable(R.drawable.ring_off_48));
				else imageRing.setImageDrawable(getResources().getDrawable(R.drawable.ring_on_48));
				cur_value.setText(device.getAlarm() + " m");
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
	

		

		alert.setView(child);
		alert.setPositiveButton("Change",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String input = edit.getText().toString();
						// A name of only spaces counts as empty: a warning dialog is shown and
						// nothing is saved.
						if (input.trim().length() == 0) {
							new AlertDialog.Builder(getActivity())
									.setTitle(
											getResources().getString(
													R.string.warning))
									.setMessage(
											getResources()
													.getString(
															R.string.device_name_set_warning_message))
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							device.setName(input);
							// Saves name, alarm and image together, since the dialog already set
							// the other two on this same object.
							database.updateDevice(device);
							dialog.dismiss();
							adapter.notifyDataSetChanged();
							MyToast.notiShow(getActivity(), R.string.device_updated);
						}
					}
				});

		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reloads the list, dropping the alarm and image set on the device unsaved.
						onRefresh();
					}
				});
		alert.show();
	}
	
	
	/**
	 * Reloads from the database and swaps in a new adapter; skipped until onCreateView has set
	 * listView. The timer and later menu actions then work on the new list.
	 */
	public void onRefresh(){
		if(listView!=null){
			database = new SensorDatabase(getActivity());
			list = database.getAllDevice();
			adapter = new RegisteredAdapter(getActivity(), list);
			listView.setAdapter(adapter);
		}
		
	
	}
	
	
	
	@Override
	public void onStart() {
	    super.onStart();
	    // onStart and onResume both reload, so returning from another activity shows the devices
	    // as currently saved.
	    onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		onRefresh();

	}
	
	
	/**
	 * Binds each device to a swipe_layout row showing name, distance, ring state and icon.
	 */
	public class RegisteredAdapter extends BaseAdapter{

		private Activity activity;
		private List<Device> devices;
		private LayoutInflater inflater;
		
		public RegisteredAdapter(Activity activity, List<Device> devices) {
			this.activity = activity;
			this.devices = devices;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Device getItem(int i) {
			return devices.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the row id.
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			CustomHolder ch = null;
			// Rows are recycled: a new view keeps its child views in a CustomHolder tag so later
			// binds skip findViewById.
			if (view == null) {
				view = inflater.inflate(R.layout.swipe_layout, null);
				ch = new CustomHolder();
				ch.textRegisterTitle = (TextView) view.findViewById(R.id.textRegisterTitle);
				ch.iconBeacon = (ImageView) view.findViewById(R.id.iconBeacon);
				ch.textdistance = (TextView) view.findViewById(R.id.textdistance);
				ch.bsettings=(Button)view.findViewById(R.id.bsettings);
				ch.imageItemRing=(ImageView)view.findViewById(R.id.imageItemRing);
				ch.textRing=(TextView)view.findViewById(R.id.textRing);
				view.setTag(ch);
				
			} else {
				ch = (CustomHolder) view.getTag();
			}

			final Device device = getItem(i);
			
			// An alarm of 0 shows the ring-off icon and Off, any other value the ring-on icon and
			// On.
			if(device.getAlarm()==0)
				{ch.imageItemRing.setImageDrawable(getResources().getDrawable(R.drawable.ring_off_48));ch.textRing.setText("Off");}
			else 
				{ch.imageItemRing.setImageDrawable(getResources().getDrawable(R.drawable.ring_on_48));ch.textRing.setText("On");}
			
			ch.textRegisterTitle.setText(device.getName());
			// Four decimals, e.g. a distance of 1.23456 shows as 1.2346 m.
			ch.textdistance.setText(String.format("%.4f m", device.getDistance()));
			
			
			try {
	    		// The device's image is a drawable name; getIdentifier returns 0 when no drawable
	    		// has that name, getDrawable then throws, and the catch leaves the icon unchanged.
	    		int imageResource =activity.getResources().getIdentifier(device.getImage(), "drawable", activity.getPackageName());
				
				ch.iconBeacon.setImageDrawable(activity.getResources().getDrawable(imageResource));
				
			} catch (Exception e) {}
			
			
			// The listener is set again on every bind so it captures this row's position i.
			ch.bsettings.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            
		            
		            PopupMenu popup = new PopupMenu(getActivity().getApplicationContext(), v);
		            popup.getMenuInflater().inflate(R.menu.beacon_settings, popup.getMenu());
		            
		            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// Both menu items act on position i from the bind, looked up in the
							// current adapter or list.
							switch (item.getItemId()) {
							case R.id.action_edit:
								openDialog(adapter.getItem(i));
								break;
							case R.id.action_delete:
								remove(i);
	   
							} 
							return false;
						}
					});
		            popup.show();
					
				}
			});

			// The font is loaded from assets on every bind and applied to the row's three text
			// views.
			Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Bariol_Bold.otf");
			ch.textRegisterTitle.setTypeface(type);
			ch.textdistance.setTypeface(type);
			ch.textRing.setTypeface(type);
			return view;
		}
		
		class CustomHolder {
			TextView textRegisterTitle;
			ImageView iconBeacon;
			TextView textdistance;
			Button bsettings;
			ImageView imageItemRing;
			TextView textRing;
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
        // Returning true consumes the long click, so the item click does not follow it.
        listView.setItemChecked(position, true);
        
       // Opens the same edit dialog as the row's edit menu item.
       openDialog(adapter.getItem(position));
        return true;
	}

    
}
