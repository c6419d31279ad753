/*
 * Carries one current-weather reading for a region: a timestamp, the publish time, the region id
 * and name, and temperature, wind, wind speed and humidity as strings. It has only getters,
 * setters and toString, which renders the reading as one tab-separated line.
 */
package com.alnerio.aclient.smart.weather;

import com.alnerio.aclient.smart.util.FunctionUtil;

import java.util.Date;

public class CurrentWeatherBean {
	public static final String KEY = "CurrentWeatherBean";
	private Date timestamp;
	private String regionId;
	private String regionName;
	private Date publishTime;
	private String currentTemp;
	private String currentWind;
	private String currentWindSpeed;
	private String currentHumidity;

	@Override
	public String toString() {
		// Columns run timestamp, publishTime, regionId, regionName, currentTemp, currentHumidity,
		// then wind and wind speed joined with no tab, so wind NE and speed 3 end as NE3. Both
		// dates go through FunctionUtil.getTimeString, and unset strings print as null.
		StringBuffer sb = new StringBuffer();
		sb.append(FunctionUtil.getTimeString(timestamp) + "\t");
		sb.append(FunctionUtil.getTimeString(publishTime) + "\t");
		sb.append(regionId + "\t");
		sb.append(regionName + "\t");
		sb.append(currentTemp + "\t");
		sb.append(currentHumidity + "\t");
		sb.append(currentWind + currentWindSpeed);
		return sb.toString();

	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public Date getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}

	public String getCurrentTemp() {
		return currentTemp;
	}

	public void setCurrentTemp(String currentTemp) {
		this.currentTemp = currentTemp;
	}

	public String getCurrentWind() {
		return currentWind;
	}

	public void setCurrentWind(String currentWind) {
		this.currentWind = currentWind;
	}

	public String getCurrentWindSpeed() {
		return currentWindSpeed;
	}

	public void setCurrentWindSpeed(String currentWindSpeed) {
		this.currentWindSpeed = currentWindSpeed;
	}

	public String getCurrentHumidity() {
		return currentHumidity;
	}

	public void setCurrentHumidity(String currentHumidity) {
		this.currentHumidity = currentHumidity;
	}

}
