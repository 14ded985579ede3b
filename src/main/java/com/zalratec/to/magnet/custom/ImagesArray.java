package com.zalratec.to.magnet.custom;

/**
 * One photo of a Facebook album or of Instagram: the full picture's link and its thumbnail's.
 */
public class ImagesArray {
	/**
	 * "load_more" here marks ImageAdapter's placeholder entry, whose thumbnail holds the next
	 * page's link.
	 */
	public String full_image = "";
	public String thumbnail = "";
}
