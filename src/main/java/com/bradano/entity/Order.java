/*
 * Holds the basic information of one order as string fields, each with a plain getter and setter.
 * There is no validation or conversion, so values such as PRICE and STATUSID stay as given.
 * Because it is Serializable, an instance can be put into a Bundle or Intent extra whole.
 */
package com.bradano.entity;

import java.io.Serializable;

/**
 * 订单基本信息
 * 
 */
public class Order implements Serializable{

	/**
	 * Fixed at 1, so serialized forms still match after fields change; fields missing from the
	 * stream come back null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 订单基本信息
	 * 
	 */
		private String Number;
		/**
		 * Field names mix cases as they stand (PRICE, STATUSID, ShopId); the accessor names follow
		 * them, for example getPRICE and getSTATUSID.
		 */
		private String CouponNumber;
		private String username;
		private String Address;
		/**
		 * Kept as a string; any numeric use must parse it elsewhere.
		 */
		private String PRICE;
		private String STATUSID;
		private String date;
		private String ytime;
		private String IsInvoice;
		private String PAYMENT;
		private String ShopName;
		private String ShopId;
		private String productId;
		private String proname;
		private String src;
		
		
		
	public String getNumber() {
			return Number;
		}

		public void setNumber(String number) {
			Number = number;
		}

	public String getCouponNumber() {
			return CouponNumber;
		}

		public void setCouponNumber(String couponNumber) {
			CouponNumber = couponNumber;
		}
		
	public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

	public String getAddress() {
			return Address;
		}

		public void setAddress(String address) {
			Address = address;
		}

	public String getPRICE() {
			return PRICE;
		}

		public void setPRICE(String pRICE) {
			PRICE = pRICE;
		}

	public String getSTATUSID() {
			return STATUSID;
		}

		public void setSTATUSID(String sTATUSID) {
			STATUSID = sTATUSID;
		}

	public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

	public String getYtime() {
			return ytime;
		}

		public void setYtime(String ytime) {
			this.ytime = ytime;
		}
		
	public String getIsInvoice() {
			return IsInvoice;
		}

		public void setIsInvoice(String isInvoice) {
			IsInvoice = isInvoice;
		}

	public String getPAYMENT() {
			return PAYMENT;
		}

		public void setPAYMENT(String pAYMENT) {
			PAYMENT = pAYMENT;
		}
		
	public String getShopName() {
			return ShopName;
		}

		public void setShopName(String shopName) {
			ShopName = shopName;
		}
		
	public String getShopId() {
			return ShopId;
		}

		public void setShopId(String ShopId) {
			this.ShopId = ShopId;
		}
		
	public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}
		
	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}
	
	public String getSrc() {
		return src;
	}

		public void setSrc(String src) {
			this.src = src;
		}


	

}
