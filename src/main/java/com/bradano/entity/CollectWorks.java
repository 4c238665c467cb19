package com.bradano.entity;

/**
 * 收藏的作品
 */
public class CollectWorks {

	private String id;
	private String name;
	private String src;
	private String memberprice;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSrc() {
		return src;
	}

	public String getMemberprice() {
		return memberprice;
	}
}
