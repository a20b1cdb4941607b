/*
 * Wraps a Data record of vercode, vername, desc, action and url, plus String constants that must
 * be compared with equals, not ==.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;

public class VersionBean extends BaseBean {
	
	public static final String TAG = "VersionBean";
	
	/** 没被更新 */
	public static final String MUST_NOT = "1";
	
	/** 必须被更新 */
	public static final String MUST = "2";

	/**
	 * Created eagerly, so data is non-null on a new VersionBean.
	 */
	public Data data = new Data();

	public class Data implements Serializable {
		public int vercode; // 版本号
		public String vername; //版本名称
		public String desc; // 描述信息
		public String action; // 根据服务器端返回的更新操作
		public String url;
	}
}
