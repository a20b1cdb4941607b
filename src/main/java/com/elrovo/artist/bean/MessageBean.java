package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageBean extends BaseBean {

	/**
	 * Starts as an empty list, so iterating a new bean needs no null check.
	 */
	public ArrayList<Data> data = new ArrayList<Data>();

	public class Data implements Serializable {

		public String id;
		/**
		 * Declared as SimpleUser, not as the nested Source type below.
		 */
		public SimpleUser source = new SimpleUser();
		
		public String creator;
		public String recipient;
		/**消息类型*/
		public int type;
		/**表示该id的含义如下，根据type类型
		if(type == 0){obj_id = id}
		if(type == 1){obj_id = id}
		if(type == 2){obj_id = id}
		if(type == 3){obj_id = order_id}
		if(type == 10){obj_id = id}
		if(type == 11){obj_id = id}*/
		public String obj_id;
		public String read;
		public String text;
		public long time;
		public String pic;

		public class Source  implements Serializable {
			public String id;
			public String name;
			public String avatar;
		}
	}
}
