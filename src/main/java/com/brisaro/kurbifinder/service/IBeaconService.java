/*
 * Runs as a background service that ranges nearby beacons and raises an alarm when a registered
 * device is beyond its alarm distance or stops being seen. onCreate and onStartCommand run
 * initialize once per instance, then either bind the beacon manager or ask the user to turn
 * Bluetooth on; after that, mReceiver binds or unbinds as the Bluetooth state changes. Binding
 * leads to onBeaconServiceConnect, which installs the range callback and starts ranging. Each scan
 * refreshes the list returned by getDevices and checks it against devices read from
 * SensorDatabase. An alarm passes the device to ServiceAlert through its static fields, launches
 * it and plays a looping ringtone; stopSound ends both.
 */
package com.brisaro.kurbifinder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brisaro.kurbifinder.activity.ActivityRegisteredSensor;
import com.brisaro.kurbifinder.model.Device;
import com.brisaro.kurbifinder.util.SensorDatabase;
import com.brisaro.smartfinder.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class IBeaconService extends Service implements BeaconConsumer, BootstrapNotifier {
	
	
	private BeaconManager iBeaconManager;
	
	
	private BluetoothAdapter bluetoothAdapter;
	
	private static final String TAG = "IBeaconService";
	
	/**
	 * Static so the static stopSound, called from ServiceAlert, can reach it; playSound replaces
	 * it on each alarm.
	 */
	private static MediaPlayer mMediaPlayer;
    
    private BackgroundPowerSaver backgroundPowerSaver;
	private BootstrapNotifier bootstrapNotifier;
	private RegionBootstrap regionBootstrap;
	/**
	 * Per service instance, so a service recreated in the same process initializes again.
	 */
	private boolean init = false;
	
	private SensorDatabase database;
	
	/**
	 * Database snapshot reloaded on every non-empty scan; null until the first one, and it carries
	 * sighting counts forward.
	 */
	private List<Device> registered;
	
	private final Binder mBinder = new MyBinder();
	
	/**
	 * Lets clients bound in the same process get the service instance itself, e.g. to call
	 * getDevices.
	 */
	public class MyBinder extends Binder {
        public IBeaconService getService() {
            return IBeaconService.this;
        }
    }
	
	
	//In onCreate, the service starts.
	@Override
	public void onCreate() {
		iBeaconManager = BeaconManager.getInstanceForApplication(this);
		backgroundPowerSaver = new BackgroundPowerSaver(this);
        
        // Must run before isBluetoothOn, which dereferences the adapter that initialize assigns.
        if(!init) initialize();
        
        // onStartCommand never creates the database; it relies on onCreate having run first in the
        // service lifecycle.
        if(database == null) database = new SensorDatabase(getBaseContext());
		
		// With Bluetooth off, binding is deferred to mReceiver once the adapter reports STATE_ON.
		if(isBluetoothOn()) openIBeaconService();
		else openBluetooth();
       
		if(isBluetoothOn() && !iBeaconManager.isBound(this)) iBeaconManager.bind(this);
	    
		bootstrapNotifier = this;
		
		// The layout declares three identifiers and a power byte; the range callback reads the
		// second and third as major and minor.
		iBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
	}
	
	public boolean isBeaconManagerBound() {
		return iBeaconManager.isBound(this);
	}
	
	@Override
	public void didDetermineStateForRegion(int state, Region region) {
	}
	
	@Override
	public void didEnterRegion(Region region) {
		Log.d(TAG, "Got a didEnterRegion call");
	}
	
	@Override
	public void didExitRegion(Region region) {
	}
	
    /*
     * When the service turns off, iBeaconManager unbinds.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Unbinding stops the range callbacks; the receiver unregistered next was registered by
    	// initialize, which every instance runs in onCreate.
    	iBeaconManager.unbind(this);
    	unregisterReceiver(mReceiver);
    	list = null;
    	bluetoothAdapter = null;
        stopSelf();
    }
	
	/**
	 * Seen devices, at most one entry per minor because of Device.equals, with the most recently
	 * ranged last.
	 */
	private List<Device> list = new ArrayList<Device>();

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/*
		* Even though the service ends on the OS, it can call this function so that the 
		* service can continue.
		*/
        if(!init) initialize();
		
		if(isBluetoothOn()) openIBeaconService();
		else openBluetooth();
        
		if(isBluetoothOn() && !iBeaconManager.isBound(this)) iBeaconManager.bind(this);

		// Asks the system to recreate the service after killing it; the intent is not read, so a
		// null redelivery is harmless here.
		return START_STICKY;
	}
	
	
	//It receives the bluetooth status of the system and binds or unbinds iBeaconManager
	//according to the situation of the incoming parameter.
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
	            // A missing extra yields ERROR, which matches no case, so nothing happens.
	            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
	                                                 BluetoothAdapter.ERROR);
	            switch (state) {
	            case BluetoothAdapter.STATE_OFF:
	            	// No scans can happen once the adapter is off, so any alarm still ringing is
	            	// silenced.
	            	iBeaconManager.unbind(IBeaconService.this);
	            	stopSound();
	                break;
	            case BluetoothAdapter.STATE_TURNING_OFF:
	                // Unbinding waits for STATE_OFF.
	                break;
	            case BluetoothAdapter.STATE_ON:
	            	if(!iBeaconManager.isBound(IBeaconService.this)) iBeaconManager.bind(IBeaconService.this);
	                break;
	            case BluetoothAdapter.STATE_TURNING_ON:
	            	// Binding already during TURNING_ON; the isBound check keeps the following
	            	// STATE_ON from binding twice.
	            	if(!iBeaconManager.isBound(IBeaconService.this)) iBeaconManager.bind(IBeaconService.this);
	                break;
	            }
	        }
	    }
	};
	
	
	private boolean isBluetoothOn(){
		return this.bluetoothAdapter.isEnabled();
	}
	
	
	/*
	 * Enables the beacon library's BeaconService component and binds iBeaconManager.
	 */
	private void openIBeaconService(){
        // Enables the library's scanning service component without killing the app process, then
        // binds, which leads to onBeaconServiceConnect.
        PackageManager pm = getPackageManager();
        if (pm != null) {
            //Enable service
         pm.setComponentEnabledSetting(
           new ComponentName(getPackageName(),"org.altbeacon.beacon.service.BeaconService"),
           PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
           PackageManager.DONT_KILL_APP);

        }
        iBeaconManager.bind(this);
	}
	
	
	/*
	 * Open Bluetooth
	 */
	private void openBluetooth(){
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Starting an activity from a service context requires a new task.
		enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(enableBtIntent);
	}


	/*
	 * This function gets the bluetooth adapter, registers the bluetooth state receiver
	 * and prepares the alarm sound player.
	 */
	private void initialize(){
		// Set first so later onStartCommand calls on this instance skip the setup.
		init = true;
		
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
		
		//when the status of the bluetooth changes, the function is called.
		IntentFilter mStatusIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    	this.registerReceiver(mReceiver, mStatusIntentFilter);
    	
            try {
    			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    		    mMediaPlayer = new MediaPlayer();
    		    mMediaPlayer.setDataSource(this, soundUri);
    		    final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    		    // At ring volume 0 the player is left unprepared, so it never plays until
    		    // playSound builds a new one.
    		    if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
    		        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
    		        mMediaPlayer.setLooping(true);
    		        mMediaPlayer.prepare();
    		    }
    		} catch (Exception e) {
    			
    		}
		
	}
	
	

	
	/**
	 * Returns the same list the range callback edits, not a copy.
	 */
	public List<Device> getDevices(){
		return list;
	}
	
	
	@Override
	public Binder onBind(Intent intent) {
		return mBinder;
	}
	
	
	@Override
	public void onBeaconServiceConnect() {
		// Runs once per scan cycle, about every 2.1 s with the periods set below.
		iBeaconManager.setRangeNotifier(new RangeNotifier() {
			
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
				// An empty scan skips both loops, so no sighting count advances and no alarm fires
				// while nothing at all is seen.
				if (beacons.size() > 0) {
					
					//Check whether there are new devices or not, then add them to the ranged device list.
					// The sighting counts of the devices already watched carry over.
					List<Device> watched = registered;
					// Reading afresh each scan makes alarm changes, such as Mute in ServiceAlert,
					// take effect on the next scan.
					registered = database.getAllDevice();
					for (Device d : registered) {
						// indexOf matches by minor, so a count of 2 on the old minor-7 object
						// moves to the new one.
						int ix = watched == null ? -1 : watched.indexOf(d);
						if (ix >= 0) d.setSightings(watched.get(ix).getSightings());
					}
				for (Beacon b : beacons) {
					Device dev = new Device();
					
					Log.d("yeni_sdk", b.getTxPower()+"");
		            
		            dev.setMajor(b.getId2().toInt());
		            dev.setMinor(b.getId3().toInt());
		            dev.setDistance(b.getDistance());
		            			
					// Removing before adding replaces the stale distance and moves the entry to
					// the end.
					if(list.contains(dev)){
						list.remove(dev);

					}
					
					list.add(dev);
		            
				}
				
				//Raise the alarm for registered devices that are too far away or no longer seen.
				for(int i = 0;  i < registered.size(); i++){
					boolean seen = false;
					for (Beacon b : beacons) {
						// Matches on both major and minor, stricter than Device.equals.
						if(b.getId3().toInt() == registered.get(i).getMinor() && b.getId2().toInt() == registered.get(i).getMajor()){
							seen = true;
							registered.get(i).setDistance(b.getDistance());
							Log.d("distance", "distance : " + String.format("%.2f m", b.getDistance()) + " - alarm : " + registered.get(i).getAlarm());
							// With alarm 3, a distance of 4.2 m raises the alarm and 2.5 m does
							// not. While the device stays beyond its distance, every scan raises
							// it again, which restarts the sound.
							if(registered.get(i).getAlarm() > 0 && b.getDistance() > registered.get(i).getAlarm()){
								beaconAction(registered.get(i));
							}else if(registered.get(i).equals(ServiceAlert.mydevice)){
								// Seen within its distance, a device stops only the alarm that it
								// raised.
								stopSound();
							}
							
							// Counts scans in which the device was seen; being seen never resets
							// it.
							registered.get(i).setSightings(registered.get(i).getSightings() + 1);
							break;
						}
						
					}
			
					// A device must have been seen three times before it can be reported missing.
					// For example, with sightings at 3, a scan showing only other beacons resets
					// the count to 0 and raises one alarm. Three new sightings are then needed
					// before another missing alarm.
					if(seen == false && registered.get(i).getSightings() >= 3){
						registered.get(i).setSightings(0);
						beaconAction(registered.get(i));
					}
			
				}
				}
			}
		});

		try {
			// 2000 ms scans with a 100 ms pause; updateScanPeriods applies them to ranging that
			// may already be running.
			iBeaconManager.setForegroundScanPeriod(2000);
			iBeaconManager.setForegroundBetweenScanPeriod(100);
			iBeaconManager.updateScanPeriods();
			
			// All-null identifiers match every beacon the registered parsers decode.
			iBeaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
			
		} catch (RemoteException e) {   }
	}
	
	private void beaconAction(Device beacon){
		SensorDatabase db = new SensorDatabase(this);
		// The alert receives the database record found by major and minor, so the ranged distance
		// is passed separately.
		Device mydevice = db.getDevice(beacon.getMajor(), beacon.getMinor());
		serviceAlert(beacon.getDistance(), mydevice);
	}
	
	public static void stopSound() {
		// A player left unprepared (ring volume 0) is never started, and stop is invalid there.
		if(mMediaPlayer.isPlaying()) mMediaPlayer.stop();
		// Closes the latest alert screen as well, so silencing and dismissing always go together.
		if(ServiceAlert.activity != null)
			ServiceAlert.activity.finish();
	}
	
	
	private void playSound(){
		if(mMediaPlayer.isPlaying()) mMediaPlayer.stop();
		// A released player cannot be reused, so a new one is built below.
		mMediaPlayer.release();
		try {
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    // Each alarm replaces the released player with a fresh instance.
		    mMediaPlayer = new MediaPlayer();
		    mMediaPlayer.setDataSource(this, soundUri);
		    final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		    if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
		        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		        mMediaPlayer.setLooping(true);
		        mMediaPlayer.prepare();
		        // Only a prepared player can start; at ring volume 0 the alarm stays silent.
		        mMediaPlayer.start();
		    }
		} catch (Exception e) {
			
		}
	}
	
	
	public void serviceAlert(double distance, Device mydevice){
		Intent trIntent = new Intent("android.intent.action.MAIN");
		// Set before startActivity because ServiceAlert.onCreate reads mydevice at once.
		ServiceAlert.distance = distance;
		ServiceAlert.mydevice = mydevice;
		trIntent.setClassName(getPackageName(), "com.brisaro.kurbifinder.service.ServiceAlert");
		trIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(trIntent);
		
		// Each call restarts the ringtone from the start.
		playSound();
	}
	
	
	
	
	
	
	private void setNotification2(){
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, getString(R.string.hello_world), 0);
		
		Intent notificationIntent = getPackageManager().getLaunchIntentForPackage("com.brisaro.kurbifinder");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
		

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Id 0 keeps this apart from setNotification's id 1, so neither replaces the other.
		notificationManager.notify(0, notification);
	}

    
	
	private void setNotification(Device beacon){
		// Maps the device's stored image name to a drawable resource id.
		int imageResource = this.getResources().getIdentifier(beacon.getImage(), "drawable", this.getPackageName());
		
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(imageResource)
        		.setContentTitle("Kurbi Notification")
        		.setContentText("Did you forget your device '" + beacon.getName() + "'? ("+ beacon.getAlarm() + "m)");

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(soundUri);
        
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, ActivityRegisteredSensor.class);
        
        // FLAG_UPDATE_CURRENT reuses the pending intent for request code 0 and updates it instead
        // of adding another.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  		
        builder.setContentIntent(contentIntent);
		
		 builder.setAutoCancel(true);
		
  	  // A 500 ms delay first, then four 500 ms pulses separated by 500 ms pauses.
  	  long[] pattern = {500,500,500,500,500,500,500,500,500};
  	  
  	  builder.setVibrate(pattern);
  	  
  	  builder.setStyle(new NotificationCompat.InboxStyle());
  	  
  	  // Blue light, 500 ms on and 500 ms off.
  	  builder.setLights(Color.BLUE, 500, 500);

        
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 1, so a newer alert replaces the previous one.
        notificationManager.notify(1, builder.build());

	}

}
