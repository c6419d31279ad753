/*
 * Groups the CityCalendar beans of one month under a title and a month string, built up day by day
 * through addCalendar.
 */
package com.alnerio.aclient.smart.weather;

import java.util.ArrayList;
import java.util.List;

public class CityMonth {
	public static final String KEY = "CityMonth";
	String title;// 月份标题
	List<CityCalendar> dateList;
	String month;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<CityCalendar> getDateList() {
		return dateList;
	}

	public void setDateList(List<CityCalendar> dateList) {
		this.dateList = dateList;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * Creates the list on the first add, so a month with no days keeps dateList null; after
	 * setDateList, later adds go into the caller's own list object.
	 */
	public void addCalendar(CityCalendar cal) {
		if (this.dateList == null) {
			this.dateList = new ArrayList<CityCalendar>();
		}
		this.dateList.add(cal);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\ntitle:" + title);
		if (dateList != null) {
			for (CityCalendar bean : dateList) {
				sb.append("\n" + bean.dateDisplay);
			}
		}
		return sb.toString();
	}

}
