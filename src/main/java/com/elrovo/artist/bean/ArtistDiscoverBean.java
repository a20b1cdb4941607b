/*
 * Plain data holder grouping a title, a type code, a SimpleUser list and picture strings.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ArtistDiscoverBean implements Serializable {
	public String title;
	public int type;
	public ArrayList<SimpleUser> users;
	public String[] pic;
}
