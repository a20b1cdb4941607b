/*
 * Flat serializable record of id, name, avatar, address, role and the ints vip and lv.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;

public class Org implements Serializable {
	public String id;
	public String name;
	public String avatar;
	public String address;
	public String role;
	public int vip;
	public int lv;

}
