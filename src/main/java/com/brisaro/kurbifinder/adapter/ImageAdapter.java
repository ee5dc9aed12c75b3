/*
 * Feeds the icon gallery from a fixed list of drawable names. The position a gallery click reports
 * indexes imageIDs, and the name at that index is what a device keeps as its image, as the tests
 * check with imageIDs[1] and imageIDs[2]. Reordering the list therefore changes which icon a given
 * position means.
 */
package com.brisaro.kurbifinder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Adapter of the icon gallery. A device's image is stored and looked up by its drawable name.
 */
public class ImageAdapter extends BaseAdapter {

	public static String[] imageIDs = { "icon_key", "icon_wallet", "icon_bag", "icon_car" };

	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return imageIDs.length;
	}

	public Object getItem(int position) {
		return imageIDs[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call; convertView is never reused.
		ImageView imageView = new ImageView(context);
		// Each name is resolved to a drawable id at run time, by name within this package.
		imageView.setImageResource(context.getResources().getIdentifier(imageIDs[position], "drawable", context.getPackageName()));
		imageView.setLayoutParams(new Gallery.LayoutParams(96, 96));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}
}
