/*
 * Groups supported cities under one province name. The city list starts empty and is returned
 * live, so callers append cities to it directly.
 */
package com.alnerio.aclient.smart.areas;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份及其支持的城市
 */
public class ProvinceBean {

	private String pname;
	private List<CityItem> cityList = new ArrayList<CityItem>();

	public ProvinceBean(String pname) {
		this.pname = pname;
	}

	public String getPname() {
		return pname;
	}

	public List<CityItem> getCityList() {
		return cityList;
	}
}
