/*
 * Serializable record of one place: id, name, desc, thumbs, ico, idx, perms and three int
 * counters.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;

/**
 * 场所
 */
public class PlaceBean implements Serializable {
	public static final String TAG = "PlaceBean";

	public String id;
	public String name;
	public String desc;
	public String[] thumbs;
	public String ico;
	public String idx;
	public int perms;
	public int count; // 创作数量
	public int sub_s; // 定阅数，关注数
	public int badge; // 定阅的更新数量
}
