/*
 * Serializable top-level kind with an id, a name and its sub-kind list.
 */
package com.bradano.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 作品分类
 */
public class ProductKind implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * May be null; ProductKindAdapter then counts zero children.
	 */
	private List<ProductKindList> productKindLists;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<ProductKindList> getProductKindLists() {
		return productKindLists;
	}
}
