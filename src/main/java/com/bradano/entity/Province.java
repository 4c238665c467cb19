/*
 * Mutable record with an id, a name and a sort string.
 */
package com.bradano.entity;

/**
 * 省份，选择城市时也用作带拼音首字母的城市
 */
public class Province {

	private String id;
	private String name;
	/**
	 * LocationAdapter groups rows by the first char of this value, so it must not be empty; a '#'
	 * in the name is removed on display.
	 */
	private String sort;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
