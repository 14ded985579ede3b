/*
 * Shows the user's design inside a card-sized frame and lets them save it, share it or order it.
 * On create, AsyncScaling reads the screen size, sizes the frame to Global.card_width by
 * Global.card_height and scales it to fit, then puts Global.designImage into a full-size layer and
 * a downscaled layer. Save, share and buy-now each render layout_capture to a bitmap through
 * loadBitmapFromView. Save and share write a JPEG on a worker thread, and share then posts to
 * ShareHandler, which opens a chooser. Buy-now keeps the capture in Global.designOrderImage, and
 * BuyNowHandler then restores the preview layers and starts the upload screen.
 */
package com.zalratec.to.magnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalratec.to.magnet.async.fileuploading.ProgressBarUpload;
import com.zalratec.to.magnet.custom.Global;
import com.zalratec.to.magnet.custom.ImageLoaderBuyNow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PreviewViewController extends Activity {

	RelativeLayout layout_capture;
	FrameLayout layout_frame;
	RelativeLayout layout_frame_parent;
	ImageView img_orignal,img_lines, img_share, btn_back,img_design, img_buy_now;
	Button btn_save;
	
	File ImageFile, root, root_aviary;
	
	Global _global;
	
	/**
	 * Overlays picked by DesignViewController.array_index in onPostExecute; there are 22 entries,
	 * so only indices 0 to 21 resolve.
	 */
	Integer[] linesArray = { R.drawable.lines_1, R.drawable.lines_2,
			R.drawable.lines_3, R.drawable.lines_4, R.drawable.lines_5,
			R.drawable.lines_6, R.drawable.lines_7, R.drawable.lines_8,
			R.drawable.lines_9, R.drawable.lines_10, R.drawable.lines_11,
			R.drawable.lines_12, R.drawable.lines_13, R.drawable.lines_14,
			R.drawable.lines_15, R.drawable.lines_16, R.drawable.lines_17,
			R.drawable.lines_18, R.drawable.lines_19, R.drawable.lines_20,
			R.drawable.lines_21, R.drawable.lines_22 };
	ImageLoaderBuyNow img_loader;
	/**
	 * Used on all four sides of layout_frame_parent in onPreExecute.
	 */
	int left_right_padding = -35500, top_bottom_padding = -35500;
	 
	 /**
	  * Kept as a field so the share worker thread can read the bitmap drawn by the click handler.
	  */
	 Bitmap capture_view = null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		
		btn_back=(ImageView) findViewById(R.id.imageView1);
		
		layout_frame_parent =(RelativeLayout) findViewById(R.id.layout_frame_parent);
		
		layout_frame =(FrameLayout) findViewById(R.id.layout_frame);
		layout_capture =(RelativeLayout) findViewById(R.id.layout_borders);
		
		img_design=(ImageView) findViewById(R.id.img_design);
		img_lines=(ImageView) findViewById(R.id.img_lines);
		btn_save = (Button) findViewById(R.id.button1);
		img_share =(ImageView)findViewById(R.id.btn_preview_share);
		img_buy_now= (ImageView) findViewById(R.id.btn_buy_now);
		
		img_orignal =(ImageView)findViewById(R.id.imageView2);
		// Used only for the StoreFile calls in AsyncScaling.onPreExecute.
		_global = new Global();
		AsyncScaling scaling = new AsyncScaling();
		// Must be set before execute, because onPreExecute shows its progress dialog with this
		// context.
		scaling.activityContext = PreviewViewController.this;
		scaling.execute("");
		
	
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The capture happens synchronously on the UI thread; only the JPEG write moves to
				// a background thread.
				WriteImageInSdCard(loadBitmapFromView(layout_capture));
			}

		});
		
		img_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Sharing goes ahead only when CheckInternetConnectivity returns "yes",
					// compared without regard to case; any other answer shows a toast.
					if (Global.CheckInternetConnectivity(PreviewViewController.this).equalsIgnoreCase("yes")) 
					{	
					
					// The file goes in the app-name folder and then the other-data subfolder;
					// ShareHandler rebuilds this same path to find it.
					File	main_root = new File(Environment.getExternalStorageDirectory(), getString(R.string.application_name));
						if (!main_root.exists()) {
							main_root.mkdirs();	
														
						}
						
					root =new File(main_root, Global.other_data_folder_name_in_sc_card) ;
						if (!root.exists()) {
							root.mkdirs();	
													
						}
					
					// Drawn here on the UI thread, so the worker never reuses a bitmap left over
					// from an earlier share.
					capture_view = loadBitmapFromView(layout_capture);
			     	Runnable save_runnable = new Runnable() {
						
					public void run() throws OutOfMemoryError {
							// Each share overwrites the same file name, so only the latest preview
							// is kept.
							
							File file = new File(root,"PicToMagnet-Preview.jpg");
							OutputStream fOut_main = null;
							try 
							{
								fOut_main = new FileOutputStream(file);
								capture_view.compress(Bitmap.CompressFormat.JPEG, 100, fOut_main);
								fOut_main.flush();
								fOut_main.close();
								// Also adds a copy of the file to the device's media store.
								MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
							} 
							catch (FileNotFoundException e) 
							{
								e.printStackTrace();
							}
							catch (IOException e) 
							{
								e.printStackTrace();
							}
							// Posted whether or not the write succeeded, so the dialog is
							// dismissed and the chooser opens even after an IOException.
							Message msg = new Message();					
							msg.what = 1;
							ShareHandler.sendMessage(msg);
						}
					 };				
					  Thread th = new Thread(null, save_runnable, "thread");
					  th.start();
					  // The dialog reference is stored in cancelDialog, which ShareHandler
					  // dismisses when the worker reports back.
					  createCancelProgressDialog(getString(R.string.please_wait));
						
					}
		
					else 

					{
					Toast.makeText(PreviewViewController.this, getString(R.string.notwork_error_text), Toast.LENGTH_SHORT).show();
					}

			
				} 
					
				catch (Exception e) 
				{
					
				}

			}
		});

		img_buy_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Global.CheckInternetConnectivity(PreviewViewController.this).equalsIgnoreCase("yes")) 
				{	
			

			// The lines overlay and full-size design are shown only while the bitmap is captured.
			// BuyNowHandler switches back to the scaled original afterwards.
			img_lines.bringToFront();
			img_lines.setVisibility(View.VISIBLE);

			img_design.setVisibility(View.VISIBLE);
			img_orignal.setVisibility(View.INVISIBLE);
			// Replaces any image from an earlier order, with null if the capture fails.
			Global.designOrderImage = loadBitmapFromView(layout_capture);
			BuyNowHandler.sendEmptyMessage(1);
				}
				
				else 
				{
				Toast.makeText(PreviewViewController.this, getString(R.string.notwork_error_text), Toast.LENGTH_SHORT).show();
				}
			}

		});
		
		
		
	}

	/**
	 * Measures the layout at exactly its layout-param width and height, then draws it onto a new
	 * bitmap of the card size from Global rather than the view's size. Any exception is swallowed,
	 * so callers get null.
	 */
	public static Bitmap loadBitmapFromView(RelativeLayout drawingCanvas)
	{
	    Bitmap overAllDrawing = null;
	    try
	    {
	    	drawingCanvas.measure(View.MeasureSpec.makeMeasureSpec(drawingCanvas.getLayoutParams().width, View.MeasureSpec.EXACTLY),
	    			View.MeasureSpec.makeMeasureSpec(drawingCanvas.getLayoutParams().height, View.MeasureSpec.EXACTLY));
		    // ARGB_8888 takes four bytes per pixel; for example, a 600 by 400 card needs 960,000
		    // bytes.
		    overAllDrawing=Bitmap.createBitmap(Global.card_width, Global.card_height, Bitmap.Config.ARGB_8888); 
		    Canvas canvas = new Canvas(overAllDrawing);
		    drawingCanvas.draw(canvas);
	    }
	    catch (Exception e) {
		}
	    
	    return overAllDrawing;
	}
	
	/**
	 * Creates the app-name folder and, directly under external storage, the other-data folder,
	 * then writes the JPEG on a new thread. Nothing reports when the write finishes.
	 */
	public void WriteImageInSdCard(final Bitmap img)
		   {
		
			   File root = new File(Environment.getExternalStorageDirectory(), getString(R.string.application_name));
				if (!root.exists()) 
				{
				root.mkdirs();	
								
				}
				root_aviary = new File(Environment.getExternalStorageDirectory(), Global.other_data_folder_name_in_sc_card);
				if (!root_aviary.exists()) 
				{
				root_aviary.mkdirs();	
								
				}
			 
		     	Runnable save_runnable = new Runnable() {
					
				public void run() throws OutOfMemoryError {
							
						  // Fixed name, so each save overwrites the previous one.
						  ImageFile = new File(root_aviary,"PicToMagnet_android.jpg");
					
							try 
							{
								OutputStream fOut_main = new FileOutputStream(ImageFile);
								img.compress(Bitmap.CompressFormat.JPEG, 100, fOut_main);
								fOut_main.flush();
								fOut_main.close();
								MediaStore.Images.Media.insertImage(getContentResolver(), ImageFile.getAbsolutePath(), ImageFile.getName(), ImageFile.getName());
							} 
							catch (FileNotFoundException e) 
							{
								e.printStackTrace();
							}
							catch (IOException e) 
							{
								e.printStackTrace();
							}
					 }
					 };				
					  Thread th = new Thread(null, save_runnable, "thread");
					  th.start();	
		   }
		
	
	/**
	 * Created during activity construction on the main thread, so it binds to the main looper and
	 * the worker's message is handled on the UI thread.
	 */
	public Handler ShareHandler =new Handler()
	{
		public void handleMessage(Message msg) 
		{
	    	switch (msg.what)
			{
			case 1:
			try
			{
				cancelDialog.dismiss();
				cancelDialog.hide();
			
					File main_root = new File(Environment.getExternalStorageDirectory(), getString(R.string.application_name));
					if (!main_root.exists()) {
					main_root.mkdirs();	
								 	
					}
					root = new File(main_root,Global.other_data_folder_name_in_sc_card );
					if (!root.exists()) {
					root.mkdirs();	
								 	
					}
				
					
				 String image_path = new File(root,"PicToMagnet-Preview.jpg").getAbsolutePath();
				
				
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TITLE, Global.ShareMessageSubject);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, Global.ShareMessageSubject);
				shareIntent.putExtra(Intent.EXTRA_TEXT, Global.ShareMessageText);
				if(!image_path.equalsIgnoreCase("")){
				shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(image_path)));
				shareIntent.setType("image/*");
				}
				// Gives the receiving app read access to the stream URI.
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(shareIntent, "Choose Application"));
			}
			catch (Exception e) {
			}
			super.handleMessage(msg);
			break;
		
				default:
				break;
		
			}
      	}
    	};
    	
    	
    	/**
    	 * The buy-now click posts here after capturing, so the layers are switched back only once
    	 * that click handler has returned.
    	 */
    	public Handler BuyNowHandler =new Handler()
    	{
    		public void handleMessage(Message msg) 
    		{
    	    	switch (msg.what)
    			{
    			case 1:
    			try
    			{
    			
    						img_lines.setVisibility(View.INVISIBLE);
    						img_design.setVisibility(View.INVISIBLE);
    						img_orignal.bringToFront();
    						img_orignal.setVisibility(View.VISIBLE);
    						
    						OrderViewController.onBackTag ="";
    						Intent in =  new Intent();
    						// With CLEAR_TOP, any activities above an existing ProgressBarUpload
    						// in the task are removed.
    						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    						in.setClass(PreviewViewController.this, ProgressBarUpload.class);
    						startActivity(in);
    					
    			}
    			catch (Exception e) {
    			}
    			super.handleMessage(msg);
    			break;
    		
    				default:
    				break;
    		
    			}
          	}
        	};
	ProgressDialog cancelDialog = null;
	
	/**
	 * Each call replaces cancelDialog with a new dialog, and ShareHandler dismisses only the
	 * latest one.
	 */
	private void createCancelProgressDialog(String message) {

		try {
			cancelDialog = new ProgressDialog(this);
			cancelDialog.setMessage(message);
			cancelDialog.setCanceledOnTouchOutside(false);
			cancelDialog.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * When online, the button image is loaded from the remote link through ImageLoaderBuyNow, with
	 * the view tagged with the same link first; when offline, it uses the bundled drawable.
	 */
	public void ReplaceButtonImage()
	{
		img_loader = new ImageLoaderBuyNow(PreviewViewController.this);
		try 
		{
			if (Global.CheckInternetConnectivity(PreviewViewController.this).equalsIgnoreCase("yes")) 
			{
				String link = "http://images.example/app/images/buy-now.png";
				img_buy_now.setTag(link);
				img_loader.DisplayImage(link, PreviewViewController.this, img_buy_now);
			}
			else
			{
				img_buy_now.setImageResource(R.drawable.button_but_now);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shrinks the bitmap so its longer side equals Global.large_image_ratio, keeping the aspect
	 * ratio, and returns the input unchanged when that side is already smaller. Square images take
	 * the height branch. For example, with a ratio of 1000, a 3000 by 2000 image gives a factor of
	 * 3, so the result is 1000 by round(666.67) = 667. A null input makes the catch return null.
	 */
	public Bitmap ScaleBitmap(Bitmap input)
	{
		Bitmap output =null;
		try
		{
			int o_width = input.getWidth();
			int o_height = input.getHeight();
			
			if(o_width > o_height)
			{
				if(o_width >= Global.large_image_ratio)
				{
						float temp_w = o_width/Global.large_image_ratio;
						int scales_width =  (int) Global.large_image_ratio;
						int scales_height = Math.round(o_height/temp_w);
						output = Bitmap.createScaledBitmap(input, scales_width, scales_height, true);
				}
				else
				{
					output =input;
				}
				
			}
			else 
			{
				if(o_height >= Global.large_image_ratio)
				{
						float temp_h = o_height/Global.large_image_ratio;
						int scales_width =  Math.round(o_width/temp_h);
						int scales_height = (int) Global.large_image_ratio;
						output = Bitmap.createScaledBitmap(input, scales_width, scales_height, true);
				}
				else
				{
					output =input;
				}
				
			}
		}
		catch (Exception e) {
		}
		return output;
	}
	
	/**
	 * onPreExecute runs on the UI thread to read the screen size and size the frame,
	 * doInBackground works out the scale factors, and onPostExecute applies them and loads the
	 * images.
	 */
	public class AsyncScaling extends AsyncTask<String, Void, String> {

		protected Context activityContext;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() 
		{
			try 
			{
				dialog = ProgressDialog.show(activityContext, "",getString(R.string.please_wait), true);
				dialog.setCanceledOnTouchOutside(false);
				
				
				try
				{
					DisplayMetrics displaymetrics = new DisplayMetrics();
			    	// The raw screen size is stored first; the width and height are then reduced
			    	// by 200 and 600 before scaling. For example, 1080 by 1920 becomes 880 by
			    	// 1320.
			    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					Global.device_height = displaymetrics.heightPixels;
					Global.device_width = displaymetrics.widthPixels;
					
					_global.StoreFile(PreviewViewController.this, Global.device_height+"", "height");
					_global.StoreFile(PreviewViewController.this, Global.device_width+"", "width");
					
					Global.device_width =Global.device_width-200;	
					Global.device_height=Global.device_height-600;	
				
					// Fixes the frame at the card size, so the scale factors below map card pixels
					// onto the reduced screen area.
					RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(Global.card_width, Global.card_height);
					layout_frame.setLayoutParams(params);				
					layout_frame_parent.setPadding(left_right_padding, top_bottom_padding,left_right_padding ,top_bottom_padding);
				}
				catch (Exception e) {
				}
			
			} catch (Exception E) {
			}

		}

		@Override
		protected String doInBackground(String... image_path) {
		
			try 
			{  	
				
				// X and Y are scaled separately, so the aspect ratio can change. For example, 880
				// / 600 gives scaleX of about 1.467, and 1320 / 400 gives scaleY of 3.3.
				Global.scaleX = Global.device_width/(float) Global.card_width;
				Global.scaleY = Global.device_height/(float) Global.card_height;
				
			} catch (Exception e) {
				
			}
			return "complete";
		}
		@Override
		protected void onPostExecute(final String result) 
		{
			try 
			{
				dialog.cancel();
				// The view is scaled here on the UI thread, with the factors worked out in
				// doInBackground.
				layout_frame.setScaleX(Global.scaleX);
				layout_frame.setScaleY(Global.scaleY);	
				// If Global.designImage is null, this line throws and the catch skips all the
				// remaining setup.
				Log.d("design_image_width", "design_image_width = "+Global.designImage.getWidth());
				Log.d("design_image_height", "design_image_height = "+Global.designImage.getHeight());
				
				Log.d("layout_width", "layout_width = "+layout_frame.getWidth());
				Log.d("layout_height", "layout_height = "+layout_frame.getHeight());
				
				Log.d("DesignViewController.array_index", "DesignViewController.array_index = "+DesignViewController.array_index);
				img_design.setImageBitmap(Global.designImage);
				// DesignViewController.array_index has to be within 0 to 21 to select an overlay.
				img_lines.setImageResource(linesArray[DesignViewController.array_index]);
				img_lines.bringToFront();
				// Both full-size layers start hidden; only the downscaled original shows until
				// buy-now makes them visible for the capture.
				img_lines.setVisibility(View.INVISIBLE);
				img_design.setVisibility(View.INVISIBLE);
				img_orignal.setImageBitmap(ScaleBitmap(Global.designImage));
				ReplaceButtonImage();
				
			} catch (Exception e) {
			}
		}
	}

}
