/*
 * Models a page of photo entries: data carries an optional SimpleUser, a City and a list of List
 * items, each holding a photo's text, counts, state and pic plus publish fields. The state
 * constants match the codes documented on the state field, with PUBLISH_FAIL as an extra -1 value.
 */
package com.elrovo.artist.bean;

import com.elrovo.utils.PublishPhotoHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentPhotoBean extends BaseBean {
	public static final String TAG = "CommentPhotoBean";
	private static final long serialVersionUID = 8469353434891543832L;

	public static final int WAITE_COMMENT = 0; // 待点评
	public static final int COMMENTING = 1;
	public static final int COMMENTED = 2;
	public static final int REFUSE_COMMENT = 3; // 拒绝点评
	/**
	 * Lies outside the 0 to 3 range documented on state, so it cannot match one of those codes.
	 */
	public static final int PUBLISH_FAIL = -1;

	/**
	 * data, its city and its list all start non-null, so a new bean can be filled without null
	 * checks.
	 */
	public Data data = new Data();

	public static class Data implements Serializable {
		public SimpleUser super_u;
		public City city= new City();
		/**
		 * Same fields as the top-level City, but Serializable, which the top-level class is not.
		 */
		public static class City implements Serializable {
			/**需要添加作坊地点的的id*/
			public String id;
			/**需要添加作坊地点的名字*/
			public String name;
		}

		public ArrayList<List> list = new ArrayList<CommentPhotoBean.Data.List>();

		public static class List implements Serializable {
			public String id;
			public int act; // 点评状态
			public SimpleUser user;
			public long ctime; // 创建时间
			public long utime; // 最后更新时间
			/**邀请人信息*/
			public SimpleUser invite_u;
			/**邀请人悬赏印币*/
			public String ybean;
			/**喜欢*/
			public String is_like;
			/**喜欢的数量*/
			public String like_count;
			/**评论的数量*/
			public String ask_count;
			/**作品喜欢数*/
			public String like_n;
			/**作品评论数*/
			public String reply_n;
			/**任务剩余时间*/
			public long rtime; 
			/**点评状态 0：待点评 1：点评中 2：已点评 3：拒绝点评*/
			public int state;
			/**是否可以邀请老师*/
			public int itr; 
			/**作品评分*/
			public String score;
			/**作品图片高宽比*/
			public String ratio; // 图片的真实高宽比(0.25~1.75,但不是“去头尾”后的真实高宽比,只有0~1的作品显示白边)
			/**任务title*/
			public String text;
			/**评销量*/
			public String like_s; 
			/**收藏量*/
			public String fav_s;
			/**作品url*/
			public String pic;
			public String annot; // 互动标签
			public String[] weak;
			/**任务被浏览次数*/
			public int visit;
			/**任务被喜欢的用户*/
			public  ArrayList<SimpleUser> like_u;
			/**作品平均色,用于占位*/
			public int[] color;
			/**任务还剩多少天,-1表示无限期*/
			public int read;
			/**任务评论最高印币数*/
			public int ask_n;
			/**作品localPath*/
			public String localPath;

			/**
			 * PublishPhotoHelper.PublishTask must itself be Serializable for a List holding a
			 * non-null task to serialize.
			 */
			public PublishPhotoHelper.PublishTask mPublishTask;
			/**
			 * Starts false, so a freshly built List counts as not failed until the flag is set.
			 */
			public boolean isPublishFailed = false;
		}
	}
}
