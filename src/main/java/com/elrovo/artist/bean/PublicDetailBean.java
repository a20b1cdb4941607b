/*
 * Pairs a list of Data entries, each a user's text with optional Voc and Pos parts and adoption
 * and like fields, with a single PhotoData record of a photo's user, times, text, pic and counts.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PublicDetailBean extends BaseBean {
	public static final String TAG = "PublicDetailBean";

	public ArrayList<Data> data;
	/**
	 * Not initialized and kept apart from data, so it stays null until set.
	 */
	public PhotoData photoData;

	public class Data implements Serializable {
		/**评论用户资料*/
		public SimpleUser user;
		/**剩余时间*/
		public long time;
		/**评论内容*/
		public String text;
		/**评论背景语音*/
		public Voc voc;
		public int m;
		/**排在第几位*/
		public int adopt;
		/**评论ID*/
		public String id;
		/**评论喜欢数*/
		public int avail_n;
		/**是否被点赞 0未赞,1赞过*/
		public int avail_s;
		/**一个任务的点评的次数*/
		public String ask_n;
		/**
		 * Voc and Pos are inner classes, created through their owning Data; Pos keeps both rates
		 * as Strings, so they need parsing before arithmetic.
		 */
		public Pos pos;
		/**被采纳与否： status 0 未采纳 1 已采纳*/
		public String answerStatu;
		public class Voc implements Serializable {
			public String key;
			public int len;
		}
		public class Pos implements Serializable {
			public String x_rate;
			public String y_rate;
		}
	}

	/**
	 * Static, unlike Data, so a PhotoData can be created without a PublicDetailBean; its user
	 * starts non-null.
	 */
	public static class PhotoData implements Serializable {
		public static final String TAG = "PhotoData";

		public String id;
		public SimpleUser user = new SimpleUser();
		public long time;
		/**创建时间，单位：秒（不用*1000）*/
		public long ctime;
		/**最后更新时间，单位：秒*/
		public long utime;
		public int act;
		public String text;
		public String pic;
		public String like_s;
		public String score;
		public String fav_s;

		public int[] color;
		public String publishTime;
		
	}
}
