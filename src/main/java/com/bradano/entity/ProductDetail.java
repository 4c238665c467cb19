/*
 * Read-only detail record for a work. It is Serializable, so it can be put into an Intent or
 * Bundle. Every field is a String, including prices, counts, times and ids, so callers must parse
 * them when they need numbers.
 */
package com.bradano.entity;

import java.io.Serializable;

/**
 * 作品详情
 */
public class ProductDetail implements Serializable {

	/**
	 * A fixed version id, so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String srcdetail;
	/**
	 * The price is kept as text, as in ProductList.
	 */
	private String memberprice;
	private String collectCount;
	private String content;
	private String time;
	private String day;
	private String invoiceCess;
	private String address;
	private String descption;
	/**
	 * Collect state as a string flag; its values are not defined here.
	 */
	private String isCollect;
	private String tel;
	private String sname;
	private String shopid;
	/**
	 * Start and end times are strings, and no format is enforced.
	 */
	private String starttime;
	private String endtime;
	private String categoryid;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSrcdetail() {
		return srcdetail;
	}

	public String getMemberprice() {
		return memberprice;
	}

	public String getCollectCount() {
		return collectCount;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getDay() {
		return day;
	}

	public String getInvoiceCess() {
		return invoiceCess;
	}

	public String getAddress() {
		return address;
	}

	public String getDescption() {
		return descption;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public String getTel() {
		return tel;
	}

	public String getSname() {
		return sname;
	}

	public String getShopid() {
		return shopid;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getCategoryid() {
		return categoryid;
	}
}
