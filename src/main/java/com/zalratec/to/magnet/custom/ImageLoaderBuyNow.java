package com.zalratec.to.magnet.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches pictures off the UI thread, keeps them in memory by url, and shows each one in its view
 * when the view's tag still names that url.
 */
public class ImageLoaderBuyNow {

	Context context;
	// Shared by every loader: the gallery makes a new adapter, and so a new loader, for each page it
	// loads, and pictures fetched for an earlier page are not fetched again.
	static Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * At most three fetches run at once, and the rest wait in the queue.
	 */
	static ExecutorService executorService = Executors.newFixedThreadPool(3);

	public ImageLoaderBuyNow(Context context) {
		this.context = context;
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		// A cache hit is shown at once, on the caller's thread.
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
				}
				// After a failed fetch or decode the view keeps its placeholder, and nothing is
				// cached, so the next DisplayImage for that url tries again.
				if (bitmap == null) {
					return;
				}
				// Cached even when no view still wants it, so a later row with that url shows it
				// at once.
				memoryCache.put(url, bitmap);
				final Bitmap fetched = bitmap;
				// The view is changed only on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The view may have been handed another url while this one was fetched.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(fetched);
						}
					}
				});
			}
		});
	}
}
