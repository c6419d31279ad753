/*
 * Stand-in for the Baidu location SDK's LocationClient (a device service that can't be had
 * here), compiled with the app from stubs/location. It reads the device's last known location
 * from Android's LocationManager (GPS only while opened, then network, then passive) and hands
 * every ReceiveListener, on the main thread, the SDK's reply:
 * {"result":{"time":"yyyy-MM-dd HH:mm:ss","error":161},"content":{"point":{"x":longitude,
 * "y":latitude},"radius":accuracy,"addr":{"<addrType>":address}}}, the address from the SDK's
 * reverse geocoding server, here the stub server's GEOCODER ("addr" left out when it finds none), or {"result":{"time":..,"error":62}} when the
 * device has no location. Coordinates are passed as the device gives them.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LocationClient {

	static final String GEOCODER = "http://geocoder.location.example/reverse";

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<ReceiveListener> mReceiveListeners = new ArrayList<ReceiveListener>();
	private final List<LocationChangedListener> mChangedListeners = new ArrayList<LocationChangedListener>();
	private boolean mGpsOpen;
	private boolean mStarted;
	private String mAddrType = "detail";
	private int mTimeSpan;

	private final LocationListener mUpdates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationChangedListener l : new ArrayList<LocationChangedListener>(mChangedListeners))
				l.onLocationChanged();
		}
	};

	public LocationClient(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void openGPS() {
		mGpsOpen = true;
	}

	public void closeGPS() {
		mGpsOpen = false;
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setTimeSpan(int timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void addRecerveListener(ReceiveListener listener) {
		mReceiveListeners.add(listener);
	}

	public void removeReceiveListeners() {
		mReceiveListeners.clear();
	}

	public void addLocationChangedlistener(LocationChangedListener listener) {
		mChangedListeners.add(listener);
	}

	public void removeLocationChangedLiteners() {
		mChangedListeners.clear();
	}

	public void start() {
		mStarted = true;
		try {
			mLocationManager.requestLocationUpdates(mGpsOpen ? LocationManager.GPS_PROVIDER
					: LocationManager.NETWORK_PROVIDER, mTimeSpan, 0, mUpdates, Looper.getMainLooper());
		} catch (Exception e) {
		}
		getLocation();
	}

	public void stop() {
		mStarted = false;
		mLocationManager.removeUpdates(mUpdates);
	}

	/**
	 * Sends one reply to the ReceiveListeners while the client is started.
	 */
	public void getLocation() {
		if (!mStarted)
			return;
		new Thread() {
			public void run() {
				final String reply = locate();
				mHandler.post(new Runnable() {
					public void run() {
						for (ReceiveListener l : new ArrayList<ReceiveListener>(mReceiveListeners))
							l.onReceive(reply);
					}
				});
			}
		}.start();
	}

	private Location lastKnown() {
		List<String> providers = new ArrayList<String>();
		if (mGpsOpen)
			providers.add(LocationManager.GPS_PROVIDER);
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.add(LocationManager.PASSIVE_PROVIDER);
		for (String provider : providers) {
			try {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null)
					return location;
			} catch (Exception e) {
			}
		}
		return null;
	}

	private String locate() {
		try {
			JSONObject reply = new JSONObject();
			JSONObject result = new JSONObject();
			result.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			reply.put("result", result);
			Location location = lastKnown();
			if (location == null) {
				result.put("error", 62);
				return reply.toString();
			}
			result.put("error", 161);
			JSONObject content = new JSONObject();
			content.put("point", new JSONObject().put("x", location.getLongitude()).put("y", location.getLatitude()));
			content.put("radius", location.getAccuracy());
			String address = null;
			try {
				// the SDK's reverse geocoding is its server's: here the stub server's
				HttpURLConnection c = (HttpURLConnection) new URL(GEOCODER + "?lat=" + location.getLatitude()
						+ "&lng=" + location.getLongitude()).openConnection();
				if (c.getResponseCode() == 200)
					address = new String(c.getInputStream().readAllBytes(), "UTF-8");
				c.disconnect();
			} catch (Exception e) {
			}
			if (address != null && !address.isEmpty())
				content.put("addr", new JSONObject().put(mAddrType, address));
			reply.put("content", content);
			return reply.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
