/*
 * Five int counters, artwork, reply, fans, fav and follow, each defaulting to 0.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;

public class Stat implements Serializable{

	public int artwork;
	public int reply;
	public int fans;
	public int fav;
	public int follow;
	
}
