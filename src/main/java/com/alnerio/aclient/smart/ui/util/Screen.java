/*
 * Singleton that reads the display's pixel width and height once, from the Activity passed on the
 * first getInstance call; later calls ignore their argument and return those same values, even
 * after rotation.
 */
package com.alnerio.aclient.smart.ui.util;

import android.app.Activity;
import android.util.DisplayMetrics;

//屏幕的工具类
public class Screen {
	private Activity mContext = null;
	private static Screen screen = null;
	private float screenWidth = -1;
	private float screenHeight = -1;

	private Screen(Activity context) {
		this.mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		screenWidth = width;
		screenHeight = height;
	}

	public static Screen getInstance(Activity context) {
		if (screen == null)
			screen = new Screen(context);
		return screen;
	}

	public float getScreenWidth() {
		return screenWidth;
	}

	public float getScreenHeight() {
		return screenHeight;
	}
}
