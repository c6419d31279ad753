/*
 * Turns raw bytes, HTTP responses, file paths, app-private files and Drawables into Bitmaps, and
 * holds no state. The HTTP methods fetch bytes through NetworkUtilities.getDataByteByHttp and
 * decode them; a failed fetch gives null, which reaches the caller as null. The scaled fetch
 * downloads once and decodes twice: first only for the size, then with a sample size taken from
 * that height.
 */
package com.alnerio.aclient.smart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	/**
	 * A null array gives null without calling the decoder; bytes that are not an image come back
	 * as whatever BitmapFactory returns for them.
	 */
	public static Bitmap getImagebyByte(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap getImageFromSever(String url) {
		return getImagebyByte(NetworkUtilities.getDataByteByHttp(url));
	}

	public static Bitmap getHttpBitmap(String url) {
		return getImageFromSever(url);
	}

	/**
	 * 按高度缩小到约200像素
	 */
	public static Bitmap getScaleImageFromSever(String url) {
		byte[] data = NetworkUtilities.getDataByteByHttp(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds the first decode only fills outWidth and outHeight and allocates
		// no pixels, so it must be switched off again before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inJustDecodeBounds = false;
		// Keeps about one row in every outHeight/200. A 1000-pixel-tall image gives 5; any height
		// under 400 gives 0 or 1, and max lifts that to 1, which means no reduction.
		options.inSampleSize = Math.max(1, options.outHeight / 200);
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static Bitmap getImageFromSD(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getLocalBitmap(String path) {
		return getImageFromSD(path);
	}

	/**
	 * 读取FileUtils.saveData2Native保存的图片
	 */
	public static Bitmap getImageFromNative(Context context, String fileName) {
		// Declared outside the try so the finally block can close the stream after a decode
		// failure as well as after success.
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			// Any failure, such as a missing file or an unreadable stream, ends as null rather
			// than an exception.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Some drawables report an intrinsic size of -1, and createBitmap rejects sizes of zero or
		// below, so each side is at least 1 pixel.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		// A drawable that is not opaque needs an alpha channel (ARGB_8888); an opaque one fits in
		// RGB_565 at half the memory per pixel.
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The drawable paints inside its bounds, so it must have bounds that cover the whole
		// bitmap before draw.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
