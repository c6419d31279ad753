/*
 * Loads images by URL through a disk cache whose file name is the MD5 hex of the URL, under
 * root_file plus IMAGE_SAVE_DIR, with a .jpg suffix. getBitmap returns null at once and starts a
 * thread. The thread decodes the cached file if present; otherwise it downloads through
 * asyncLoaderTask, writes the file and decodes it. The bitmap is handed to a Handler made on the
 * calling thread, which then runs the callback. Decoding, writing and touching files share this
 * object's lock. File modification times serve as last-use stamps, and the age-based and
 * size-based cleanup methods read them. One instance is shared through getInstance.
 */
package com.alnerio.aclient.smart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 图片二级缓存机制
 */
public class ImageCache {

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageurl);
	}

	/**
	 * Public and static, so setHardCacheSize changes the value for every user of the class.
	 */
	public static int HARDCACHEDSIZE = 500 * 1024;

	/** 本地图片缓存根目录 */
	private final String WHOLESALE_CONV = "image_cach";
	/**
	 * Static, so setCacheImageDir changes the path used by both lookup and download.
	 */
	private static String IMAGE_SAVE_DIR = "cache/image_cache/";

	/** 本地目录 */
	private File root_file = null;

	/** 内存缓存区大小 */
	private int SOFT_CACHE_CAPACITY = 100;

	/** 单个文件最大限制 */
	private int SINGLE_IMAGE_MAX_SIZE = 200 * 1024;

	public Context context;

	/** 清理时间间隔 */
	private int mTimeDiff = 4;

	/** 外存储最大空间设置 */
	private int CACHE_SIZE = 8;
	/** sd卡预留最小空间 */
	private int FREE_SD_SPACE_NEEDED_TO_CACHE = 3;
	/** 文件到达上限以后清理的文件数，默认 40% */
	private double PERCENT_CACHE = 0.4;

	public void setPercentCache(double expirationTime) {
		PERCENT_CACHE = expirationTime;
	}

	public void setCache_Size(int cach_size) {
		CACHE_SIZE = cach_size;
	}

	public int getCache_Size() {
		return CACHE_SIZE;
	}

	public void setNeededSdFreeCache_Size(int Free_space_sd_cache) {
		FREE_SD_SPACE_NEEDED_TO_CACHE = Free_space_sd_cache;
	}

	public int getNeededSdFreeCache_Size() {
		return FREE_SD_SPACE_NEEDED_TO_CACHE;
	}

	public void setCacheImageDir(String dir) {
		IMAGE_SAVE_DIR = dir;
	}

	public String getCacheImageDir() {
		return IMAGE_SAVE_DIR;
	}

	public void setHardCacheSize(int hard_Size) {
		HARDCACHEDSIZE = hard_Size;
	}

	public int getHardCacheSize() {
		return HARDCACHEDSIZE;
	}

	private static ImageCache imageChach;

	/**
	 * The storage root is chosen once, here: external storage if mounted, else the data directory.
	 */
	private ImageCache(Context context) {
		this.context = context;
		if (sdkExist()) {
			root_file = Environment.getExternalStorageDirectory().getAbsoluteFile();
		} else {
			root_file = Environment.getDataDirectory().getAbsoluteFile();
		}
	}

	/**
	 * Only the first call creates the instance, so the Context from that call is kept and later
	 * ones are ignored.
	 */
	public static ImageCache getInstance(Context context) {
		if (imageChach == null) {
			imageChach = new ImageCache(context);
		}
		return imageChach;
	}

	/**
	 * The callback runs on the thread that called getBitmap, via a Handler bound to that thread's
	 * looper. Blank URLs and the literal "null" return without starting a thread.
	 */
	public Bitmap getBitmap(final String url, final ImageCallback imageCallback) {
		if (url == null || "".equals(url.trim()) || "null".equalsIgnoreCase(url.trim())) {
			return null;
		}
		final String hashcode_key = toMd5Url(url);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, url);
			}
		};

		new Thread() {
			@Override
			public void run() {
				Bitmap tempBitmap = null;
				// When external storage is not mounted the thread does nothing, so the callback
				// never fires.
				if (sdkExist()) {
					File bitmp_File = new File(root_file, IMAGE_SAVE_DIR + hashcode_key + ".jpg");
					if (bitmp_File != null && bitmp_File.exists()) {
						tempBitmap = getNativrBitmap(bitmp_File.getAbsolutePath());
						if (tempBitmap != null) {
							// 从二级缓存中读取此图片
							Message message = handler.obtainMessage(0, tempBitmap);
							handler.sendMessage(message);
						}
					}
					// 否则，就去下载该图片
					if (tempBitmap == null && root_file != null) {
						try {
							downImageServer(handler, hashcode_key, url, imageCallback);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
		return null;
	}

	/**
	 * 加载指定路径的本地图片
	 * 
	 * @param file_Path
	 *            图片路径即图片名称
	 * @return Bitmap
	 */
	public Bitmap getNativrBitmap(String file_Path) {
		File file = new File(file_Path);
		if (file == null || (file != null && !file.exists())) {
			return null;
		}
		return getBitmap4Loacal(file);
	}

	/**
	 * 设置网络单个图片写入文件最大大小,默认 是200 * 1024 字节
	 * 
	 * @param imageSize
	 */
	public void setSingleImageSize(int imageSize) {
		this.SINGLE_IMAGE_MAX_SIZE = imageSize;
	}

	public int getSingleImageSize() {
		return this.SINGLE_IMAGE_MAX_SIZE;
	}

	/**
	 * Reading a file also stamps its modification time with now, which keeps often-used images
	 * young for the cleanup methods. The sample size is the whole number of times the file exceeds
	 * SINGLE_IMAGE_MAX_SIZE. Example: 650 KB against 200 KB gives 3.
	 */
	public synchronized Bitmap getBitmap4Loacal(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;
		if (file != null && file.exists()) {
			updateFileTime(file);
			int inSampleSize = 1;
			long file_size = file.length();
			/**
			 * 当文件超过界限大小压缩图片并写入缓缓存
			 */
			if (file_size > SINGLE_IMAGE_MAX_SIZE) {
				inSampleSize = (int) (file_size / SINGLE_IMAGE_MAX_SIZE);
			}
			options.inSampleSize = inSampleSize;

			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		}
		return bitmap;
	}

	private boolean isEmpty(final String key) {
		return (key == null || "".equals(key.trim()) || "null".equalsIgnoreCase(key.trim()));
	}

	/**
	 * 下载数据信息
	 */
	private void downImageServer(Handler handler, final String hashcode_key, final String url, final ImageCallback imageCallback)
			throws Exception {

		try {
			File file = asyncLoaderTask(url);
			Bitmap temp_Bitmap = null;
			if (file != null) {
				temp_Bitmap = getBitmap4Loacal(file);
			}
			if (temp_Bitmap != null) {
				Message message = handler.obtainMessage(0, temp_Bitmap);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
	}

	/**
	 * Acts only when the directory's total bytes exceed CACHE_SIZE MB or free space falls below
	 * FREE_SD_SPACE_NEEDED_TO_CACHE MB. It then deletes the least recently modified files.
	 */
	private void removeCache(String dirPath) {
		if (!sdkExist()) {
			return;
		}
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}

		if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// With 50 files and 0.4 this gives (int)(20 + 1) = 21 deletions; the + 1 means at
			// least one file goes even for small fractions.
			int removeFactor = (int) (PERCENT_CACHE * files.length + 1);

			Arrays.sort(files, new FileLastModifSort());
			Log.i("file_size", "Clear some expiredcache files ");
			for (int i = 0; i < removeFactor; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * 判断sd卡是否已挂载
	 */
	private boolean sdkExist() {
		String status = Environment.getExternalStorageState();
		if (status != null && status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取sd卡剩余空间（MB）
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Blocks times block size is computed in double, so large cards give no int overflow. The
		// result is truncated to whole MB.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	public void setTimeDiff(int day) {
		mTimeDiff = day;
	}

	public int getTimeDiff() {
		return mTimeDiff;
	}

	public static final int KB = 1024;
	public static final int MB = KB * KB;
	public static final int ONE_DAY_TIME = 86400000;

	private synchronized void updateFileTime(String dir, String fileName) {
		File file = new File(dir, fileName);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	private synchronized void updateFileTime(File file) {
		if (!sdkExist()) {
			return;
		}
		if (file.exists()) {
			long newModifiedTime = System.currentTimeMillis();
			file.setLastModified(newModifiedTime);
		}
	}

	// 定义的一个清某个途径图片缓存
	public synchronized void deleExpiredCacheFiles(final String dirPath) {
		new Thread() {
			@Override
			public void run() {
				// 判断sdk
				if (!sdkExist()) {
					return;
				}
				File dir = new File(dirPath);
				File[] files = dir.listFiles();
				if (files == null) {
					return;
				}
				for (int i = 0; i < files.length; i++) {
					removeExpiredCache(files[i]);
				}
			}
		}.start();
	}

	private void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		long currentTime = System.currentTimeMillis();
		// The long cast keeps the product from overflowing int. With the default 4 days the limit
		// is 345,600,000 ms.
		if ((currentTime - file.lastModified()) > ((long) mTimeDiff * ONE_DAY_TIME)) {
			Log.i("clear", "自动清理超过几天使用的照片");
			file.delete();
		}
	}

	private void removeExpiredCache(File file) {
		if (file != null && file.exists()) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - file.lastModified()) > ((long) mTimeDiff * ONE_DAY_TIME)) {
				Log.i("clear", "自动清理超过几天使用的照片");
				file.delete();
			}
		}
	}

	/**
	 * 下载图片并写入本地缓存文件
	 */
	private File asyncLoaderTask(String url) throws Exception {
		// The whole body is copied into memory before the finally block shuts down the connection
		// manager, because the entity can no longer be read after shutdown.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		InputStream instream = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Accept-Language", (Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()).toLowerCase());
			HttpResponse response = httpClient.execute(httpGet);
			int stateCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, or a response without a Content-Type, throws, and nothing
			// is written to disk.
			if (stateCode != 200) {
				throw new Exception("error code : " + stateCode);
			}
			if (response.getEntity().getContentType() == null) {
				throw new Exception("error Content : null");
			}

			// A Content-Encoding containing "gzip" in any case wraps the buffered bytes in a
			// GZIPInputStream, so the file holds the decompressed image.
			if (response.getEntity().getContentEncoding() != null && response.getEntity().getContentEncoding().getValue().toLowerCase().indexOf("gzip") >= 0) {
				instream = new GZIPInputStream(new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity())));
			} else {
				instream = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		if (instream != null) {
			// The path matches the one built in getBitmap, so the next lookup for this URL finds
			// the file.
			File file = new File(root_file, IMAGE_SAVE_DIR + toMd5Url(url) + ".jpg");

			// Written under the same lock as getBitmap4Loacal, so no file is decoded while written.
			synchronized (this) {
				File parent_file = file.getParentFile();
				if (!parent_file.exists()) {
					parent_file.mkdirs();
				}

				if (!file.exists()) {
					file.createNewFile();
				}

				OutputStream outStream = null;
				try {
					outStream = new FileOutputStream(file);
					int readBytes = -1;
					byte[] sBuffer = new byte[1024];
					while ((readBytes = instream.read(sBuffer)) != -1) {
						outStream.write(sBuffer, 0, readBytes);
					}
					outStream.flush();
				} finally {
					instream.close();
					if (outStream != null) {
						outStream.close();
					}
				}
			}
			return file;
		}
		return null;
	}

	/**
	 * 将url转换为MD5十六进制字符串
	 */
	private static String toMd5Url(String url) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(url.getBytes());
			byte[] messageDigest = algorithm.digest();
			return toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first. An MD5 digest of 16 bytes
	 * therefore gives a 32-character name.
	 */
	private static String toHexString(byte[] bytes) {
		StringBuffer md5 = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			md5.append(Character.forDigit((bytes[i] & 0xF0) >> 4, 16));
			md5.append(Character.forDigit(bytes[i] & 0xF, 16));
		}
		return md5.toString();
	}

	/**
	 * 文件最近使用sort
	 */
	class FileLastModifSort implements Comparator<File> {
		@Override
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
