/*
 * Shared holder, reached through getInstance, for Android_activityActivity.PicMode entries kept in
 * three Vectors (datas_pic, successedData and failData) and a Vector of ActivityInfo. The PicMode
 * getters create an empty Vector on first use, so they never return null. getDatas_1 returns null
 * until it is set. clear empties and drops all four Vectors, and the next getter call starts a
 * fresh Vector.
 */
package com.alnerio.aclient.smart.ui.exercise;

import com.alnerio.aclient.smart.exercise.bin.ActivityInfo;

import java.util.Vector;

public class DataFactory {
	public static DataFactory dataFactory;
	
	private Vector<Android_activityActivity.PicMode> datas_pic;
	private Vector<Android_activityActivity.PicMode> successedData;
	private Vector<Android_activityActivity.PicMode> failData;
	
	private Vector<ActivityInfo> datas_1;
	
	/**
	 * Unlike the PicMode getters, this one does not create a Vector. Callers must handle null
	 * before setDatas_1 is called or after clear.
	 */
	public Vector<ActivityInfo> getDatas_1() {
		return datas_1;
	}

	public void setDatas_1(Vector<ActivityInfo> datas_1) {
		this.datas_1 = datas_1;
	}

	private DataFactory() {
	}

	public Vector<Android_activityActivity.PicMode> getFailData() {
		if (null == failData) {
			failData = new Vector<Android_activityActivity.PicMode>();
		}
		return failData;
	}

	public void setFailData(Vector<Android_activityActivity.PicMode> failData) {
		this.failData = failData;
	}

	public static DataFactory getInstance() {
		if (null == dataFactory) {
			dataFactory = new DataFactory();
		}
		return dataFactory;
	}

	public Vector<Android_activityActivity.PicMode> getSuccessedData() {
		if (null == successedData) {
			successedData = new Vector<Android_activityActivity.PicMode>();
		}
		return successedData;
	}

	public void setSuccessedData(Vector<Android_activityActivity.PicMode> successedData) {
		this.successedData = successedData;
	}

	/**
	 * Stores the caller's Vector itself, so a later clear() empties the same object the caller
	 * holds.
	 */
	public void setData(Vector<Android_activityActivity.PicMode> datas) {
		this.datas_pic = datas;
	}

	public Vector<Android_activityActivity.PicMode> getData() {
		if (null == datas_pic) {
			datas_pic = new Vector<Android_activityActivity.PicMode>();
		}
		return datas_pic;
	}

	/**
	 * Each Vector is emptied before its field is nulled. Any caller still holding a reference from
	 * a getter therefore sees it become empty rather than keeping old entries.
	 */
	public void clear() {
		if (null != datas_pic) {
			datas_pic.clear();
			datas_pic = null;
		}
		
		if (null != successedData) {
			successedData.clear();
			successedData = null;
		}
		
		if (null != failData) {
			failData.clear();
			failData = null;
		}

		if(null != datas_1) {
			datas_1.clear();
			datas_1 = null;
		}
	}

}
