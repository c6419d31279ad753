/*
 * Stand-in for the Baidu location SDK (a device service that can't be had here), compiled with
 * the app from stubs/location. Told when the device reports a new position while the client runs.
 */
package com.baidu.location;

public interface LocationChangedListener {
	public void onLocationChanged();
}
