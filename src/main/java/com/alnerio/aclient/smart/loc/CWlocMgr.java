/*
 * Reads the network provider's last known fix on a new background thread, copies it into an
 * AddrItem and reverse-geocodes one address for it. The result then goes to the caller's
 * DataReadyInterface through a main-looper Handler. Any exception, such as a geocoder failure, is
 * logged, and whatever was built up to that point is still delivered.
 */
package com.alnerio.aclient.smart.loc;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.alnerio.aclient.smart.util.DataReadyInterface;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 基站/WiFi定位：取设备网络定位(基站和WiFi)最近的位置，用设备的Geocoder解析地址。
 * The callback runs on the main thread with an AddrItem (address null when none is found), or
 * null when the network knows no location.
 */
public class CWlocMgr {

	private Context mContext;
	/**
	 * Bound to the main looper, so onDataReady runs on the UI thread and not on the worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public CWlocMgr(Context context) {
		mContext = context;
	}

	public void getLocation(final DataReadyInterface idr) {
		new Thread() {
			public void run() {
				AddrItem item = null;
				try {
					LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
					// Only the cached fix is read and no new location request is made, so a device
					// with no earlier network fix gets null.
					Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (loc != null) {
						item = new AddrItem();
						item.setPointx(loc.getLongitude());
						item.setPointy(loc.getLatitude());
						item.setRadius(loc.getAccuracy());
						List<Address> found = new Geocoder(mContext, Locale.CHINA).getFromLocation(
								loc.getLatitude(), loc.getLongitude(), 1);
						// Uses the first address line when the address has any lines (maximum
						// index 0 or more), otherwise the locality.
						if (found != null && !found.isEmpty())
							item.setAddress(found.get(0).getMaxAddressLineIndex() >= 0
									? found.get(0).getAddressLine(0) : found.get(0).getLocality());
					}
				} catch (Exception e) {
					LogUtil.e("LOC", "getLocation", e);
				}
				final AddrItem result = item;
				mHandler.post(new Runnable() {
					public void run() {
						idr.onDataReady(result);
					}
				});
			}
		}.start();
	}
}
