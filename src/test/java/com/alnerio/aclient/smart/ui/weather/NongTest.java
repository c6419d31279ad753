package com.alnerio.aclient.smart.ui.weather;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;

@RunWith(AppTestRunner.class)
public class NongTest {

	static String lunar(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, 12, 0);
		Nong n = new Nong(c.getTimeInMillis());
		return n.getLunarYear() + "-" + n.getLunarMonth() + "-" + n.getLunarDay() + "/" + n.getMaxDayInMonth();
	}

	@Test
	public void solarToLunar() {
		// Chinese New Year days
		assertEquals("1990-1-1/29", lunar(1990, 1, 27));
		assertEquals("2000-1-1/30", lunar(2000, 2, 5));
		assertEquals("2020-1-1/29", lunar(2020, 1, 25));
		assertEquals("2024-1-1/29", lunar(2024, 2, 10));
		// New Year's Eve: a 30-day and a 29-day 12th month
		assertEquals("2023-12-30/30", lunar(2024, 2, 9));
		assertEquals("2024-12-29/29", lunar(2025, 1, 28));
		// 2023's leap 2nd month (03-22 to 04-19) keeps the number 2; the 3rd month follows
		assertEquals("2023-2-30/30", lunar(2023, 3, 21));
		assertEquals("2023-2-1/29", lunar(2023, 3, 22));
		assertEquals("2023-2-29/29", lunar(2023, 4, 19));
		assertEquals("2023-3-1/29", lunar(2023, 4, 20));
		// 2020's leap 4th month, Mid-Autumn 2024
		assertEquals("2020-4-1/29", lunar(2020, 5, 23));
		assertEquals("2020-5-1/30", lunar(2020, 6, 21));
		assertEquals("2024-8-15/30", lunar(2024, 9, 17));
	}

	@Test
	public void yearNamesTermsAndDayNames() {
		// Weather_Activity's cyclical year (year - 1900 + 36) % 60 and the lunar year's animal
		assertEquals("甲辰", Nong.getCyclicalString((2024 - 1900 + 36) % 60));
		assertEquals("甲子", Nong.getCyclicalString((1984 - 1900 + 36) % 60));
		assertEquals("龙", Nong.getAnimalYear(2024));
		assertEquals("兔", Nong.getAnimalYear(2023));
		// its cyclical day from Nong.UTC: 2000-01-01 is 戊午
		assertEquals("戊午", Nong.getCyclicalString((int) ((Nong.UTC(2000, 0, 1, 0, 0, 0) / 86400000 + 25567 + 10) % 60)));
		// solar terms, month = term / 2
		assertEquals(4, Nong.getSolarTermDay(2024, 2));
		assertEquals("立春", Nong.solarTerm[2]);
		assertEquals(3, Nong.getSolarTermDay(2025, 2));
		assertEquals(22, Nong.getSolarTermDay(2023, 23));
		assertEquals("初十", Nong.getLunarDayString(10));
		assertEquals("二十", Nong.getLunarDayString(20));
		assertEquals("廿一", Nong.getLunarDayString(21));
		assertEquals("三十", Nong.getLunarDayString(30));
		assertEquals("正月", Nong.lMonth_Map.get("1"));
		assertEquals("十一月", Nong.lMonth_Map_Number.get("11"));
	}
}
