/*
 * Listener told, with its Pager, when the page count or current page changes.
 */
package com.zalratec.to.magnet.pager2;

public interface OnPageChangeListener 
{
	void onPageCountChange(Pager pager);
    void onPageChange(Pager pager);
}
