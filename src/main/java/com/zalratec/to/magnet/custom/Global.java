package com.zalratec.to.magnet.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * State shared between the screens, and small helpers they all use.
 */
public class Global {

	public static int device_width, device_height;
	public static float scaleX = 1, scaleY = 1;
	/** Size of the printed sheet that PreviewViewController draws. */
	public static int card_width = 1662, card_height = 2351;
	public static float large_image_ratio = 1900f;
	public static String other_data_folder_name_in_sc_card = "PicToMagnetData";
	public static String ShareMessageSubject = "PicToMagnet";
	public static String ShareMessageText = "Turn your photos into a sheet of magnets with PicToMagnet.";

	/**
	 * designImage is the capture DesignViewController makes for the preview; designOrderImage is
	 * what ProgressBarUpload sends.
	 */
	public static Bitmap designImage = null, designOrderImage = null;
	/** The picture of each tile of the current design, by tile index. */
	public static ArrayList<Bitmap> btmpArr = new ArrayList<Bitmap>();
	public static ArrayList<ImagesArray> FacebookInstagramImages = new ArrayList<ImagesArray>();
	/**
	 * Indexed by DesignViewController.array_index.
	 */
	public static ArrayList<FramesArray> frame_array = new ArrayList<FramesArray>();
	/**
	 * Set from the stored token, or from a new sign-in, when Facebook is chosen on the design
	 * screen.
	 */
	public static String Facebook_AccessTocken = "";
	public static ArrayList<String> facebook_album_id = new ArrayList<String>();
	public static ArrayList<String> facebook_album_name = new ArrayList<String>();

	/**
	 * Keeps data in the app's private file of that name, replacing what it held.
	 */
	public void StoreFile(Context context, String data, String name) {
		try {
			// MODE_PRIVATE truncates an existing file, so each store replaces the earlier value.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Gives back what StoreFile kept under that name, or "" when there is nothing.
	 */
	public String ReadFile(Context context, String name) {
		try {
			FileInputStream in = context.openFileInput(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			// Both StoreFile and ReadFile use UTF-8, so the text comes back as it was stored.
			return out.toString("UTF-8");
		} catch (Exception e) {
			// A missing file and a read error both give "", which callers treat as nothing stored.
			return "";
		}
	}

	/**
	 * "yes" when the active network is connected, else "no".
	 */
	public static String CheckInternetConnectivity(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return "yes";
		}
		return "no";
	}
}
