/*
 * Saves WeatherBean rows through WeatherDBOperator, re-saving one id to replace its older row. It
 * then asks DBOperator.loadWeatherData which of four ids still need fetching and checks that a
 * loaded bean keeps its date and publish time to the minute.
 */
package com.alnerio.aclient.smart.weather;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.db.DBOperator;
import com.alnerio.aclient.smart.db.DataStore;

@RunWith(AppTestRunner.class)
public class WeatherDBOperatorTest {

	/**
	 * Builds a bean dated ageMinutes before now, with a publish time an hour before that and the
	 * same range in all six temperature slots.
	 */
	private static WeatherBean bean(String id, long ageMinutes) {
		WeatherBean b = new WeatherBean();
		b.setRegionId(id);
		b.setRegionName("city" + id);
		for (int i = 0; i < 6; i++)
			b.setTemperature(i, "18℃~25℃");
		b.setDate(new Date(System.currentTimeMillis() - ageMinutes * 60000L));
		b.setPublishTime(new Date(b.getDate().getTime() - 3600000L));
		return b;
	}

	@Test
	public void savedForecastIsReadBackAndFreshForAnHour() {
		WeatherBean a = bean("101190401", 10);
		WeatherDBOperator.getInstance().saveWeatherInfo(Arrays.asList(a, bean("101190402", 90), bean("101190403", 90)));
		WeatherDBOperator.getInstance().saveWeatherInfo(Arrays.asList(bean("101190403", 5))); // replaces the stale row

		// 101190402 is 90 minutes old and 101190404 was never saved, so only they come back;
		// 101190401 at 10 minutes and 101190403, re-saved at 5, are within the hour.
		assertEquals(Arrays.asList("101190402", "101190404"), DBOperator.getInstance().loadWeatherData(
				new String[] { "101190401", "101190402", "101190403", "101190404" }));
		for (WeatherBean b : DataStore.getInstance().getIWeatherDataStore().listCityWeatherInfos())
			if (b.getRegionId().equals(a.getRegionId())) {
				// Compares whole minutes, dividing milliseconds by 60000, so differences below a
				// minute in what is stored don't fail the check.
				assertEquals(a.getDate().getTime() / 60000, b.getDate().getTime() / 60000);
				assertEquals(a.getPublishTime().getTime() / 60000, b.getPublishTime().getTime() / 60000);
				return;
			}
		fail("not loaded");
	}
}
