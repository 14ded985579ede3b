/*
 * Robolectric tests that drive the design screen as the app does. The first test opens frame 3
 * from the frames screen and checks the tile geometry and the preview capture. The second follows
 * a phone photo through decoding, cropping and the return to the tile. The third checks that
 * Facebook and Instagram reuse a stored token or sign in once. The tests read the static fields of
 * DesignViewController, CustomCropViewController, GalleryViewController and Global, so each step
 * depends on what the screen before it left there.
 */
package com.zalratec.to.magnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalratec.to.magnet.custom.Global;
import com.zalratec.to.magnet.custom.MyImageViewEditing;
import com.zalratec.to.magnet.facebook.FacebookLoginDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DesignTest {

	/** Frame 3 (one wide tile over two) chosen on the frames screen, as the app does. */
	static ActivityController<DesignViewController> openFrame3() {
		// Tapping the fourth page sets DesignViewController.array_index to 3 and starts the design
		// screen. The intent it started is what builds this design activity.
		SelectFrameViewController frames = SelectFrameTest.open();
		frames.findViewById(R.id.layout_page_i4).performClick();
		return Robolectric.buildActivity(DesignViewController.class, TestUtil.started(frames)).setup();
	}

	static RelativeLayout tiles(Activity design) {
		return (RelativeLayout) design.findViewById(R.id.layout_design_tiles);
	}

	static Intent choose(DesignViewController design, int tile, int source) {
		// The click sets selected_tile and opens the source dialog. clickOnItem then picks 0 for
		// Phone, 1 for Facebook or 2 for Instagram, and the intent started by that choice is
		// returned.
		tiles(design).getChildAt(tile).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		return TestUtil.started(design);
	}

	@Test
	public void designShowsTheFramesTilesAndPreviewsTheSheet() {
		DesignViewController design = openFrame3().get();
		assertEquals(3, DesignViewController.array_index);
		assertEquals(3, tiles(design).getChildCount());
		RelativeLayout.LayoutParams first = (RelativeLayout.LayoutParams) tiles(design).getChildAt(0).getLayoutParams();
		// Frame 3's first subframe has x 20 and width 1600, so the border of 10 adds 10 to the
		// margin and takes 20 off the width.
		assertEquals(20 + 10, first.leftMargin);
		assertEquals(1600 - 20, first.width);

		design.findViewById(R.id.btn_design_preview).performClick();
		assertEquals(PreviewViewController.class.getName(), TestUtil.startedClass(design));
		// The captured sheet has the full card size, not the on-screen scaled size.
		assertEquals(Global.card_width, Global.designImage.getWidth());
		assertEquals(Global.card_height, Global.designImage.getHeight());
		// Moving to the preview leaves the chosen frame index unchanged.
		assertEquals(3, DesignViewController.array_index);
	}

	@Test
	public void phonePhotoIsCroppedIntoTheTile() {
		ActivityController<DesignViewController> controller = openFrame3();
		DesignViewController design = controller.get();
		Intent pick = choose(design, 1, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 300 by 200 PNG is registered as the content at the photo URI, so LoadImage's
		// openInputStream reads it.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri photo = Uri.parse("content://media/external/images/1");
		shadowOf(design.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(design).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// Decoding runs in the AsyncTask's background, so the test waits until the crop screen has
		// been started.
		TestUtil.waitFor(() -> shadowOf(design).peekNextStartedActivity() != null);
		Intent crop = TestUtil.started(design);
		assertEquals(CustomCropViewController.class.getName(), crop.getComponent().getClassName());
		assertEquals(300, CustomCropViewController.OrignalBitmap.getWidth());
		// The crop area must match tile 1's width after the borders are taken off.
		assertEquals(tiles(design).getChildAt(1).getLayoutParams().width, CustomCropViewController.layout_width);

		CustomCropViewController cropper = Robolectric.buildActivity(CustomCropViewController.class, crop).setup().get();
		ViewGroup area = (ViewGroup) cropper.findViewById(R.id.layout_image_crop);
		// The crop screen adds its picture view after setup, so the test waits for the single
		// child.
		TestUtil.waitFor(() -> area.getChildCount() == 1);
		MyImageViewEditing picture = (MyImageViewEditing) area.getChildAt(0);
		Matrix before = new Matrix(picture.getImageMatrix());
		long t = SystemClock.uptimeMillis();
		// Dragging from (10,10) to (60,40) moves the picture by (50,30), so its matrix must
		// change.
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
		assertNotEquals(before, picture.getImageMatrix());

		// Pending main-thread work on the crop screen runs before Done is pressed.
		shadowOf(cropper.getMainLooper()).idle();
		cropper.findViewById(R.id.btn_crop_done).performClick();
		assertTrue(cropper.isFinishing());
		Bitmap cropped = CustomCropViewController.CropedBitmap;
		// Pausing and resuming runs onResume, which sees tag "done" and puts the cropped bitmap
		// into tile 1.
		controller.pause().resume();
		ImageView shown = (ImageView) ((ViewGroup) tiles(design).getChildAt(1)).getChildAt(0);
		assertSame(cropped, ((BitmapDrawable) shown.getDrawable()).getBitmap());
		assertSame(cropped, Global.btmpArr.get(1));
		// onResume clears the tag, so a later resume will not place the picture again.
		assertEquals("", CustomCropViewController.tag);
	}

	@Test
	public void facebookAndInstagramUseTheStoredTokenOrSignIn() {
		DesignViewController design = openFrame3().get();
		Global global = new Global();
		Intent facebook = choose(design, 0, 1);
		assertEquals(FacebookLoginDialog.class.getName(), facebook.getComponent().getClassName());
		// The first Facebook choice signs in, sets the token in Global and stores it under
		// facebook_access_token.
		assertTrue(Global.Facebook_AccessTocken.length() > 0);
		assertEquals(Global.Facebook_AccessTocken, global.ReadFile(design, "facebook_access_token"));
		String first = Global.Facebook_AccessTocken;
		choose(design, 0, 1);
		// The second choice finds the stored token, so it does not sign in again and the token
		// stays the same.
		assertEquals(first, Global.Facebook_AccessTocken);

		// Storing a token beforehand makes the Instagram path use it directly, which the feed link
		// then shows.
		global.StoreFile(design, "stored-token", "insta_auth_token");
		Intent instagram = choose(design, 0, 2);
		assertEquals(GalleryViewController.class.getName(), instagram.getComponent().getClassName());
		assertEquals("instagrahm", GalleryViewController.open_from);
		assertEquals("Instagram", GalleryViewController.heading);
		assertEquals("https://api.instagram.com/v1/users/self/media/recent/?access_token=stored-token", GalleryViewController.album_link);
	}
}
