/*
 * One day's bookable hours: a day string and a list of hour strings.
 */
package com.bradano.entity;

import java.util.List;

/**
 * 店铺某一天可预约的时间
 */
public class TimeList {

	private String day;
	private List<String> hours;

	public String getDay() {
		return day;
	}

	public List<String> getHours() {
		return hours;
	}
}
