/*
 * Shows one subway line's stations in a ViewFlipper page where the user can flip the travel
 * direction, open a line map, or tap a station for its details. Two kinds of background thread
 * post to one Handler: setViewData's fetch of the station list (LIST_DATA_READY) and a row tap's
 * fetch of one station's details (LIST_DATA_DETIAL). The isgo flag holds the direction: lsitems
 * keeps the fetched order, and the adapter builds a reversed copy when isgo is false. Both dialogs
 * are built on first use and reused, and removing the last page from the flipper finishes the host
 * Activity.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.traffic.SStationItem;
import com.alnerio.aclient.smart.traffic.SubSItem;
import com.alnerio.aclient.smart.traffic.TrafficNetUtil;

import java.util.ArrayList;
import java.util.List;

public class SubwayMView implements View.OnClickListener {
	ViewFlipper vFlipper;
	View mView;
	ListView lvline;
	TextView tvtitle;
	Button btnWayButton;
	private List<SStationItem> lsitems;
	ListAdapter mAdapter;
	Context context;
	Dialog picDialog;
	Dialog sdetialDlg;
	private final int LIST_DATA_READY = 1;
	private final int LIST_DATA_DETIAL = 2;

	/**
	 * Set by setViewData and read by row taps, so station details come from the same url and city
	 * as the list.
	 */
	String wcityId = "";

	String murl = "";

	/**
	 * True shows the fetched order with forward times; false shows the reversed order with the
	 * return times.
	 */
	boolean isgo = true;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The button text is refreshed here because the first and last station names are known
			// only once the list arrives.
			if (msg.what == LIST_DATA_READY) {
				mAdapter.setData(lsitems);
				tvtitle.setText("1 号线");
				setBtnText();
			} else if (msg.what == LIST_DATA_DETIAL) {
				if (msg.obj == null) {
					WirelessApp.getInstance().showToast("获取详情失败");
				} else {
					setDetialSInfo((SubSItem) msg.obj);
				}
			}
		}
	};

	public SubwayMView(Context ct, ViewFlipper vf) {
		context = ct;
		vFlipper = vf;
		mView = View.inflate(context, R.layout.linestations, null);
		mView.findViewById(R.id.btnswback).setOnClickListener(this);
		mView.findViewById(R.id.btntrafficmap).setOnClickListener(this);
		btnWayButton = (Button) mView.findViewById(R.id.btnchangeway);
		btnWayButton.setOnClickListener(this);
		lvline = (ListView) mView.findViewById(R.id.lvtsw);
		tvtitle = (TextView) mView.findViewById(R.id.tvtitle);

		mAdapter = new ListAdapter();
		lvline.setAdapter(mAdapter);
		lvline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// getItem reads the adapter's own list, so in reverse mode the tapped position
				// still maps to the station shown in that row.
				final SStationItem ssi = (SStationItem) mAdapter.getItem(arg2);
				new Thread() {
					public void run() {
						SubSItem sitem = TrafficNetUtil.getSubwayStationInfo(
								murl, ssi.getLineId(), ssi.getStationName(),
								wcityId);
						mHandler.sendMessage(Message.obtain(mHandler,
								LIST_DATA_DETIAL, sitem));
					}
				}.start();
			}
		});
	}

	/**
	 * Must run before any row tap, since it stores the url and city id that the detail fetch
	 * reuses.
	 */
	public void setViewData(final String url, final String lineid,
			final String wcityid) {
		if (lsitems != null) {
			lsitems.clear();
		}
		wcityId = wcityid;
        murl = url;
		tvtitle.setText("1 号线");
		mAdapter.setData(lsitems);
		new Thread() {
			public void run() {
				lsitems = TrafficNetUtil.getSubwayInfos(url, lineid, wcityid);
				mHandler.sendMessage(Message.obtain(mHandler, LIST_DATA_READY));
			}
		}.start();
	}

	public void showView(int index) {
		vFlipper.addView(mView);
		vFlipper.setDisplayedChild(index);
	}

	public void disShowView() {
		int index = vFlipper.indexOfChild(mView);
		vFlipper.removeView(mView);
		if (index > 0) {
			vFlipper.setDisplayedChild(index - 1);
		}
		// context is cast to Activity, so this view must be built with an Activity if it can be
		// the flipper's last page.
		if (vFlipper.getChildCount() == 0) {
			((Activity) context).finish();
		}
	}

	class ListAdapter extends BaseAdapter {
		List<SStationItem> sitems;

		/**
		 * In forward mode the caller's list is used as is; in reverse mode a new list is filled
		 * back to front, so [A, B, C] becomes [C, B, A], and a null list leaves the previous rows
		 * in place.
		 */
		public void setData(List<SStationItem> aitems) {
			if (isgo) {
				sitems = aitems;
			} else {
				if (aitems != null) {
					sitems = new ArrayList<SStationItem>();
					for (int i = aitems.size(); i > 0; i--) {
						sitems.add(aitems.get(i - 1));
					}
				}
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return sitems != null ? sitems.size() : 0;
		}

		public Object getItem(int arg0) {
			return sitems != null ? sitems.get(arg0) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.traffic_subway_item, null);
				holder = new ViewHolder();
				holder.tvname = (TextView) convertView
						.findViewById(R.id.tvsname);
				holder.tvs = (TextView) convertView
						.findViewById(R.id.tvswstart);
				holder.tve = (TextView) convertView.findViewById(R.id.tvswend);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SStationItem sItem = sitems.get(position);
			holder.tvname.setText(sItem.getStationName());
			// The direction flag also picks which pair of times fills the row.
			if (isgo) {
				holder.tvs.setText(sItem.getStartTime());
				holder.tve.setText(sItem.getEndTime());
			} else {
				holder.tvs.setText(sItem.getBackStartTime());
				holder.tve.setText(sItem.getBackEndTime());
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvname;
			TextView tvs;
			TextView tve;
		}
	}

	/**
	 * Builds the map dialog once; later calls only reload its WebView, so repeated taps reuse the
	 * same dialog.
	 */
	private void setMapPic(String url) {
		if (picDialog == null) {
			picDialog = new AlertDialog.Builder(context).create();
			View view = View.inflate(context,
					R.layout.businessshop_couponpic, null);
			TextView tvdetail = (TextView) view.findViewById(R.id.tvdetail);
			final WebView wView = (WebView) view.findViewById(R.id.webv);
			Button brnButton = (Button) view.findViewById(R.id.btncancle);
			tvdetail.setText("线路图");
			final ProgressBar pbBar = (ProgressBar) view
					.findViewById(R.id.pbar);

			wView.getSettings().setSupportZoom(true);
			wView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// The spinner is hidden once loading passes 85 percent, and each call shows it
					// again before the next load.
					if (newProgress > 85) {
						pbBar.setVisibility(View.GONE);
					}
				}
			});

			brnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					wView.stopLoading();
					if (picDialog != null) {
						picDialog.dismiss();
					}
				}
			});

			// Content is set after show() because an AlertDialog installs its own layout when
			// first shown, which would replace content set earlier.
			picDialog.show();
			picDialog.setContentView(view);
		}
		// The views are looked up through the dialog, not the locals above, so later calls that
		// skip the build block reach the same views.
		final WebView dView = (WebView) picDialog.findViewById(R.id.webv);
		final ProgressBar pBar = (ProgressBar) picDialog
				.findViewById(R.id.pbar);
		dView.loadUrl(url);
		pBar.setVisibility(View.VISIBLE);
		if (!picDialog.isShowing()) {
			picDialog.show();
		}
	}

	private void setDetialSInfo(SubSItem sItem) {
		if (sdetialDlg == null) {
			sdetialDlg = new AlertDialog.Builder(context).create();
			View view = View.inflate(context, R.layout.traffic_subway_detial,
					null);
			Button brnButton = (Button) view.findViewById(R.id.btnssback);

			brnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sdetialDlg != null) {
						sdetialDlg.dismiss();
					}
				}
			});

			sdetialDlg.show();
			sdetialDlg.setContentView(view);
		}
		TextView tvstitle = (TextView) sdetialDlg.findViewById(R.id.tvstitle);
		TextView tvsdec = (TextView) sdetialDlg.findViewById(R.id.tvsdec);
		TextView tvsbuses = (TextView) sdetialDlg.findViewById(R.id.tvsbuses);
		TextView tvsblines = (TextView) sdetialDlg.findViewById(R.id.tvsblines);

		tvstitle.setText(sItem.getStationName());
		tvsdec.setText(sItem.getDesc());

		// Each "#"-separated entry is "label:lines"; the label is shown grey, the lines black
		String[] buses = sItem.getBusLine().split("#");
		String retline = "";
		for (int i = 0; i < buses.length; i++) {
			String str1 = "";
			String str2 = "";
			if (!TextUtils.isEmpty(buses[i])) {
				// The ASCII colon is tried first, then the full-width one; for example "K1:2,5"
				// splits at index 2 into grey "K1:" and, on the next line, black "2,5".
				int ia = buses[i].indexOf(":");
				if (ia == -1) {
					ia = buses[i].indexOf("：");
				}
				if (ia != -1) {
					str1 = "<font color=\"#888888\">"
							+ buses[i].substring(0, ia + 1) + "</font>";
					str2 = "<font color=\"#000000\">"
							+ buses[i].substring(ia + 1, buses[i].length())
							+ "</font>";
				}
			}
			// Empty entries and entries with no colon are appended unchanged, each followed by a
			// line break.
			if (!TextUtils.isEmpty(str1 + str2)) {
				retline += str1 + "<br/>" + str2 + "<br/>";
			} else {
				retline += buses[i] + "<br/>";
			}

		}
		tvsblines.setText(Html.fromHtml(retline));

		tvsbuses.setText(Html.fromHtml(editExit(sItem.getExit())));
		if (!sdetialDlg.isShowing()) {
			sdetialDlg.show();
		}
	}

	/**
	 * Exits are numbered by list position, counting skipped empty entries, so ["A", "", "B#C"]
	 * gives exit 1 "A" and exit 3 with "B" and "C" on separate lines; null or empty input gives an
	 * empty string.
	 */
	private String editExit(List<String> exits) {
		String retline = "";
		if (exits != null && exits.size() != 0) {
			for (int i = 0; i < exits.size(); i++) {
				String ss = exits.get(i);
				if (!TextUtils.isEmpty(ss)) {
					String str1 = "<font color=\"#888888\">" + (i + 1)
							+ " 号出口：</font>";
					ss = ss.replace("#", "<br/>");
					String str2 = "<font color=\"#000000\">" + ss + "</font>";
					retline += str1 + str2 + "<br/>";
				}
			}
		}
		return retline;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnswback:
			disShowView();
			break;
		case R.id.btntrafficmap:
			setMapPic("http://res.transit.example/WirelessSZ/images/traffic/sz_subway_line_1.png");
			break;
		// Passing the same lsitems again makes the adapter rebuild its rows in the new direction.
		case R.id.btnchangeway:
			isgo = !isgo;
			setBtnText();
			mAdapter.setData(lsitems);
			break;
		}
	}

	/**
	 * lsitems stays in fetched order, so forward mode shows first→last and reverse mode
	 * last→first; with no stations the text is left unchanged.
	 */
	private void setBtnText() {
		if (isgo) {
			if (lsitems != null && lsitems.size() > 0) {
				btnWayButton.setText(lsitems.get(0).getStationName() + "→"
						+ lsitems.get(lsitems.size() - 1).getStationName());
			}
		} else {
			if (lsitems != null && lsitems.size() > 0) {
				btnWayButton.setText(lsitems.get(lsitems.size() - 1)
						.getStationName()
						+ "→" + lsitems.get(0).getStationName());
			}
		}
	}

}
