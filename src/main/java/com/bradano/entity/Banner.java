/*
 * Read-only banner record: the title shown over the image loaded from src.
 */
package com.bradano.entity;

/**
 * 首页轮播图
 */
public class Banner {

	private String title;
	private String src;

	public String getTitle() {
		return title;
	}

	public String getSrc() {
		return src;
	}
}
