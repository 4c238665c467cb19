/*
 * Read-only map shop record: shop id, title, phone and a location held as a string array.
 */
package com.bradano.entity;

/**
 * 地图上的店铺
 */
public class Pois {

	private String shopid;
	private String title;
	private String phone;
	/**
	 * The array's length and order are not checked here.
	 */
	private String[] location;

	public String getShopid() {
		return shopid;
	}

	public String getTitle() {
		return title;
	}

	public String getPhone() {
		return phone;
	}

	public String[] getLocation() {
		return location;
	}
}
