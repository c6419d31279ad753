/*
 * Turns mobile data on or off by calling ConnectivityManager's setMobileDataEnabled, which is
 * looked up by name at run time. Any exception, including the method not existing, is only logged,
 * so callers get no sign of failure.
 */
package com.alnerio.aclient.smart.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 打开/关闭手机数据连接
 */
public class APNUtil {

	private ConnectivityManager cm;

	public APNUtil(Context context) {
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void OpenApn() {
		setMobileDataEnabled(true);
	}

	public void CloseApn() {
		setMobileDataEnabled(false);
	}

	private void setMobileDataEnabled(boolean enabled) {
		try {
			cm.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(cm, enabled);
		} catch (Exception e) {
			LogUtil.w("WirelessCity", "setMobileDataEnabled(" + enabled + ") failed", e);
		}
	}
}
