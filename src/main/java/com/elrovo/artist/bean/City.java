package com.elrovo.artist.bean;

/**
 * 地点
 */
public class City {
	/**需要添加作坊地点的的id*/
	public String id;
	/**需要添加作坊地点的名字*/
	public String name;
}
