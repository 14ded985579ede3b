/*
 * Encodes Global.designOrderImage as PNG and POSTs it in 16 KiB chunks, with progress shown in
 * percent. The first line of an HTTP 200 reply is taken as the order id. A non-empty id is stored
 * in OrderViewController.order_id and the checkout screen opens over this one. Any failure shows a
 * toast and finishes. This screen stays underneath the checkout screen and closes itself when the
 * user backs out of it.
 */
package com.zalratec.to.magnet.async.fileuploading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.to.magnet.OrderViewController;
import com.zalratec.to.magnet.R;
import com.zalratec.to.magnet.custom.Global;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the captured sheet to the order server, then opens the checkout page for the order id
 * it answers with.
 */
public class ProgressBarUpload extends Activity {

	static final String UPLOAD_URL = "https://orders.example/store/upload.php";
	ProgressBar progress;
	TextView txt_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_upload);
		progress = (ProgressBar) findViewById(R.id.progress_upload);
		txt_progress = (TextView) findViewById(R.id.txt_upload);
		// Global.designOrderImage must be set before this screen starts, because the task
		// compresses images[0].
		new UploadTask().execute(Global.designOrderImage);
	}

	/**
	 * Back from a checkout page that the user chose to leave: go back to the preview.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// OrderViewController sets onBackTag to "back" when the user leaves it. This screen then
		// finishes as well instead of staying on the upload page.
		if (OrderViewController.onBackTag.equalsIgnoreCase("back")) {
			finish();
		}
	}

	public class UploadTask extends AsyncTask<Bitmap, Integer, String> {

		@Override
		protected String doInBackground(Bitmap... images) {
			try {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				images[0].compress(Bitmap.CompressFormat.PNG, 100, png);
				byte[] body = png.toByteArray();

				HttpURLConnection c = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "image/png");
				// Fixed-length streaming sends bytes as they are written instead of buffering the
				// whole body, so the progress follows the writes.
				c.setFixedLengthStreamingMode(body.length);
				OutputStream out = c.getOutputStream();
				// A 40000-byte body is written at offsets 0, 16384 and 32768, which reports 40, 81
				// and 100 percent. Using a long for 100 times the length keeps large bodies from
				// overflowing int.
				int chunk = 16 * 1024;
				for (int sent = 0; sent < body.length; sent += chunk) {
					out.write(body, sent, Math.min(chunk, body.length - sent));
					publishProgress((int) (100L * Math.min(sent + chunk, body.length) / body.length));
				}
				out.close();
				// Any status other than 200 becomes null, which takes the failure branch in
				// onPostExecute.
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
				String order_id = in.readLine();
				in.close();
				return order_id;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progress.setProgress(values[0]);
			txt_progress.setText("Uploading… " + values[0] + "%");
		}

		@Override
		protected void onPostExecute(String order_id) {
			// Null covers exceptions and non-200 replies, and a blank line also counts as failure.
			if (order_id == null || order_id.trim().length() == 0) {
				Toast.makeText(ProgressBarUpload.this, "Upload failed, please try again", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			OrderViewController.order_id = order_id.trim();
			Intent in = new Intent();
			in.setClass(ProgressBarUpload.this, OrderViewController.class);
			startActivity(in);
		}
	}
}
