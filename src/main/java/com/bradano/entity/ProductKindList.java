/*
 * Serializable sub-kind with an id and a name, shown as the child rows of ProductKindAdapter.
 */
package com.bradano.entity;

import java.io.Serializable;

/**
 * 作品子分类
 */
public class ProductKindList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
