/*
 * Lays out its children side by side, each the full size of the pager, and shows the current page
 * by scrolling to page × width. onInterceptTouchEvent takes a gesture away from the children once
 * it moves horizontally beyond the touch slop. onTouchEvent then follows the finger and, on
 * release, moves one page if the drag passed the threshold. Listeners hear about page count
 * changes from addPage and about page changes from setCurrentPage.
 */
package com.zalratec.to.magnet.pager2;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Horizontal pager showing one full-size page at a time, switched by a horizontal swipe.
 */
public class Pager extends ViewGroup {
	private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
	private final int touchSlop;
	private int currentPage;
	private float downX;
	private float downY;
	/**
	 * Set once a move counts as a horizontal drag. It is reset on each down and on release.
	 */
	private boolean dragging;

	public Pager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public Pager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Pages must be added through this method rather than addView, because only this one tells
	 * listeners such as PageIndicator that the count changed.
	 */
	public void addPage(View page) {
		addView(page);
		for (OnPageChangeListener l : listeners) {
			l.onPageCountChange(this);
		}
	}

	public void addOnPageChangeListener(OnPageChangeListener l) {
		listeners.add(l);
	}

	public int getPageCount() {
		return getChildCount();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		// Clamps into range: with 3 pages, 5 becomes 2 and -1 becomes 0. With no pages, min gives
		// -1 and max turns it into 0.
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		boolean changed = page != currentPage;
		currentPage = page;
		// Scrolls even when the page is unchanged, so a drag that fell short snaps back into
		// place.
		scrollTo(page * getWidth(), 0);
		if (changed) {
			for (OnPageChangeListener l : listeners) {
				l.onPageChange(this);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every page is measured at exactly the pager's own size.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// With width 1080, page 2 covers x from 2160 to 3240.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		// The scroll is reapplied because the width, and so the page offset, may have changed in
		// this layout.
		scrollTo(currentPage * width, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scrollTo(currentPage * w, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - downX);
			// Only a move that passes the slop and is more horizontal than vertical counts, so
			// vertical scrolling inside a page keeps working.
			if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
				dragging = true;
			}
			break;
		}
		// Returning true steals the rest of the gesture from the child, and later events go to
		// onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// The offset is measured from downX, which onInterceptTouchEvent records when a child
		// first took the down event.
		float dx = event.getX() - downX;
		if (action == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			dragging = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			dragging = dragging || Math.abs(dx) > touchSlop;
			if (dragging) {
				int maxScroll = Math.max(0, (getPageCount() - 1) * getWidth());
				// On page 1 with width 1080, dx of -200 gives 1280. The result is then held
				// between 0 and the last page's offset.
				int x = Math.round(currentPage * getWidth() - dx);
				scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A width of 1080 needs more than 108 px of travel, unless the touch slop is larger.
			int threshold = Math.max(touchSlop, getWidth() / 10);
			int page = currentPage;
			// A cancel never changes the page, and the pager only snaps back to the current one.
			if (action == MotionEvent.ACTION_UP && dx < -threshold) {
				page++;
			} else if (action == MotionEvent.ACTION_UP && dx > threshold) {
				page--;
			}
			dragging = false;
			setCurrentPage(page);
		}
		return true;
	}
}
