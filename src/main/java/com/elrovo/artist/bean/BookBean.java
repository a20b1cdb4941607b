/*
 * Wraps a list of Book entries, each a set of string fields plus an int color array.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BookBean extends BaseBean {
	public static final String TAG = "BookBean";

	public ArrayList<Book> data;

	public static class Book implements Serializable {

		public String id;
		public String name;
		public String desc;
		public String pic;
		public String uid;
		public String url;
		public String fee;
		/**
		 * category and level reuse the Flag type nested in BookFlagBean, so the same id and name
		 * pair describes flags in both beans.
		 */
		public BookFlagBean.BookFlag.Flag category;
		public BookFlagBean.BookFlag.Flag level;
		public int[] color;
	}
}
