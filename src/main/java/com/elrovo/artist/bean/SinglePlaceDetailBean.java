/*
 * Response bean whose data payload is a single SinglePlaceBean.
 */
package com.elrovo.artist.bean;

public class SinglePlaceDetailBean extends BaseBean {
	public static final String TAG = "SinglePlaceDetailBean";
	public SinglePlaceBean data;
}
