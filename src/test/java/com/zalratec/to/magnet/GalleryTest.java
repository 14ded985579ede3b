package com.zalratec.to.magnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalratec.to.magnet.custom.Global;
import com.zalratec.to.magnet.facebook.FacebookLoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	static GalleryViewController gallery(String open_from, String link) {
		GalleryViewController.open_from = open_from;
		GalleryViewController.album_link = link;
		GalleryViewController._goto = "";
		return Robolectric.buildActivity(GalleryViewController.class).setup().get();
	}

	static int cells(Activity gallery) {
		ListAdapter adapter = ((GridView) gallery.findViewById(R.id.grid_gallery_items)).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	static void logout(Activity screen, String key) {
		new Global().StoreFile(screen, "old-token", key);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.facebook_switch_user));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", new Global().ReadFile(screen, key));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void facebookAlbumPhotoGoesBackToTheDesign() {
		Global.Facebook_AccessTocken = "fb-token";
		ActivityController<FacebookLoginDialog> albumsController = Robolectric.buildActivity(FacebookLoginDialog.class).setup();
		FacebookLoginDialog albums = albumsController.get();
		ListView list = (ListView) albums.findViewById(R.id.list_albums);
		TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("Family", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);

		GalleryViewController gallery = Robolectric.buildActivity(GalleryViewController.class, TestUtil.started(albums)).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.grid_gallery_items);
		TestUtil.waitFor(() -> cells(gallery) == 4);
		ImageView thumbnail = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_gallery_item);
		assertEquals("https://graph.facebook.com/pictures/Family/family_1.png", thumbnail.getTag());
		TestUtil.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 40);

		CustomCropViewController.tag = "";
		grid.performItemClick(null, 0, 0);
		TestUtil.waitFor(() -> CustomCropViewController.tag.equals("done"));
		assertEquals(40, CustomCropViewController.CropedBitmap.getWidth());
		assertEquals("design", GalleryViewController._goto);
		assertTrue(gallery.isFinishing());
		albumsController.pause().resume();
		assertTrue(albums.isFinishing());

		logout(Robolectric.buildActivity(FacebookLoginDialog.class).setup().get(), "facebook_access_token");
	}

	@Test
	public void instagramLoadsMorePagesUntilTheLast() {
		GalleryViewController gallery = gallery("instagrahm", "https://api.instagram.com/v1/users/self/media/recent/?access_token=ig");
		GridView grid = (GridView) gallery.findViewById(R.id.grid_gallery_items);
		TestUtil.waitFor(() -> cells(gallery) == 4);
		assertEquals("load_more", Global.FacebookInstagramImages.get(3).full_image);
		View more = grid.getAdapter().getView(3, null, grid);
		assertEquals(View.VISIBLE, more.findViewById(R.id.txt_gallery_item).getVisibility());

		grid.performItemClick(null, 3, 3);
		TestUtil.waitFor(() -> cells(gallery) == 7 && Global.FacebookInstagramImages.get(6).full_image.equals("load_more"));
		assertEquals("https://api.instagram.com/pictures/Family/family_4.png", Global.FacebookInstagramImages.get(3).full_image);
		grid.performItemClick(null, 6, 6);
		TestUtil.waitFor(() -> cells(gallery) == 7 && !Global.FacebookInstagramImages.get(6).full_image.equals("load_more"));
		assertEquals("https://api.instagram.com/pictures/Holidays/holiday_3.png", Global.FacebookInstagramImages.get(6).full_image);

		logout(gallery, "insta_auth_token");
	}

	@Test
	public void albumWithoutPhotosSaysSoAndCloses() {
		GalleryViewController gallery = gallery("facebook", "https://graph.facebook.com/Empty/photos?access_token=fb-token");
		TestUtil.waitFor(() -> "No images...".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void failedRequestsCloseThePleaseWaitDialog() {
		Global.Facebook_AccessTocken = "";
		Robolectric.buildActivity(FacebookLoginDialog.class).setup();
		TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		GalleryViewController missing = gallery("facebook", "https://graph.facebook.com/Missing/photos?access_token=fb-token");
		TestUtil.waitFor(missing::isFinishing);
		GalleryViewController refused = gallery("instagrahm", "https://api.instagram.com/v1/users/self/media/recent/");
		TestUtil.waitFor(refused::isFinishing);

		GalleryViewController family = gallery("facebook", "https://graph.facebook.com/Family/photos?access_token=fb-token");
		TestUtil.waitFor(() -> cells(family) == 4);
		Global.FacebookInstagramImages.get(0).full_image = "https://graph.facebook.com/pictures/Family/missing.png";
		((GridView) family.findViewById(R.id.grid_gallery_items)).performItemClick(null, 0, 0);
		TestUtil.waitFor(family::isFinishing);
		assertNull(CustomCropViewController.CropedBitmap);
	}
}
