/*
 * Groups three Value entries named edu, identity and seniority; both center beans embed it.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;

public class Cert implements Serializable {
	public static final String TAG = "Cert";

	public Value edu;
	public Value identity;
	public Value seniority;

	public class Value implements Serializable {
		public String k;
		public int s;
	}
}
