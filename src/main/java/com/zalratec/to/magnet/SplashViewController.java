/*
 * Start screen that resets the shared design state, records the screen size and leads to frame
 * selection, the about screen or a plain-text share. onCreate makes the storage folders, deletes
 * the other-data folder with its contents, and clears the Global images, the design index and the
 * lists. onResume, which Android runs after onCreate, stores the current width and height through
 * Global.StoreFile. Start sets DesignViewController.array_index to -100 before opening frame
 * selection.
 */
package com.zalratec.to.magnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.zalratec.to.magnet.custom.Global;

import java.io.File;
import java.util.ArrayList;

public class SplashViewController extends Activity {
	ImageView btn_start, btn_share, btn_about;
	Global _global;

	@Override
	protected void onResume() {
		super.onResume();
		
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Read again on every resume, so the stored values follow the current orientation.
		Global.device_height = displaymetrics.heightPixels;
		Global.device_width = displaymetrics.widthPixels;
		
		// _global is assigned in onCreate, which runs before the first onResume.
		_global.StoreFile(SplashViewController.this, Global.device_width+"", "width");
		_global.StoreFile(SplashViewController.this, Global.device_height+"", "height");
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		btn_start = (ImageView) findViewById(R.id.btn_splash_start);
		btn_share = (ImageView) findViewById(R.id.btn_splash_share);
		btn_about = (ImageView) findViewById(R.id.btn_splash_about);

		_global = new Global();
		try{
		File root = new File(Environment.getExternalStorageDirectory(), getString(R.string.application_name));
		if (!root.exists()) 
		{
		root.mkdirs();	
						
		}
		File root_aviary = new File(Environment.getExternalStorageDirectory(), Global.other_data_folder_name_in_sc_card);
		if (!root_aviary.exists()) 
		{
		root_aviary.mkdirs();	
						
		}	
			// Removes the folder and everything in it, including the JPEG that
			// PreviewViewController.WriteImageInSdCard saves at this same path.
			DeleteRecursive(root_aviary);
			Global.designOrderImage=null;
			Global.designImage=null;
			DesignViewController.array_index = 0;
			Global.btmpArr =new ArrayList<>();
			DesignViewController.tiles_array =  new ArrayList<>();
			
		}catch(Exception e){}
		
		
		btn_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DesignViewController.array_index = -100;
				Intent in = new Intent();
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.setClass(SplashViewController.this, SelectFrameViewController.class);
				startActivity(in);
			}
		});
		
		btn_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent();
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.setClass(SplashViewController.this, AboutSelectionViewController.class);
				startActivity(in);
			}
		});
		
		btn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				    sharingIntent.setType("text/plain");
				    
				    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Global.ShareMessageSubject);
				    sharingIntent.putExtra(Intent.EXTRA_TEXT, Global.ShareMessageText);
				    startActivity(Intent.createChooser(sharingIntent, getString(R.string.application_name)+"-Share"));
			}
		});
	}

	/**
	 * Depth-first, so children are deleted before their directory, since File.delete does not
	 * remove a non-empty directory. If listFiles returns null, the exception is swallowed and that
	 * entry is left in place.
	 */
	void DeleteRecursive(File fileOrDirectory) {
		try {
			if (fileOrDirectory.isDirectory()) {
				for (File child : fileOrDirectory.listFiles()) {
					DeleteRecursive(child);
				}
			}
			fileOrDirectory.delete();

		} catch (Exception e) {
		}
	}
}
