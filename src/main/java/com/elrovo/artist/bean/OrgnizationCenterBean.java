/*
 * Wraps a single Data profile assembled from the package's shared types, Cover, Stat, Cert, Course
 * and SimpleUser, plus several t_ prefixed text fields and counters.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrgnizationCenterBean extends BaseBean {
	public static final String TAG = "OrgnizationCenterBean";

	/**
	 * Not initialized, so data is null until assigned and readers must check it.
	 */
	public Data data;

	public class Data implements Serializable {
		public String id;
		public int visit_n;
		public int follow_s;
		public int lv;
		public String avatar;
		public String name;
		public String contact;
		public String address;
		public Cover cover;
		public String role;
		public int vip;
		public String intro;
		public Stat stat;
		public Cert cert;
		public ArrayList<String> env;
		public ArrayList<Course> course;
		public ArrayList<SimpleUser> teacher;
		public String t_address; // 教学地址
		public String t_career; // 从业经历
		public String t_faculty; // 教职阵容
		public String t_item; // 授课内容
		public String t_object; // 授课对象
		public String t_outcome; // 预期结果
		public String invcode;
		public int itr;
		public String studio;
		public String school;
		public String[] myworks;
		/**
		 * An int here, while TeacherCenterBean keeps ybean and visit_n as Strings.
		 */
		public int ybean;
	}
}
