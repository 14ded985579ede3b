package com.zalratec.to.magnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zalratec.to.magnet.async.fileuploading.ProgressBarUpload;
import com.zalratec.to.magnet.custom.Global;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	static PreviewViewController preview() {
		Global.designImage = Bitmap.createBitmap(Global.card_width, Global.card_height, Bitmap.Config.ARGB_8888);
		DesignViewController.array_index = 3;
		PreviewViewController preview = Robolectric.buildActivity(PreviewViewController.class).setup().get();
		TestUtil.waitFor(() -> ((ImageView) preview.findViewById(R.id.img_lines)).getDrawable() != null);
		return preview;
	}

	static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	static int drawableRes(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void clickYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void previewShowsTheSheetLinesAndBuyNowPicture() {
		PreviewViewController preview = preview();
		Drawable sheet = ((ImageView) preview.findViewById(R.id.imageView2)).getDrawable();
		assertEquals(1900, ((BitmapDrawable) sheet).getBitmap().getHeight());
		assertEquals(R.drawable.lines_4, drawableRes(preview, R.id.img_lines));
		assertEquals(View.INVISIBLE, preview.findViewById(R.id.img_lines).getVisibility());
		ImageView buy = (ImageView) preview.findViewById(R.id.btn_buy_now);
		TestUtil.waitFor(() -> buy.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) buy.getDrawable()).getBitmap().getWidth() == 120);

		offline();
		assertEquals(R.drawable.button_but_now, drawableRes(preview(), R.id.btn_buy_now));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveAndShareWriteTheSheet() throws Exception {
		PreviewViewController preview = preview();
		preview.findViewById(R.id.btn_preview_share).performClick();
		assertNotNull(preview.capture_view);
		TestUtil.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
		Intent share = TestUtil.started(preview).getParcelableExtra(Intent.EXTRA_INTENT);
		File sheet = new File(new File(new File(Environment.getExternalStorageDirectory(), "PicToMagnet"), Global.other_data_folder_name_in_sc_card), "PicToMagnet-Preview.jpg");
		assertEquals(Uri.fromFile(sheet), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(sheet.length() > 0);

		File saved = new File(new File(Environment.getExternalStorageDirectory(), Global.other_data_folder_name_in_sc_card), "PicToMagnet_android.jpg");
		preview.findViewById(R.id.button1).performClick();
		TestUtil.waitFor(() -> saved.length() > 0);
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker.getName().equals("thread")) {
				worker.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(preview).peekNextStartedActivity());

		offline();
		preview.findViewById(R.id.btn_preview_share).performClick();
		assertEquals(preview.getString(R.string.notwork_error_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyNowUploadsTheSheetAndOpensItsCheckout() {
		PreviewViewController preview = preview();
		preview.findViewById(R.id.btn_buy_now).performClick();
		assertNotNull(Global.designOrderImage);
		TestUtil.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
		ActivityController<ProgressBarUpload> upload = Robolectric.buildActivity(ProgressBarUpload.class, TestUtil.started(preview)).setup();
		TestUtil.waitFor(() -> shadowOf(upload.get()).peekNextStartedActivity() != null);
		Intent checkout = TestUtil.started(upload.get());
		assertEquals(OrderViewController.class.getName(), checkout.getComponent().getClassName());
		File stored = new File(System.getProperty("standin.orders"), "order_" + OrderViewController.order_id + ".png");
		assertEquals(Global.card_width, BitmapFactory.decodeFile(stored.getPath()).getWidth());

		OrderViewController order = Robolectric.buildActivity(OrderViewController.class, checkout).setup().get();
		WebView web = (WebView) order.findViewById(R.id.webview_browser);
		assertEquals("https://orders.example/store/checkout_mobile_buynow.php?order_id=" + OrderViewController.order_id + "&model=square",
				shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://orders.example/store/cancel.php");
		assertEquals("Are you sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		clickYes();
		assertEquals("back", OrderViewController.onBackTag);
		assertTrue(order.isFinishing());
		upload.pause().resume();
		assertTrue(upload.get().isFinishing());
	}

	@Test
	public void checkoutLinksReturnHomeOrAsk() {
		OrderViewController.order_id = "7";
		ActivityController<OrderViewController> controller = Robolectric.buildActivity(OrderViewController.class).setup();
		OrderViewController order = controller.get();
		WebView web = (WebView) order.findViewById(R.id.webview_browser);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://orders.example/store/address.php");
		controller.pause().resume();
		assertEquals("https://orders.example/store/address.php", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://orders.example/store/success.php?order_id=7");
		assertEquals("Order successfully placed", ShadowToast.getTextOfLatestToast());
		assertEquals(SplashViewController.class.getName(), TestUtil.startedClass(order));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://orders.example/store/create_new.php");
		assertEquals(SplashViewController.class.getName(), TestUtil.startedClass(order));

		order.findViewById(R.id.imageView1).performClick();
		assertEquals("Are you sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void failedUploadSaysSoAndCloses() throws Exception {
		Global.designOrderImage = null;
		ProgressBarUpload nothing = Robolectric.buildActivity(ProgressBarUpload.class).setup().get();
		TestUtil.waitFor(nothing::isFinishing);
		assertEquals("Upload failed, please try again", ShadowToast.getTextOfLatestToast());

		// The order folder turned into a plain file makes the stand-in fail with an error status.
		File orders = new File(System.getProperty("standin.orders"));
		File aside = new File(orders.getPath() + ".aside");
		orders.renameTo(aside);
		try {
			orders.delete();
			new java.io.FileOutputStream(orders).close();
			ShadowToast.reset();
			Global.designOrderImage = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
			ProgressBarUpload refused = Robolectric.buildActivity(ProgressBarUpload.class).setup().get();
			TestUtil.waitFor(refused::isFinishing);
			assertEquals("Upload failed, please try again", ShadowToast.getTextOfLatestToast());
		} finally {
			orders.delete();
			aside.renameTo(orders);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveImageToGalleryWritesTheOrderAndThumbnail() {
		OrderViewController.order_id = "7";
		OrderViewController order = Robolectric.buildActivity(OrderViewController.class).setup().get();
		WebView web = (WebView) order.findViewById(R.id.webview_browser);
		order.SaveImageToGallery(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), web, "http://orders.example/store/saved.php");
		File folder = new File(new File(Environment.getExternalStorageDirectory(), "PicToMagnet"), "Order");
		File[] thumbnails = folder.listFiles((dir, name) -> name.startsWith("thumbnail_Order_"));
		assertEquals(1, thumbnails.length);
		Bitmap thumbnail = BitmapFactory.decodeFile(thumbnails[0].getPath());
		assertEquals(115, thumbnail.getWidth());
		assertEquals(130, thumbnail.getHeight());
		assertEquals(400, BitmapFactory.decodeFile(new File(folder, thumbnails[0].getName().substring(10)).getPath()).getHeight());
		assertEquals("http://orders.example/store/saved.php", shadowOf(web).getLastLoadedUrl());
	}
}
