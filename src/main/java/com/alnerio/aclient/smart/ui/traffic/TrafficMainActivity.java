/*
 * Builds the traffic menu: it loads a list of TrafficInfo modules in the background, adds one
 * icon-and-label row per module to a LinearLayout, and on a tap either offers a client upgrade or
 * logs the access and opens the matching query screen. The source url, work city id and module id
 * come from the intent extras, replaced by MaintainMgr's "traffic" module when one is registered.
 * They are kept in static fields that the load thread reads and onDestroy sets to null. The load
 * result reaches the UI through mHandler with message code 1.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.traffic.TrafficInfo;
import com.alnerio.aclient.smart.traffic.TrafficNetUtil;
import com.alnerio.aclient.smart.ui.market.ApplicationBean;
import com.alnerio.aclient.smart.util.AsyncImageLoader;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class TrafficMainActivity extends MActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_main);
		findViewById(R.id.btntrback).setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						TrafficMainActivity.this.finish();
					}
				});
		layout = (LinearLayout) findViewById(R.id.lllll);
		moduleUrl = getIntent().getStringExtra("module_url");
		wcityid = getIntent().getStringExtra("work_cityid");
		pid = getIntent().getStringExtra("module_id");
		// A registered "traffic" module overrides all three intent extras.
		if (MaintainMgr.getInstance().moduleItems.containsKey("traffic")) {
			parentItem = MaintainMgr.getInstance().moduleItems.get("traffic");
			moduleUrl = parentItem.getModuleUrl();
			wcityid = parentItem.getWorkCityId();
			pid = String.valueOf(parentItem.getModuleId());
		}
		myloader = new AsyncImageLoader(this);
		new Thread(new Runnable() {
			public void run() {
				List<TrafficInfo> tInfos = null;
				int i = 0;
				// Up to three attempts to load the module list
				while (i < 3 && (tInfos == null)) {
					tInfos = TrafficNetUtil.getTrafficInfos(moduleUrl, pid, wcityid);
					i++;
				}
				mHandler.sendMessage(Message.obtain(mHandler, 1, tInfos));
			}
		}).start();
	}

	/**
	 * Field initializers run at construction, before onCreate, so mHandler exists before the load
	 * thread starts, and layout is assigned later in onCreate.
	 */
	private LinearLayout layout = null;
	AsyncImageLoader myloader;
	ModuleItem parentItem;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj == null) {
					WirelessApp.getInstance().showToast("数据加载失败，请稍候重新尝试");
				} else {
					setViewdata((List<TrafficInfo>) msg.obj);
				}
			}

		}
	};

	private void setViewdata(final List<TrafficInfo> tInfos) {
		if (tInfos != null) {
			for (final TrafficInfo trafficInfo : tInfos) {
				// setButtonInfo has already added the row to layout; the inner layout it returns
				// is the click target.
				View btn = setButtonInfo(trafficInfo.getName(), trafficInfo
						.getIconUrl());
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doONItemClick(trafficInfo);
					}
				});
			}
		}
	}

	private void doONItemClick(final TrafficInfo trafficInfo) {
		// A positive result from checkVersion for the running version against the module's
		// required version blocks the module and offers an upgrade instead.
		if (FunctionUtil.checkVersion(WirelessApp.versionName,
				trafficInfo.getNeedClientVersion()) > 0) {
			new AlertDialog.Builder(TrafficMainActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle(
							R.string.friend_notify).setMessage(
							R.string.function_notify).setPositiveButton(
							R.string.update_now,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface Dialog,
										int whichButton) {

									Dialog.dismiss();
									// The upgrade is passed as a one-item list naming this app,
									// with the url and version from the super config.
									ApplicationBean appBean = new ApplicationBean();
									appBean
											.setName(getString(R.string.app_name));
									appBean.setDownloadUrl1(MaintainMgr
											.getSuperConfig().getUpgradeUrl());
									appBean.setVersion(MaintainMgr
											.getSuperConfig().getVersion());
									WirelessApp.getInstance()
											.downloadAndInstallApps(
													Collections
															.singletonList(appBean));
								}
							}).setNegativeButton(R.string.update_leter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		} else {
			// The access log POST runs on its own thread and its result is ignored, so the
			// navigation below does not wait for it.
			new Thread(new Runnable() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("modulekey", trafficInfo
							.getKey()));
					HttpPost httpPost = Command.getHttpPost(
							"control.accesslog.save", params);
					NetworkUtilities.doHttpPost(httpPost);
				}
			}).start();
			String key = trafficInfo.getKey();
			// Type 1 takes precedence over the key and opens the bus query page with parameter_a
			// as its url; other keys are matched exactly, and a key that matches none opens
			// nothing.
			if (trafficInfo.getType() == 1) {
				Intent it = new Intent(TrafficMainActivity.this,
						BusQueryActivity.class);
				it.putExtra("param_wap_url", trafficInfo.getParameter_a());
				it.putExtra("param_wap_title", "");
				startActivity(it);
			} else if (key.equals("traffic-train")) {
				Intent it = new Intent(TrafficMainActivity.this,
						TrainQueryActivity.class);
				it.putExtra("train_default", trafficInfo.getParameter_a());
				startActivity(it);
			} else if (key.equals("traffic-coash")) {
				Intent it = new Intent(TrafficMainActivity.this,
						CarQueryActivity.class);
				startActivity(it);
			} else if (key.equals("traffic-subway")) {
				Intent it = new Intent(TrafficMainActivity.this,
						SubwayActivity.class);
				startActivity(it);
			}else if (key.equals("traffic-bus-svr")) {
				Intent it = new Intent(TrafficMainActivity.this,
						BusesActivity.class);
				startActivity(it);
			}
		}
	}

	private View setButtonInfo(String text, String url) {
		View view = View.inflate(this, R.layout.traffic_main_item, null);
		LinearLayout llayout = (LinearLayout) view.findViewById(R.id.lllllx);
		final ImageView btn = (ImageView) view.findViewById(R.id.ivicon);
		TextView tView = (TextView) view.findViewById(R.id.btnbtn);
		tView.setText(text);
		btn.setTag(url);
		layout.addView(view);
		// loadDrawable returns a bitmap at once when it has one, otherwise null, and the callback
		// sets the image later; both paths fall back to the default icon when no bitmap arrives.
		Bitmap bm = myloader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							btn.setImageBitmap(imageDrawable);
						} else {
							btn.setImageResource(R.drawable.traffic_train);
						}
					}
				});
		if (bm != null) {
			btn.setImageBitmap(bm);
		} else {
			btn.setImageResource(R.drawable.traffic_train);
		}

		return llayout;
	}

	public static String moduleUrl = "";

	public static String wcityid = "";

	public static String pid = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		moduleUrl = null;
		wcityid = null;
		pid = null;
		myloader.clearData();
	}
}
