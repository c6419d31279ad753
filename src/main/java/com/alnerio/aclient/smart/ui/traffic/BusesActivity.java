/*
 * Runs a four-tab bus search screen: tab 0 looks up lines typed into actvxl, tab 1 finds the lines
 * passing a named stop, tab 2 searches routes between a start and an end stop, and tab 3 lists
 * saved searches. Buttons and list taps start lookups through a TrafficMgr. Keyword lookups answer
 * through DataReadyInterface callbacks, while detail and route lookups run on new threads and
 * report back through mHandler, which picks the views to show by the message's what. Detail and
 * route searches are also recorded in one '#'-joined preferences string, which setSavedData parses
 * back into rows. updataCurView keeps preClickID, the tab highlight and the ViewFlipper page in
 * step.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.traffic.BSaveItem;
import com.alnerio.aclient.smart.traffic.BusLine;
import com.alnerio.aclient.smart.traffic.BusRoute;
import com.alnerio.aclient.smart.util.DataReadyInterface;

import java.util.ArrayList;
import java.util.List;

public class BusesActivity extends MActivity implements View.OnClickListener {

	/**
	 * Number of tabs: tvTypes and ivBgs have SUM entries, and updataCurView uses the same index
	 * for the ViewFlipper child.
	 */
	private final int SUM = 4;

	/**
	 * Index of the tab now shown; updataCurView moves it to the new tab after restyling the old
	 * one.
	 */
	private int preClickID = 0;
	/**
	 * Tab picked by the last header click. It is read when the slide animation ends, so it must be
	 * set before the animation finishes.
	 */
	private int curClickID = 0;
	/**
	 * Module URL and city id are copied from TrafficMainActivity in onCreate, and every lookup
	 * uses them unless a saved history entry supplies its own city id.
	 */
	private String mUrl = "";
	private String cityid = "";

	private TextView[] tvTypes;
	private ImageView[] ivBgs;
	private ViewFlipper flipper;

	AutoCompleteTextView actvxl;
	AutoCompleteTextView actvzd;

	AutoCompleteTextView actvStart;
	AutoCompleteTextView actvEnd;

	ListView lvlxkeys;
	ListView lvztSkeys;
	ListView lvLxDetial;
	ListView lvZdDetial;
	ListView lvhc;
	ListView lvhistory;

	/**
	 * Inflated once and added to lvLxDetial as its header; showLineDetial writes the line summary
	 * into its child views.
	 */
	View listHead;

	TextView tvNodata;

	BusStationAdapter bslxkeys;
	BusStationAdapter bsztSkeys;
	BuslineAdapter dlxAdapter;
	BusStationAdapter dztAdapter;
	BusRouteAdapter bsrAdapter;

	BusSaveAdapter bSaveAdapter;
	private TrafficMgr mtmgr;
	SharedPreferences sPreferences;
	/**
	 * Preferences key for the history string: entries joined by '#', newest first, with each
	 * entry's fields joined by 'm'.
	 */
	private final String bUSHISTORY = "bushistory";

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Slides the previous tab's background sideways by the distance between the two tabs'
			// left edges, e.g. lefts 0 and 240 give a 240-pixel slide.
			Animation anf = new TranslateAnimation(0, v.getLeft() - tvTypes[preClickID].getLeft(), 0, 0);

			anf.setDuration(300);
			// With no fill, the background snaps back when the slide ends, and updataCurView then
			// hides it and shows the target tab's own background.
			anf.setFillAfter(false);
			anf.setFillBefore(false);
			anf.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					updataCurView(curClickID);
				}
			});

			// Only a click on one of the tvTypes starts the animation; curClickID is set first so
			// that onAnimationEnd switches to that tab.
			for (int i = 0; i < SUM; i++) {
				if (tvTypes[i] == v) {
					curClickID = i;
					ivBgs[preClickID].startAnimation(anf);
					break;
				}
			}
		}
	};

	/**
	 * Created on the UI thread without a Looper argument, so it runs on the main looper and can
	 * touch views when it is given results from the worker threads in getZDDatas,
	 * getLineDetialById and doChangeSSway.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 13 carries a List<BusRoute>. An empty list shows a toast and the no-data text,
			// and a null obj leaves the views as they were.
			if (msg.what == 13) {// 换乘
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<BusRoute> brs = (List<BusRoute>) msg.obj;
					if (brs.isEmpty()) {
						WirelessApp.getInstance().showToast("\u672a\u627e\u5230\u7b26\u5408\u6761\u4ef6\u7684\u6362\u4e58\u8def\u7ebf");
						tvNodata.setVisibility(View.VISIBLE);
						lvhc.setVisibility(View.GONE);
					} else {
						bsrAdapter.setData(brs);
						lvhc.setVisibility(View.VISIBLE);
						tvNodata.setVisibility(View.GONE);
					}
				}
			} else if (msg.what == 11) {// zhandian
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<BusLine> bs = (List<BusLine>) msg.obj;
					dztAdapter.setData(bs, 1);
					lvZdDetial.setVisibility(View.VISIBLE);
					lvztSkeys.setVisibility(View.GONE);
					tvNodata.setVisibility(View.GONE);
				} else {
					lvZdDetial.setVisibility(View.GONE);
					lvztSkeys.setVisibility(View.GONE);
					tvNodata.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 12) {// xiangqing
				if (msg.obj != null) {
					BusLine bs = (BusLine) msg.obj;
					showLineDetial(bs);
					lvLxDetial.setVisibility(View.VISIBLE);
					lvlxkeys.setVisibility(View.GONE);
					tvNodata.setVisibility(View.GONE);
				} else {
					lvLxDetial.setVisibility(View.GONE);
					lvlxkeys.setVisibility(View.GONE);
					tvNodata.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 0) {
				tvNodata.setVisibility(View.VISIBLE);
				if (msg.obj != null) {
					ResponseMsg cms = (ResponseMsg) msg.obj;
					WirelessApp.getInstance().showToast(cms.getMessage());
				} else {
					WirelessApp.getInstance().showToast(getString(R.string.network_exception));
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The layout must be set before initView looks up views.
		setContentView(R.layout.traffic_buses_main);
		// These are static fields, so TrafficMainActivity must have filled them before this screen
		// opens.
		mUrl = TrafficMainActivity.moduleUrl;
		cityid = TrafficMainActivity.wcityid;

		initView();
		sPreferences = WirelessApp.getInstance().getSettings();
		mtmgr = new TrafficMgr();
	}

	/**
	 * Looks up every view, wires the listeners and attaches the adapters; tab 0 starts selected.
	 */
	private void initView() {
		flipper = (ViewFlipper) findViewById(R.id.vfsh);
		tvTypes = new TextView[SUM];
		tvTypes[0] = (TextView) findViewById(R.id.tvlx);
		tvTypes[1] = (TextView) findViewById(R.id.tvzd);
		tvTypes[2] = (TextView) findViewById(R.id.tvhc);
		tvTypes[3] = (TextView) findViewById(R.id.tvsc);

		ivBgs = new ImageView[SUM];
		ivBgs[0] = (ImageView) findViewById(R.id.ivlx);
		ivBgs[1] = (ImageView) findViewById(R.id.ivzd);
		ivBgs[2] = (ImageView) findViewById(R.id.ivhc);
		ivBgs[3] = (ImageView) findViewById(R.id.ivsc);

		actvStart = (AutoCompleteTextView) findViewById(R.id.actvStart);
		// actvStart, actvEnd and actvzd use station completion (type 1); only actvxl uses line
		// completion (type 0).
		actvStart.addTextChangedListener(new AutoWatcher(actvStart, 1));

		actvEnd = (AutoCompleteTextView) findViewById(R.id.actvend);
		actvEnd.addTextChangedListener(new AutoWatcher(actvEnd, 1));

		actvxl = (AutoCompleteTextView) findViewById(R.id.actvxl);
		actvxl.addTextChangedListener(new AutoWatcher(actvxl, 0));

		actvzd = (AutoCompleteTextView) findViewById(R.id.actvzd);
		actvzd.addTextChangedListener(new AutoWatcher(actvzd, 1));

		// Picking a completion fetches that line's details and records an LX entry with city, line
		// id and name.
		actvxl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BusLine dsi = (BusLine) parent.getAdapter().getItem(position);
				getLineDetialById(cityid, dsi.getId());
				String msg = "LXm" + cityid + "m" + dsi.getId() + "m" + dsi.getName();
				saveSearchHistory(msg);
			}
		});

		actvzd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BusLine dsi = (BusLine) parent.getAdapter().getItem(position);
				getZDDatas(cityid, dsi.getName());
				String msg = "ZDm" + cityid + "m" + dsi.getName();
				saveSearchHistory(msg);
			}
		});

		for (int i = 0; i < SUM; i++) {
			tvTypes[i].setOnClickListener(clickListener);
		}
		// Tab 0 starts disabled to mark it as selected, matching preClickID 0; updataCurView
		// re-enables the old tab on each switch.
		tvTypes[0].setEnabled(false);
		preClickID = 0;

		findViewById(R.id.btnVxl).setOnClickListener(this);
		findViewById(R.id.btnVzd).setOnClickListener(this);
		findViewById(R.id.btnchange).setOnClickListener(this);
		findViewById(R.id.btnVhcs).setOnClickListener(this);

		tvNodata = (TextView) findViewById(R.id.tvnodata);

		lvlxkeys = (ListView) findViewById(R.id.lvlxkeys);
		lvztSkeys = (ListView) findViewById(R.id.lvztkeys);
		lvLxDetial = (ListView) findViewById(R.id.lvxldetial);
		lvZdDetial = (ListView) findViewById(R.id.lvZTdetial);
		lvhc = (ListView) findViewById(R.id.lvHCdetial);
		lvhistory = (ListView) findViewById(R.id.lvHistory);

		bSaveAdapter = new BusSaveAdapter(BusesActivity.this);
		lvhistory.setAdapter(bSaveAdapter);

		bsrAdapter = new BusRouteAdapter(BusesActivity.this);
		lvhc.setAdapter(bsrAdapter);

		listHead = View.inflate(BusesActivity.this,
				R.layout.traffic_busd_head, null);

		bslxkeys = new BusStationAdapter(BusesActivity.this);
		lvlxkeys.setAdapter(bslxkeys);

		bsztSkeys = new BusStationAdapter(BusesActivity.this);
		lvztSkeys.setAdapter(bsztSkeys);

		// The header takes position 0, so item positions in this list are shifted by one; on older
		// Android versions it must be added before setAdapter.
		lvLxDetial.addHeaderView(listHead);
		dlxAdapter = new BuslineAdapter(BusesActivity.this);
		lvLxDetial.setAdapter(dlxAdapter);

		dztAdapter = new BusStationAdapter(BusesActivity.this);
		lvZdDetial.setAdapter(dztAdapter);

		// Tapping a stop from the keyword list loads the lines through that stop and records a ZD
		// entry.
		lvztSkeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BusLine bs = (BusLine) parent.getAdapter().getItem(position);
				getZDDatas(cityid, bs.getName());
				String msg = "ZDm" + cityid + "m" + bs.getName();
				saveSearchHistory(msg);
			}
		});

		lvlxkeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BusLine dsi = (BusLine) parent.getAdapter().getItem(position);
				getLineDetialById(cityid, dsi.getId());
				String msg = "LXm" + cityid + "m" + dsi.getId() + "m" + dsi.getName();
				saveSearchHistory(msg);
			}
		});

		// Lines listed for a stop already carry their details, so the tap jumps to tab 0 and shows
		// that BusLine without another request.
		lvZdDetial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BusLine bs = (BusLine) parent.getAdapter().getItem(position);
				if (bs != null) {
					actvxl.setText(bs.getName());
					updataCurView(0);
					showLineDetial(bs);
					lvLxDetial.setVisibility(View.VISIBLE);
					lvlxkeys.setVisibility(View.GONE);
					tvNodata.setVisibility(View.GONE);
					String msg = "LXm" + cityid + "m" + bs.getId() + "m" + bs.getName();
					saveSearchHistory(msg);
				}
			}
		});
		// Rows here are stop names. The header at position 0 yields null from the wrapping
		// adapter, which TextUtils.isEmpty filters out, so a tap on the header does nothing.
		lvLxDetial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String bs = (String) parent.getAdapter().getItem(position);
				if (!TextUtils.isEmpty(bs)) {
					actvzd.setText(bs);
					updataCurView(1);
					getZDDatas(cityid, bs);
					String msg = "ZDm" + cityid + "m" + bs;
					saveSearchHistory(msg);
				}
			}
		});

		// Replays a saved search with the city id stored in the entry rather than the current
		// cityid. Replaying saves the entry again, which moves it to the front of the history.
		lvhistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BSaveItem bsi = (BSaveItem) parent.getAdapter().getItem(position);

				if (bsi.getType().equals("LX")) {
					// 线路
					actvxl.setText(bsi.getName());
					updataCurView(0);
					getLineDetialById(bsi.getWcid(), bsi.getBusid());
					String msg = "LXm" + bsi.getWcid() + "m" + bsi.getBusid() + "m" + bsi.getName();
					saveSearchHistory(msg);
				} else if (bsi.getType().equals("ZD")) {
					// 站点
					actvzd.setText(bsi.getName());
					updataCurView(1);
					getZDDatas(bsi.getWcid(), bsi.getName());
					String msg = "ZDm" + bsi.getWcid() + "m" + bsi.getName();
					saveSearchHistory(msg);
				} else if (bsi.getType().equals("HC")) {
					// 换乘
					actvStart.setText(bsi.getStart());
					actvEnd.setText(bsi.getEnd());
					updataCurView(2);
					doChangeSSway(bsi.getWcid());
				}
			}
		});

		findViewById(R.id.btnproback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusesActivity.this.finish();
			}
		});
	}

	/**
	 * The parameter shadows the field. The range check guards the arrays, but the history step and
	 * the no-data reset below run for any value.
	 */
	private void updataCurView(int curClickID) {
		if (curClickID >= 0 && SUM > curClickID) {
			tvTypes[preClickID].setEnabled(true);
			tvTypes[curClickID].setEnabled(false);
			tvTypes[preClickID].setTextColor(Color.rgb(0, 66, 137));
			tvTypes[curClickID].setTextColor(Color.WHITE);
			ivBgs[preClickID].setVisibility(View.INVISIBLE);
			ivBgs[curClickID].setVisibility(View.VISIBLE);
			preClickID = curClickID;
			flipper.setDisplayedChild(curClickID);
		}

		// Only tab 3 loads history, and any other tab clears the adapter, so the list is rebuilt
		// from preferences each time tab 3 opens.
		if (curClickID == 3) {
			setSavedData();
		} else {
			bSaveAdapter.setData(null);
		}

		tvNodata.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Search buttons: line and stop keyword lookups, a start/end swap, and a route search in
		// the current city.
		switch (v.getId()) {
		case R.id.btnVxl:
			getLXData();
			break;
		case R.id.btnVzd:
			getZDData();
			break;
		case R.id.btnchange:
			doChangeWay();
			break;
		case R.id.btnVhcs:
			doChangeSSway(cityid);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the line keyword matches in lvlxkeys and hides the detail list; a null result shows
	 * the no-data text, and empty input only shows a toast.
	 */
	private void getLXData() {
		final String txt = actvxl.getText().toString();
		if (TextUtils.isEmpty(txt)) {
			WirelessApp.getInstance().showToast(
					getString(R.string.search_key));
		} else {
			mtmgr.autoCompleteLineText(mUrl, cityid, txt, new DataReadyInterface() {
				@Override
				public void onDataReady(Object obj) {
					if (obj != null) {
						bslxkeys.setData((List<BusLine>) obj, 0);
						lvlxkeys.setVisibility(View.VISIBLE);
						lvLxDetial.setVisibility(View.GONE);
						tvNodata.setVisibility(View.GONE);
					} else {
						lvlxkeys.setVisibility(View.GONE);
						lvLxDetial.setVisibility(View.GONE);
						tvNodata.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Same flow as getLXData, but with station completion into lvztSkeys and lvZdDetial.
	 */
	private void getZDData() {
		final String txt = actvzd.getText().toString();
		if (TextUtils.isEmpty(txt)) {
			WirelessApp.getInstance().showToast(
					getString(R.string.search_key));
		} else {
			mtmgr.autoCompleteStationText(mUrl, cityid, txt, new DataReadyInterface() {
				@Override
				public void onDataReady(Object obj) {
					if (obj != null) {
						bsztSkeys.setData((List<BusLine>) obj, 0);
						lvztSkeys.setVisibility(View.VISIBLE);
						lvZdDetial.setVisibility(View.GONE);
						tvNodata.setVisibility(View.GONE);
					} else {
						lvztSkeys.setVisibility(View.GONE);
						lvZdDetial.setVisibility(View.GONE);
						tvNodata.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Runs the stop query off the UI thread and passes mHandler so the result is applied on the UI
	 * thread.
	 */
	private void getZDDatas(final String wcityid, final String txt) {
		new Thread() {
			@Override
			public void run() {
				mtmgr.getLinesByZdName(mUrl, wcityid, txt, mHandler);
			}
		}.start();
	}

	private void getLineDetialById(final String wcityid, final String lineId) {
		new Thread() {
			@Override
			public void run() {
				mtmgr.getBusInfoByLineId(mUrl, wcityid, lineId, mHandler);
			}
		}.start();
	}

	/**
	 * Swaps the start and end texts. Each field's watcher sees a changed text, so both may request
	 * new completions.
	 */
	private void doChangeWay() {
		String start = actvStart.getText().toString();
		String end = actvEnd.getText().toString();
		actvEnd.setText("" + start);
		actvStart.setText("" + end);
	}

	/**
	 * Needs both a start and an end, otherwise it only shows a toast. The entry is saved right
	 * after the thread starts, before any result, and uses wcityid so that a replay stays in the
	 * same city.
	 */
	private void doChangeSSway(final String wcityid) {
		final String stxt = actvStart.getText().toString();
		final String etxt = actvEnd.getText().toString();

		if (TextUtils.isEmpty(stxt)) {
			WirelessApp.getInstance().showToast(
					getString(R.string.search_key));
		} else if (TextUtils.isEmpty(etxt)) {
			WirelessApp.getInstance().showToast(
					getString(R.string.search_key));
		} else {
			new Thread() {
				@Override
				public void run() {
					mtmgr.getChangBusInfo(mUrl, wcityid, stxt, etxt, mHandler);
				}
			}.start();
			String msg = "HCm" + wcityid + "m" + stxt + "m" + etxt;
			saveSearchHistory(msg);
		}
	}

	/**
	 * A field that is empty or the literal string "null" is skipped, and that header view keeps
	 * its earlier text.
	 */
	private void showLineDetial(BusLine bsitem) {
		TextView busname = (TextView) listHead.findViewById(R.id.busname);
		TextView busqs = (TextView) listHead.findViewById(R.id.busqs);
		TextView bustime = (TextView) listHead.findViewById(R.id.bustime);
		TextView busje = (TextView) listHead.findViewById(R.id.busje);
		busname.setText("" + bsitem.getName());
		if (!TextUtils.isEmpty(bsitem.getStartend()) && !bsitem.getStartend().equals("null")) {
			busqs.setText("" + bsitem.getStartend());
		}
		if (!TextUtils.isEmpty(bsitem.getTime()) && !bsitem.getTime().equals("null")) {
			bustime.setText(Html.fromHtml("\u65f6\u95f4\uff1a<font color=\"#696969\">" + bsitem.getTime() + "</font>"));
		}
		if (!TextUtils.isEmpty(bsitem.getJine()) && !bsitem.getJine().equals("null")) {
			busje.setText(Html.fromHtml("\u8d39\u7528\uff1a<font color=\"#696969\">" + bsitem.getJine() + "</font>"));
		}
		// The rows below the header come from the same BusLine through dlxAdapter.
		dlxAdapter.setData(bsitem);
	}

	/**
	 * Requests completions as the user types. Type 0 uses line completion and gets BusLine items,
	 * any other type uses station completion and gets String items, and the dropdown shows each
	 * item's toString.
	 */
	class AutoWatcher implements TextWatcher {

		/**
		 * Text from before the edit, used to skip edits that leave the text unchanged.
		 */
		CharSequence textBefore = "";
		AutoCompleteTextView actv;
		// 0 bus xl, 1 station name
		int type = 1;

		public AutoWatcher(AutoCompleteTextView autoView, int watchType) {
			actv = autoView;
			type = watchType;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Copies the characters now, because s is the live text that the edit is about to
			// change.
			textBefore = s.subSequence(0, s.length());
		}

		public void afterTextChanged(Editable s) {
			if (s != null) {
				// For example, replacing "A" with "A" leaves equal text, so no request is made.
				if (!s.toString().equals(textBefore.toString())) {
					if (type == 0) {
						mtmgr.autoCompleteLineText(mUrl, cityid, s.toString(), new DataReadyInterface() {
							@Override
							public void onDataReady(Object obj) {
								if (obj != null) {
									ArrayAdapter<BusLine> autoAdapter = new ArrayAdapter<BusLine>(
											BusesActivity.this, android.R.layout.simple_dropdown_item_1line,
											(List<BusLine>) obj);
									// Each reply gets a new adapter in place of the old one, and
									// the dropdown opens 2 pixels below the field.
									actv.setAdapter(autoAdapter);
									actv.setDropDownVerticalOffset(2);
									actv.showDropDown();
								}
							}
						});
					} else {
						mtmgr.autoCompleteStationText(mUrl, cityid, s.toString(), new DataReadyInterface() {
							@Override
							public void onDataReady(Object obj) {
								if (obj != null) {
									ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(
											BusesActivity.this, android.R.layout.simple_dropdown_item_1line,
											(List<String>) obj);
									actv.setAdapter(autoAdapter);
									actv.setDropDownVerticalOffset(2);
									actv.showDropDown();
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the history rows from the stored string; empty fields and unknown prefixes are
	 * skipped.
	 */
	private void setSavedData() {
		List<BSaveItem> bsItems = new ArrayList<>();
		String bushistory = sPreferences.getString(bUSHISTORY, "");

		if (!TextUtils.isEmpty(bushistory)) {
			String[] historyEntries = bushistory.split("#");
			if (historyEntries != null) {
				for (int i = 0; i < historyEntries.length; i++) {
					String item = historyEntries[i];
					if (!TextUtils.isEmpty(item)) {
						if (item.startsWith("LXm")) {
							BSaveItem bsi = new BSaveItem();
							// Limit 4 keeps the last field whole even when it contains 'm':
							// "LXm12m7mHome" gives LX, 12, 7, Home, and bits[0] becomes the type.
							String[] bits = item.split("m", 4);
							bsi.setWcid(bits[1]);
							bsi.setBusid(bits[2]);
							bsi.setName(bits[3]);
							bsi.setType(bits[0]);
							bsItems.add(bsi);
						} else if (item.startsWith("ZDm")) {
							BSaveItem bsi = new BSaveItem();
							// Limit 3 gives the type, the city id and the stop name.
							String[] bits = item.split("m", 3);
							bsi.setWcid(bits[1]);
							bsi.setType(bits[0]);
							bsi.setName(bits[2]);
							bsItems.add(bsi);
						} else if (item.startsWith("HCm")) {
							BSaveItem bsi = new BSaveItem();
							// Gives the type, the city id, the start and the end.
							String[] bits = item.split("m", 4);
							bsi.setWcid(bits[1]);
							bsi.setType(bits[0]);
							bsi.setStart(bits[2]);
							bsi.setEnd(bits[3]);
							bsItems.add(bsi);
						}
					}
				}
			}
		}
		bSaveAdapter.setData(bsItems);
	}


	/**
	 * Puts msg at the front of the history after removing an identical older entry, then caps the
	 * number of entries.
	 */
	private void saveSearchHistory(String msg) {
		String old = sPreferences.getString(bUSHISTORY, "");

		if (!TextUtils.isEmpty(msg)) {
			if (TextUtils.isEmpty(old)) {
				old = msg;
			} else {
				// Wrapping both ends in '#' lets an entry at either end match whole: old "A#B#C"
				// with msg "B" becomes "#A#B#C#", then "#A#C#", then "A#C", and finally "B#A#C".
				String wrapped = "#" + old + "#";
				if (wrapped.contains("#" + msg + "#")) {
					// Only a whole entry between separators is removed. This can leave a trailing
					// '#'; setSavedData skips empty fields, so these never show as rows.
					wrapped = wrapped.replace("#" + msg + "#", "#");
					// Math.max stops the end index from dropping below 1 when msg was the only
					// entry: "#B#" becomes "#", and substring(1, 1) yields "".
					old = wrapped.substring(1, Math.max(1, wrapped.length() - 1));
				}
				old = msg + "#" + old;
			}

			// Counts separators; with no trailing '#', n entries have n-1 of them.
			int count = 0;
			for (int i = 0; i < old.length(); i++) {
				if (old.charAt(i) == '#') {
					count++;
				}
			}
			// At exactly 15 separators, i.e. 16 entries, the text after the last '#' is cut off,
			// which drops the oldest entry and leaves 15.
			if (count == 15) {
				old = old.substring(0, old.lastIndexOf("#"));
			}

			// commit writes before returning, so a later setSavedData reads the new value.
			sPreferences.edit().putString(bUSHISTORY, old).commit();
		}
	}

}
