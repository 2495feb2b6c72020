package com.alriTix.models;

/**
 * One course of the course list, as the presenter reads it from the service.
 */
public class CourseInfo {
	public int id;
	public String name;
	public String teacher;
	public String memo;
	/** Address of the course's head image. */
	public String img;

	/**
	 * Returns the field as stored, null while it is unset.
	 */
	public String getImg() {
		return img;
	}
}
