/*
 * Holds one region's forecast for six slots: per-slot temperature range, weather text, wind text
 * and day/night icon ids, plus region, date, lunar-calendar text, descriptions, UV level and
 * publish time. The per-slot setters write into fixed six-element arrays, so every idx must be 0
 * to 5. setTemperature rewrites its input so the lower value comes first, and getDayTemperature
 * and getNightTemperature parse that string back into numbers.
 */
package com.alnerio.aclient.smart.weather;

import com.alnerio.aclient.smart.util.FunctionUtil;

import java.util.Date;

/**
 * 天气信息
 */
public class WeatherBean {
	
	/**
	 * 序号
	 */
	private int index = -1;
	
	/**
	 * 日期
	 */
	private Date date;
	
	/**
	 * 地区编码
	 */
	private String regionId;
	
	/**
	 * 地区名称（中文）
	 */
	private String regionName;
	
	/**
	 * 地区名称（英文）
	 */
	private String regionName_en;
	
	/**
	 * 中国农历信息
	 */
	private String chineseYear;
	
	/**
	 * 温度数组
	 */
	private String[] temperature = new String[6];
	
	/**
	 * 天气状况
	 */
	private String[] weatherInfo = new String[6];
	
	/**
	 * 风力/风向
	 */
	private String[] windInfo = new String[6];
	
	/**
	 * 天气描述信息
	 */
	private String desc;
	
	/**
	 * 48小时天气描述
	 */
	private String desc48;
	
	/**
	 * 当天紫外线指数
	 */
	private String ultravioletLevel;
	
	/*
	 * 发布时间
	 */
	private Date publishTime;
	
	/*
	 * 白天的天气图标ID
	 */
	private int[] dayImageId = new int[6];
	
	/*
	 * 晚上的天气图标ID
	 */
	private int[] nightImageId = new int[6];
	
	/**
	 *获取序号
	 */
	public int getIndex() {
		return index;
	}

	/**
	 *设置序号
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 获取日期
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * 设置日期
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * 获取地区编码
	 */
	public String getRegionId() {
		return regionId;
	}

	/**
	 * 设置地区编码
	 */
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	/**
	 * 获取地区名称（中文）
	 */
	public String getRegionName() {
		return regionName;
	}

	/**
	 * 设置地区名称（中文）
	 */
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	/**
	 * 获取地区名称（英文）
	 */
	public String getRegionName_en() {
		return regionName_en;
	}

	/**
	 * 设置地区名称（英文）
	 */
	public void setRegionName_en(String regionName_en) {
		this.regionName_en = regionName_en;
	}

	/**
	 * 获取中国农历信息
	 */
	public String getChineseYear() {
		return chineseYear;
	}

	/**
	 * 设置中国农历信息
	 */
	public void setChineseYear(String chineseYear) {
		this.chineseYear = chineseYear;
	}
	
	/**
	 * 获取天气温度
	 */
	public String[] getTemperature() {
		// Returns the internal array itself, so writes into it skip the reordering done by
		// setTemperature.
		return temperature;
	}

	/**
	 * 设置天气温度
	 */
	public void setTemperature(int idx, String temperature) {
		
		// The input must hold "~" with a value on each side, e.g. "25℃~18℃" splits into "25℃" and
		// "18℃"; with no "~", ss[1] throws ArrayIndexOutOfBoundsException.
		String ss[] = temperature.split("~");
		
		// Strips the first ℃, parses as float and truncates toward zero, so "18.6℃" becomes 18 and
		// "-0.5℃" becomes 0.
		int f1 = (int) Float.parseFloat(ss[0].replaceFirst("℃", ""));
		int f2 = (int) Float.parseFloat(ss[1].replaceFirst("℃", ""));
		// Stores the lower value first: "25℃~18℃" is saved as "18℃~25℃"; equal values take the
		// else branch and give the same string either way.
		if(f1 < f2) {
			this.temperature[idx] = f1 + "℃" + "~" + f2 + "℃";
		} else {
			this.temperature[idx] = f2 + "℃" + "~" + f1 + "℃";
		}		
	}

	/**
	 * 获取天气状况
	 */
	public String[] getWeatherInfo() {
		return weatherInfo;
	}

	/**
	 * 设置天气状况
	 */
	public void setWeatherInfo(int idx, String weatherInfo) {
		this.weatherInfo[idx] = weatherInfo;
	}

	/**
	 * 获取风力/风向
	 */
	public String[] getWindInfo() {
		return windInfo;
	}

	/**
	 * 设置风力/风向
	 */
	public void setWindInfo(int idx, String wind) {
		this.windInfo[idx] = wind;
	}

	/**
	 * 获取紫外线指数
	 */
	public String getUltravioletLevel() {
		return ultravioletLevel;
	}

	/**
	 * 设置紫外线指数
	 */
	public void setUltravioletLevel(String ultravioletLevel) {
		this.ultravioletLevel = ultravioletLevel;
	}

	/**
	 * 获取发布时间
	 */
	public Date getPublishTime() {
		return publishTime;
	}

	/**
	 * 设置发布时间
	 */
	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}

	/**
	 * 获取白天的天气图标ID
	 */
	public int getDayImageId(int idx) {
		// idx outside 0 to 5 throws ArrayIndexOutOfBoundsException; slots never set return 0.
		return dayImageId[idx];
	}

	/**
	 * 设置白天的天气图标ID
	 */
	public void setDayImageId(int idx, int dayImageId) {
		this.dayImageId[idx] = dayImageId;
	}

	/**
	 * 获取晚上的天气图标ID
	 */
	public int getNightImageId(int idx) {
		return nightImageId[idx];
	}

	/**
	 * 设置晚上的天气图标ID
	 */
	public void setNightImageId(int idx, int nightImageId) {
		this.nightImageId[idx] = nightImageId;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getDesc48() {
		return desc48;
	}

	public void setDesc48(String desc48) {
		this.desc48 = desc48;
	}
	
	@Override
	public String toString() {
		// Appends date, region id, region name, six temperatures, six weather texts, six wind
		// texts and UV level, each followed by a tab; null entries print as "null", and
		// descriptions, icon ids and publish time are left out.
		StringBuffer sb = new StringBuffer();
		sb.append(FunctionUtil.getTimeString(this.date) + "\t");
		sb.append(this.regionId + "\t");
		sb.append(this.regionName + "\t");
		for(String temp : temperature) {
			sb.append(temp + "\t");
		}
		for(String weather : this.weatherInfo) {
			sb.append(weather + "\t");
		}
		for(String wind : this.windInfo) {
			sb.append(wind + "\t");
		}
		sb.append(this.ultravioletLevel + "\t");
		
		return sb.toString();
	}
	
	
	public float getDayTemperature(int index)
	{
		// Taking the max of both parts gives the same result whichever order the string holds:
		// "18℃~25℃" returns 25.0; a slot never set throws NullPointerException.
		String ss[] = this.temperature[index].split("~");
		float f1 = Float.parseFloat(ss[0].replaceFirst("℃", ""));
		float f2 = Float.parseFloat(ss[1].replaceFirst("℃", ""));
		return Math.max(f1, f2);
	}
	
	
	public float getNightTemperature(int index)
	{
		// Same parse as getDayTemperature but returns the lower bound, 18.0 for "18℃~25℃".
		String ss[] = this.temperature[index].split("~");
		float f1 = Float.parseFloat(ss[0].replaceFirst("℃", ""));
		float f2 = Float.parseFloat(ss[1].replaceFirst("℃", ""));
		return Math.min(f1, f2);
	}
}
