/*
 * Loads bitmaps from URLs on one new thread per download. Results go into an in-memory
 * soft-reference cache keyed by URL, and optionally into a file named by the MD5 of a caller's
 * key. A request for a URL that is already downloading starts no second thread: its callback is
 * queued and notified with the same bitmap. Both public loaders return the bitmap at once when it
 * is cached; otherwise they return null and deliver the result later on the main thread.
 */
package com.alnerio.aclient.smart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alnerio.aclient.smart.common.Constants;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 异步加载网络图片: 内存缓存按url, loadBitmap另按key缓存到本地文件; 回调在主线程执行, 只在加载成功时回调
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the VM drop bitmaps when memory runs low; getCached then treats them,
	 * and recycled ones, as missing.
	 */
	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * loading and waiting are both guarded by the lock on loading. A URL stays in loading from its
	 * first request until its download thread finishes.
	 */
	private final Set<String> loading = new HashSet<String>();
	private final Map<String, List<ImageCallback>> waiting = new HashMap<String, List<ImageCallback>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	public Bitmap loadDrawable(String imageUrl, ImageCallback imageCallback) {
		return load(imageUrl, null, imageCallback);
	}

	/**
	 * 本地有key对应的图片且不需要更新时直接读取, 否则下载并保存
	 */
	public Bitmap loadBitmap(String imageUrl, String key, boolean update, ImageCallback imageCallback) {
		File file = new File(Constants.FULL_APP_PATH + "/cache/images/" + FunctionUtil.EncoderByMd5(key));
		// The disk is read only when the URL is not already in memory; otherwise load returns the
		// cached copy.
		if (!update && getCached(imageUrl) == null) {
			Bitmap bitmap = ImageUtil.getImageFromSD(file.getAbsolutePath());
			if (bitmap != null) {
				put(imageUrl, bitmap);
				return bitmap;
			}
		}
		return load(imageUrl, file, imageCallback);
	}

	private Bitmap load(final String imageUrl, final File file, final ImageCallback imageCallback) {
		Bitmap cached = getCached(imageUrl);
		if (cached != null) {
			return cached;
		}
		synchronized (loading) {
			if (!loading.add(imageUrl)) {
				if (imageCallback != null) {
					List<ImageCallback> list = waiting.get(imageUrl);
					if (list == null) {
						list = new ArrayList<ImageCallback>();
						waiting.put(imageUrl, list);
					}
					list.add(imageCallback);
				}
				return null;
			}
		}
		new Thread() {
			public void run() {
				byte[] data = NetworkUtilities.getDataByteByHttp(imageUrl);
				final Bitmap bitmap = ImageUtil.getImagebyByte(data);
				if (bitmap != null) {
					if (file != null) {
						// The file is written only when the bytes decode to a bitmap, so a failed
						// or non-image response never replaces the saved copy.
						FileUtils.write2SDFromByte(file.getAbsolutePath(), data);
					}
					put(imageUrl, bitmap);
				}
				final List<ImageCallback> waiters;
				synchronized (loading) {
					// Both are removed together under the lock. A request arriving after this
					// point starts a fresh download instead of joining a list that will never be
					// notified.
					loading.remove(imageUrl);
					waiters = waiting.remove(imageUrl);
				}
				if (bitmap != null && imageCallback != null) {
					handler.post(new Runnable() {
						public void run() {
							imageCallback.imageLoaded(bitmap, imageUrl);
						}
					});
				}
				if (bitmap != null && waiters != null) {
					handler.post(new Runnable() {
						public void run() {
							for (ImageCallback waiter : waiters) {
								waiter.imageLoaded(bitmap, imageUrl);
							}
						}
					});
				}
			}
		}.start();
		return null;
	}

	private synchronized Bitmap getCached(String imageUrl) {
		SoftReference<Bitmap> ref = imageCache.get(imageUrl);
		Bitmap bitmap = ref == null ? null : ref.get();
		return bitmap == null || bitmap.isRecycled() ? null : bitmap;
	}

	private synchronized void put(String imageUrl, Bitmap bitmap) {
		imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 回收已加载的图片, 显示这些图片的界面须已关闭
	 */
	public synchronized void clearData() {
		for (SoftReference<Bitmap> ref : imageCache.values()) {
			Bitmap bitmap = ref.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		// Entries are dropped, so later requests download or read the images again.
		imageCache.clear();
	}
}
