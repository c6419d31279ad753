/*
 * Callback that receives one loaded result as an Object, which the receiver casts.
 */
package com.alnerio.aclient.smart.util;

public interface DataReadyInterface {
	public void onDataReady(Object data);
}
