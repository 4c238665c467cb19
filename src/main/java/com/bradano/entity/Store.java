/*
 * Read-only shop record; prices and counts are strings, while levelname is an int.
 */
package com.bradano.entity;

/**
 * 店铺
 */
public class Store {

	private String id;
	private String name;
	private String src;
	/**
	 * avgprice, sum and favcount are kept as text, so sorting or arithmetic needs parsing first.
	 */
	private String avgprice;
	private String sum;
	private String favcount;
	private int levelname;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSrc() {
		return src;
	}

	public String getAvgprice() {
		return avgprice;
	}

	public String getSum() {
		return sum;
	}

	public String getFavcount() {
		return favcount;
	}

	public int getLevelname() {
		return levelname;
	}
}
