/*
 * Checks CalendarTableModel's month grid for a given date: the title string, the weekday of the
 * 1st, the month length, the row count, and the day number held in each row and column cell, with
 * 0 for cells outside the month. It then checks that addMonth moves backward and forward across
 * year ends.
 */
package com.alnerio.aclient.smart.ui.weather;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CalendarTableModelTest {

	@Test
	public void monthGrid() {
		CalendarTableModel model = new CalendarTableModel();
		model.setCalendar(new GregorianCalendar(2024, Calendar.FEBRUARY, 17));
		assertEquals("2024年2月", model.getDate());
		assertEquals(Calendar.THURSDAY, model.getFirstDayOfWeek());
		assertEquals(29, model.getMaxDay());
		assertEquals(5, model.getRowCount());
		// Columns start on Sunday at 0, so a month beginning on Thursday puts day 1 in column 4
		// and leaves columns 0 to 3 of the first row at 0.
		assertEquals(0, model.getMapValue(0, 3));
		assertEquals(1, model.getMapValue(0, 4));
		// The 29 days fill row 0 with days 1 to 3 and rows 1 to 3 with 4 to 24, so 25 to 29 land
		// in row 4, columns 0 to 4, and column 5 is past the end.
		assertEquals(29, model.getMapValue(4, 4));
		assertEquals(0, model.getMapValue(4, 5));

		// Going back two months from February crosses into the previous year.
		model.addMonth(-2);
		assertEquals("2023年12月", model.getDate());
		assertEquals(31, model.getMaxDay());
		model.addMonth(6);
		// June 2024 starts on a Saturday and needs six rows
		assertEquals(Calendar.SATURDAY, model.getFirstDayOfWeek());
		assertEquals(6, model.getRowCount());
		// June 1 sits in row 0, column 6, and rows 1 to 4 hold days 2 to 29, so day 30 wraps alone
		// into a sixth row at column 0.
		assertEquals(30, model.getMapValue(5, 0));
	}
}
