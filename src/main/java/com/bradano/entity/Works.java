package com.bradano.entity;

/**
 * 首页作品
 */
public class Works {

	private String id;
	private String shortname;
	private String src;
	private String memberprice;

	public String getId() {
		return id;
	}

	public String getShortname() {
		return shortname;
	}

	public String getSrc() {
		return src;
	}

	public String getMemberprice() {
		return memberprice;
	}
}
