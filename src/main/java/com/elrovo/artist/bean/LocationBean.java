package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地区列表(省、市、区、学校),服务器返回 data[{id, name}]
 */
public class LocationBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public ArrayList<Data> data = new ArrayList<Data>();

	/**
	 * 一个地区。两个Data的id相同即视为同一地区,
	 * 所以列表的contains能找到本地加上的"全国"(id "-1")。
	 */
	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 地区Id */
		public String id;
		/** 地区名字 */
		public String name;

		public Data() {
		}

		public Data(String id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Data)) {
				return false;
			}
			Data other = (Data) o;
			return id == null ? other.id == null : id.equals(other.id);
		}

		@Override
		public int hashCode() {
			return id == null ? 0 : id.hashCode();
		}
	}
}
