/*
 * Wraps a list of Data entries, each pairing a SimpleUser base with an Ext of three counts.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherBean extends BaseBean {

	public static final String TAG = "TeacherBean";

	public ArrayList<Data> data;

	public class Data implements Serializable {

		public SimpleUser base;
		public Ext ext;

		/**
		 * The counts are Strings rather than ints, so they need parsing before arithmetic.
		 */
		public class Ext implements Serializable {
			/** 作品数量 */
			public String works_n;
			/** 点评数量 */
			public String reply_n;
			/** 粉丝数量 */
			public String fans_n;
		}
	}

}
