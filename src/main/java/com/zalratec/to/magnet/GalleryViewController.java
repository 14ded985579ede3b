/*
 * Shows a grid of Facebook album photos or Instagram images and hands the chosen one to
 * CustomCropViewController. onResume reads the static open_from and album_link, then
 * ListAlbumsPhotos or InstagrahmPhotos fetch JSON on a worker thread, fill the shared static list
 * Global.FacebookInstagramImages and post message 1 to myViewUpdateHandler, which dismisses the
 * progress dialog and rebuilds the grid adapter on the UI thread. Instagram paging appends a
 * "load_more" tile whose thumbnail carries the next page link; tapping it fetches that page and
 * removes the old tile. Tapping a photo starts DownloadImageTask, which scales the bitmap, stores
 * it in CustomCropViewController and sets _goto to "design" before closing the screen.
 */
package com.zalratec.to.magnet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.to.magnet.custom.Global;
import com.zalratec.to.magnet.custom.ImageAdapter;
import com.zalratec.to.magnet.custom.ImagesArray;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GalleryViewController extends Activity {

	/**
	 * _goto, album_link, open_from and heading are static, so they outlive any one instance of
	 * this activity; onResume reads all four on every resume, and _goto becomes "design" after a
	 * pick.
	 */
	public static String _goto="";
	public static String album_link="";
	public static String open_from="";
	/**
	 * Paging state shared by the worker thread and the handler: loadmore_link holds the next
	 * Instagram page link or "", load_from_more says the current fetch appends instead of
	 * replacing, remove_index is the position of the old load_more tile to drop, and scrollY is
	 * the grid position to reapply.
	 */
	static String loadmore_link="";
	static boolean load_from_more=false;
	static int remove_index=0;
	static int  scrollY = 0;
	public static String heading="";
	TextView txt_heading;
	

	/**
	 * Holds only the most recently created progress dialog; the handler and onPostExecute dismiss
	 * this one.
	 */
	ProgressDialog cancelDialog = null;
	Global _global;
	Button btn_load_more;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu exists only for the Instagram source; any other source, or an inflation that
		// throws, returns false and leaves the activity without an options menu.
		boolean flag = false;
		try {
			if(open_from.equalsIgnoreCase("instagrahm")) {
				getMenuInflater().inflate(R.menu.menu, menu);
			   flag = true;
			}
		} catch (Exception e) {}
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean flag = false;

		switch (item.getItemId()) {
		// This item serves as Instagram logout here: confirming passes an empty string for
		// "insta_auth_token" to Global.StoreFile and then leaves the screen.
		case R.id.facebook_switch_user:
			try {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage("Press YES to logout from Instagram");
				dialog.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								_global.StoreFile(GalleryViewController.this,"", "insta_auth_token");
								onBackPressed();
							}
						});
				dialog.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();

			} catch (Exception e) {
			}
			// The click counts as handled even when building or showing the dialog threw.
			flag = true;
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}

		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			
			// heading is static and can change between visits, so it is reapplied on every resume.
			txt_heading.setText(heading);

			// Facebook albums are fetched again on every resume, which replaces the shared list.
			if(open_from.equalsIgnoreCase("facebook")) {
			ListAlbumsPhotos(album_link);
			}

			// When _goto is still "design" from a finished pick, resuming closes this screen.
			if(_goto.equalsIgnoreCase("design")) {

			onBackPressed();
			}
			
			if(open_from.equalsIgnoreCase("instagrahm")) {
			// A resume reloads the first page from album_link, so load_from_more is cleared first
			// to make InstagrahmPhotos start from an empty list.
			load_from_more=false;
			InstagrahmPhotos(album_link);
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		txt_heading =(TextView) findViewById(R.id.textView1);
		btn_load_more =(Button) findViewById(R.id.btn_gallery_load_more);
		// The handler also keeps this button hidden, so paging normally goes through the load_more
		// tile in the grid; the listener below fetches the link kept in the button's tag.
		btn_load_more.setVisibility(View.GONE);
		images_grid = (GridView) findViewById(R.id.grid_gallery_items);
		images_grid.setCacheColorHint(0);
		images_grid.setSmoothScrollbarEnabled(true);
		images_grid.setScrollingCacheEnabled(true);
		
		_global =new Global();
		
		// These paging fields are static, so they are reset here to keep a new screen from
		// inheriting an earlier session's page link or positions.
		scrollY = 0;
		loadmore_link="";
		remove_index=0;
		btn_load_more.setTag("");
		
		btn_load_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(open_from.equalsIgnoreCase("instagrahm")) {
					 // Saves the first visible grid position so the handler can reapply it once
					 // the next page arrives.
					 scrollY = images_grid.getFirstVisiblePosition();
					 Log.d("scrollY", "scrollY = "+scrollY);
					 String link = btn_load_more.getTag().toString();
					 Log.d("load_more", "load_more = "+link);
					 load_from_more =true;
					InstagrahmPhotos(link);
				}
				
			}
		});
	}

	 GridView images_grid;
	 ImageAdapter img_adapter;
	 
	 /**
	  * Fetches a Facebook album listing from Link on a new thread. Each response line is parsed as
	  * a JSON object whose "data" array gives one entry per photo, "source" as the full image and
	  * "picture" as the thumbnail, and message 1 goes to myViewUpdateHandler after each line.
	  */
	 public void ListAlbumsPhotos(final String Link) {
			createCancelProgressDialog("", getString(R.string.please_wait),
					" Cancel ");

			// The list is replaced on the calling thread before the fetch starts, so the handler
			// never shows photos of a previous album.
			Global.FacebookInstagramImages = new ArrayList < ImagesArray > ();

			Runnable my_run = new Runnable() {
				@Override
				public void run() {
					try {
						Log.d("ListAlbumsPhotos link", "" + Link);

						URL url = new URL(Link);
						HttpURLConnection c = (HttpURLConnection) url.openConnection();
						c.setUseCaches(false);
						c.connect();

						BufferedReader in = new BufferedReader(new InputStreamReader(
								c.getInputStream()));

						String line;

						while ((line = in.readLine()) != null) {

							Log.d("line", ""+line);
							JSONObject obj = new JSONObject(line);

							String data = obj.getString("data");
							JSONArray arr = new JSONArray(data);

							for (int i = 0; i < arr.length(); i++) {

								JSONObject obj2 = new JSONObject(arr.get(i)
										.toString());

								ImagesArray items = new ImagesArray();
								items.full_image = obj2.getString("source");
								items.thumbnail = obj2.getString("picture");
								Global.FacebookInstagramImages.add(items);

							}

							// Posting to the handler moves the grid update onto the UI thread,
							// since this worker thread must not touch the views.
							Message msg = new Message();
							msg.what = 1;
							myViewUpdateHandler.sendMessage(msg);
						}
						in.close();
						c.disconnect();

					} catch (Exception e) {
						e.printStackTrace();
						// The dialog is closed on failure too, and an empty list says so.
						myViewUpdateHandler.sendEmptyMessage(1);
					}
				}
			};

			Thread th = new Thread(null, my_run, "thread");
			th.start();

		}

	 /**
	  * Fetches one page of Instagram media from Link on a new thread, keeping only entries whose
	  * "type" is "image" and taking images.standard_resolution.url as the full image and
	  * images.thumbnail.url as the thumbnail. With load_from_more set the results are appended to
	  * the current list, otherwise the list starts empty. A "next_url" inside "pagination" becomes
	  * loadmore_link and a trailing load_more tile.
	  */
	 public void InstagrahmPhotos(final String Link) {
			// Cleared before the fetch so a last page, which has no next_url, leaves no link and
			// adds no tile.
			loadmore_link="";
		 
			createCancelProgressDialog("", getString(R.string.please_wait),
					" Cancel ");
			
			if(!load_from_more) {
			Global.FacebookInstagramImages = new ArrayList < ImagesArray > ();
			}
			Runnable my_run = new Runnable() {
				@Override
				public void run() {
					try {
						Log.d("ListAlbumsPhotos link", "" + Link);

						URL url = new URL(Link);
						HttpURLConnection c = (HttpURLConnection) url.openConnection();
						c.setUseCaches(false);
						c.connect();

						BufferedReader in = new BufferedReader(new InputStreamReader(
								c.getInputStream()));

							String line;

							while ((line = in.readLine()) != null) {
								
								Log.d("line", line+"");
								JSONObject obj = new JSONObject(line);

								String data = obj.getString("data");
								JSONArray arr = new JSONArray(data);
								
								// A plain substring test on the raw line decides whether to parse
								// pagination; next_url is read only when the pagination object's
								// text contains it.
								if(line.contains("pagination")) {
									JSONObject page_obj = new JSONObject(obj.getString("pagination"));
									if(page_obj.toString().contains("next_url")) {
									loadmore_link=page_obj.getString("next_url");
									}
								}
								
								for (int i = 0; i < arr.length(); i++) {

									JSONObject obj2 = new JSONObject(arr.get(i)
											.toString());

									String type=obj2.getString("type");
									
									// Entries of any other type add nothing to the list.
									if(type.equalsIgnoreCase("image")) {
										
										JSONObject images_obj= new JSONObject(obj2.getString("images"));
										JSONObject images_thumbnail_obj= new JSONObject(images_obj.getString("thumbnail"));
										JSONObject images_orignal_obj= new JSONObject(images_obj.getString("standard_resolution"));
									
									ImagesArray items = new ImagesArray();
									items.full_image = images_orignal_obj.getString("url");
									items.thumbnail = images_thumbnail_obj.getString("url");
									Global.FacebookInstagramImages.add(items);
									}
									
								}

								// Placeholder entry whose thumbnail holds the next page link
								if(loadmore_link.length()>0) {
									// The tile always follows this page's images, so its index is
									// size-1 when it is tapped, which becomes remove_index for the
									// next fetch.
									ImagesArray items = new ImagesArray();
									items.full_image = "load_more";
									items.thumbnail = ""+loadmore_link;
									Global.FacebookInstagramImages.add(items);
								}
								
								Message msg = new Message();
								msg.what = 1;
								myViewUpdateHandler.sendMessage(msg);
							}
							in.close();
							c.disconnect();


					} catch (Exception e) {
						e.printStackTrace();
						// The dialog is closed on failure too, and an empty list says so.
						myViewUpdateHandler.sendEmptyMessage(1);
					}
				}
			};

			Thread th = new Thread(null, my_run, "thread");
			th.start();

		}


	/**
	 * It creates and shows a non-cancelable progress dialog
	 * 
	 * @param title
	 *            Title of progress dialog
	 * @param message
	 *            Message to show on progress dialog
	 * @param buttonText
	 *            Unused
	 */
	private void createCancelProgressDialog(String title, String message,
			String buttonText) {
		try {
			// Each call replaces cancelDialog with a new dialog, so only the latest one can be
			// dismissed later; a failure to show it is ignored.
			cancelDialog = new ProgressDialog(this);
			cancelDialog.setTitle(title);
			cancelDialog.setMessage(message);
			cancelDialog.setCanceledOnTouchOutside(false);
			cancelDialog.setCancelable(false);
			cancelDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the UI thread for message 1 from either fetch thread, including after a failed
	 * fetch. An empty list shows a toast and closes the screen. Otherwise the Instagram path drops
	 * the old load_more tile when paging, stores the next link in the button tag and reapplies the
	 * scroll position, then a new ImageAdapter is set over the shared list.
	 */
	public Handler myViewUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				Log.d("response ", "response finish request");

				try {

					// The check avoids dismissing a dialog that is already gone, as when one fetch
					// reads several lines and sends several messages.
					if (cancelDialog.isShowing()) {
						cancelDialog.dismiss();
						cancelDialog.hide();
					}

					if (Global.FacebookInstagramImages.size() == 0) {
						Toast.makeText(GalleryViewController.this,
								"No images...", Toast.LENGTH_SHORT).show();
						GalleryViewController.this.onBackPressed();
					}

					else {
						
						if(open_from.equalsIgnoreCase("instagrahm")) {
							if(load_from_more) {
								// remove_index points at the tile tapped before the fetch, and the
								// new page was appended after it. Example: 10 images plus the tile
								// at index 10 give remove_index 10; the next page adds 8 images
								// and a new tile for size 20, and remove(10) drops only the old
								// tile.
								Global.FacebookInstagramImages.remove(remove_index);
							}
							if (loadmore_link.length()>0) {
								
								btn_load_more.setTag(loadmore_link);
								btn_load_more.setVisibility(View.GONE);

								} else {
									
									btn_load_more.setVisibility(View.GONE);
	
								}
							
							// Reapplies the first visible position that was saved before the
							// fetch.
							images_grid.setSelection(scrollY);
						}

						// Create a new ImageAdapter
						img_adapter = new ImageAdapter(
								GalleryViewController.this,
								Global.FacebookInstagramImages,
								GalleryViewController.this);
						// Set the Adapter to GridView
						images_grid.setAdapter(img_adapter);
						
						images_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {

								// The shared list is read at tap time, so position maps onto
								// whatever list the current adapter shows.
								String image_path=Global.FacebookInstagramImages.get(position).full_image;
								Log.d("image_path", "image_path = "+image_path);
								
								// The load_more marker is the entry whose full_image is not a URL;
								// its thumbnail holds the next page link.
								if(image_path.equalsIgnoreCase("load_more")) {

										if(open_from.equalsIgnoreCase("instagrahm")) {
											// Taken before the fetch appends, this is the index of
											// the tapped tile, which the handler removes once the
											// next page has arrived.
											remove_index=Global.FacebookInstagramImages.size() -1;
											Log.d("remove_index", "remove_index = "+remove_index);
											scrollY = images_grid.getFirstVisiblePosition();
											 Log.d("scrollY", "scrollY = "+scrollY);
											 String link = Global.FacebookInstagramImages.get(position).thumbnail;
											 Log.d("load_more", "load_more = "+link);
											 load_from_more =true;
											InstagrahmPhotos(link);
										}

								} else {

									// These static fields hand the pick to
									// CustomCropViewController: load_from "internet", no original
									// bitmap yet, and tag cleared until onPostExecute sets it to
									// "done".
									CustomCropViewController.load_from = "internet";
									CustomCropViewController.OrignalBitmap = null;
									CustomCropViewController.tag = "";
									CustomCropViewController.image_url = image_path;

									new DownloadImageTask(
											(ImageView) findViewById(R.id.img_gallery_item))
											.execute(CustomCropViewController.image_url);
								}
							}
						});

						if(load_from_more) {
						img_adapter.notifyDataSetChanged();
						images_grid.notifyAll();
						}
					}

				} catch (Exception e) {
				}

				super.handleMessage(msg);
				break;

			}
		}
	};
	
	
	/**
	 * Downloads one image URL off the UI thread, then on the UI thread scales it with ScaleBitmap,
	 * stores it in CustomCropViewController.CropedBitmap and closes this screen with _goto set to
	 * "design". The constructor runs on the UI thread, so it shows the loading dialog and clears
	 * any earlier CropedBitmap before the download starts.
	 */
	private class DownloadImageTask extends
	AsyncTask<String, Void, Bitmap> {


	public DownloadImageTask(ImageView bmImage) {
		createCancelProgressDialog("Please Wait", "Loading image...", "");
		CustomCropViewController.CropedBitmap = null;

	}

	/**
	 * Returns null when the URL cannot be opened or decoded; the error is only logged.
	 */
	protected Bitmap doInBackground(String... urls) {
		
		Bitmap bitmap = null;
		try {
			
			String urldisplay = urls[0];
			InputStream in = new java.net.URL(urldisplay).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			
		} catch (Exception e) {
			Log.e("Error", ""+e.getMessage());
			e.printStackTrace();
		}
		return bitmap;
	}

	protected void onPostExecute(Bitmap result) {


		cancelDialog.dismiss();
		cancelDialog.hide();
		CustomCropViewController.tag = "done";



		// ScaleBitmap catches the exception a null input raises and returns null, which is how a
		// failed download reaches the check below.
		CustomCropViewController.CropedBitmap =ScaleBitmap(result);
		
		// A failed download leaves CropedBitmap null, and the design keeps its tile as it was.
		if (CustomCropViewController.CropedBitmap != null) {
			Log.d("CustomCropViewController.CropedBitmap", "CustomCropViewController.CropedBitmap = "+CustomCropViewController.CropedBitmap.getHeight());
			Log.d("CustomCropViewController.CropedBitmap", "CustomCropViewController.CropedBitmap = "+CustomCropViewController.CropedBitmap.getWidth());
		}

		// Setting _goto before leaving makes any later resume of this screen close it at once.
		_goto="design";
		onBackPressed();


	}

	}

	/**
	 * Longest side, in pixels, that ScaleBitmap lets through unchanged.
	 */
	float large_image_ratio = 1900f;
	
	/**
	 * Shrinks the bitmap so its longer side becomes large_image_ratio pixels, keeping the aspect
	 * ratio, and returns smaller images unchanged; square images take the height branch. Example:
	 * 3800x2000 gives temp_w 2.0 and a 1900x1000 result; 1200x2400 gives temp_h about 1.263 and
	 * 950x1900. Any exception, including a null input, yields null.
	 */
	public Bitmap ScaleBitmap(Bitmap input) {

		Bitmap output = null;
		try {
			int o_width = input.getWidth();
			int o_height = input.getHeight();
			float temp_w, temp_h;
			int scales_height, scales_width;

			if (o_width > o_height) {
				
				// The limit is inclusive, so a side of exactly 1900 is still passed through
				// createScaledBitmap, at the same size.
				if (o_width >= large_image_ratio) {
					temp_w = o_width / large_image_ratio;
					scales_width = (int) large_image_ratio;
					scales_height = Math.round(o_height / temp_w);

					output = Bitmap.createScaledBitmap(input, scales_width,
							scales_height, true);
				} else {
					output = input;
				}
			} else {
				if (o_height >= large_image_ratio) {
					temp_h = o_height / large_image_ratio;
					scales_width = Math.round(o_width / temp_h);
					scales_height = (int) large_image_ratio;

					output = Bitmap.createScaledBitmap(input, scales_width,
							scales_height, true);
				} else {

					output = input;
				}
			}

		} catch (Exception e) {
		}
		return output;

	}


}
