/*
 * Converts JSON text into the app's entity classes through one shared Gson that reads dates in the
 * pattern "yyyy-MM-dd HH:mm:ss". Each method parses the text into a tree, requires an array root
 * (an object root for product detail), writes that root back to a string and binds it to the
 * target type through a TypeToken. getInstance has to run before any of these methods, since it is
 * the only place the static gson is created.
 */
package com.bradano.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.entity.Address;
import com.bradano.entity.Assess;
import com.bradano.entity.Banner;
import com.bradano.entity.City;
import com.bradano.entity.CollectWorks;
import com.bradano.entity.News;
import com.bradano.entity.Order;
import com.bradano.entity.Pois;
import com.bradano.entity.ProductDetail;
import com.bradano.entity.ProductKind;
import com.bradano.entity.ProductList;
import com.bradano.entity.Province;
import com.bradano.entity.ShopPois;
import com.bradano.entity.Store;
import com.bradano.entity.TimeList;
import com.bradano.entity.Works;

import java.util.List;

public class GsonHelper {
	/**
	 * Static and null until the first getInstance call sets it; every method below reads it.
	 */
	public static Gson gson = null;
	public static GsonHelper gsonHelper = null;

	/**
	 * Lazy singleton: the first call creates both the helper and gson, and later calls return the
	 * same helper.
	 */
	public static GsonHelper getInstance() {
		if (gsonHelper == null) {
			gsonHelper = new GsonHelper();
			// Date fields in incoming JSON must follow this pattern, four-digit year first, then a
			// 24-hour time with seconds.
			gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
		}
		return gsonHelper;
	}

	/**
	 * getAsJsonArray throws IllegalStateException when the root is not an array, so an object or
	 * plain value is rejected before binding; "[]" yields an empty list.
	 */
	public List<Banner> GetBanner(String json) {
		JsonArray jsonArray = new JsonParser().parse(json)
				.getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<Banner>>() {
				}.getType());
	}

	public List<Works> GetWorks(String json) {
		JsonArray jsonArray = new JsonParser().parse(json)
				.getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<Works>>() {
				}.getType());
	}
	
	public List<News> GetNews(String json) {
		JsonArray jsonArray = new JsonParser().parse(json)
				.getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<News>>() {
				}.getType());
	}
	
	public List<Province> GetProvince(String json) {
		JsonArray jsonArray = new JsonParser().parse(json)
				.getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<Province>>() {
				}.getType());
	}
	
	public List<City> GetCity(String json) {
		JsonArray jsonArray = new JsonParser().parse(json)
				.getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<City>>() {
				}.getType());
	}
	
	/**
	 * Same parsing as GetCity: the text is bound to a City list.
	 */
	public List<City> GetLocation(String json) {
		JsonArray jsonArray = new JsonParser().parse(json)
				.getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<City>>() {
				}.getType());
	}
	
	public List<Store> GetStore(String json) {
		JsonArray jsonArray = new JsonParser().parse(json)
				.getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<Store>>() {
				}.getType());
	}
	
	public List<ProductList> GetProductLists(String json) {
		JsonArray jsonArray = new JsonParser().parse(json)
				.getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<ProductList>>() {
				}.getType());
	}
	
	public List<CollectWorks> GetCollectLists(String json) {
		JsonArray jsonArray = new JsonParser().parse(json)
				.getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<CollectWorks>>() {
				}.getType());
	}

	public List<ProductKind> GetProductKind(String json) {
		JsonArray jsonArray = new JsonParser().parse(json)
				.getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<ProductKind>>() {
				}.getType());
	}
	
	
	/**
	 * Expects a single object at the root; getAsJsonObject throws IllegalStateException for an
	 * array or plain value.
	 */
	public ProductDetail GetProductDetail(String json) {
		JsonObject jsonObject = new JsonParser().parse(json)
				.getAsJsonObject();
		return gson.fromJson(jsonObject.toString(),
				new TypeToken<ProductDetail>() {
				}.getType());
	}
	
	/**
	 * Same array-root parsing as the methods above, bound to Address.
	 */
	public List<Address> getAddresses(String json){
		JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<Address>>() {
				}.getType());
	}
	
	
	public List<Pois> getMapPois(String json){
		JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<Pois>>() {
				}.getType());
	}
	
	public List<Assess> getAssess(String json){
		JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<Assess>>() {
				}.getType());
	}
	
	public List<ShopPois> getShopPois(String json){
		JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<ShopPois>>() {
				}.getType());
	}
	
	public List<TimeList> getTimeList(String json){
		JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<TimeList>>() {
				}.getType());
	}
	
	
	/**
	 * Same array-root parsing, bound to Order.
	 */
	public List<Order> getOrders(String json){
		JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
		return gson.fromJson(jsonArray.toString(),
				new TypeToken<List<Order>>() {
				}.getType());
	}
	
}
