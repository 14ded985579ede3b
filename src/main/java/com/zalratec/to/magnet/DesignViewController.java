/*
 * Builds one tile for each subframe of the frame at array_index, scales the tiles to fit the
 * screen, and lets the user fill each tile. Tapping a tile records its index in selected_tile and
 * asks for a source. The phone path decodes the picked picture in LoadImage and opens the crop
 * screen at the tile's size. Facebook and Instagram first get a token through Token. The crop
 * screen hands its result back through CustomCropViewController's static fields, and onResume
 * places it in the tile and in Global.btmpArr. Preview captures the tile layout into
 * Global.designImage.
 */
package com.zalratec.to.magnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalratec.to.magnet.custom.Global;
import com.zalratec.to.magnet.facebook.FacebookLoginDialog;

import java.io.InputStream;
import java.util.ArrayList;

import signin.SignInStandIn;

/**
 * The design screen: the chosen frame's tiles, each filled with a photo from the phone, Facebook
 * or Instagram, then drawn into the sheet that PreviewViewController shows.
 */
public class DesignViewController extends Activity {

	/**
	 * Index into Global.frame_array of the frame to build. It is static, so the frames screen sets
	 * it before this screen starts.
	 */
	public static int array_index = 0;
	/**
	 * The tiles in subframe order, so a tile's tag equals its index here. onResume and LoadImage
	 * look up selected_tile in this list.
	 */
	public static ArrayList<RelativeLayout> tiles_array = new ArrayList<RelativeLayout>();
	/**
	 * Subframe coordinates are multiplied by the ratios. Each tile is then inset by borderWidth on
	 * every side, so neighbouring tiles show a gap of twice that.
	 */
	public static int ratioWidth = 1, ratioHeight = 1, borderWidth = 10;
	/**
	 * Index of the last tapped tile. It stays set while the user is away on the picker, crop or
	 * gallery screens, and the result is placed in this tile when they come back.
	 */
	static int selected_tile = 0;
	static final int PICK_IMAGE = 1;

	ImageView btn_back;
	Button btn_preview;
	RelativeLayout layout_parent, layout_tiles;
	Global _global;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.design);

		btn_back = (ImageView) findViewById(R.id.imageView1);
		btn_preview = (Button) findViewById(R.id.btn_design_preview);
		layout_parent = (RelativeLayout) findViewById(R.id.layout_design_parent);
		layout_tiles = (RelativeLayout) findViewById(R.id.layout_design_tiles);
		_global = new Global();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The card keeps its full size and is scaled to fit the screen; the negative padding keeps
		// the parent from clipping it.
		float scale = Math.min(displaymetrics.widthPixels * 1.0f / Global.card_width,
				displaymetrics.heightPixels * 0.8f / Global.card_height);
		// Both axes use the same factor, the smaller of the two fits. For example, a 1080 by 1920
		// screen gives 1080/1662 ≈ 0.650 against 1536/2351 ≈ 0.653, so the width decides.
		layout_tiles.setScaleX(scale);
		layout_tiles.setScaleY(scale);
		layout_parent.setPadding(-Global.card_width, -Global.card_height, -Global.card_width, -Global.card_height);

		// The list is static, so it is replaced here rather than appended to. Otherwise tiles from
		// an earlier design would stay at the low indexes.
		tiles_array = new ArrayList<RelativeLayout>();
		ArrayList<String> subframes = Global.frame_array.get(array_index).subframes;
		for (int i = 0; i < subframes.size(); i++) {
			// Each subframe is "x, y, width, height" in design pixels
			String[] values = subframes.get(i).split(",");
			// Width and height lose a border on both sides, while the margins gain one. With ratio
			// 1 and border 10, the subframe "20, y, 1600, h" becomes leftMargin 30 and width 1580.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Integer.parseInt(values[2].trim()) * ratioWidth - 2 * borderWidth,
					Integer.parseInt(values[3].trim()) * ratioHeight - 2 * borderWidth);
			params.leftMargin = Integer.parseInt(values[0].trim()) * ratioWidth + borderWidth;
			params.topMargin = Integer.parseInt(values[1].trim()) * ratioHeight + borderWidth;
			RelativeLayout tile = new RelativeLayout(this);
			tile.setLayoutParams(params);
			tile.setBackgroundResource(R.drawable.empty_tile);
			// The tag carries the tile's index into the shared click listener below.
			tile.setTag(i);
			tile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selected_tile = (Integer) v.getTag();
					ChooseSource();
				}
			});
			tiles_array.add(tile);
			layout_tiles.addView(tile);
		}

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_preview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The sheet is captured before PreviewViewController starts, so the preview shows
				// the tiles as they are at the time of the tap.
				Global.designImage = PreviewViewController.loadBitmapFromView(layout_tiles);
				Intent in = new Intent();
				in.setClass(DesignViewController.this, PreviewViewController.class);
				startActivity(in);
			}
		});
	}

	/**
	 * Puts the picture that the crop screen or the gallery handed back into the selected tile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The crop screen sets tag to "done" when it finishes with a picture. Any other resume,
		// such as coming back from the about screen, leaves the tiles alone.
		if (CustomCropViewController.tag.equalsIgnoreCase("done") && CustomCropViewController.CropedBitmap != null) {
			RelativeLayout tile = tiles_array.get(selected_tile);
			ImageView picture = new ImageView(this);
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			picture.setImageBitmap(CustomCropViewController.CropedBitmap);
			// Any earlier picture in this tile is replaced, not stacked.
			tile.removeAllViews();
			tile.addView(picture, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// Pads the list with nulls so set() can reach the index. For selected_tile 2 on an
			// empty list, this adds three nulls and then sets index 2.
			while (Global.btmpArr.size() <= selected_tile) {
				Global.btmpArr.add(null);
			}
			Global.btmpArr.set(selected_tile, CustomCropViewController.CropedBitmap);
		}
		// Clearing tag keeps a later resume from putting the same picture into whatever tile is
		// selected by then.
		CustomCropViewController.tag = "";
		GalleryViewController._goto = "";
	}

	public void ChooseSource() {
		String[] sources = { "Phone", "Facebook", "Instagram" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Choose a photo from");
		// The value of which follows the order of sources: 0 is Phone, 1 is Facebook, 2 is
		// Instagram.
		dialog.setItems(sources, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					Intent in = new Intent(Intent.ACTION_GET_CONTENT);
					in.setType("image/*");
					// The answer arrives in onActivityResult under PICK_IMAGE.
					startActivityForResult(in, PICK_IMAGE);
				} else if (which == 1) {
					// The token is put into Global before FacebookLoginDialog starts.
					Global.Facebook_AccessTocken = Token("facebook_access_token", "facebook");
					GalleryViewController._goto = "";
					Intent in = new Intent();
					in.setClass(DesignViewController.this, FacebookLoginDialog.class);
					startActivity(in);
				} else {
					String token = Token("insta_auth_token", "instagram");
					GalleryViewController.open_from = "instagrahm";
					GalleryViewController.heading = "Instagram";
					// The gallery loads this feed link. The token goes into its query string as
					// returned by Token.
					GalleryViewController.album_link = "https://api.instagram.com/v1/users/self/media/recent/?access_token=" + token;
					GalleryViewController._goto = "";
					Intent in = new Intent();
					in.setClass(DesignViewController.this, GalleryViewController.class);
					startActivity(in);
				}
			}
		});
		dialog.show();
	}

	/**
	 * The token stored under key, or a new one from the sign-in, stored there for next time.
	 */
	String Token(String key, String service) {
		String token = _global.ReadFile(this, key);
		// ReadFile gives "" both when nothing is stored and when reading fails, so either case
		// leads to a sign-in. The new token is stored, so the next call returns the same token
		// without signing in.
		if (token.length() == 0) {
			token = SignInStandIn.signIn(service);
			_global.StoreFile(this, token, key);
		}
		return token;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a content URI, is ignored and the tile stays as it was.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			new LoadImage().execute(data.getData());
		}
	}

	/**
	 * Decodes the picked picture off the UI thread and opens the crop screen at the selected
	 * tile's size.
	 */
	public class LoadImage extends AsyncTask<Uri, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Uri... uris) {
			// Stays null when the stream cannot be opened or decoded, and onPostExecute then does
			// nothing.
			Bitmap bitmap = null;
			try {
				InputStream in = getContentResolver().openInputStream(uris[0]);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result == null) {
				return;
			}
			RelativeLayout tile = tiles_array.get(selected_tile);
			CustomCropViewController.OrignalBitmap = result;
			CustomCropViewController.load_from = "gallery";
			// Cleared so that coming back without finishing the crop does not count as done in
			// onResume.
			CustomCropViewController.tag = "";
			// The crop area gets the tile's size after the borders are removed, which matches the
			// area the picture fills.
			CustomCropViewController.layout_width = tile.getLayoutParams().width;
			CustomCropViewController.layout_height = tile.getLayoutParams().height;
			Intent in = new Intent();
			in.setClass(DesignViewController.this, CustomCropViewController.class);
			startActivity(in);
		}
	}
}
