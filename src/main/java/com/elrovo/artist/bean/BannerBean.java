/*
 * Wraps a list of Data entries, each a flat set of public fields, over BaseBean's common fields.
 */
package com.elrovo.artist.bean;

import java.util.ArrayList;

public class BannerBean extends BaseBean {
	
	public ArrayList<Data> data;
	
	public class Data {
		
		public String pic;
		public int type;
		public String id;
		public String name;
		public int perms;
		public String title;
	}
}
