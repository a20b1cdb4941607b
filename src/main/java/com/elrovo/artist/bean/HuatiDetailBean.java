/*
 * Wraps a list of Data entries, each a post with user, text, pic, color and count and status
 * strings, plus localImagePath and imageHeight for placeholder display.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HuatiDetailBean extends BaseBean {
	public static final String TAG = "HuatiDetailBean";

	/**
	 * Match the 1 and 0 string values documented for like_status, so comparisons must use equals
	 * rather than numbers.
	 */
	public static final String LIKED = "1";// 喜欢
	public static final String UNLIKE = "0";// 不喜欢

	/**
	 * Explicit serial ids on the bean and on Data keep the serialized form stable when compatible
	 * fields change.
	 */
	private static final long serialVersionUID = -5376099747627237678L;
	public ArrayList<Data> data;

	public class Data implements Serializable {

		private static final long serialVersionUID = -4377840369841230630L;

		public String id;
		public SimpleUser user;
		public String text;
		public String pic;
		public int[] color;
		public String time;
		/**作品被点赞的数量*/
		public String like_count;
		/**作品被浏览的数量*/
		public String access_count;
		/**作品被评论的数量*/
		public String comment_count;
		/**喜欢状态 1为喜欢 0为不喜欢*/
		public String like_status;
		/**收藏状态 1为收藏 0未收藏*/
		public String favorite_status;
		/** 图片的真实高宽比(0.25~1.75) */
		public String ratio;
		/** 占位图使用的本地的url */
		public String localImagePath;
		/**
		 * 保存图片高度
		 */
		public int imageHeight;
	}

}
