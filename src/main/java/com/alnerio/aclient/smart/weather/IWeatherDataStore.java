/*
 * Contract for the weather cache that HttpWeatherUtil fills: forecasts per city, current
 * conditions by city id, month calendars by month string, daily calendars by sun date, plus
 * clearing.
 */
package com.alnerio.aclient.smart.weather;

import java.util.List;

public interface IWeatherDataStore {
	public List<WeatherBean> listCityWeatherInfos();
	public void addWeatherInfo(WeatherBean weather);
	public CurrentWeatherBean getCurrentWeatherInfo(String cityId);
	public void addCurrentWeatherInfo(CurrentWeatherBean weather);
	public CityMonth getCityMonth(String month);
	public void addCityMonth(CityMonth cityMonth);
	public CityCalendar getCityCalendar(String sunDate);
	public void addCityCalendar(CityCalendar cityCal);
	public void clearWeatherInfos();
}
