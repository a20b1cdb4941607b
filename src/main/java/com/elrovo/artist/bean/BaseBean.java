/*
 * Base for the beans that extend it, giving each one code, msg, now and a Badge of int counters.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
	private static final long serialVersionUID = 2268438308194509316L;
	
	public String code;
	public String msg;
	public long now;

	/**
	 * Created eagerly, so badge is non-null on a new instance and each counter reads 0 until set.
	 */
	public Badge badge = new Badge();

	public static class Badge implements Serializable {
		public static final String TAG = "Badge";
		public int msg0;
		public int msg1;
		public int msg2;
		public int msg3; 
		public int adopt;
		public int ask;
		public int invite;
		public int order;
		public int review;
	}
}
