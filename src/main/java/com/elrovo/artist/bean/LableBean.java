/*
 * Carries two lists, list0 and list1, of the same List0 type; data starts non-null but both lists
 * start null.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LableBean extends BaseBean {

	public static final String TAG = "LableBean";

	private static final long serialVersionUID = 7448356431696238965L;

	public Data data = new Data();

	public static class Data implements Serializable {

		public ArrayList<List0> list0;
		public ArrayList<List0> list1;

		/**
		 * Inner, not static, so each List0 holds a reference to its Data and is created through a
		 * Data instance.
		 */
		public class List0 implements Serializable {
			
			
			public String id;
			public String name;
			/**标签ico*/
			public String ico;
			/**
			 * Defaults to false, so a new entry reads as unselected until set.
			 */
			public boolean isSelect;
		}
		
	}

}
