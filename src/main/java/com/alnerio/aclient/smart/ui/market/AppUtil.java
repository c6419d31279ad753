/*
 * Fetches app-market listings and categories from a server as JSON and turns them into
 * ApplicationBean and CtItem lists; it also builds beans from APK files on local storage. Each
 * remote fetch has two forms. The blocking form returns null on any failure. The asynchronous form
 * runs the blocking one on a new thread and hands the result to a DataReadyCallback through a
 * Handler, so it must be called on a thread with a Looper, because the Handler binds to the
 * calling thread. isPkgInstalled is static and is used by the list adapter to mark installed rows.
 */
package com.alnerio.aclient.smart.ui.market;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.DataReadyCallback;
import com.alnerio.aclient.smart.util.ImageUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppUtil {
	private Context mContext;
	String moduleUrl;
	public static int isLoading=0;

	/**
	 * Matches names ending in .apk in any letter case, plus every subdirectory, so listFiles
	 * returns directories too; loadLocalExistApks keeps only entries for which the package manager
	 * returns archive info.
	 */
	class apkFileFilter implements FilenameFilter {

		public apkFileFilter() {

		}

		// accepts files ending in .apk and directories
		public boolean accept(File dir, String filename) {
			return (filename.toLowerCase().endsWith(".apk"))
					|| (new File(dir, filename)).isDirectory();
		}
	};

	/**
	 * url is the module address passed to Command.getHttpPost for every request.
	 */
	public AppUtil(Context ct, String url) {
		mContext = ct;
		moduleUrl = url;
	}

	public void getApps(final int type, final String cmd, final int page,
			final int cateid, final String keyword,
			final DataReadyCallback dCallback) {

		// Created on the caller's thread so that dataReady runs there and not on the worker
		// thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				List<ApplicationBean> items = (List<ApplicationBean>) msg.obj;
				dCallback.dataReady(items);
			}
		};

		new Thread() {
			public void run() {
				List<ApplicationBean> aItems = null;
				int i = 0;
				// Retries up to three times, but only while the result is null; an empty list from
				// a "[]" reply counts as success and stops the loop. After three failures, null is
				// still delivered to the callback.
				while (i < 3 && aItems == null) {
					aItems = getApps(type, cmd, page,cateid, keyword);
					++i;
				}
				handler.sendMessage(Message.obtain(handler, 0, aItems));
			}
		}.start();
	}

	/**
	 * type picks the request parameters: 0 sends page, 1 sends page and cateid as "type", 2 sends
	 * none, and 3 sends page and keyword as "searchkey".
	 */
	public List<ApplicationBean> getApps(int type, String cmd, int page,
			int cateid, String keyword) {

		List<ApplicationBean> aItems = null;
		HttpPost httpPost = null;
		try {
			if (type == 0) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("page", String.valueOf(page)));
				httpPost = Command.getHttpPost(moduleUrl, cmd,
						list);
			} else if (type == 1) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("page", String.valueOf(page)));
				list.add(new BasicNameValuePair("type", String.valueOf(cateid)));
				httpPost = Command.getHttpPost(moduleUrl, cmd,
						list);
			} else if (type == 2) {
				httpPost = Command.getHttpPost(moduleUrl, cmd, null);
			} else if (type == 3) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("page", String.valueOf(page)));
				list.add(new BasicNameValuePair("searchkey", keyword));
				httpPost = Command.getHttpPost(moduleUrl, cmd,
						list);
			}
			String src = NetworkUtilities.doHttpPost(httpPost);

			// An empty or missing reply gives null, not an empty list.
			if (!TextUtils.isEmpty(src)) {
				aItems = new ArrayList<ApplicationBean>();
				JSONArray ja = new JSONArray(new JSONTokener(src));
				int len = ja.length();
				for (int i = 0; i < len; i++) {

					ApplicationBean aItem = new ApplicationBean();
                    // Each array element must wrap its fields in a "SoftwareBean" object; a
                    // missing wrapper throws and fails the whole call.
                    JSONObject jo=ja.getJSONObject(i).getJSONObject("SoftwareBean");
					// Absent or JSON-null fields are skipped, leaving the bean's own defaults.
					if (!jo.isNull("id"))
						aItem.setId(jo.getInt("id"));

					if (!jo.isNull("name"))
						aItem.setName(jo.getString("name"));
					if (!jo.isNull("appPackage"))
						aItem.setAppPackage(jo.getString("appPackage"));

					if (!jo.isNull("version"))
						aItem.setVersion(jo.getString("version"));

					if (!jo.isNull("size"))
						aItem.setSize(jo.getString("size"));

					if (!jo.isNull("categoryId"))
						aItem.setCategoryId(jo.getInt("categoryId"));

					// isHot is read as a string and parsed, so only "true" in any letter case
					// gives true; "1" or "yes" give false.
					if (!jo.isNull("isHot"))
						aItem.setHot(Boolean.parseBoolean(jo.getString("isHot")));

					if (!jo.isNull("description"))
						aItem.setDescription(jo.getString("description"));

					if (!jo.isNull("serverIconUrl"))
						aItem.setServerIconUrl(jo.getString("serverIconUrl"));

					if (!jo.isNull("serverImageUrl1"))
						aItem.setServerImageUrl1(jo.getString("serverImageUrl1"));

					if (!jo.isNull("serverImageUrl2"))
						aItem.setServerImageUrl2(jo.getString("serverImageUrl2"));

					if (!jo.isNull("downloadUrl1"))
						aItem.setDownloadUrl1(jo.getString("downloadUrl1"));

					if (!jo.isNull("downloadUrl2"))
						aItem.setDownloadUrl2(jo.getString("downloadUrl2"));

					if (!jo.isNull("score"))
						aItem.setScore(jo.getInt("score"));

					if (!jo.isNull("topImageUrl"))
						aItem.setTopImageUrl(jo.getString("topImageUrl"));

					aItems.add(aItem);

				}
			}
		} catch (Exception e) {
			aItems = null;
		}

		return aItems;

	}

	/**
	 * Unlike getApps, this makes a single attempt with no retry.
	 */
	public void getAppCates(final String cmd, final DataReadyCallback dCallback) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				List<CtItem> items = (List<CtItem>) msg.obj;
				dCallback.dataReady(items);
			}
		};
		new Thread() {
			public void run() {
				List<CtItem> cItems = getAppCates(cmd);

				handler.sendMessage(Message.obtain(handler, 0, cItems));
			}
		}.start();
	}

	public List<CtItem> getAppCates(String cmd) {

		List<CtItem> cItems = null;

		try {
			String src = NetworkUtilities.doHttpPost(Command.getHttpPost(moduleUrl, cmd,
                    null));
			if (!TextUtils.isEmpty(src)) {
				cItems = new ArrayList<CtItem>();
				JSONArray ja = new JSONArray(new JSONTokener(src));
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					CtItem aItem = new CtItem();
					
					// Categories are wrapped in "SoftwareTypeBean", and only id and name are read.
					JSONObject jo=ja.getJSONObject(i).getJSONObject("SoftwareTypeBean");
					if (!jo.isNull("id"))
						aItem.setId(jo.getInt("id"));
					if (!jo.isNull("name"))
						aItem.setName(jo.getString("name"));

					cItems.add(aItem);
				}
			}
		} catch (Exception e) {
			cItems = null;
		}
		return cItems;

	}

	/**
	 * Scans the apks folder at the root of external storage without descending into
	 * subdirectories.
	 */
	public List<ApplicationBean> loadLocalExistApks(Context context) {
		List<ApplicationBean> list= new ArrayList<ApplicationBean>();
		String root = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		root+="/apks";
		File[] localapks = new File(root).listFiles(new apkFileFilter());
		if(localapks!=null&&localapks.length>0){
		for (File apkFile : localapks) {
			ApplicationBean bean=new ApplicationBean();
			String archiveFilePath = Uri.fromFile(apkFile).getPath();
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
					PackageManager.GET_ACTIVITIES);

			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				String appName = appInfo.loadLabel(pm).toString();
				String packageName = appInfo.packageName;
				String version = info.versionName;
				Drawable icon = pm.getApplicationIcon(appInfo);
				// The local absolute path is stored in downloadUrl1, and the file name rather than
				// the package label becomes the name.
				bean.setDownloadUrl1(apkFile.getAbsolutePath());
				bean.setName(apkFile.getName());
				bean.setAppPackage(packageName);
				bean.setVersion(version);
				bean.setIcon(ImageUtil.drawableToBitmap(icon));
				list.add(bean);

			}
		}
		}
		// Returns null, not an empty list, when the folder is missing or holds no readable APK.
		if(list.size()>0){
			return list;
		}else{
			return null;
		}
	}
	
	/**
	 * A null or empty package name gives false without a lookup. GET_UNINSTALLED_PACKAGES also
	 * finds packages that were removed but kept their data, and those count as installed here.
	 */
	public static boolean isPkgInstalled(Context ctx,String packageName){
		boolean result=false; 
		 if (!TextUtils.isEmpty(packageName)) {
	            try {
	            	PackageManager zPkManager = ctx.getPackageManager();
	                ApplicationInfo appInfo = zPkManager.getApplicationInfo(
	                        packageName,
	                        PackageManager.GET_UNINSTALLED_PACKAGES);
	                if (appInfo != null) {
	                    result= true;
	                }
	            } catch (PackageManager.NameNotFoundException e) {
	            	result=false;
	            }
	        }
		 return result;
	}
}
