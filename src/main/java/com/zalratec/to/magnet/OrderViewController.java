/*
 * Hosts the mobile checkout page for the static order_id in a WebView and turns certain page links
 * into app actions. onCreate wires the back button and progress bar, onResume builds the checkout
 * URL, loads it only the first time and applies the WebView settings, and myWebViewClient routes
 * every navigation: mail and phone links go to other apps, success and create_new pages return to
 * SplashViewController, cancel links ask for confirmation, and the rest load in place.
 * SaveImageToGallery writes a bitmap and a thumbnail as PNG files and registers both with the
 * media store.
 */
package com.zalratec.to.magnet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalratec.to.magnet.custom.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

@SuppressLint("NewApi")
public class OrderViewController extends Activity {

	public static Bitmap bitmap = null;
	ImageView btn_back;
	WebView my_webview;
	/**
	 * order_id is static, so this initializer reads whatever value it holds when the activity is
	 * built; onResume replaces url anyway.
	 */
	String url = "https://orders.example/store/checkout_mobile_buynow.php?order_id=" + OrderViewController.order_id + "&model=";
	/**
	 * Set to "back" when the user confirms leaving through BackDialog.
	 */
	public static String onBackTag = "";

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the page history; a repeated key event, or a press
		// with no history left, falls to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && my_webview.canGoBack()) {
			my_webview.goBack(); // The back web pager goes Back
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static String order_id;

	ProgressBar loadingProgressBar;
	Global _global;

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on every resume from the current order_id, always with model=square; every space
		// in the result is then stripped so it forms one URL.
		url = "https://orders.example/store/checkout_mobile_buynow.php?order_id="+order_id+"&model=square";
		
		url = url.replaceAll(" ", "");
		Log.d("url", "url = " + url);
		// Loaded once, so coming back from the dialer or mail keeps the filled-in order form.
		if (my_webview.getUrl() == null) {
			my_webview.loadUrl(url);
		}

		// The background and the settings that follow are applied again on every resume, after the
		// first loadUrl has been issued.
		my_webview.setBackgroundColor(0x00000000);

		my_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// JavaScript and DOM storage are on for the checkout page, while file access from the page
		// is switched off a few lines below.
		my_webview.getSettings().setJavaScriptEnabled(true);
		my_webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		my_webview.getSettings().setAllowContentAccess(true);
		my_webview.getSettings().setDomStorageEnabled(true);
		my_webview.getSettings().setAppCacheEnabled(true);
		// With this client installed, every link followed inside the page goes through
		// myWebViewClient.
		my_webview.setWebViewClient(new myWebViewClient());
		my_webview.getSettings().setAllowFileAccess(false);
		my_webview.getSettings().setAllowFileAccessFromFileURLs(false);
		my_webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		my_webview.getSettings().setEnableSmoothTransition(true);
		my_webview.getSettings().setUseWideViewPort(false);
		my_webview.getSettings().setGeolocationEnabled(true);
		my_webview.getSettings().setLoadsImagesAutomatically(true);
		my_webview.getSettings().setLoadWithOverviewMode(true);
		my_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		my_webview.getSettings().setDefaultTextEncodingName("utf-8");
		my_webview.requestFocus(View.FOCUS_DOWN);
		
		my_webview.getSettings().setBuiltInZoomControls(false);
		my_webview.getSettings().setDisplayZoomControls(false);
		my_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		my_webview.getSettings().setSupportZoom(false);

		my_webview.requestFocusFromTouch();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_now);

		btn_back = (ImageView) findViewById(R.id.imageView1);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackDialog("Are you sure?", "Going back will reset order form.");
			}
		});
		my_webview = (WebView) findViewById(R.id.webview_browser);
		loadingProgressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		// Progress below 100 keeps the bar visible; reaching 100 hides it until the next load
		// reports progress again.
		my_webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				loadingProgressBar.setProgress(newProgress);
				if (newProgress == 100) {
					loadingProgressBar.setVisibility(View.GONE);
				} else {
					loadingProgressBar.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	/**
	 * Decides every in-page navigation and always returns true, so the WebView never loads a URL
	 * on its own. The tests run in order, so a URL matching several takes the first branch; a
	 * success.php URL that also contains "cancel" counts as a success.
	 */
	private class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("mailto:") || url.startsWith("tel:")) {
				Log.d("if main hai", "if main hai");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else if (url.contains("success.php")) {
				Toast.makeText(OrderViewController.this, "Order successfully placed", Toast.LENGTH_SHORT).show();

				Intent in = new Intent();
				// If SplashViewController is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes
				// the activities above it, this one included.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.setClass(OrderViewController.this, SplashViewController.class);
				startActivity(in);

			} else if (url.contains("create_new")) {
				Intent in = new Intent();
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.setClass(OrderViewController.this, SplashViewController.class);
				startActivity(in);

			} else if (url.contains("cancel")) {

				BackDialog("Are you sure?", "Going back will reset order form.");

			} else {
				// Any other URL loads in this WebView, so checkout stays inside the app.
				view.loadUrl(url);
			}
			return true;
		}
	}

	/**
	 * Asks before leaving, since leaving drops the filled-in order form. The dialog cannot be
	 * dismissed without a choice: Yes sets onBackTag to "back" and runs the default back handling,
	 * No only closes it. Failures while building or showing the dialog are ignored.
	 */
	public void BackDialog(String title, String message) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OrderViewController.this);
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					onBackTag = "back";
					OrderViewController.this.onBackPressed();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();

		} catch (Exception e) {
		}
	}

	/**
	 * Writes the bitmap as a PNG into the PicToMagnet/Order folder of external storage, then a
	 * 115x130 thumbnail beside it, and registers each file with MediaStore. Only when both succeed
	 * does it load _url in webView and show a toast; an IO failure prints the stack trace and
	 * skips both.
	 */
	public void SaveImageToGallery(final Bitmap bitmap, WebView webView, String _url) {

		Random rnd = new Random();
		// Millisecond time plus a random 0 to 999 suffix gives names such as
		// Order_<millis>_42.png, so two saves in the same millisecond rarely share a name.
		String random_value = System.currentTimeMillis() + "_" + rnd.nextInt(1000);

		File root = new File(Environment.getExternalStorageDirectory(), "PicToMagnet");
		if (!root.exists()) {
			root.mkdirs();
		}

		File root2 = new File(root, "Order");
		if (!root2.exists()) {
			root2.mkdirs();
		}

		File file = new File(root2, "Order_" + random_value + ".png");
		File file_thumbnail = new File(root2, "thumbnail_Order_" + random_value + ".png");

		try {
			OutputStream fOut = new FileOutputStream(file);
			// The finally block closes the stream even when compress or flush throws.
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
			MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());

			// The thumbnail is stretched to a fixed 115x130 whatever the source's aspect ratio.
			Bitmap thumbnail_bitmap = Bitmap.createScaledBitmap(bitmap, 115, 130, true);
			OutputStream fOut_thumbnail = new FileOutputStream(file_thumbnail);
			try {
				thumbnail_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut_thumbnail);
				fOut_thumbnail.flush();
			} finally {
				fOut_thumbnail.close();
			}
			MediaStore.Images.Media.insertImage(getContentResolver(), file_thumbnail.getAbsolutePath(), file_thumbnail.getName(), file_thumbnail.getName());

			webView.loadUrl(_url);
			Toast.makeText(OrderViewController.this, "Order Cover saved in order screen...", Toast.LENGTH_SHORT).show();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
