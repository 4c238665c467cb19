package com.bradano.entity;

/**
 * 收藏的作品 (the same fields as ProductList)
 */
public class CollectWorks extends ProductList {
}
