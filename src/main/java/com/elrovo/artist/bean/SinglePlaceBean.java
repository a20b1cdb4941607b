/*
 * Serializable data holder for one place entry: its text, picture, counters and status strings and
 * author, plus display values such as image height and colors.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;

public class SinglePlaceBean implements Serializable {
	private static final long serialVersionUID = -4377840369841230630L;
	public String comment_count;
	public String time;
	public String ratio;
	public String id;
	public String pic;
	public String localImagePath;
	public String favorite_status;
	public String access_count;
	public String like_count;
	public String like_status;
	public SimpleUser user;
	public String text;
	public int imageHeight;
	public int[] color;
	public int textBackgroundColor;
}
