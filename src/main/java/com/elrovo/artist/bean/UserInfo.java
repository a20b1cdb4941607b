package com.elrovo.artist.bean;

import java.io.Serializable;

public class UserInfo extends BaseBean {
	public static final String TAG = "UserInfo";
	/**
	 * Changing this value means previously saved UserInfo objects can no longer be deserialized.
	 */
	private static final long serialVersionUID = -4308133701824330226L;
	/**
	 * 用户是否自动登录
	 */
	public boolean isAutoLogin;

	/**
	 * Starts non-null, so fields can be read before any server data is set.
	 */
	public Data data = new Data(); // 用户信息

	
	/**
	 * role and is_new are strings while vip and ybean are ints, so compare the strings with
	 * equals.
	 */
	public static class Data implements Serializable {
		
		/**用户ID*/
		public String id;
		/**用户注册手机号码*/
		public String mobile;
		/**不用字段*/
		public String user;
		public String gender; // 性别
		public String avatar; // 自己的头像
		/**印币*/
		public int ybean;
		/**用户类型 0：普通用户 1：老师 2：机构 3：公众账号*/
		public String role;
		/**0：未加入老师组
		 * 1:新增老师
		 * 2：老师 */
		public String is_new; 
		/**用户个人简介*/
		public String intro; // 简介
		/**用户所在地址*/
		public String address;
		/**自己填写的学校*/
		public String school;
		/**自己填写的工作室（老师）（某些机构）*/
		public String studio;
		/**分享的内容链接*/
		public String wish;
		/**老师VIP标志， 0:非老师， 1:老师， 2:公众艺术家*/
		public int vip;
		/**自己的邀请码*/
		public String invcode;
		/**微信账号，如果后台没有返回，就使用传过来的参数*/
		public String name;
		/**注册方式：{"vcode":"","phone":"","token":"","user":""}*/
		public String auth_type;
		public String pwd; // 密码
		/**用户的等级,Iteacher 等级 需要我们自己计算 活跃度*/
		public int itr; 
		/**自己填写的 教学方向*/
		public String t_career; // 从业经历
		/**自己填写的 教学内容*/
		public String t_item; // 讲授作品种类
		/**自己填写的 授课对象*/
		public String t_object;// 授课对象
		/**自己填写的 机构地址*/
		public String t_address; // 教学地址
		/**自己填写的 教学模式*/
		public String t_faculty; // 教职阵容
		/**自己填写的 预期结果*/
		public String t_outcome; // 预计效果
		/**如果为普通用户表示今日分享获得***印币*/
		public String contact;
		/** 自己入驻的机构 */
		public int org_s; 
		/**  授权码 */
		public String  access_token; 
	}
}
