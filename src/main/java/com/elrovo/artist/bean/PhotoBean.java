/*
 * Lists photo Data entries, each with user, times, state, ratio, counts, a Score breakdown and the
 * same publish fields as CommentPhotoBean's List. It repeats CommentPhotoBean's state constants
 * with the same values.
 */
package com.elrovo.artist.bean;

import com.elrovo.utils.PublishPhotoHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoBean extends BaseBean {

	public static final int WAITE_COMMENT = 0; // 待点评
	public static final int COMMENTING = 1;
	public static final int COMMENTED = 2;
	public static final int REFUSE_COMMENT = 3; // 拒绝点评
	public static final int PUBLISH_FAIL = -1;

	public ArrayList<Data> data;

	public static class Data implements Serializable {

		public String id;
		public SimpleUser user;
		public long time;
		public long ctime;
		public long rtime;
		public int state;
		public String text;
		/**
		 * A float here, while CommentPhotoBean's List keeps ratio as a String, so values need
		 * conversion between the two.
		 */
		public float ratio; // 图片的真实高宽比(0.25~1.75,但不是“去头尾”后的真实高宽比,只有0~1的作品显示白边)
		public String pic;
		public int like_n;
		public int is_like;
		/**
		 * 喜欢的人数，大于等于like_n，可根据该字段的值和collect_n才决定显示 “收藏人数”还是 “喜欢人数”
		 */
		public int like_s;
		public String annot;
		public Score score;
		public String read;
		public int[] color; // 作品平均色 (c=0xff00+整数)
		public int ask_count;
		public int visit;

		public PublishPhotoHelper.PublishTask mPublishTask;
		/**
		 * Has no initializer, but as a boolean field it still defaults to false.
		 */
		public boolean isPublishFailed;

		/**
		 * Score and its Detail are inner classes, so each instance is tied to its enclosing Data
		 * or Score.
		 */
		public class Score implements Serializable {
			public int total;
			public ArrayList<Detail> detail;

			public class Detail implements Serializable {
				public String k;
				public float v;
			}
		}
	}
}
