// Stand-in for the crash-report service's Mint, which no registry serves: it only logs that a
// session started, and reports nothing anywhere.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

	public static void initAndStartSession(Context context, String apiKey) {
		Log.d("Mint", "session started");
	}
}
