/*
 * Draws one dot for each page of the Pager given to setPager, with the current page dark and the
 * others light. setPager registers this view as a listener: a change in page count triggers a new
 * measure and redraw, and a page change only triggers a redraw. Dots have a radius of 4 dp and
 * their centres are 3 radii apart.
 */
package com.zalratec.to.magnet.pager2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots showing the pages of a Pager, the current one highlighted.
 */
public class PageIndicator extends View implements OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private Pager pager;

	public PageIndicator(Context context) {
		super(context);
		init(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 4 dp converted to pixels, for example 8 px at density 2.
		radius = 4 * context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.FILL);
	}

	public void setPager(Pager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(this);
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageCountChange(Pager pager) {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageChange(Pager pager) {
		invalidate();
	}

	private int getPageCount() {
		return pager == null ? 0 : pager.getPageCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// The row runs from the left edge of the first dot to the right edge of the last. With 3
		// pages and radius 8, that is 2·24 + 16 = 64 px. The height of four radii leaves room
		// around the dot's diameter.
		int rowWidth = count == 0 ? 0 : (int) Math.ceil((count - 1) * 3 * radius + 2 * radius);
		int width = resolveSize(rowWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) Math.ceil(4 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		float spacing = 3 * radius;
		// First dot centre, placed so the span between the first and last centres is centred in
		// the view.
		float x = (getWidth() - (count - 1) * spacing) / 2f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// The loop only runs when count is above 0, which requires pager to be set, so pager is
		// never read as null here.
		for (int i = 0; i < count; i++) {
			paint.setColor(i == pager.getCurrentPage() ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(x + i * spacing, y, radius, paint);
		}
	}
}
