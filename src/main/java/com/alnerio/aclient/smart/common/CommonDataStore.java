/*
 * Keeps city records in memory twice: in an insertion-ordered list that listHotCitys returns, and
 * in a map keyed by city id.
 */
package com.alnerio.aclient.smart.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonDataStore implements ICommonDataStore {
	
	private List<CityBean> cityList;
	private Map<Integer, CityBean> cityMap;

	public CommonDataStore() {
		cityList = new ArrayList<CityBean>();
		cityMap = new HashMap<Integer, CityBean>();
	}

	@Override
	public void addCityInfo(CityBean city) {
		cityList.add(city);
		// If a city id is added twice, the list keeps both entries but the map keeps only the last
		// one.
		cityMap.put(city.getCityId(), city);
	}

	@Override
	public List<CityBean> listHotCitys() {
		return cityList;
	}
	
	public void clearCityInfos() {
		cityList.clear();
		cityMap.clear();
	}
}
