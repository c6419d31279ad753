/*
 * Callback that receives a loaded list whose element type each caller decides.
 */
package com.alnerio.aclient.smart.util;

import java.util.List;

public interface DataReadyCallback {
	public void dataReady(List<?> datas);
}
