/*
 * List adapter that shows at most five devices, each with its major and minor values and its
 * distance to four decimals. It keeps a reference to the caller's list rather than its own copy,
 * so the caller changes that list and then calls notifyDataSetChanged to refresh the rows.
 */
package com.brisaro.kurbifinder.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisaro.kurbifinder.model.Device;
import com.brisaro.smartfinder.R;

import java.util.List;

public class PairAdapter extends BaseAdapter {

	private List<Device> devices;
	/**
	 * Static, so each new adapter replaces the inflater used by every instance.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;

	public PairAdapter(Activity a, List<Device> d) {

		activity = a;
		devices = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// Caps the rows at five: a list of 8 devices gives 5 rows, positions 0 to 4, which are the
		// first five entries in list order.
		if (devices.size() <= 5) {
			return devices.size();
		} else {
			return 5;
		}
	}

	public Device getItem(int position) {
		return devices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		CustomHolder holder;
		// A recycled row already holds its CustomHolder in its tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.custom_list_view, null);
			holder = new CustomHolder();
			holder.textmajorminor = (TextView) vi
					.findViewById(R.id.textmajorminor);
			holder.textdistance = (TextView) vi.findViewById(R.id.textdistance);

			vi.setTag(holder);
		} else {
			holder = (CustomHolder) vi.getTag();
		}
		Device item = getItem(position);
		holder.textmajorminor.setText("Major : " + item.getMajor()
				+ " Minor : " + item.getMinor());
		// With no locale given, the default locale is used: 1.23456 becomes "1.2346 m", or "1,2346
		// m" where the comma is the decimal separator.
		holder.textdistance.setText(String.format("%.4f m", item.getDistance()));

		Typeface type = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Bariol_Regular.otf");
		holder.textdistance.setTypeface(type);
		holder.textmajorminor.setTypeface(type);
		return vi;
	}

	static class CustomHolder {
		TextView textmajorminor;
		TextView textdistance;

	}

}
