/*
 * Checks that WeatherBean.setTemperature stores each range low value first, cuts decimals off
 * rather than rounding them, and serves the day and night temperatures from the high and low ends.
 */
package com.alnerio.aclient.smart.weather;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;

@RunWith(AppTestRunner.class)
public class WeatherBeanTest {

	@Test
	public void temperatureRangeLowFirstAndDayNightValues() {
		WeatherBean bean = new WeatherBean();
		bean.setTemperature(0, "25℃~18℃");
		bean.setTemperature(1, "-3℃~5.8℃");
		assertEquals("18℃~25℃", bean.getTemperature()[0]);
		// 5.8 is stored as 5, cut rather than rounded, and the already-ordered range keeps its
		// order.
		assertEquals("-3℃~5℃", bean.getTemperature()[1]);
		assertEquals(25f, bean.getDayTemperature(0), 0);
		assertEquals(18f, bean.getNightTemperature(0), 0);
		assertEquals(-3f, bean.getNightTemperature(1), 0);
	}
}
