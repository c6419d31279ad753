/*
 * Collects a coach-ticket query and hands it to CarRetActivity. onCreate starts a worker thread
 * that fills the shared area, date and station lists through TrafficNetUtil. It then posts a
 * message whose handler, on the main thread, enables the search button only if all three lists
 * came back non-empty, and in that case builds the spinners. Choosing an area rebuilds the station
 * spinner from the Stations group whose code matches the area's value. Search puts the selected
 * values and the typed destination into Intent extras. The nested classes hold parsed option
 * values and supply their display text through toString.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.traffic.TrafficNetUtil;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CarQueryActivity extends MActivity {

	private static final String CAR_INIT_URL = "http://203.0.113.10:8081/wsdg_suzhou/ctsBusSearch.do?"
			+ "event=init&formname=ctsBusSearchForm&code=111111111";

	private Spinner spArea;
	private Spinner spStation;
	private Spinner spDate;
	private EditText etDstName;
	private Button btnSearch;

	private List<AreaItem> lsAreaItems;
	private List<DateItem> lsDateItems;
	private List<Stations> lsStations;

	/**
	 * Header text sent as CARMSG; it is rebuilt on every search from the station name and the
	 * destination.
	 */
	String carMsg = "";
	/**
	 * Current city name, used to preselect the first area whose name contains it.
	 */
	String areaname = "";

	private Handler mHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_car);
		findViewById(R.id.btncarback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		areaname = WirelessApp.getInstance().getCurrentCity();
		
		spArea = (Spinner) findViewById(R.id.spArea);
		spStation = (Spinner) findViewById(R.id.spStation);
		spDate = (Spinner) findViewById(R.id.spDate);
		etDstName = (EditText) findViewById(R.id.etDest);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSearchResult();
			}
		});

		lsAreaItems = new ArrayList<AreaItem>();
		lsDateItems = new ArrayList<DateItem>();
		lsStations = new ArrayList<Stations>();

		// Runs on the main thread; the message content does not matter, because initData only
		// checks the shared lists the worker filled.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				btnSearch.setEnabled(initData((String) msg.obj));
			}

		};

		new Thread(new Runnable() {

			@Override
			public void run() {

				// up to three attempts to load the query parameters
				boolean ret = false;
				int i = 0;
				// Stops at the first attempt that returns true, or after the third; the message is
				// sent either way, so the list check in initData decides success.
				while (!ret && i < 3) {

					ret = TrafficNetUtil.getCocahParamData(TrafficMainActivity.moduleUrl, TrafficMainActivity.wcityid,
							lsAreaItems, lsDateItems, lsStations);

					i++;
				}
				// Message.obtain(handler, what) leaves obj null, so initData receives null.
				mHandler.sendMessage(Message.obtain(mHandler, 0));

			}
		}).start();
	}

	private boolean initData(String msg) {
		boolean ret = true;

		// All three lists must be non-empty; otherwise a long toast reports the load failure and
		// the false result keeps the search button disabled.
		if (lsAreaItems != null && lsAreaItems.size() > 0 && lsStations != null && lsStations.size() > 0
				&& lsDateItems != null && lsDateItems.size() > 0) {
			initSpinnerView();
		} else {
			ret = false;
			LogUtil.v("WirelessCity", "initSelections falid");
			Toast.makeText(this, "数据加载失败，可能网络不通畅，稍后再试！", Toast.LENGTH_LONG).show();
		}

		return ret;
	}

	private void initSpinnerView() {

		ArrayAdapter<AreaItem> adapter = new ArrayAdapter<AreaItem>(this, R.layout.car_spinner, lsAreaItems);
		spArea.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Falls back to the first area's value when no area name contains the current city; an
		// empty city name is contained in every name, so the first area is picked.
		String areaValue = adapter.getItem(0).getValue();
		for (int i = 0; i < adapter.getCount(); i++) {
			AreaItem areaItem = adapter.getItem(i);
			
			if (areaItem.getName().contains(areaname)) {
				spArea.setSelection(i, true);
				areaValue = adapter.getItem(i).getValue();
				break;
			}
		}

		// Fills the station spinner from the first group whose code equals the chosen area value;
		// if none matches, the station spinner gets no adapter, and a later search ends in the
		// catch of getSearchResult.
		for (Stations st : lsStations) {
			if (st.getGroupcode().equals(areaValue)) {

				ArrayAdapter<StationItem> stadapter = new ArrayAdapter<StationItem>(this, R.layout.car_spinner, st
						.getStationItemsList());
				spStation.setAdapter(stadapter);
				stadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spStation.setSelection(0, true);
				break;
			}
		}

		spArea.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(final AdapterView<?> parent, View view,

			int position, long id) {

				String valueCode = ((AreaItem) parent.getAdapter().getItem(position)).getValue();
				// Clears the old stations first, so an area with no matching group leaves the
				// station spinner empty instead of showing the previous area's stations.
				spStation.setAdapter(null);

				for (Stations st : lsStations) {
					if (st.getGroupcode().equals(valueCode)) {
						ArrayAdapter<StationItem> sadapter = new ArrayAdapter<StationItem>(CarQueryActivity.this,
								R.layout.car_spinner, st.getStationItemsList());
						sadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						spStation.setAdapter(sadapter);
						spStation.setSelection(0, true);
						break;
					}
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		ArrayAdapter<DateItem> ldadapter = new ArrayAdapter<DateItem>(this, android.R.layout.simple_spinner_item,
				lsDateItems);
		spDate.setAdapter(ldadapter);
		ldadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDate.setSelection(0, true);
	}

	private void getSearchResult() {

		String dstName = etDstName.getText().toString();
		// Destinations shorter than two characters are rejected with a toast before any spinner is
		// read.
		if (TextUtils.isEmpty(dstName) || dstName.length() < 2) {
			Toast.makeText(this, "请输入正确的目的地！", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Any failure reading the selections is caught and reported as a missing departure
		// station. Examples are a station spinner whose getAdapter returns null, or a selected
		// position of -1.
		try{
			
		String area = ((AreaItem) spArea.getAdapter().getItem(spArea.getSelectedItemPosition())).getValue();
		String station = ((StationItem) spStation.getAdapter().getItem(spStation.getSelectedItemPosition())).getValue();
		String date = ((DateItem) spDate.getAdapter().getItem(spDate.getSelectedItemPosition())).getValue();

		// Example: station name S and destination D give "[S 到 D] 班次信息".
		carMsg = "[" + ((StationItem) spStation.getAdapter().getItem(spStation.getSelectedItemPosition())).getName()
				+ " 到 " + dstName + "] 班次信息";

		// These extra keys must match the ones CarRetActivity reads in its onCreate.
		Intent it = new Intent(this, CarRetActivity.class);
		it.putExtra("CARMSG", carMsg);
		it.putExtra("CAR_AREA", area);
		it.putExtra("CAR_STATION", station);
		it.putExtra("CAR_DATE", date);
		it.putExtra("CAR_DEST", dstName);

		startActivity(it);
		}catch(Exception ex){
			Toast.makeText(this, "请选择出发车站！", Toast.LENGTH_LONG).show();
		};
	}

	/**
	 * 起始站一区
	 */
	private List<AreaItem> getAreasAtFirst(String src) {

		String[] strs;
		List<AreaItem> lAreaItems = null;
		if (src != null) {
			lAreaItems = new ArrayList<AreaItem>();
			// Parsing starts at the first "onchange"; src must contain it, because indexOf
			// returning -1 makes substring throw.
			src = src.substring(src.indexOf("onchange"));
			// The split text has no spaces, so it only matches option markup whose whitespace is
			// already gone.
			strs = src.split("><optionvalue");
			for (String ss : strs) {

				String val = null;
				String name = null;
				// The value is the first single-quoted text, and the name is the first text
				// between > and < after the first '='; e.g. chunk "='07'>North</option" gives
				// value 07 and name North.
				Matcher mv = Pattern.compile("'(.+?)'").matcher(ss);
				if (mv.find()) {
					val = mv.group(1);
				}
				// A chunk without '=' makes indexOf return -1, and substring then throws.
				Matcher mn = Pattern.compile(">(.+?)<").matcher(ss.substring(ss.indexOf("=")));
				if (mn.find()) {
					name = mn.group(1);
				}
				// Chunks missing either the value or the name are skipped.
				if (val != null && name != null) {

					lAreaItems.add(new AreaItem(val, name));
				}
			}

		}
		return lAreaItems;

	}

	/**
	 * 起始站二区
	 */
	private List<Stations> getStationsAtFirst(String src) {

		String[] strs;
		List<Stations> lStations = null;
		if (src != null) {
			lStations = new ArrayList<Stations>();

			// Each "if" chunk is one station group, keyed by the quoted code in groupcode=='...';
			// chunks without that test are ignored.
			strs = src.split("if");
			for (String ss : strs) {

				String groupcode;
				List<StationItem> lStationItem;
				Matcher mv = Pattern.compile("groupcode=='(.+?)'").matcher(ss);
				if (mv.find()) {
					groupcode = mv.group(1);

					// Within a group, each <optionvalue chunk yields a station from its first
					// quoted text and its first text between > and <.
					String[] childsrc = ss.split("<optionvalue");
					lStationItem = new ArrayList<StationItem>();

					for (String childstr : childsrc) {
						String val = null;
						String name = null;
						Matcher mval = Pattern.compile("'(.+?)'").matcher(childstr);
						if (mval.find()) {
							val = mval.group(1);
						}
						Matcher mn = Pattern.compile(">(.+?)<").matcher(childstr);
						if (mn.find()) {
							name = mn.group(1);
						}
						if (val != null && name != null) {

							lStationItem.add(new StationItem(val, name));
						}
					}

					// Groups with no parsed stations are dropped, so every Stations added has at
					// least one item.
					if (groupcode != null && lStationItem != null && lStationItem.size() > 0) {
						lStations.add(new Stations(groupcode, lStationItem));
					}
				}
			}
		}
		return lStations;
	}

	/**
	 * 出发时间
	 */
	private List<DateItem> getDateAtFirst(String src) {

		String[] strs;
		List<DateItem> lDateItems = null;
		if (src != null) {
			lDateItems = new ArrayList<DateItem>();

			// Uses the same option parsing as getAreasAtFirst, but over the whole src, without the
			// onchange offset.
			strs = src.split("><optionvalue");
			for (String ss : strs) {

				String val = null;
				String time = null;
				Matcher mv = Pattern.compile("'(.+?)'").matcher(ss);
				if (mv.find()) {
					val = mv.group(1);
				}
				Matcher mn = Pattern.compile(">(.+?)<").matcher(ss.substring(ss.indexOf("=")));
				if (mn.find()) {
					time = mn.group(1);
				}
				if (val != null && time != null) {

					lDateItems.add(new DateItem(val, time));
				}
			}

		}
		return lDateItems;

	}

	/**
	 * Area option: value is the code matched against Stations group codes and sent as CAR_AREA,
	 * and toString supplies the spinner text.
	 */
	public static class AreaItem {

		String value;
		String name;

		public AreaItem(String v, String n) {
			this.value = v;
			this.name = n;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return this.name;
		}

	}

	/**
	 * Station option: value is sent as CAR_STATION, and name goes into the result title.
	 */
	public static class StationItem {

		String value;
		String name;

		public StationItem(String v, String n) {
			this.value = v;
			this.name = n;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return this.name;
		}

	}

	/**
	 * The stations reachable from one area, keyed by that area's value code.
	 */
	public static class Stations {
		List<StationItem> stationItemsList;
		String groupcode;

		public Stations(String code, List<StationItem> sList) {
			this.stationItemsList = sList;
			this.groupcode = code;
		}

		public List<StationItem> getStationItemsList() {
			return stationItemsList;
		}

		public void setStationItemsList(List<StationItem> stationItemsList) {
			this.stationItemsList = stationItemsList;
		}

		public String getGroupcode() {
			return groupcode;
		}

		public void setGroupcode(String groupcode) {
			this.groupcode = groupcode;
		}

	}

	/**
	 * Departure-date option: toString returns time so the spinner shows it, while value is sent as
	 * CAR_DATE.
	 */
	public static class DateItem {

		String value;
		String time;

		public DateItem(String v, String t) {
			this.value = v;
			this.time = t;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		@Override
		public String toString() {
			return this.time;
		}

	}
}
