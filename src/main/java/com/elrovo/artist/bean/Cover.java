/*
 * Serializable pair of a string k and an int m, embedded by both center beans.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;

public class Cover implements Serializable {

	public String k;
	public int m;
}
