/*
 * Plain holder of one picture string, a title and a list of tag strings.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageBean implements Serializable {

	public String pic;
	public String title;
	public ArrayList<String> tags;
}
