/*
 * Installs itself as the process-wide default handler for uncaught exceptions and keeps the
 * previous handler. On a crash it builds a report with the app version, the device, the thread
 * name and the stack trace, logs it and writes it to a timestamped file. It then passes the
 * exception to the previous handler, so the normal crash handling still runs.
 */
package com.alnerio.aclient.smart.main;

import android.content.Context;
import android.os.Build;

import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.util.FileUtils;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 全局异常监听器：未捕获的异常连同版本和设备信息写入 FULL_APP_PATH/crash/ 下的日志文件，
 * 然后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when this handler is already installed stops a second init from saving this
		// handler as its own predecessor, which would make it call itself forever.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("version=" + WirelessApp.getInstance().getCurrentVersion());
			pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			pw.println("thread=" + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
			LogUtil.e(Constants.APP_TAG, sw.toString());
			// The file name uses a yyyyMMddHHmmss timestamp, so two crashes within the same second
			// get the same name.
			FileUtils.write2SDFromByte(Constants.FULL_APP_PATH + "/crash/crash_"
					+ FunctionUtil.getDateString(new Date(), "yyyyMMddHHmmss") + ".log", sw.toString().getBytes("UTF-8"));
		} catch (Exception e) {
		}
		// Reached even when building or writing the report failed, because that failure is
		// swallowed above.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
