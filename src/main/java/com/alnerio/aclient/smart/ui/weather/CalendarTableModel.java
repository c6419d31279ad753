package com.alnerio.aclient.smart.ui.weather;

import java.util.Calendar;

/**
 * The solar month shown in the calendar grid: a 7-column table whose first row starts on Sunday.
 * Months are 0-based as in Calendar, and getFirstDayOfWeek is the Calendar.DAY_OF_WEEK (1 to 7)
 * of the month's first day.
 */
public class CalendarTableModel {
	private Calendar month = Calendar.getInstance();

	/**
	 * Takes the year and month of the given calendar; the calendar itself is not kept.
	 */
	public void setCalendar(Calendar calendar) {
		month.clear();
		month.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
	}

	public void addMonth(int amount) {
		month.add(Calendar.MONTH, amount);
	}

	public int getCurrentYear() {
		return month.get(Calendar.YEAR);
	}

	public int getCurrentMonth() {
		return month.get(Calendar.MONTH);
	}

	public int getMaxDay() {
		return month.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public int getFirstDayOfWeek() {
		return month.get(Calendar.DAY_OF_WEEK);
	}

	public int getRowCount() {
		return (getFirstDayOfWeek() - 1 + getMaxDay() + 6) / 7;
	}

	/**
	 * The day of the month in the given cell, or 0 for a cell outside the month.
	 */
	public int getMapValue(int row, int col) {
		int day = row * 7 + col - getFirstDayOfWeek() + 2;
		return (day < 1 || day > getMaxDay()) ? 0 : day;
	}

	public String getDate() {
		return getCurrentYear() + "年" + (getCurrentMonth() + 1) + "月";
	}
}
