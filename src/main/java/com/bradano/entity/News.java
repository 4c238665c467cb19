/*
 * Read-only news record with a title, content and date, all kept as strings.
 */
package com.bradano.entity;

/**
 * 资讯
 */
public class News {

	private String title;
	private String content;
	private String date;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}
}
