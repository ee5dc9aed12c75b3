/*
 * Two static helpers that show a custom Toast holding one string resource. Each builds a
 * LinearLayout with a single margined TextView and sets it as the Toast's view. They differ only
 * in background and text colors, notification versus error. No duration is set.
 */
package com.brisaro.kurbifinder.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisaro.smartfinder.R;

public class MyToast
{
	public static void notiShow(Activity activity, int textId)
	{
		LinearLayout layout = new LinearLayout(activity);
		// A color resource used as a background gives the toast a solid fill.
		layout.setBackgroundResource(R.color.my_notication_background);
		TextView tv = new TextView(activity);

		tv.setTextColor(activity.getResources().getColor(R.color.my_notication_text));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in raw pixels, not dp, so the gap looks smaller on denser screens.
		lp.setMargins(10, 10, 10, 10);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// textId must be a string resource id; an unknown id throws Resources.NotFoundException.
		tv.setText(activity.getResources().getString(textId));
		layout.addView(tv);
		
		Toast toast = new Toast(activity);
		toast.setView(layout);
		toast.show();
	}
	/**
	 * Same construction as notiShow; only the two colors differ.
	 */
	public static void errorShow(Activity activity, int textId)
	{
		LinearLayout layout = new LinearLayout(activity);
		layout.setBackgroundResource(R.color.error_background);
		TextView tv = new TextView(activity);
		
		tv.setTextColor(activity.getResources().getColor(R.color.error_text));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 10, 10);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tv.setText(activity.getResources().getString(textId));
		layout.addView(tv);
		
		Toast toast = new Toast(activity);
		toast.setView(layout);
		toast.show();
	}
}
