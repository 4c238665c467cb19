/*
 * Menu entry pairing a title with an int drawable resource id, which MemberAdapter sets on the
 * icon.
 */
package com.bradano.entity;

/**
 * 会员中心菜单项
 */
public class Member {

	private String title;
	private int image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}
}
