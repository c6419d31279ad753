/*
 * Keeps weather data in memory behind IWeatherDataStore: a forecast list with at most one entry
 * per region id, current weather keyed by region id, month info keyed by its month string, and
 * calendar entries keyed by FunctionUtil.getParaDateString of their sun date. clearWeatherInfos
 * empties all four together.
 */
package com.alnerio.aclient.smart.weather;

import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherDataStore implements IWeatherDataStore{

	/**
	 * 缓存城市的天气信息
	 */
	private List<WeatherBean> mWeatherInfoList = new ArrayList<WeatherBean>();
    
	/**
	 * 缓存城市的当前天气 信息
	 */
	private Map<String, CurrentWeatherBean> mCurrentWeatherMap = new HashMap<String, CurrentWeatherBean>();

	private Map<String, CityMonth> mCityMonthMap = new HashMap<String, CityMonth>();

	private Map<String, CityCalendar> mCityCalendarMap = new HashMap<String, CityCalendar>();

	@Override
	public void addWeatherInfo(WeatherBean bean) {
		
		// The break right after remove ends iteration before the list's iterator can detect the
		// change; the new bean goes to the end, so replacing A in [A, B] gives [B, A].
		for (WeatherBean w : mWeatherInfoList) {		
			// 如果已经存在，先删除原来的
			if(w.getRegionId().equals(bean.getRegionId())) {
				mWeatherInfoList.remove(w);		
				break;
			}
		}

		// 添加
		mWeatherInfoList.add(bean);
	}

	@Override
	public void clearWeatherInfos() {
		mWeatherInfoList.clear();
		mCurrentWeatherMap.clear();
		mCityMonthMap.clear();
		mCityCalendarMap.clear();
	}

    
	@Override
	public List<WeatherBean> listCityWeatherInfos()
	{
		LogUtil.i("Weather", "listCityWeatherInfos");
		// Returns the live list, so later adds and clears show through to callers holding it.
		return mWeatherInfoList;
	}

	@Override
	public void addCurrentWeatherInfo(CurrentWeatherBean bean) {
		// 缓存当前天气信息
		mCurrentWeatherMap.put(bean.getRegionId(), bean);
	}
	
	@Override
	public CurrentWeatherBean getCurrentWeatherInfo(String regionId) {
		return mCurrentWeatherMap.get(regionId);
	}

	@Override
	public void addCityMonth(CityMonth cityMonth) {
		// 缓存月份的日历信息
		mCityMonthMap.put(cityMonth.getMonth(), cityMonth);
	}

	@Override
	public void addCityCalendar(CityCalendar cityCalendar) {
		// 缓存单个日期的信息
		mCityCalendarMap.put(FunctionUtil.getParaDateString(cityCalendar.getSunDate()), cityCalendar);
	}

	@Override
	public CityMonth getCityMonth(String month) {
		return mCityMonthMap.get(month);
	}

	@Override
	public CityCalendar getCityCalendar(String date) {
		return mCityCalendarMap.get(date);
	}
}
