/*
 * Lazily created singleton that holds the application context and the common data store fetched
 * from DataStore.
 */
package com.alnerio.aclient.smart.common;

import android.content.Context;

import com.alnerio.aclient.smart.db.DataStore;
import com.alnerio.aclient.smart.main.WirelessApp;

/**
 * 公共业务管理类
 */
public class CommonMgr {

	private static CommonMgr mCommonMgr = null;
	private Context mAppContext = null;

	/**
	 * Field initializers run before the constructor body, so the store is fetched before the
	 * context is set.
	 */
	ICommonDataStore mStore = DataStore.getInstance().getICommonDataStore();

	public static CommonMgr getInstance() {
		if (mCommonMgr == null)
			mCommonMgr = new CommonMgr();
		return mCommonMgr;
	}

	private CommonMgr() {
		mAppContext = WirelessApp.getInstance();
	}
}
