/*
 * Queues application packages for download on a background thread, shows progress in one ongoing
 * notification, and then opens each fetched package for installation. downloadAndInstallApps
 * either starts a batch, clearing old downloads and building the notification, or, while a batch
 * runs, adds new beans to a pending list. When a batch ends, the worker thread drains that list
 * and starts another batch. The worker never touches the notification view itself: it posts
 * messages to the handler, which updates and reposts the notification. A separate plain file
 * download needs no notification.
 */
package com.alnerio.aclient.smart.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.ui.market.AppUtil;
import com.alnerio.aclient.smart.ui.market.ApplicationBean;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.HttpDownloader;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads applications in the background and opens the installer.
 */
public class BackDownloader {

    /**
     * Every update uses this one id, so the worker's cancel and the handler's notify calls address
     * the same notification entry.
     */
    public static int DOWNLOAD_NOTIFY_ID = 82354;

    private NotificationManager mNM;

    private Notification mNotificatio;

    private Context mContext;

    /**
     * True from the start of a batch until the worker finds the pending list empty; it is read and
     * written only under this object's lock.
     */
    private boolean isInDownload = false;

    /**
     * Beans requested while a batch runs, kept free of duplicates by equals and drained by the
     * worker at the end of each batch.
     */
    private List<ApplicationBean> tmpBeans = new ArrayList<ApplicationBean>();

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this object. What 0 retitles the notification and resets it to 1%, what 1 sets
     * the bar to the given percent; both need mNotificatio to have been built in
     * downloadAndInstallApps first.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String appName = msg.getData().getString("appName");
                    mNotificatio.contentView.setTextViewText(
                            R.id.notificationTitle, "下载" + appName);
                    mNotificatio.contentView.setTextViewText(
                            R.id.notificationPercent, "1%");
                    mNotificatio.contentView.setProgressBar(
                            R.id.notificationProgress, 100, 1, false);
                    mNM.notify(DOWNLOAD_NOTIFY_ID, mNotificatio);
                    break;
                }
                case 1: {
                    int percent = msg.getData().getInt("percent");
                    mNotificatio.contentView.setTextViewText(
                            R.id.notificationPercent, percent + "%");
                    mNotificatio.contentView.setProgressBar(
                            R.id.notificationProgress, 100, percent, false);
                    mNM.notify(DOWNLOAD_NOTIFY_ID, mNotificatio);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    public BackDownloader(Context context) {
        mNM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = context;
    }

    /**
     * For each bean it posts a title message, downloads url1 with url2 as fallback, then pauses
     * 500 ms. After the loop it removes the notification, opens each collected package and chains
     * a new batch for any beans queued meanwhile. A bean whose url1 is null still gets its title
     * shown but is otherwise skipped.
     */
    private Thread downloadApks(final List<ApplicationBean> list) {
        final Runnable runnable = new Runnable() {
            public void run() {
                AppUtil.isLoading = 1;

                List<String> localApkFiles = new ArrayList<String>();
                HttpDownloader download = new HttpDownloader(handler);
                for (ApplicationBean bean : list) {

                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    Bundle data = new Bundle();
                    // save application info.
                    data.putString("appName", bean.getName() + " "
                            + bean.getVersion());
                    msg.setData(data);
                    // set screen message
                    handler.sendMessage(msg);

                    // find url1 if not exists,then use url2.
                    String url = bean.getDownloadUrl1();
                    // for download application.
                    if (url != null) {
                        // network url.
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            String localFileName = getLocalName(bean.getName());
                            File file = download.downloadFile(url,
                                    localFileName);
                            // Got error ? then use url2 to download again.
                            if (file == null) {
                                file = download.downloadFile(bean
                                        .getDownloadUrl2(), localFileName);
                            }
                            if (file != null) {
                                localApkFiles.add(localFileName);
                            }
                        } else { // local apk path, install directly.
                            // A url1 that is not HTTP or HTTPS is taken as a file path already on
                            // the device and is opened as it stands.
                            localApkFiles.add(url);
                        }
                    }

                    try {
                        Thread.currentThread().sleep(500);
                    } catch (InterruptedException e) {
                        AppUtil.isLoading = 0;
                        e.printStackTrace();
                    }
                }
                AppUtil.isLoading = 0;

                mNM.cancel(DOWNLOAD_NOTIFY_ID);

                for (String localApkFile : localApkFiles) {
                    installApk(localApkFile);
                }

                // finish download, or continue with apps queued meanwhile
                List<ApplicationBean> next;
                // Copying and clearing the queue and dropping isInDownload happen under one lock,
                // so a request arriving now either lands in this copy or sees isInDownload false
                // and starts its own batch.
                synchronized (BackDownloader.this) {
                    next = new ArrayList<ApplicationBean>(tmpBeans);
                    tmpBeans.clear();
                    if (next.isEmpty()) {
                        isInDownload = false;
                    }
                }
                if (!next.isEmpty()) {
                    // The new batch runs on a fresh thread; its first title message makes the
                    // handler repost the notification cancelled above.
                    downloadApks(next);
                }
            }
        };

        return NetworkUtilities.performOnBackgroundThread(runnable);
    }

    /**
     * For name Foo this gives FULL_APP_PATH + /downloads/Foo.apk, so beans with the same name
     * share one file.
     */
    private String getLocalName(String name) {
        // in sdcard
        String localFileStr = Constants.FULL_APP_PATH + "/downloads"
                + "/" + name + ".apk";

        return localFileStr;
    }

    private void installApk(String localApkFile) {
        File apkfile = new File(localApkFile);
        // Paths that do not exist are skipped without any message.
        if (apkfile.exists()) {
            FunctionUtil.openFile(apkfile, mContext);
        }
    }

    /**
     * 安装或直接下载
     */
    public synchronized void downloadAndInstallApps(final Context context,
            List<ApplicationBean> list) {
        // The method holds the lock, so this check cannot interleave with the worker draining
        // tmpBeans.
        if (isInDownload) {
            for (ApplicationBean applicationBean : list) {
                if (!tmpBeans.contains(applicationBean)) {
                    tmpBeans.add(applicationBean);
                }
            }
        } else { // 新建下载线程
            // 清除原有下载文件在sdcard
            cleanApkFromSdCard();

            // Old packages are deleted only when no batch is running, so files a running batch
            // still has to open are not removed.
            isInDownload = true;

            // 构造
            int icon = android.R.drawable.stat_sys_download;

            // 点击后，重新激活back service
            Intent notificationIntent = new Intent(context, context.getClass());
            // The notification tap targets the class of the passed context, and SINGLE_TOP reuses
            // an instance already on top.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    WirelessApp.getInstance(), 0, notificationIntent, 0);
            mNotificatio = new Notification(icon, "正在下载", System
                    .currentTimeMillis());
            // The ongoing flag keeps the user from clearing the notification; the worker cancels
            // it when the batch ends.
            mNotificatio.flags |= Notification.FLAG_ONGOING_EVENT;

            RemoteViews contentView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_view);
            contentView.setTextViewText(R.id.notificationTitle, "");
            contentView.setTextViewText(R.id.notificationPercent, "1%");
            contentView.setProgressBar(R.id.notificationProgress, 100, 1, false);
            mNotificatio.contentView = contentView;
            mNotificatio.contentIntent = contentIntent;

            mNM.notify(DOWNLOAD_NOTIFY_ID, mNotificatio);

            // 下载并且安装相对应的AP
            downloadApks(list);
        }
    }

    /**
     * 清空外部存储器内的下载apk
     */
    private void cleanApkFromSdCard() {
        // Only plain files directly inside the downloads folder are deleted; subfolders are left.
        File filePath=new File(Constants.FULL_APP_PATH+"/downloads");
        if(filePath.exists() && filePath.isDirectory()){
            File[] files=filePath.listFiles();
            for (File file : files) {
                if(file.isFile()){
                    file.delete();
                }
            }
        }
    }

    /**
     * 热点图片下载
     * download url from server.
     * 
     * @param serverPath url
     * @param localPath local path
     */
    public void downloadFile(final String serverPath, final String localPath) {
        // Uses an HttpDownloader without the handler, so no notification appears, and a serverPath
        // that is null or not http(s) does nothing.
        final Runnable runnable = new Runnable() {
            public void run() {
                HttpDownloader download = new HttpDownloader();
                // network url.
                if (serverPath != null && (serverPath.startsWith("http://") || serverPath.startsWith("https://"))) {
                    download.downloadFile(serverPath, localPath);
                }
            }
        };

        NetworkUtilities.performOnBackgroundThread(runnable);
    }

}
