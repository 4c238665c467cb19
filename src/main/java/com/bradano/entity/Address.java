/*
 * Read-only address record; AddressAdapter shows the default tick from isDefault.
 */
package com.bradano.entity;

/**
 * 收货地址
 */
public class Address {

	private String id;
	private String name;
	private String mobile;
	private String address;
	/**
	 * String flag; AddressAdapter treats only "1" as the default.
	 */
	private String isDefault;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getIsDefault() {
		return isDefault;
	}
}
