/*
 * Shows the alarm dialog that IBeaconService launches after filling the static fields. onCreate
 * builds the dialog at once from mydevice, which must therefore be set before launch. The static
 * activity reference lets IBeaconService.stopSound close the screen. Okey silences and closes it,
 * and Mute turns the device's alarm off in the database and closes it.
 */
package com.brisaro.kurbifinder.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brisaro.kurbifinder.model.Device;
import com.brisaro.kurbifinder.util.SensorDatabase;

/**
 * This activity is shown when a device exceeds its alarm distance or is no longer seen.
 *
 */
public class ServiceAlert extends Activity{

	public static double distance;
	
	/**
	 * Read in onCreate and again when Mute is pressed.
	 */
	public static Device mydevice;
	
    public static Context ctx;
    
    /**
     * Overwritten by each new alert, so stopSound finishes only the latest one.
     */
    public static Activity activity;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
	
	     ctx = this;
	     activity = this;
         
         AlertDialog.Builder alert = new AlertDialog.Builder(this);

         int imageResource = getResources().getIdentifier(mydevice.getImage(), "drawable", getPackageName());
         alert.setIcon(imageResource);
         alert.setTitle("Alarm");
         alert.setMessage("Did you forget your device '" + mydevice.getName() + "'? ("+ mydevice.getAlarm() + "m)");
         // Back and outside touches do not dismiss the dialog, so the user must pick a button.
         alert.setCancelable(false);
         
         alert.setPositiveButton("Okey",
             new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int whichButton) {
                     IBeaconService.stopSound();
                     finish();
                 }
             });
         
         
         alert.setNegativeButton("Mute",
                 new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         SensorDatabase database = new SensorDatabase(ctx);
                		 // The service rereads registered devices on each non-empty scan, so the
                		 // change is picked up on the next one.
                		 database.updateDeviceAlarmOFF(mydevice.getMajor(), mydevice.getMinor());
                         
                         finish();
                     }
                 });
         	
         alert.show();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so Back silences the alarm but leaves this activity open.
		IBeaconService.stopSound();
	}
	
}
