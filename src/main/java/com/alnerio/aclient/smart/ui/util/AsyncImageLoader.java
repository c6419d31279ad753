/*
 * Fetches images over HTTP on background threads and keeps them in two process-wide soft-reference
 * caches keyed by URL, one for Drawables and one for Bitmaps. A load call returns the cached image
 * at once while its reference is still live. Otherwise it starts a new thread and returns null,
 * and that thread later stores the result in the matching cache. The Bitmap path goes through the
 * Network helper and downsamples the image, while the Drawable path opens its own
 * HttpURLConnection. clearData empties both caches, recycling cached bitmaps first.
 */
package com.alnerio.aclient.smart.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.alnerio.aclient.smart.util.Network;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.client.ClientProtocolException;

public class AsyncImageLoader {
	/**
	 * Static, so every instance and the static lookups share it; Hashtable's synchronized methods
	 * let worker threads put entries while other threads read.
	 */
	public static Hashtable<String, SoftReference<Drawable>> imageCache = new Hashtable<String, SoftReference<Drawable>>();
	public static Hashtable<String, SoftReference<Bitmap>> imageCache_bitmp = new Hashtable<String, SoftReference<Bitmap>>();
	private Context context;

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Returns the cached Drawable or null; after a null the image only becomes reachable later
	 * through the cache, for example via getDrawableFromMap with the same URL.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		if (imageCache.get(imageUrl) != null) {
			// 判断缓冲中是否已经加载过此条URL
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);// 读取缓冲
			Drawable drawable = softReference.get();// 得到图片
			if (drawable != null) {
				return drawable;
			}
		}
		new Thread() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download stores a reference whose get() is null, so the next call for
				// this URL starts a fresh download.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
			}
		}.start();
		return null;
	}

	/***
	 * 从MAP类型的缓冲里读取 drawable
	 * 
	 * @param url
	 * @return
	 */
	public static Drawable getDrawableFromMap(String url) {
		Log.e("url:", "" + url);
		if (imageCache != null && imageCache.containsKey(url)) {
			SoftReference<Drawable> softReference = imageCache.get(url);// 读取缓冲
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		return null;
	}

	/***
	 * 异步加载图片
	 * 
	 * @param imageUrl
	 */
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback imageCallback) {
		if (imageCache_bitmp.containsKey(imageUrl)) {
			// 判断缓冲中是否已经加载过此条URL
			SoftReference<Bitmap> softReference = imageCache_bitmp.get(imageUrl);// 读取缓冲
			Bitmap bitmap = softReference.get();// 得到图片
			if (bitmap != null)
				return bitmap;
		}
		new Thread() {
			public void run() {
				Bitmap bitmap = loadImage(imageUrl);
				imageCache_bitmp.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				// The callback runs on the worker thread after the cache write, so calling
				// loadBitmap again from it returns the new bitmap; UI work must be posted to the
				// main thread.
				if (imageCallback != null)
					imageCallback.imageLoaded();
			}
		}.start();
		return null;
	}

	/**
	 * 加载网络图片
	 * 
	 * @param url
	 * @return
	 */
	private Bitmap loadImage(String url) {
		Network tempNetwork = Network.getNetwork(context);
		if (TextUtils.isEmpty(url) || url.indexOf("http://") == -1)
			return null;
		try {
			byte[] imageByte = tempNetwork.httpGetUrlAsByte(url);
			if (imageByte != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// This first pass only fills outHeight and outWidth, without allocating pixels.
				BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
				options.inJustDecodeBounds = false;
				// Sample size is the height divided by 200, truncated: a 900-pixel-high image
				// gives 4, about 225 pixels high; under 200 pixels gives 0, raised to 1 for full
				// size.
				int be = (int) (options.outHeight / (float) 200);
				if (be <= 0)
					be = 1;
				options.inSampleSize = be;
				return BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Drawable loadImageFromUrl(String url) {
		Drawable d = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL myurl = new URL(url);
			conn = (HttpURLConnection) myurl.openConnection();
			conn.setRequestMethod("GET");
			// Connect timeout is 1000 ms; any status other than 200, or any exception, leaves d
			// null.
			conn.setConnectTimeout(1000);
			conn.connect();
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				d = Drawable.createFromStream(is, "src");
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		} finally {
			try {
				if (is != null) {
					is.close();
				}
				conn.disconnect();
			} catch (Exception e) {

			}
		}
		return d;
	}

	// 异步加载图片的回调
	public interface ImageCallback {
		public void imageLoaded();
	}

	public static void clearData() {
		if (imageCache_bitmp != null && imageCache_bitmp.size() > 0) {
			Enumeration<SoftReference<Bitmap>> element = imageCache_bitmp.elements();
			while (element.hasMoreElements()) {
				SoftReference<Bitmap> tempSoftReference = element.nextElement();
				Bitmap tempBitmap = tempSoftReference.get();
				if (tempBitmap != null && !tempBitmap.isRecycled()) {
					// Recycling frees pixel memory, so any Bitmap already handed to a caller
					// becomes unusable.
					tempBitmap.recycle();
				}
			}
			imageCache_bitmp.clear();
		}
		if (imageCache != null && imageCache.size() > 0) {
			imageCache.clear();
		}
	}

}
