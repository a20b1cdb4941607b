package com.elrovo.artist.bean;

import java.io.Serializable;

/**
 * Describes one course with id, name, desc, fee, its SimpleUser and order counts.
 */
public class Course implements Serializable {
	public static final String TAG = "Course";

	public String id;
	public String name;
	public String desc;
	public String fee;
	public SimpleUser user;
	public String order_n; // 下单人数
	public String num; // 报名名额
	public int order_s;
	/**
	 * Holds one of the status codes listed in its comment; order_s is a separate int.
	 */
	public int order; // 4期待 3报名 2课程结束
	public String obj; // 面向，非老师的人都显示介绍
	public String time; // 课程时间
}
