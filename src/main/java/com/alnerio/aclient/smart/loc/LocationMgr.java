/*
 * Wraps a Baidu LocationClient set up for "bd09ll" coordinates and a caller-chosen address type,
 * alongside a CWlocMgr used as a second way to get a location. A caller starts updates with a
 * ReceiveListener and later stops them. JSON replies are turned into an AddrItem by parseAddr.
 * Exceptions from the client are caught and logged, except in getLocationByCW and the silent
 * stopLocation.
 */
package com.alnerio.aclient.smart.loc;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.alnerio.aclient.smart.util.DataReadyInterface;
import com.alnerio.aclient.smart.util.LogUtil;

import org.json.JSONObject;

public class LocationMgr {
	private Context mContext;
	private LocationClient mLClient;
	private CWlocMgr mCWlocMgr;
	private String addrType;

	/**
	 * addrType must be stored before initLocationClient runs, because that method passes it to
	 * setAddrType and parseAddr later reads the same key.
	 */
	public LocationMgr(Context cxt, String addrType) {
		mContext = cxt;
		this.addrType = addrType;
		initLocationClient();
	}

	/**
	 * If any step throws, setup stops there and the failure is only logged, so later calls may
	 * meet a client that was never fully configured.
	 */
	private void initLocationClient() {
		try {
			mCWlocMgr = new CWlocMgr(mContext);
			mLClient = new LocationClient(mContext);
			mLClient.closeGPS();
			// One-shot listener: the first location change requests a location, then removes every
			// location-changed listener, including this one.
			mLClient.addLocationChangedlistener(new LocationChangedListener() {

				@Override
				public void onLocationChanged() {
					mLClient.getLocation();
					mLClient.removeLocationChangedLiteners();
				}
			});
			mLClient.setCoorType("bd09ll");
			mLClient.setAddrType(addrType);
			mLClient.setTimeSpan(1000);
		} catch (Exception e) {
			LogUtil.e("WirelessCity", "baidu", e);
		}
	}

	public void openGPS() {
		try {
			mLClient.openGPS();
		} catch (Exception e) {
			LogUtil.e("WirelessCity", "baidu", e);
		}
	}

	public void closeGPS() {
		try {
			mLClient.closeGPS();
		} catch (Exception e) {
			LogUtil.e("WirelessCity", "baidu", e);
		}
	}

	/**
	 * Each call adds another receive listener before starting; stopLocation removes them all
	 * together.
	 */
	public void startLocation(ReceiveListener rl) {
		try {
			mLClient.addRecerveListener(rl);
			mLClient.start();
		} catch (Exception e) {
			LogUtil.e("WirelessCity", "baidu", e);
		}
	}

	/**
	 * Listeners are removed before stop() is called, and any exception here is dropped without
	 * logging.
	 */
	public void stopLocation() {
		try {
			mLClient.removeReceiveListeners();
			mLClient.removeLocationChangedLiteners();
			mLClient.stop();
		} catch (Exception e) {
		}
	}

	public void getLocationByCW(DataReadyInterface idr) {
		mCWlocMgr.getLocation(idr);
	}

	/**
	 * Returns null for empty input, the literal text "null", malformed JSON or any error code
	 * other than 161. For example {"result":{"error":161},"content":{"radius":30}} gives an item
	 * with only radius set. If a later field fails, such as the addrType key missing under "addr",
	 * the exception is caught and the partly filled item is still returned.
	 */
	public AddrItem parseAddr(String jstr) {
		AddrItem aItem = null;
		if (!TextUtils.isEmpty(jstr) && !jstr.equals("null")) {
			try {
				JSONObject json = new JSONObject(jstr);
				int errorcode = json.getJSONObject("result").getInt("error");
				if (errorcode == 161) {
					aItem = new AddrItem();
					if (!json.isNull("content")) {
						JSONObject content = json.getJSONObject("content");
						if (!content.isNull("point")) {
							JSONObject point = content.getJSONObject("point");
							aItem.setPointx(point.getDouble("x"));
							aItem.setPointy(point.getDouble("y"));
						}
						if (!content.isNull("radius")) {
							aItem.setRadius(content.getDouble("radius"));
						}
						if (!content.isNull("addr")) {
							JSONObject addr = content.getJSONObject("addr");
							aItem.setAddress(addr.getString(addrType));
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e("LOC", "parseAddr", e);
			}

		}
		return aItem;
	}
}
