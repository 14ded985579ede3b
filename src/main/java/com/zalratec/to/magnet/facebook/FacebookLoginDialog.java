/*
 * Shows the user's Facebook albums in a list and opens the chosen album in GalleryViewController.
 * onCreate builds the albums request from the stored access token and calls ListAlbums. ListAlbums
 * shows a blocking progress dialog and fetches the list on a background thread. That thread fills
 * the shared Global album id and name lists and posts message 1 to myViewUpdateHandler, which
 * closes the dialog and binds the names to the list on the UI thread. A row click uses its
 * position to pick the matching id and name from those lists.
 */
package com.zalratec.to.magnet.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalratec.to.magnet.GalleryViewController;
import com.zalratec.to.magnet.R;
import com.zalratec.to.magnet.custom.FacebookAlbumsAdapter;
import com.zalratec.to.magnet.custom.Global;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FacebookLoginDialog extends Activity implements AdapterView.OnItemClickListener
{
	ListView my_list;
	FacebookAlbumsAdapter adapter;
	ProgressDialog cancelDialog = null;
	Global _global;
	/**
	 * Prefix for the Graph API albums request; the access token is appended as-is to form the full
	 * URL.
	 */
	private static final String URL_PREFIX_ALBUMS="https://graph.facebook.com/me/albums?access_token=";
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try
		{
			getMenuInflater().inflate(R.menu.menu, menu);
		}
		catch(Exception e)
		{
			
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handleAction = false;
 		
 		// Only the switch-user item is handled here; any other item leaves handleAction false and
 		// goes to the base class.
 		switch (item.getItemId()) {

 		case R.id.facebook_switch_user: {
 			handleAction = true;
 			try
 			{
 				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
 				dialog.setMessage("Press YES to logout from Facebook");
 				dialog.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() 
 				{	
 					@Override
 					public void onClick(DialogInterface dialog, int which) 
 					{
 						dialog.dismiss();
 						// Stores an empty value under facebook_access_token through Global, then
 						// leaves this screen.
 						_global.StoreFile(FacebookLoginDialog.this, "","facebook_access_token");
 						onBackPressed();
 					}
 				});
 				dialog.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() 
 				{	
 					@Override
 					public void onClick(DialogInterface dialog, int which) 
 					{
 						dialog.dismiss();
 					}
 				});
 				dialog.show();
 			}
 			catch(Exception e)
 			{}		
 			break; 
 		}
 		}
 		 
 		if (!handleAction) {
 			handleAction = super.onOptionsItemSelected(item);
 		}
 		return handleAction;
	}
	

	
	@Override
	protected void onResume() 
	{
		super.onResume();		
		// Returning here while GalleryViewController._goto is "design" closes this screen at once
		// instead of showing the albums.
		if(GalleryViewController._goto.equalsIgnoreCase("design"))
		{
			onBackPressed();
		}				
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first back key event is acted on; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0)
	    {
			onBackPressed();
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	 @SuppressWarnings("deprecation")
	@Override 
	 public void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity);
		 
		 my_list=(ListView)findViewById(R.id.list_albums);
		 // A cache color hint of 0 keeps the list background transparent while scrolling.
		 my_list.setCacheColorHint(0);
		 my_list.setOnItemClickListener(this);
		 _global=new Global();
		 
		 final String	Link = URL_PREFIX_ALBUMS+Global.Facebook_AccessTocken;
		 ListAlbums(Link);
	 }


	

	public void ListAlbums(final String Link)
	{
		createCancelProgressDialog("", "Please Wait!", " Cancel ");
		// Fresh lists are made before each fetch so albums from an earlier call are not mixed in;
		// both grow in step, so index i names the same album in each.
		Global.facebook_album_id=new ArrayList<String>();
		Global.facebook_album_name=new ArrayList<String>();
		
		final Runnable my_run = new Runnable()
		{
			@Override
			public void run() 
			{
				try 
				{          

					// the access token is masked before logging
					Log.d("ListAlbums link", String.valueOf(Link).replaceAll("access_token=[^&]*", "access_token=***"));
					URL url = new URL(Link);
					HttpURLConnection c= (HttpURLConnection) url.openConnection();
					c.setUseCaches(false);            	
					c.connect();
					BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
					String line ;
					String id="",name="";

					// Each line read is parsed as a whole JSON object with a data array; every
					// album in it adds its id and name, then message 1 asks the UI thread to
					// rebind.
					while ((line = in.readLine()) != null) 
					{
						Log.d("line", ""+line);
						JSONObject reader = new JSONObject(line);
						String Data =reader.getString("data");

						JSONArray arr = new JSONArray(Data);
						for (int i = 0; i < arr.length(); i++) 
						{
							JSONObject obj2 = new JSONObject(arr.get(i).toString());
							id=obj2.getString("id");
							name=obj2.getString("name");
							Global.facebook_album_id.add(id);
							Global.facebook_album_name.add(name);
							Log.d("id,name", "id,name = "+id+" , "+name);
						}
						Message msg =new Message();
						msg.what=1;
						myViewUpdateHandler.sendMessage(msg);
					}        
					in.close();
					c.disconnect();
					          	
				}
				catch (Exception e)
				{
					// Any network or JSON failure ends here; the UI is still told, so the progress
					// dialog closes.
					e.printStackTrace();
					myViewUpdateHandler.sendEmptyMessage(1);
				}

			}

		};
		// The network call runs off the UI thread; results reach the screen only through
		// myViewUpdateHandler.
		Thread th = new Thread(null, my_run,"thread");
		th.start();

	}

	/**
	 * Created on the UI thread with the activity, so handleMessage runs there and may touch
	 * cancelDialog and my_list.
	 */
	public Handler myViewUpdateHandler = new Handler()
	{
		// Create handleMessage function
		public void handleMessage(Message msg) 
		{
			// Process incoming messages here
			switch (msg.what) 
			{

			case 1:
				Log.d("response ", "response finish request");
				try
				{
					// The dialog is closed only if it is still showing, since message 1 can arrive
					// more than once.
					if(cancelDialog.isShowing())
					{
						cancelDialog.dismiss();
						cancelDialog.hide();
					}
					// A new adapter over the current name list is built on each message, so the
					// list shows every album gathered so far.
					adapter = new FacebookAlbumsAdapter(FacebookLoginDialog.this,Global.facebook_album_name);
					my_list.setAdapter(adapter);
				}
				catch(Exception e)
				{}
				
				super.handleMessage(msg);
				break;
			}
		}
	};

	private void createCancelProgressDialog(String Title,
			String Message, String ButtonText) 
	{		 
		try 
		{
			cancelDialog = new ProgressDialog(FacebookLoginDialog.this);
			cancelDialog.setTitle(Title);
			cancelDialog.setMessage(Message);
			// Neither back nor an outside touch closes the dialog; only message 1 to
			// myViewUpdateHandler dismisses it.
			cancelDialog.setCancelable(false);
			cancelDialog.setCanceledOnTouchOutside(false);				
			cancelDialog.show();
		}
		catch (Exception e) 
		{
		}             
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The row position matches the index in both album lists.
		String new_url="https://graph.facebook.com/"+Global.facebook_album_id.get(position)+"/photos?access_token="+Global.Facebook_AccessTocken;
		// GalleryViewController reads the album title, source and photos URL from these static
		// fields once it starts.
		GalleryViewController.heading = Global.facebook_album_name.get(position);
		GalleryViewController.open_from = "facebook";
		GalleryViewController.album_link = new_url;
		Intent in = new Intent();
 		// FLAG_ACTIVITY_CLEAR_TOP reuses a GalleryViewController already in the task and clears
 		// the activities above it instead of stacking another copy.
 		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		in.setClass(FacebookLoginDialog.this, GalleryViewController.class);
 		startActivity(in);

	}
	

}
