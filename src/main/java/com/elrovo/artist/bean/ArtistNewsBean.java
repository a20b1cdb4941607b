/*
 * Wraps a list of Data entries on top of the code, msg, now and badge fields from BaseBean.
 */
package com.elrovo.artist.bean;

import java.util.ArrayList;

public class ArtistNewsBean extends BaseBean {

	public ArrayList<Data> data;
	
	public class Data {
		public String cover;
		public String title;
		public long time;
		public int type;
		public int visit_n;
		public String id;
	}
	
}
