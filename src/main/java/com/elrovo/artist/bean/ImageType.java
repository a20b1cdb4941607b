/*
 * Plain holder pairing an id and name with an int count and a cover string.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;

public class ImageType implements Serializable {
	public static final String TAG = "ImageType";

	public String id;
	public String name;
	public int count;
	public String cover;
}
