/*
 * Serializable list of Data entries, each uni_id, uni_name, pinyin and py; the list starts empty,
 * not null.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UnivBean implements Serializable {

	public ArrayList<Data> data = new ArrayList<Data>();

	public static class Data implements Serializable {
		/** 学校Id */
		public String uni_id;
		/** 学校名字 */
		public String uni_name;
		public String pinyin;
		public String py;

	}

}
