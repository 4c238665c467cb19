/*
 * Read-only shop record with shop id, title and address, shown by SelectListDialogAdapter.
 */
package com.bradano.entity;

/**
 * 可上门服务的店铺
 */
public class ShopPois {

	private String shopid;
	private String title;
	private String address;

	public String getShopid() {
		return shopid;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}
}
