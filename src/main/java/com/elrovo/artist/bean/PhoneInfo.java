/*
 * Plain, non-serializable holder of device and app details; appLaunchTimes starts at 1 for a new
 * instance.
 */
package com.elrovo.artist.bean;

/**
 * 手机节点信息
 */
public class PhoneInfo {
	public int appLaunchTimes = 1;
	public String appVersion;
	public String IMEI;
	public String brand;
	public String androidVersion;
	public String resolution;
	public String mCurrentNetType;
}
