package com.brisaro.kurbifinder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
 * This class starts IBeaconService when it receives a broadcast.
 */
public class RestartService extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Any broadcast routed here starts the service; if it is already running, it only receives
		// another onStartCommand.
		Intent intent_service = new Intent(context, IBeaconService.class);
		context.startService(intent_service);
	}
}
