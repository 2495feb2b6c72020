package com.alriTix.models;

/**
 * One session (video) of a course, as the presenter reads it from the service.
 */
public class CourseDetail {
	/**
	 * Unset fields stay 0 or null; nothing here checks the service's values.
	 */
	public int id;
	public String name;
	/** Shown chapter label, such as 第01节. */
	public String chapter;
	/** Shown length, such as 约45分 or >1小时. */
	public String len;
	public String memo;
	public String httpUrl;
}
