package com.elrovo.artist.bean;

import java.io.Serializable;

/**
 * Shared by most beans here. id and role are strings, while vip and lv are ints.
 */
public class SimpleUser implements Serializable {
	public static final String TAG = "SimpleUser";

	/**用户ID*/
	public String id;
	/**后台没有返回，客户端来添加*/
	public String name;
	/**头像链接*/
	public String avatar;
	/**地址*/
	public String address;
	/**印币*/
	public int ybean;
	/**老师VIP标志,0非老师，1老师，2公众艺术家*/
	public int vip;
	/**画室数量*/
	public int org_s;
	/**老师数量*/
	public int teacher_n;
	/**课程数量*/
	public int course_n;
	/**用户等级*/
	public int lv;
	/**用户类型， 1:OUP, 2: - */
	public String role;
	/**关注状态*/
	public String follow_s;
	/**学校*/
	public String school;
	/**画室*/
	public String studio;
	/**老师等级*/
	public int itr;
	
}
