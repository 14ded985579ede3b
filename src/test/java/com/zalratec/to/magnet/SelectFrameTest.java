package com.zalratec.to.magnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.to.magnet.custom.Global;
import com.zalratec.to.magnet.pager2.PageIndicator;
import com.zalratec.to.magnet.pager2.Pager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SelectFrameTest {

	static SelectFrameViewController open() {
		final SelectFrameViewController screen = Robolectric.buildActivity(SelectFrameViewController.class).setup().get();
		final Pager pager = (Pager) screen.findViewById(R.id.horizontalPager1);
		TestUtil.waitFor(() -> pager.getPageCount() == 2);
		return screen;
	}

	static int thumbnails(View page) {
		int count = 0;
		for (int i = 1; i <= 12; i++) {
			int id = page.getResources().getIdentifier("layout_page_i" + i, "id", "com.zalratec.to.magnet");
			count += ((ViewGroup) page.findViewById(id)).getChildCount();
		}
		return count;
	}

	static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void framesFillTwoPagesAndSwipeMovesTheIndicator() {
		SelectFrameViewController screen = open();
		Pager pager = (Pager) screen.findViewById(R.id.horizontalPager1);
		PageIndicator indicator = (PageIndicator) screen.findViewById(R.id.indicator);
		assertEquals(22, Global.frame_array.size());
		assertEquals(12, thumbnails(pager.getChildAt(0)));
		assertEquals(10, thumbnails(pager.getChildAt(1)));
		assertEquals(View.VISIBLE, indicator.getVisibility());

		swipe(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.2f);
		assertEquals(1, pager.getCurrentPage());
		swipe(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.2f);
		assertEquals(1, pager.getCurrentPage());

		Bitmap dots = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(dots));
		float spacing = 12 * screen.getResources().getDisplayMetrics().density;
		int y = indicator.getHeight() / 2;
		assertEquals(Color.LTGRAY, dots.getPixel((int) ((indicator.getWidth() - spacing) / 2), y));
		assertEquals(Color.DKGRAY, dots.getPixel((int) ((indicator.getWidth() + spacing) / 2), y));
	}

	@Test
	public void thumbnailOpensDesignWithItsFrame() {
		SelectFrameViewController screen = open();
		Pager pager = (Pager) screen.findViewById(R.id.horizontalPager1);
		pager.getChildAt(1).findViewById(R.id.layout_page_i1).performClick();
		assertEquals(DesignViewController.class.getName(), TestUtil.startedClass(screen));
		assertEquals(12, DesignViewController.array_index);

		StringBuilder xml = new StringBuilder("<frames>");
		for (int i = 0; i < 14; i++) {
			xml.append("<entry><frame_img>frame_1</frame_img><totalsubframe>1</totalsubframe><subframe>20, 20, 1600, 2140</subframe></entry>");
		}
		screen.ParseXml(xml.append("</frames>").toString());
		assertEquals(2, screen.total_pages);

		screen.findViewById(R.id.imageView1).performClick();
		assertTrue(screen.isFinishing());
	}
}
