/*
 * Holds a single integer city id, which is 0 until set.
 */
package com.alnerio.aclient.smart.common;

/**
 * 城市信息
 */
public class CityBean {

	private int cityId;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
}
