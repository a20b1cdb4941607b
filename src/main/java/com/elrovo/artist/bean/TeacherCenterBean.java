/*
 * Wraps a single Data profile reusing Stat, Cert, Cover, Course and SimpleUser, with career
 * entries typed by a HistoryBean nested in TeacherBaseInfoActivity, so this bean depends on that
 * activity class.
 */
package com.elrovo.artist.bean;

import com.elrovo.activitys.TeacherBaseInfoActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherCenterBean extends BaseBean {

	public static final String TAG = "TeacherCenterBean";

	public Data data;

	public class Data implements Serializable {

		public String id;
		public String name;
		public String address;
		public String role;
		public int org_s;
		public String studio;
		public int vip;
		public String intro; // 简介
		public Stat stat;
		public Cert cert;
		public Cover cover;
		public String school;
		public String invcode;
		/**
		 * For the bean to serialize with entries present, TeacherBaseInfoActivity.HistoryBean must
		 * be Serializable as well.
		 */
		public ArrayList<TeacherBaseInfoActivity.HistoryBean> career; // 从业经历
		public ArrayList<String> spec;
		public ArrayList<Course> course;
		public String avatar;
		public int follow_s;
		public int t_age;
		public String t_address;
		public String t_career;
		public String t_faculty;
		public String t_item;
		public String t_object;
		public String t_outcome;
		/**
		 * ybean and visit_n are Strings here, while OrgnizationCenterBean keeps them as ints.
		 */
		public String ybean;
		public String visit_n;
		public SimpleUser org;
		public int lv;
		public String[] myworks;
	}

}
