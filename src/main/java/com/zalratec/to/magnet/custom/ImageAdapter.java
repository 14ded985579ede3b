/*
 * Backs the gallery grid with the list it is given, keeping a reference to it rather than a copy.
 * Row views are reused, so each getView first resets the picture to the empty tile. It then either
 * shows the "Load more" label or asks the shared ImageLoaderBuyNow for the thumbnail. The view's
 * tag names the url it should show, and the loader only fills a view whose tag still matches.
 */
package com.zalratec.to.magnet.custom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.to.magnet.R;

import java.util.ArrayList;

/**
 * The gallery's grid: each photo's thumbnail, and a "Load more" cell for the placeholder entry
 * whose thumbnail holds the next page's link.
 */
public class ImageAdapter extends BaseAdapter {

	ArrayList<ImagesArray> images;
	Activity activity;
	LayoutInflater inflater;
	ImageLoaderBuyNow imageLoader;

	public ImageAdapter(Context context, ArrayList<ImagesArray> images, Activity activity) {
		this.images = images;
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoaderBuyNow(context);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.gallery_item, parent, false);
		}
		ImageView image = (ImageView) vi.findViewById(R.id.img_gallery_item);
		TextView load_more = (TextView) vi.findViewById(R.id.txt_gallery_item);
		ImagesArray item = images.get(position);
		// A reused view may still show the previous row's picture until the new one arrives.
		image.setImageResource(R.drawable.empty_tile);
		if (item.full_image.equalsIgnoreCase("load_more")) {
			// Clearing the tag stops a fetch still pending for this view's former row from landing
			// on the "Load more" cell.
			image.setTag("");
			load_more.setVisibility(View.VISIBLE);
		} else {
			load_more.setVisibility(View.GONE);
			// The tag must be set before DisplayImage, because the loader compares it when the
			// fetch completes.
			image.setTag(item.thumbnail);
			imageLoader.DisplayImage(item.thumbnail, activity, image);
		}
		return vi;
	}
}
