/*
 * Response bean whose data holds one Result per named task, each carrying two int fields, s and v.
 */
package com.elrovo.artist.bean;

public class TaskBoxBean extends BaseBean{
	public Data data;

	/**
	 * Data and Result are inner, non-static classes, so each instance is tied to an enclosing
	 * outer instance.
	 */
	public class Data{
		public Result artwork_create;
		public Result invite_n;
		public Result checkin;
		public Result checkin_n;
		public Result misson_mobile;
		public Result misson_school;
		public Result misson_studio;
		public Result review_adopt;
		public Result review_reply;
		public Result share_works;

		public class Result{
			public int s;
			public int v;
		}

	}

}
