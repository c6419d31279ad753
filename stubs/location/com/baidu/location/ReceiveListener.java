/*
 * Stand-in for the Baidu location SDK (a device service that can't be had here), compiled with
 * the app from stubs/location. Receives LocationClient's location reply as JSON text.
 */
package com.baidu.location;

public interface ReceiveListener {
	public void onReceive(String location);
}
