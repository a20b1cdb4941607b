/*
 * Wraps a list of Data entries with the same id, idx, name, desc, thumbs, ico and perms fields as
 * PlaceBean, but badge and count are Strings here and a cover string is added.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广场
 */

public class PlazaBean extends BaseBean {
	private static final long serialVersionUID = -3956149790580447656L;
	public ArrayList<Data> data;

	/** 广场 */
	public class Data implements Serializable {

		public String id;
		/**模块名 */
		public String idx;
		/**场所名*/
		public String name;
		/**场所描述*/
		public String desc;
		/**前4条数据只有一个值，第五条数据返回四张图片*/
		public ArrayList<String> thumbs;
		/**我载入都置为0*/
		public String badge;
		/**个数*/
		public String count;
		/**图标路径*/
		public String ico;
		/**封面路径*/
		public String cover;
		public int  perms; 
	}
}
