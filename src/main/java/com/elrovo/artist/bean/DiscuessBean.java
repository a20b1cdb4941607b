/*
 * Holds a pic string, a count string and a list of List entries; data, list and each entry's user
 * start non-null.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DiscuessBean extends BaseBean {
	private static final long serialVersionUID = 5313845378422721339L;

	public Data data = new Data();

	public static class Data implements Serializable {
		
		/**作品url*/
		public String pic;
		/**追加评论的数量*/
		public String count;
		/**
		 * Created empty, so the list can be iterated or appended to without a null check.
		 */
		public ArrayList<List> list = new ArrayList<Data.List>();

		public static class List implements Serializable {
			/**任务评论Id*/
			public String id;
			/**用户信息*/
			public SimpleUser user = new SimpleUser();
			/**追加评论内容*/
			public String text;
			/**追加评论的时间，单位：秒（不用*1000）*/
			public String time;
		}
	}
}
