/*
 * Read-only review record with the reviewer's name, an image source, two int grades, the text and
 * a date string.
 */
package com.bradano.entity;

/**
 * 作品评价
 */
public class Assess {

	private String username;
	private String src;
	/**
	 * The grades are plain ints, and no range is checked here.
	 */
	private int attitudeGrade;
	private int consistentGrade;
	private String content;
	private String date;

	public String getUsername() {
		return username;
	}

	public String getSrc() {
		return src;
	}

	public int getAttitudeGrade() {
		return attitudeGrade;
	}

	public int getConsistentGrade() {
		return consistentGrade;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}
}
