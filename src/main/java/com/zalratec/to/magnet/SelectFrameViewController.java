/*
 * Shows a paged grid of frame layouts read from an XML asset, and opens the design screen for the
 * one the user taps. onCreate shows a progress dialog and starts a background thread that runs
 * ReadXml and then ParseXml. ParseXml fills the shared Global.frame_array, computes the page count
 * and calls DesignSingleView once per frame to build a white thumbnail of empty tiles. After the
 * last thumbnail, a message to ImageHandler dismisses the dialog and calls AddPageItems once per
 * page; each call fills up to twelve slots and adds the page to the pager. Tapping a slot passes
 * its frame index to DesignViewController through static fields before starting it.
 */
package com.zalratec.to.magnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalratec.to.magnet.custom.FramesArray;
import com.zalratec.to.magnet.custom.Global;
import com.zalratec.to.magnet.pager2.PageIndicator;
import com.zalratec.to.magnet.pager2.Pager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SelectFrameViewController extends Activity {
	/**
	 * Divisor applied to every raw subframe coordinate, so a stored 640 becomes 64 before any
	 * further scaling.
	 */
	int scale_view_value = 10;
	static float scalex = 1,scaley = 1; 
	ImageView btn_back;
	FrameLayout f1,f2,f3,f4,f5,f6,f7,f8,f9,f10,f11,f12;
	/**
	 * Starting value only; ParseXml always replaces it before ImageHandler reads it.
	 */
	int total_pages = 30;
	/**
	 * Slots per page; ImageHandler steps each page's start index by this, and AddPageItems has
	 * exactly this many slots to fill.
	 */
	int no_per_page = 12;
	Pager pager;
	private static LayoutInflater inflater = null;
	int _page_number = 100;
	Global _global;
	RelativeLayout item1,item2,item3,item4,item5,item6,item7,item8,item9,item10,item11,item12;
	RelativeLayout item1_parent, item2_parent, item3_parent, item4_parent, item5_parent, item6_parent,item7_parent,item8_parent,
            item9_parent, item10_parent, item11_parent, item12_parent;
	PageIndicator indicator;
	/**
	 * Thumbnails are kept in Global.frame_array order, so a thumbnail's list index is also the
	 * frame index that ButtonClick passes on.
	 */
	public static ArrayList<RelativeLayout> main_thumbnails;
	/**
	 * Start index of the page being built; ImageHandler resets it to 0 and steps it by
	 * no_per_page, giving 0, 12, 24 and so on.
	 */
	static int frame_count = 0;

	static int selected_tile = 0;
	static String selectedImagePath = "";
	static Uri selectedImage = null;
	public static int selected_image_count;
	DesignViewController.LoadImage AsyncImageLoading;
	
	/**
	 * Stores the screen size in Global and the scale from card size to screen size. AddPageItems
	 * writes the same static scalex and scaley, so whichever of the two runs last sets the values.
	 */
	protected void onResume() {
        super.onResume();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        SelectFrameViewController.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Global.device_height = displaymetrics.heightPixels;
        Global.device_width = displaymetrics.widthPixels;
		
		scalex = Global.device_width * 1.0f/ Global.card_width;
        scaley = Global.device_height * 1.0f/ Global.card_height;
	} 
	

     /**
      * Wires the back button and the page indicator on the UI thread, then hands loading to a
      * background thread so the dialog can show while the XML is read and parsed.
      */
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.select_frame);
          
          btn_back=(ImageView)findViewById(R.id.imageView1);

          pager = (Pager)findViewById(R.id.horizontalPager1);
    	  indicator = (PageIndicator) findViewById(R.id.indicator);
    	  indicator.setPager(pager);

        _global = new Global();
    		try {
    			createCancelProgressDialog("","Loading Frames","");
    			// Frames are parsed off the UI thread; ImageHandler builds the pages afterwards
    			Runnable my_run = new Runnable() {
					public void run() {
						ParseXml(ReadXml("pictomagnet.xml"));
					}
    			};
    			// A null thread group makes the new thread join the current thread's group.
    			Thread th = new Thread(null, my_run, "thread");
    			th.start();
    			
    		} catch (Exception e) {
    			
    		}
          
          btn_back.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				onBackPressed();
  			}
  		});
     }
     /**
      * Reads the XML as a stream of start tags and relies on their order within each entry. An
      * "entry" tag starts a new FramesArray, "totalsubframe" sets the expected count, "frame_img"
      * sets the image and a fresh subframe list, and each "subframe" adds to that list. An entry
      * is added to Global.frame_array only when its subframe count reaches the parsed total, so an
      * entry with fewer subframes than declared is dropped. On a parser or IO error the stack
      * trace is printed and the loop ends, keeping the entries added so far.
      */
     public void ParseXml(String xml){
    		Global.frame_array = new ArrayList<FramesArray>();
    		FramesArray items = null;
    		String totalsubframe = "";
    		try {
    			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    			factory.setNamespaceAware(true);
    			XmlPullParser xpp = factory.newPullParser();
    			xpp.setInput(new StringReader(xml));
    			int eventType = xpp.getEventType();
    			int temp_count = 0;
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				if(eventType == XmlPullParser.START_TAG)
    				{
    					String elemName = xpp.getName();						
    					if (elemName.equalsIgnoreCase("entry")) {
    						temp_count = 0;
    						items = new FramesArray();
    					}
    					// nextText reads the element's text and moves to its end tag. The string
    					// is kept outside the entry so that each subframe can be compared against
    					// it.
    					if (elemName.equalsIgnoreCase("totalsubframe")) {
    						totalsubframe = xpp.nextText();
    						items.total_frames = totalsubframe;
    					}
    					// Subframe tags are expected after frame_img, because this line replaces
    					// the list and drops anything already added to it.
    					if ( elemName.equalsIgnoreCase("frame_img")) {
    						String frame_id = xpp.nextText();
    						items.frame_img = frame_id;
    						items.subframes = new ArrayList<String>();
    					}
    					if ( elemName.equalsIgnoreCase("subframe")) {
    							String subframe = xpp.nextText();
    							items.subframes.add(subframe);
    							temp_count++;
    							// Integer.parseInt runs on every subframe, so totalsubframe must
    							// hold a plain integer; this method does not catch a
    							// NumberFormatException. With a total of "3", the entry is added
    							// on the third subframe. Any later subframes still go into the
    							// same list object but do not add the entry a second time.
    							if(temp_count == Integer.parseInt(totalsubframe))
    								Global.frame_array.add(items);
    					}
    				}
    				eventType = xpp.next();
    			}
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		Log.d("total_frames","total_frames = "+Global.frame_array.size());
    		// Zero to twelve frames give one page. Otherwise, for example, 25 frames give ceil(25
    		// / 12f) = ceil(2.08) = 3 pages.
    		if(Global.frame_array.size() <= no_per_page)
    			total_pages = 1;
    		else
    		{
    			// A part-filled last page still counts as a page.
    			total_pages = (int) Math.ceil(Global.frame_array.size()/(float) no_per_page);
    		}
    		Log.d("total_pages","total_pages = "+total_pages);

    		// Rebuilt on each parse so that its indexes start at 0 and line up with
    		// Global.frame_array.
    		main_thumbnails = new ArrayList<RelativeLayout>();
    		for(int i=0; i<Global.frame_array.size();i++)
    			DesignSingleView(i);	
		}
     /**
      * Shared by createCancelProgressDialog, which creates and shows it, and ImageHandler, which
      * dismisses it once the pages are built.
      */
     ProgressDialog cancelDialog = null;
		
     /**
      * Only msg is used; the title and button text parameters are ignored. Any exception while
      * creating or showing the dialog is swallowed.
      */
     private void createCancelProgressDialog(String title ,String msg, String btnTxt) {
			try{
			
				cancelDialog = new ProgressDialog(SelectFrameViewController.this);
				cancelDialog.setMessage(msg);
				cancelDialog.setCanceledOnTouchOutside(false);
				cancelDialog.show();
		
		}catch(Exception e){
				
		}
	}
	

	RelativeLayout inner_layout = null;
	/**
	 * Working values reused across all DesignSingleView calls. A subframe with fewer than four
	 * numbers keeps the previous subframe's values for the fields it lacks.
	 */
	int x=0,y=0,width = 0, height = 0;
	String text = "";

	
	/**
	 * Builds one thumbnail: a white, full-size layout holding one empty tile per subframe of the
	 * frame at index, each placed at its scaled rectangle. Adding to main_thumbnails keeps
	 * thumbnail order equal to frame order, and the call for the last index triggers page
	 * building.
	 */
	public void DesignSingleView(int index) {
		// A string resource selects the layout mode; in "normal" mode NewIntegerValue is also
		// applied to all four numbers.
		String from_layout = getString(R.string.from_layout);
		RelativeLayout layout_images = new RelativeLayout(SelectFrameViewController.this);
 		RelativeLayout.LayoutParams layout_images_params = new RelativeLayout.LayoutParams(
                 RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
 		layout_images.setLayoutParams(layout_images_params);
 		layout_images.setBackgroundColor(Color.WHITE);

 		// Reset for each thumbnail, so it only ever holds the tiles of the frame being built.
 		tiles_array = new ArrayList<RelativeLayout>();
 		for(int i =0; i<Global.frame_array.get(index).subframes.size(); i++)
 		{
 			// Each subframe is "x, y, width, height"
 			String temp = Global.frame_array.get(index).subframes.get(i)+",";
 			// Because of the comma added on the previous line, every field, including the last,
 			// ends at a comma. Text between commas is stripped of spaces and parsed by position.
 			// For "150, 90, 640, 450", positions 0 to 3 give x 15, y 9, width 64 and height 45
 			// after dividing by 10. In "normal" mode these become 12, 7, 53 and 37.
 			char[] arr = temp.toCharArray();
 			text = "";
 			count = 0;
 			next_count = 0;
 			for(int j=0; j<arr.length; j++)
 			{
 				if(arr[j]== ',')
 				{
 					// next_count points just past the previous comma, so the substring holds
 					// exactly one field.
 					text = temp.substring(next_count,j);
    			text=text.replace(" ","");
 					if(count == 0)
 					{
 						x = Integer.parseInt(text)/scale_view_value;
 						if(from_layout.equalsIgnoreCase("normal"))
 							x = NewIntegerValue(x);
 					}
 					if(count == 1)
 					{
 						y = Integer.parseInt(text)/scale_view_value;
 						if(from_layout.equalsIgnoreCase("normal"))
 							y = NewIntegerValue(y);
 					}
 					if(count == 2)
 					{
 						width = Integer.parseInt(text)/scale_view_value;
 						if(from_layout.equalsIgnoreCase("normal"))
 							width = NewIntegerValue(width);
 					}
 					if(count == 3)
 					{
 						height = Integer.parseInt(text)/scale_view_value;
 						if(from_layout.equalsIgnoreCase("normal"))
 							height = NewIntegerValue(height);
 					}
 					// A fifth or later field is cut out but matches no position, so it is ignored.
 					count++;
 					next_count = j+1;
 				}
 			}
 			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	                   RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	            
             // Each tile is shrunk by 4 and shifted by 2 on both axes, leaving a 2-pixel gap on
             // every side. The "normal" example above gives width 49, height 33, left 14 and top
             // 9.
             params.width = width-4;
             params.height = height-4;
        			params.leftMargin = (x+2);
             params.topMargin = (y+2);
 			inner_layout = new RelativeLayout(SelectFrameViewController.this);
 			inner_layout.setLayoutParams(params);
			inner_layout.setBackgroundResource(R.drawable.empty_tile);
 			// Tags run empty_0, empty_1 and so on, by subframe position within this frame.
 			inner_layout.setTag("empty_"+i);
 			tiles_array.add(inner_layout);
 		}
 		
 		
 		for(int j=0; j<tiles_array.size(); j++)
			layout_images.addView(tiles_array.get(j));
 		layout_images.setPadding(2, 2, 2, 2);
 		main_thumbnails.add(layout_images);
 		
 	    // Only the call for the last frame posts message 1, so ImageHandler runs once, after all
 	    // thumbnails exist. With no frames, DesignSingleView is never called and no message is
 	    // posted.
 	    if(Global.frame_array.size()-1==index)
         {
	 		Message msg = new Message();
 			msg.what = 1;
			ImageHandler.sendMessage(msg);
         }
		
	}
	
	

	
	 /**
	  * Built with the no-argument constructor while the activity is being created, so it is bound
	  * to the main thread's looper. The background parse can therefore hand page building back to
	  * that thread.
	  */
	 public Handler ImageHandler =new Handler(){
			@Override
			public void handleMessage(Message msg){
				
				switch (msg.what) {
				// All thumbnails are ready: build the pages
				case 1:
					try{
						
						cancelDialog.dismiss();
						cancelDialog.hide();
						
						Log.d("total_response", "total_response = "+main_thumbnails.size());
						// Must be set before AddPageItems runs, since each page is inflated with
						// it.
						inflater = (LayoutInflater)SelectFrameViewController.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						// Reset so that page building starts again from the first thumbnail.
						frame_count = 0;
						if(total_pages == 1)
			    			indicator.setVisibility(View.INVISIBLE);
			    		else
			    			indicator.setVisibility(View.VISIBLE);
						// Each call gets the start index of its page. With 25 thumbnails and 3
						// pages, the calls receive 0, 12 and 24, and the last page fills only one
						// slot.
						for(int i=0; i<total_pages;i++){
							AddPageItems(frame_count);
							frame_count += no_per_page;  
						}
						
						cancelDialog.dismiss();
						cancelDialog.hide();
					}catch(Exception e){}
				
				super.handleMessage(msg);
				break;
				}
			}
		};
	
	 
		//Make thumbnail image from view
		public static Bitmap loadBitmapFromView(RelativeLayout drawingCanvas) {
		    // Measures the layout at exactly the width and height in its layout params, then draws
		    // it onto a bitmap of Global.card_width by Global.card_height. RGB_565 has no alpha
		    // channel. If anything throws, the result stays null.
		    Bitmap overAllDrawing = null;
		    try{
		    drawingCanvas.measure(View.MeasureSpec.makeMeasureSpec(
		    		drawingCanvas.getLayoutParams().width, View.MeasureSpec.EXACTLY),
		    		View.MeasureSpec.makeMeasureSpec(drawingCanvas.getLayoutParams().height,
		    		View.MeasureSpec.EXACTLY));
		    overAllDrawing = Bitmap.createBitmap(Global.card_width, Global.card_height,Bitmap.Config.RGB_565);
		    Canvas canvas = new Canvas(overAllDrawing);
		    drawingCanvas.draw(canvas);
		    }catch(Exception e)
		    {
		    	
		    }
		    return overAllDrawing;
		}
		
		/**
		 * Parse cursor for DesignSingleView: count is the field position within a subframe, and
		 * next_count is the start index of the current field.
		 */
		int count = 0,next_count = 0;
		ArrayList<RelativeLayout> tiles_array;
		
		/**
		 * Builds one page for the thumbnails starting at index. It first turns the screen size
		 * into one grid cell (width divided by 3, height by 4, each minus a margin) and derives
		 * the scale from a fixed frame size to that cell, storing both in Global. It then inflates
		 * a page, scales all twelve frame holders and fills each slot whose index is within
		 * main_thumbnails. If an exception is thrown inside the try, it is swallowed and that page
		 * is not added.
		 */
		public void AddPageItems(int index)
		{

		    DisplayMetrics displaymetrics = new DisplayMetrics();
	        SelectFrameViewController.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        Global.device_height = displaymetrics.heightPixels;
	        Global.device_width = displaymetrics.widthPixels;
	        
	        String from_layout = getString(R.string.from_layout);
	       
	        if(from_layout.equalsIgnoreCase("normal"))
	        {
				  int frame_width = 137, frame_height =182;
				  // On a 1080 by 1920 screen, for example, the cell is 1080/3 - 60 = 300 wide and
				  // 1920/4 - 75 = 405 high, giving scalex = 300/137 ≈ 2.19 and scaley = 405/182 ≈
				  // 2.23. Global.device_width and device_height now hold the cell size rather than
				  // the screen size until onResume sets them again.
				  Global.device_width = (Global.device_width/3)-60;
				  Global.device_height = (Global.device_height/4)-75;
				  scalex = Global.device_width * 1.0f/ frame_width;
		          scaley = Global.device_height * 1.0f/ frame_height;
	        }
	        else
	        {
	        	  // Same mapping for other layout modes, with different margins and a 164 by 218
	        	  // base frame.
	        	  int frame_width = 164, frame_height =218;
	        	  Global.device_width = (Global.device_width/3)-100;
				  Global.device_height = (Global.device_height/4)-55;
				  scalex = Global.device_width * 1.0f/ frame_width;
		          scaley = Global.device_height * 1.0f/ frame_height;
	        }
		  // Copied into Global, which the frame holders below read their scale from.
		  Global.scaleX = scalex;
		  Global.scaleY = scaley;
		
			// A fresh page view is inflated on each call, so every page has its own twelve slots.
			final View vi  = inflater.inflate(R.layout.page, null);
			  
         // Slot n on this page shows thumbnail index + n - 1; a page starting at 12 covers
         // thumbnails 12 through 23.
         final  int page_index_1 = index; 
         final  int page_index_2 = index + 1 ; 
         final  int page_index_3 = index + 2 ;  
         final  int page_index_4 = index + 3 ; 
         final  int page_index_5 = index + 4 ; 
         final  int page_index_6 = index + 5 ; 
         final  int page_index_7 = index + 6 ; 
         final  int page_index_8 = index + 7 ; 
         final  int page_index_9 = index + 8 ; 
         final  int page_index_10 = index + 9 ; 
         final  int page_index_11 = index + 10 ; 
         final  int page_index_12 = index + 11 ; 
        
         // These lookups overwrite the item, parent and frame fields on every call, so the fields
         // always point at the most recently built page.
         item1_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item1);
         item2_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item2);
         item3_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item3);
         item4_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item4);
         item5_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item5);
         item6_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item6);
         item7_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item7);
         item8_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item8);
         item9_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item9);
         item10_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item10);
         item11_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item11);
         item12_parent = (RelativeLayout)vi.findViewById(R.id.layout_page_item12);
   
         
        item1 = (RelativeLayout)vi.findViewById(R.id.layout_page_i1);
        item2 = (RelativeLayout)vi.findViewById(R.id.layout_page_i2);
        item3 = (RelativeLayout)vi.findViewById(R.id.layout_page_i3);
        item4 = (RelativeLayout)vi.findViewById(R.id.layout_page_i4);
        item5 = (RelativeLayout)vi.findViewById(R.id.layout_page_i5);
        item6 = (RelativeLayout)vi.findViewById(R.id.layout_page_i6);
        item7 = (RelativeLayout)vi.findViewById(R.id.layout_page_i7);
        item8 = (RelativeLayout)vi.findViewById(R.id.layout_page_i8);
        item9 = (RelativeLayout)vi.findViewById(R.id.layout_page_i9);
        item10 = (RelativeLayout)vi.findViewById(R.id.layout_page_i10);
        item11 = (RelativeLayout)vi.findViewById(R.id.layout_page_i11);
        item12 = (RelativeLayout)vi.findViewById(R.id.layout_page_i12);
        
        f1 = (FrameLayout)vi.findViewById(R.id.layout_page_frame1);
        f2 = (FrameLayout)vi.findViewById(R.id.layout_page_frame2);
        f3 = (FrameLayout)vi.findViewById(R.id.layout_page_frame3);
        f4 = (FrameLayout)vi.findViewById(R.id.layout_page_frame4);
        f5 = (FrameLayout)vi.findViewById(R.id.layout_page_frame5);
        f6 = (FrameLayout)vi.findViewById(R.id.layout_page_frame6);
        f7 = (FrameLayout)vi.findViewById(R.id.layout_page_frame7);
        f8 = (FrameLayout)vi.findViewById(R.id.layout_page_frame8);
        f9 = (FrameLayout)vi.findViewById(R.id.layout_page_frame9);
        f10 = (FrameLayout)vi.findViewById(R.id.layout_page_frame10);
        f11 = (FrameLayout)vi.findViewById(R.id.layout_page_frame11);
        f12 = (FrameLayout)vi.findViewById(R.id.layout_page_frame12);
	
	try{	
        // Every frame holder gets the same scale, whether or not its slot receives a thumbnail.
        f1.setScaleX(Global.scaleX);
        f1.setScaleY(Global.scaleY);
        f2.setScaleX(Global.scaleX);
        f2.setScaleY(Global.scaleY);
        f3.setScaleX(Global.scaleX);
        f3.setScaleY(Global.scaleY);
        f4.setScaleX(Global.scaleX);
        f4.setScaleY(Global.scaleY);
        f5.setScaleX(Global.scaleX);
        f5.setScaleY(Global.scaleY);
        f6.setScaleX(Global.scaleX);
        f6.setScaleY(Global.scaleY);
        f7.setScaleX(Global.scaleX);
        f7.setScaleY(Global.scaleY);
        f8.setScaleX(Global.scaleX);
        f8.setScaleY(Global.scaleY);
        f9.setScaleX(Global.scaleX);
        f9.setScaleY(Global.scaleY);
        f10.setScaleX(Global.scaleX);
        f10.setScaleY(Global.scaleY);
        f11.setScaleX(Global.scaleX);
        f11.setScaleY(Global.scaleY);
        f12.setScaleX(Global.scaleX);
        f12.setScaleY(Global.scaleY);
        item1_parent.setPadding(-2500, -2500, -2500, -2500);
        item2_parent.setPadding(-2500, -2500, -2500, -2500);
        item3_parent.setPadding(-2500, -2500, -2500, -2500);
        item4_parent.setPadding(-2500, -2500, -2500, -2500);
        item5_parent.setPadding(-2500, -2500, -2500, -2500);
        item6_parent.setPadding(-2500, -2500, -2500, -2500);
        item7_parent.setPadding(-2500, -2500, -2500, -2500);
        item8_parent.setPadding(-2500, -2500, -2500, -2500);
        item9_parent.setPadding(-2500, -2500, -2500, -2500);
        item10_parent.setPadding(-2500, -2500, -2500, -2500);
        item11_parent.setPadding(-2500, -2500, -2500, -2500);
        item12_parent.setPadding(-2500, -2500, -2500, -2500);
        
        			// Slots past the last thumbnail stay empty, with no tag or listener. The tag
        			// holds the Integer thumbnail index, which the listener turns back into a
        			// string for ButtonClick.
        			if(page_index_1 < main_thumbnails.size())
	    	        {
	    	            item1.setTag(page_index_1);
	    	            item1.addView(main_thumbnails.get(page_index_1));
	    	        	// The listener reads the index from the tapped view's tag rather than from
	    	        	// the local variable; both hold the same value.
	    	        	item1.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	            
	    	        }
	    	        if(page_index_2 < main_thumbnails.size())
	    	        {
	    	            item2.setTag(page_index_2);
	    	            item2.addView(main_thumbnails.get(page_index_2));
	    	            item2.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	        }
	    	        if(page_index_3 < main_thumbnails.size())
	    	        {
	    	            item3.setTag(page_index_3);
	    	            item3.addView(main_thumbnails.get(page_index_3));
	    	            item3.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	        }
	    	        if(page_index_4<main_thumbnails.size())
	    	        {
	    	            item4.setTag(page_index_4);
	    	            item4.addView(main_thumbnails.get(page_index_4));
	    	            item4.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	        }
	    	        if(page_index_5 <main_thumbnails.size())
	    	        {
	    	            item5.setTag(page_index_5);
	    	            item5.addView(main_thumbnails.get(page_index_5));
	    	            item5.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	        }
	    	        if(page_index_6 <main_thumbnails.size())
	    	        {
	    	          item6.setTag(page_index_6);
	    	          item6.addView(main_thumbnails.get(page_index_6));
	    	          item6.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	        }
	    	        if(page_index_7 < main_thumbnails.size())
	    	        {
	    	            item7.setTag(page_index_7);
	    	            item7.addView(main_thumbnails.get(page_index_7));
	    	            item7.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	        }
	    	        if( page_index_8 <main_thumbnails.size())
	    	        {
	    	            item8.setTag(page_index_8);
	    	            item8.addView(main_thumbnails.get(page_index_8));
	    	            item8.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	        }
	    	        if(page_index_9 <main_thumbnails.size())
	    	        {
	    	            item9.setTag(page_index_9);
	    	            item9.addView(main_thumbnails.get(page_index_9));    	
	    	            item9.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	        }
	    	        if(page_index_10<main_thumbnails.size())
	    	        {
	    	            item10.setTag(page_index_10);
	    	            item10.addView(main_thumbnails.get(page_index_10));    	
	    	            item10.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	        }
	    	        if(page_index_11<main_thumbnails.size())
	    	        {
	    	            item11.setTag(page_index_11);
	    	            item11.addView(main_thumbnails.get(page_index_11)); 
	    	            item11.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	        }
	    	        if(page_index_12<main_thumbnails.size())
	    	        {
	    	            item12.setTag(page_index_12);
	    	            item12.addView(main_thumbnails.get(page_index_12));    	
	    	            item12.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			String tag = v.getTag().toString();
				    			Log.d("tag", "tag = "+tag);
				    			ButtonClick(tag);
				    		}
				    	});
	    	        }

 		// Pages are added in call order, so pager order matches thumbnail order.
 		pager.addPage(vi);
      	}catch(Exception e)
      	{
      		
      	}
		}
		/**
		 * The tag is the decimal thumbnail index, which is also the frame index in
		 * Global.frame_array. This sets the frame index and default ratio and border values on
		 * DesignViewController, clears the previous design images and tile lists, and then starts
		 * that screen.
		 */
		public void ButtonClick(String buttonTag)
		{		
			DesignViewController.array_index = Integer.parseInt(buttonTag);
			DesignViewController.ratioWidth=1;
			DesignViewController.ratioHeight=1;
			DesignViewController.borderWidth = 10;
			Global.designOrderImage =null;
			Global.designImage = null;
			Global.btmpArr = new ArrayList<>();
			DesignViewController.tiles_array = new ArrayList<>();
			Intent in = new Intent();
			// If DesignViewController is already in the task, the activities above it are closed
			// instead of another copy being stacked on top.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.setClass(SelectFrameViewController.this, DesignViewController.class);
			startActivity(in);
		}
		
		/**
		 * Divides by 1.2 and truncates toward zero. Math.nextUp first raises the float quotient by
		 * one unit in the last place, so a quotient that float rounding leaves just below a whole
		 * number still truncates to that number. For example, 45 gives 37.5 and then 37, and 64
		 * gives 53.33 and then 53.
		 */
		public int NewIntegerValue(int value){
			return 
					(int)Math.nextUp(value/1.2f);
		}
	
	/**
	 * Loads assets/frames/<file_name> into memory one byte at a time.
	 * ByteArrayOutputStream.toString then decodes it with the platform default charset. On an
	 * IOException the stack trace is printed.
	 */
	private String ReadXml(String file_name) {
		ByteArrayOutputStream outputStream = null;
		try {
			InputStream inputStream;
			inputStream = getAssets().open("frames/" + file_name);
			System.out.println(inputStream);
			outputStream = new ByteArrayOutputStream();
			int i;
			// read returns -1 only at the end of the stream, so the loop copies every byte.
			i = inputStream.read();
			while (i != -1) {
				outputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outputStream.toString();
	}
}
