/*
 * Wraps a single Course in data alongside BaseBean's code, msg and now.
 */
package com.elrovo.artist.bean;

/**
 * 发布课程
 */
public class CourseResultBean extends BaseBean {

	public Course data;

}
