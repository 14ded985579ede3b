package com.zalratec.to.magnet.custom;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each Facebook album name in a row of the albums list.
 */
public class FacebookAlbumsAdapter extends ArrayAdapter<String> {

	/**
	 * Each name becomes the text of a platform one-line row, in list order.
	 */
	public FacebookAlbumsAdapter(Context context, ArrayList<String> names) {
		super(context, android.R.layout.simple_list_item_1, names);
	}
}
