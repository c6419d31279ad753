/*
 * Searches trains between two stations and lists outbound and return trains on two ViewFlipper
 * pages, switched by a radio group. onCreate wires the listeners and then calls SearchTrainS2S,
 * whose AsyncTask fetches a StationInfo. On success it records the station pair in shared
 * preferences when flagged, converts both train lists with trainS2SHashMap into tgMaps and tbMaps,
 * and binds them to the two ListViews. The filter button stays disabled until a result with at
 * least one list arrives, then opens a type-filter dialog for the page on screen. Tapping a row
 * starts TrainRetActivity for that train's segment.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.traffic.StationInfo;
import com.alnerio.aclient.smart.traffic.TrafficNetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrainS2SActivity extends MActivity {
	private FrameLayout flwait = null;
	private RadioGroup rGroup = null;
	private ListView lvGo = null;
	private ListView lvBack = null;
	private ViewFlipper vfpages = null;
	private Button btnssx = null;
	/**
	 * Each dialog is built on first use and then reused, so its choice list reflects the data
	 * present at that first opening.
	 */
	private Dialog sortDlg = null;
	private Dialog fhDlg = null;
	/**
	 * Outbound (tgMaps) and return (tbMaps) rows; each map holds TSSID, TSSTYPE in parentheses,
	 * TSSMSG, TSSTART and TSETART. A field is null when the search gave no rows for it, and the
	 * filter dialogs read these full lists.
	 */
	private ArrayList<HashMap<String, String>> tgMaps = null;
	private ArrayList<HashMap<String, String>> tbMaps = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_s2s);
		lvGo = (ListView) findViewById(R.id.lvgo);
		lvBack = (ListView) findViewById(R.id.lvback);
		flwait = (FrameLayout) findViewById(R.id.flsswait);
		vfpages = (ViewFlipper) findViewById(R.id.vflipperss);
		rGroup = (RadioGroup) findViewById(R.id.rgss);

		// Child 0 is the outbound page and 1 the return page; showSortDlg reads the displayed
		// child to pick which list to filter.
		vfpages.setDisplayedChild(0);
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rdgo:
					vfpages.setDisplayedChild(0);
					break;
				case R.id.rdback:
					vfpages.setDisplayedChild(1);
					break;
				}
			}
		});
		btnssx = (Button) findViewById(R.id.btn_trainsssx);
		// Enabled in onPostExecute only once a result with data has arrived.
		btnssx.setEnabled(false);
		findViewById(R.id.btntrainback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		btnssx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSortDlg();
			}
		});

		lvGo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is the map from whichever list is bound to the adapter, so after
				// filtering the position still refers to the filtered row.
				@SuppressWarnings("unchecked")
				HashMap<String, String> tmphm = (HashMap<String, String>) parent
						.getAdapter().getItem(position);
				startActivity(setActivityData(tmphm));
			}
		});

		lvBack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> tmphm = (HashMap<String, String>) parent
						.getAdapter().getItem(position);
				startActivity(setActivityData(tmphm));
			}
		});
		String start = getIntent().getStringExtra("SSTATION");
		String end = getIntent().getStringExtra("ESTATION");
		SearchTrainS2S(start, end);
	}

	/**
	 * Opens the dialog for the page on screen, or shows a toast when that page's list is null or
	 * empty.
	 */
	private void showSortDlg() {
		if (vfpages.getDisplayedChild() == 0) {
			if (tgMaps != null && tgMaps.size() > 0) {
				setsxqwDlg();
			} else {
				Toast.makeText(TrainS2SActivity.this, "暂无筛选信息！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (tbMaps != null && tbMaps.size() > 0) {
				setfhDlg();
			} else {
				Toast.makeText(TrainS2SActivity.this, "暂无筛选信息！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 设置返回
	 */
	private void setfhDlg() {
		if (fhDlg == null) {
			AlertDialog.Builder tmpDialog = new AlertDialog.Builder(this);
			tmpDialog.setTitle("选择类型");
			// Choices are "全部" at index 0, then each distinct type with parentheses stripped, in
			// first-seen order; e.g. types "(K)", "(T)", "(K)" give [全部, K, T].
			final List<String> selArr = new ArrayList<String>();

			selArr.add("全部");
			for (HashMap<String, String> map : tbMaps) {
				String type = map.get("TSSTYPE").replace("(", "")
						.replace(")", "").trim();
				if (!selArr.contains(type)) {
					selArr.add(type);
				}
			}
			tmpDialog.setSingleChoiceItems(
					selArr.toArray(new String[selArr.size()]), 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen label is wrapped in parentheses again so it can be
							// compared, ignoring case, with the stored TSSTYPE.
							String tmp = "(" + selArr.get(which) + ")";
							if (tbMaps != null && tbMaps.size() > 0) {
								ArrayList<HashMap<String, String>> ltmp;
								// Index 0 rebinds the full list, undoing an earlier filter.
								if (which == 0) {
									ltmp = tbMaps;
								} else {
									ltmp = new ArrayList<HashMap<String, String>>();
									for (HashMap<String, String> hashMap : tbMaps) {
										if (hashMap.get("TSSTYPE")
												.equalsIgnoreCase(tmp)) {
											ltmp.add(hashMap);
										}
									}
								}
								// With no match the current adapter is kept and only a toast is
								// shown.
								if (ltmp.size() > 0) {
									SimpleAdapter lvgoAdapter = new SimpleAdapter(
											TrainS2SActivity.this,
											ltmp,
											R.layout.traffic_lvss,
											new String[] { "TSSID", "TSSTYPE",
													"TSSMSG" },
											new int[] { R.id.tvTTno,
													R.id.tvTType, R.id.tvssmsg });
									lvBack.setAdapter(lvgoAdapter);
								} else {
									Toast.makeText(TrainS2SActivity.this,
											"暂无该类型车次返回信息，请重新选择！",
											Toast.LENGTH_SHORT).show();
								}
							}
							fhDlg.dismiss();
						}
					});
			fhDlg = tmpDialog.create();
		}
		if (!fhDlg.isShowing()) {
			fhDlg.show();
		}
	}

	/**
	 * 设置去往
	 */
	private void setsxqwDlg() {
		// Same steps as setfhDlg, applied to tgMaps and the outbound list lvGo.
		if (sortDlg == null) {
			AlertDialog.Builder tmpDialog = new AlertDialog.Builder(this);
			tmpDialog.setTitle("选择类型");
			final List<String> selArr = new ArrayList<String>();
			selArr.add("全部");

			for (HashMap<String, String> map : tgMaps) {
				String type = map.get("TSSTYPE").replace("(", "")
						.replace(")", "").trim();
				if (!selArr.contains(type)) {
					selArr.add(type);
				}
			}
			tmpDialog.setSingleChoiceItems(
					selArr.toArray(new String[selArr.size()]), 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String tmp = "(" + selArr.get(which) + ")";
							if (tgMaps != null && tgMaps.size() > 0) {
								ArrayList<HashMap<String, String>> ltmp;
								if (which == 0) {
									ltmp = tgMaps;
								} else {
									ltmp = new ArrayList<HashMap<String, String>>();
									for (HashMap<String, String> hashMap : tgMaps) {
										if (hashMap.get("TSSTYPE")
												.equalsIgnoreCase(tmp)) {
											ltmp.add(hashMap);
										}
									}
								}
								if (ltmp != null && ltmp.size() > 0) {
									SimpleAdapter lvgoAdapter = new SimpleAdapter(
											TrainS2SActivity.this,
											ltmp,
											R.layout.traffic_lvss,
											new String[] { "TSSID", "TSSTYPE",
													"TSSMSG" },
											new int[] { R.id.tvTTno,
													R.id.tvTType, R.id.tvssmsg });
									lvGo.setAdapter(lvgoAdapter);
								} else {
									Toast.makeText(TrainS2SActivity.this,
											"暂无该类型车次，请重新选择！",
											Toast.LENGTH_SHORT).show();
								}
							}
							sortDlg.dismiss();
						}
					});
			sortDlg = tmpDialog.create();
		}
		if (!sortDlg.isShowing()) {
			sortDlg.show();
		}
	}

	/**
	 * 向服务器请求线路信息
	 */
	private void SearchTrainS2S(final String start, final String end) {
		// The wait frame covers the pages while the request runs on a worker thread; both views
		// are reset in onPostExecute on the UI thread.
		new AsyncTask<Void, Void, StationInfo>() {
			@Override
			protected void onPreExecute() {
				flwait.setVisibility(View.VISIBLE);
				vfpages.setVisibility(View.GONE);
			}

			@Override
			protected StationInfo doInBackground(Void... params) {
				return TrafficNetUtil.getTrain2Stations(
						TrafficMainActivity.moduleUrl, start, end);
			}

			@Override
			protected void onPostExecute(StationInfo result) {
				if (result != null) {
					// When ADDFLAG is 1 the pair is kept in a per-city history under
					// "STATIONSINFO" plus cityId: "start&&end" entries joined by "##", newest
					// first. ADDFLAG and "TFLAG" plus cityId are then reset to 0, so a later
					// search records nothing until ADDFLAG is set again.
					SharedPreferences sPreferences = getSharedPreferences(
							"wirlesssz_sp", MODE_PRIVATE);
					if (sPreferences.contains("ADDFLAG")
							&& sPreferences.getInt("ADDFLAG", 0) == 1) {
						String ss = sPreferences.getString("STATIONSINFO"
								+ WirelessApp.cityId, "");
						if (TextUtils.isEmpty(ss)) {
							ss = start + "&&" + end;
						}else if (!("##" + ss + "##").contains("##" + start + "&&" + end + "##")
								&& !("##" + ss + "##").contains("##" + end + "&&" + start + "##")) {
							ss = start + "&&" + end + "##" + ss;
							String[] strs = ss.split("##");
							// After prepending, more than four entries drops the last one, e.g.
							// four stored plus the new one gives five, and the oldest is cut to
							// leave four.
							if (strs.length > 4) {
								ss = ss.substring(0, ss.lastIndexOf("##"));
							}
						}
						// commit writes synchronously, so the history is saved before the lists
						// are bound.
						sPreferences.edit().putInt("ADDFLAG", 0)
								.putInt("TFLAG" + WirelessApp.cityId, 0)
								.putString("STATIONSINFO" + WirelessApp.cityId,ss)
								.commit();
					}
					List<StationInfo.StationItem> lsg = result.getGoTrainInfo();
					// trainS2SHashMap returns null for no trains, and the adapter is then left
					// unset.
					tgMaps = trainS2SHashMap(lsg);
					if (tgMaps != null) {
						SimpleAdapter lvgoAdapter = new SimpleAdapter(
								TrainS2SActivity.this, tgMaps,
								R.layout.traffic_lvss, new String[] { "TSSID",
										"TSSTYPE", "TSSMSG" }, new int[] {
										R.id.tvTTno, R.id.tvTType,
										R.id.tvssmsg });
						lvGo.setAdapter(lvgoAdapter);
					}

					tbMaps = trainS2SHashMap(result.getBackTrainInfo());
					if (tbMaps != null) {
						SimpleAdapter lvbAdapter = new SimpleAdapter(
								TrainS2SActivity.this, tbMaps,
								R.layout.traffic_lvss, new String[] { "TSSID",
										"TSSTYPE", "TSSMSG" }, new int[] {
										R.id.tvTTno, R.id.tvTType,
										R.id.tvssmsg });
						lvBack.setAdapter(lvbAdapter);
					}
					// Both pages become visible even if a list is empty; the filter dialog then
					// shows its toast for that page.
					vfpages.setVisibility(View.VISIBLE);
					flwait.setVisibility(View.GONE);
					if (tbMaps != null || tgMaps != null) {
						btnssx.setEnabled(true);
					}
				} else {
					Toast.makeText(TrainS2SActivity.this, "暂无该查询信息！",
							Toast.LENGTH_SHORT).show();
					// On failure the pages stay hidden and the filter button stays disabled.
					flwait.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	/**
	 * 设置传递信息
	 */
	private Intent setActivityData(HashMap<String, String> tmphm) {
		// These extras match what TrainRetActivity reads for ACTIVITY 1, with the keys spelled
		// exactly as it expects.
		Intent it = new Intent(TrainS2SActivity.this, TrainRetActivity.class);
		it.putExtra("ACTIVITY", 1);
		it.putExtra("TRAIN_ID", tmphm.get("TSSID"));
		it.putExtra("TTYPE", tmphm.get("TSSTYPE"));
		it.putExtra("SSTART_S", tmphm.get("TSSTART"));
		it.putExtra("SETART_E", tmphm.get("TSETART"));
		return it;
	}

	/**
	 * 将List<StationItem>数据转换成List<HashMap<String,String>>，无数据时返回null
	 */
	private ArrayList<HashMap<String, String>> trainS2SHashMap(
			List<StationInfo.StationItem> list) {
		ArrayList<HashMap<String, String>> hmlist = new ArrayList<HashMap<String, String>>();
		if (list != null) {
			for (StationInfo.StationItem sItem : list) {
				HashMap<String, String> hm = new HashMap<String, String>();
				String leavetime = sItem.getsTime();
				String arrtime = sItem.geteTime();
				// Missing times are either null or the literal text "null", and both become
				// "--:--".
				if (leavetime == null || leavetime.equals("null")) {
					leavetime = "--:--";
				}
				if (arrtime == null || arrtime.equals("null")) {
					arrtime = "--:--";
				}
				String tmp;
				int day = sItem.getDay();
				// Day offset label: 0 same day, 1 next day, otherwise the count, e.g. day 2 gives
				// "2天后到"; a full message looks like "A 08:00 -次日到-B 06:30".
				if (day == 0) {
					tmp = "当天到";
				} else if (day == 1) {
					tmp = "次日到";
				} else {
					tmp = day + "天后到";
				}
				hm.put("TSSMSG", sItem.getsStation() + " " + leavetime + " -"
						+ tmp + "-" + sItem.geteStation() + " " + arrtime);
				hm.put("TSSID", sItem.getTrainId());
				// The type is stored in parentheses; the filter dialogs strip them to build
				// choices and add them back to match rows.
				hm.put("TSSTYPE", "(" + sItem.getTrType() + ")");
				hm.put("TSSTART", sItem.getsStation());
				hm.put("TSETART", sItem.geteStation());
				hmlist.add(hm);
			}
		}
		// An empty result becomes null, so callers only need a null test before binding or
		// enabling the filter.
		if (hmlist.size() <= 0) {
			hmlist = null;
		}
		return hmlist;
	}
}
