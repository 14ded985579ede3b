package com.zalratec.to.magnet.custom;

import java.util.ArrayList;

/**
 * One frame of frames/pictomagnet.xml: its image name, its tile count and each tile as "x, y, width, height".
 */
public class FramesArray {
	/**
	 * All fields stay text. DesignViewController splits and parses subframes itself.
	 */
	public String total_frames = "";
	public String frame_img = "";
	public ArrayList<String> subframes = new ArrayList<String>();
}
