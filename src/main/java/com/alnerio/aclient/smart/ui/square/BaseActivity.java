/*
 * Gives subclasses a way to hand background results to their handler on the UI thread, a single
 * tracked progress dialog, and a confirm dialog whose OK button runs exitDo.
 */
package com.alnerio.aclient.smart.ui.square;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.alnerio.aclient.smart.main.MActivity;

/**
 * 广场和旅游页面的基类：子类给handler赋值，后台线程通过sendMessage把结果交给它
 */
public class BaseActivity extends MActivity {

	protected Handler handler;

	private ProgressDialog progressDialog;

	/**
	 * 经主线程交给handler：onCreate里先启动的线程也要等子类给handler赋值之后
	 */
	public void sendMessage(final int what, final Object obj) {
		runOnUiThread(new Runnable() {
			public void run() {
				// handler is read when this runnable runs, not when sendMessage is called, and it
				// must be non-null by then.
				handler.sendMessage(handler.obtainMessage(what, obj));
			}
		});
	}

	public void showProgressDialog(String title, String message) {
		// Any dialog still open is closed first, so at most one is tracked and none is left open
		// without a reference.
		hideProgressDialog();
		progressDialog = ProgressDialog.show(this, title, message, true, true);
	}

	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 提示框，点击“确定”执行exitDo()
	 */
	public void show_Dialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// exitDo finishes the activity unless a subclass overrides it.
						exitDo();
					}
				}).setNegativeButton("取消", null).show();
	}

	public void exitDo() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before destroy so that it does not outlive its window.
		hideProgressDialog();
		super.onDestroy();
	}
}
