/*
 * Process-wide singleton holding the list of travel categories. setDatas keeps the caller's own
 * Vector, so clearData empties that same list for every holder of it.
 */
package com.alnerio.aclient.smart.ui.util;

import com.alnerio.aclient.smart.travel.bin.TravelType;

import java.util.Vector;

/**
 * 
 * 保存旅游分类数据
 * 
 */
public class Travel_Date {
	private static Travel_Date travel_Date;
	private Vector<TravelType> datas;

	public Vector<TravelType> getDatas() {
		return datas;
	}

	public void setDatas(Vector<TravelType> datas) {
		this.datas = datas;
	}

	private Travel_Date() {

	}

	public static Travel_Date getInstatnce() {
		if (travel_Date == null) {
			travel_Date = new Travel_Date();
		}
		return travel_Date;
	}

	public void clearData() {
		if (datas != null) {
			datas.clear();
		}
	}
}
