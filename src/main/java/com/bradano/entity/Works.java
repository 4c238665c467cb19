/*
 * Product record plus a short name, which WorksAdapter shows as the row title.
 */
package com.bradano.entity;

/**
 * 首页作品
 */
public class Works extends ProductList {

	private String shortname;

	public String getShortname() {
		return shortname;
	}
}
