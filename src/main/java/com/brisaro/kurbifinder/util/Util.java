/*
 * Static helpers for activities: a one-time welcome flag kept in SharedPreferences, the app's
 * label lookup, and hiding the soft keyboard.
 */
package com.brisaro.kurbifinder.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Util
{
	/**
	 * Returns true only the first time it runs per install. The flag defaults to true and is then
	 * stored as false, so every later call returns false.
	 */
	public static boolean isWelcome(Activity activity)
	{
		// The preferences file and the key are both named after the app label, so changing the
		// label resets the welcome flag.
		SharedPreferences prefSettings = activity.getSharedPreferences(Util.getApplicationName(activity), Activity.MODE_PRIVATE);
		boolean welcome = prefSettings.getBoolean(Util.getApplicationName(activity)+"_iswelcome", true);
		
		if(welcome){
			SharedPreferences.Editor editor = prefSettings.edit();
			editor.putBoolean(Util.getApplicationName(activity)+"_iswelcome", false);
			// commit() writes synchronously, so the flag is saved even if the app exits right
			// after this call.
			editor.commit();
		}
		return welcome;
		
	}
	public static String getApplicationName(Activity activity)
	{
		   // labelRes is 0 when the manifest label is a literal string rather than a resource, and
		   // getString(0) then throws.
		   int stringId = activity.getApplicationInfo().labelRes;
		   return activity.getString(stringId);
	}
	/**
	 * Hides the soft keyboard. The view only supplies the window token, so any attached view in
	 * that window will do.
	 */
	public static void klavyeYokEt(Activity activity, View view)
	{
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
