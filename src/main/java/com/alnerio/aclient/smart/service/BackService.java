/*
 * A bound service that hands callers its own instance through a binder and forwards download
 * requests to a BackDownloader created in onCreate. It also runs two one-off background jobs:
 * posting the names of used functions to the server and finishing an activity.
 */
package com.alnerio.aclient.smart.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.text.TextUtils;

import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.ui.market.ApplicationBean;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 与前台交互的service
 * 
 */
public class BackService extends Service {

    public static String TAG = "BackService";

    // battery strength.
    public static int batteryLevel = 0;

    private BackDownloader downloader;

    private BackServiceBinder mBinder = new BackServiceBinder();

    private ConditionVariable mCondition;

    /**
     * 初始化service
     */
    @Override
    public void onCreate() {
        LogUtil.w(TAG, "BackService onCreate................");

        // Created with the service as context, so the downloader's handler belongs to the thread
        // running onCreate, the service's main thread.
        downloader = new BackDownloader(this);

    }

    @Override
    public void onDestroy() {
        LogUtil.w(TAG, "BackService onDestroy................");
        if (mCondition != null) {
            mCondition.open();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i(TAG, "BackService onBind................");
        return mBinder;
    }

    /**
     * 获得service对象
     * 
     */
    public class BackServiceBinder extends Binder {
        /**
         * Clients cast the IBinder from onBind to this class and call getService to reach the
         * public methods directly, which works only inside the same process.
         */
        public BackService getService() {
            return BackService.this;
        }
    }

    /**
     * 安装或直接下载
     * 
     * @param list applications to download and install
     */
    public void downloadAndInstallApps(List<ApplicationBean> list) {
        // The service itself is passed as context, so the notification tap targets this service's
        // class.
        downloader.downloadAndInstallApps(BackService.this, list);
    }

    /**
     * 热点图片下载
     * download url from server.
     * 
     * @param serverPath url
     * @param localPath local path
     */
    public void downloadFile(final String serverPath, final String localPath) {

        downloader.downloadFile(serverPath, localPath);
    }

    /**
     * 采集常用功能
     */
    public Thread sendUseFunctions(final List<String> list) {

        final Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // An empty list sends nothing. Otherwise the entries are joined with a
                    // trailing colon, so [a, b] becomes a:b:, and the caller's list is emptied
                    // before the post.
                    if(list.size()!=0){
                            String id=WirelessApp.getInstance().getDeviceID();
                            String num=WirelessApp.getInstance().getMobileNumber();
                            // With no device id, the mobile number prefixed by DEVICE: is sent in
                            // its place.
                            if(TextUtils.isEmpty(id)){
                                id="DEVICE:"+num;
                            }
                            String addstr="";
                            for (String fun : list) {
                                addstr+=fun+":";
                            }
                            list.clear();
                            List<NameValuePair> param = new ArrayList<NameValuePair>();
                            param.add(new BasicNameValuePair("mobilenum", num));
                            param.add(new BasicNameValuePair("deviceid", id));
                            param.add(new BasicNameValuePair("usefunctions", addstr));
                            HttpPost pstore = Command.getHttpPost("collect.function.used", param);
                            NetworkUtilities.doHttpPost(pstore);
                    }
                } catch (Exception e) {
                    // Any failure, including the network post, is only printed; entries already
                    // cleared from the list are not sent again.
                    e.printStackTrace();
                }
                return;
            }
          
        };

        return NetworkUtilities.performOnBackgroundThread(runnable);
    }
    
    public Thread closeMainActivity(final Activity act) {

        final Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // finish runs on the background thread started by performOnBackgroundThread,
                    // not on the caller's thread.
                    act.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
          
        };

        return NetworkUtilities.performOnBackgroundThread(runnable);
    }
    
}
