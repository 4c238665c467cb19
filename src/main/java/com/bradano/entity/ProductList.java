/*
 * Base record of a listed work: id, name, image src and member price as text. Works and
 * CollectWorks extend it for ProductAdapter.
 */
package com.bradano.entity;

/**
 * 店铺作品
 */
public class ProductList {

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
