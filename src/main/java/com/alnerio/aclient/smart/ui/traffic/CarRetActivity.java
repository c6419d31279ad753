/*
 * Shows the coach timetable for the query passed in through Intent extras. onCreate shows the
 * CARMSG title and starts an AsyncTask. The task calls TrafficNetUtil in the background and turns
 * each CarItem into a string map. On the main thread it then either binds the rows to the list or,
 * when nothing came back, shows a toast and closes the screen. Tapping a row offers to open an SMS
 * composer prefilled with that trip.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.traffic.TrafficNetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarRetActivity extends MActivity {

	private static final String CAR_SEARCH_URL = "http://203.0.113.10:8081/wsdg_suzhou/ctsBusSearch.do?"
			+ "formname=ctsBusSearchForm";

	private ListView lvCarInfo;
	private String title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_car_ret);
		lvCarInfo = (ListView) findViewById(R.id.lvCar);
		findViewById(R.id.btncarback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// These keys match the extras CarQueryActivity puts; a missing extra arrives as null.
		title = getIntent().getStringExtra("CARMSG");
		String area = getIntent().getStringExtra("CAR_AREA");
		String station = getIntent().getStringExtra("CAR_STATION");
		String date = getIntent().getStringExtra("CAR_DATE");
		String dstName = getIntent().getStringExtra("CAR_DEST");

		((TextView) findViewById(R.id.tcinfo)).setText(title);

		setStationTabData(TrafficMainActivity.moduleUrl, TrafficMainActivity.wcityid, dstName, area, station, date);
	}

	private void setStationTabData(String url, String wcityid, String dst, String area, String station, String date) {
		AsyncTask<String, Void, ArrayList<HashMap<String, String>>> task = new AsyncTask<String, Void, ArrayList<HashMap<String, String>>>() {

			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(String... params) {

				// Parameters are read by position, in the order task.execute builds: url, city id,
				// destination, area, station, date.
				ArrayList<HashMap<String, String>> listHM = stationsHashMap(params[0], params[1], params[2],
						params[3],
						params[4], params[5]);
				return listHM;
			}

			protected void onPostExecute(final ArrayList<HashMap<String, String>> result) {

				// stationsHashMap returns null when there are no results, so null and empty both
				// take the failure branch.
				if (result != null && result.size() > 0) {

					// The five map keys bind to the five views in the same order; the destination
					// name goes to tvcarType, and oriStation, carType and dstStation are not
					// shown.
					SimpleAdapter lvAdapter = new SimpleAdapter(CarRetActivity.this, result,
							R.layout.traffic_carlv_item, new String[] { "startTime", "dstName", "ticketPrice",
									"seatCount", "ticketRemain" }, new int[] { R.id.tvtime, R.id.tvcarType,
									R.id.tvPrice, R.id.tvCount, R.id.tvremain });

					lvCarInfo.setAdapter(lvAdapter);

					findViewById(R.id.flwait).setVisibility(View.GONE);
					lvCarInfo.setVisibility(View.VISIBLE);

					lvCarInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, final int posision, long id) {
							new AlertDialog.Builder(CarRetActivity.this).setTitle(R.string.app_name)
									.setMessage("将线路结果告知好友")
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// smsto: with no number opens a composer with the
											// recipient left blank; the message text goes in the
											// sms_body extra.
											Uri smsUri = Uri.parse("smsto:");
											Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
											// result is the final list the adapter shows, so the
											// tapped position picks the same row the user sees.
											HashMap<String, String> tmp = result.get(posision);
											String smsbody = title + "\n 发车时间:"
													+ tmp.get("startTime") + "\n目的地:"
													+ tmp.get("dstName") + "\n 票价:"
													+ tmp.get("ticketPrice") + "\n余票:"
													+ tmp.get("ticketRemain")
													+ "\n--[无线城市]为您服务";
											it.putExtra("sms_body", smsbody);
											startActivity(it);

										}
									}).setNegativeButton(android.R.string.cancel, null).show();
						}
					});
				} else {
					Toast.makeText(CarRetActivity.this, "暂无该查询信息,请检查目的地是否正确，或者换个出发时间试试吧！",
							Toast.LENGTH_LONG).show();
					CarRetActivity.this.finish();
				}

			}

			// Hides the list and shows the wait frame until onPostExecute swaps them back.
			protected void onPreExecute() {
				lvCarInfo.setVisibility(View.GONE);
				findViewById(R.id.flwait).setVisibility(View.VISIBLE);
			}
		};
		// The array order must match the params indices read in doInBackground.
		task.execute(new String[] { url, wcityid, dst, area, station, date });
	}

	private ArrayList<HashMap<String, String>> stationsHashMap(String url, String wcityid, String dst, String area,
			String station, String date) {

		// Called from doInBackground, so this network call stays off the main thread.
		List<CarItem> list = TrafficNetUtil.getCocahResult(url, wcityid, dst, area, station, date);
		ArrayList<HashMap<String, String>> hmlist = null;
		// Each CarItem becomes one map with eight string keys; a null or empty list leaves hmlist
		// null.
		if (list != null && list.size() > 0) {
			hmlist = new ArrayList<HashMap<String, String>>();
			for (CarItem cItem : list) {

				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("oriStation", cItem.getOriStation());
				hm.put("dstName", cItem.getDstName());
				hm.put("startTime", cItem.getStartTime());
				hm.put("carType", cItem.getCarType());
				hm.put("ticketPrice", cItem.getTicketPrice());
				hm.put("seatCount", cItem.getSeatCount());
				hm.put("ticketRemain", cItem.getTicketRemain());
				hm.put("dstStation", cItem.getDstStation());
				hmlist.add(hm);

			}
		}
		return hmlist;
	}

	/**
	 * One coach departure as returned by TrafficNetUtil; every field, including price and counts,
	 * is kept as a string.
	 */
	public static class CarItem {

		String oriStation;
		String dstName;
		String startTime;
		String carType;
		String ticketPrice;
		String seatCount;
		String ticketRemain;
		String dstStation;

		public CarItem(String os, String dn, String st, String ct, String tp, String sc, String tr, String ds) {
			this.oriStation = os;
			this.dstName = dn;
			this.startTime = st;
			this.carType = ct;
			this.ticketPrice = tp;
			this.seatCount = sc;
			this.ticketRemain = tr;
			this.dstStation = ds;
		}

		public String getOriStation() {
			return oriStation;
		}

		public String getDstName() {
			return dstName;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getCarType() {
			return carType;
		}

		public String getTicketPrice() {
			return ticketPrice;
		}

		public String getSeatCount() {
			return seatCount;
		}

		public String getTicketRemain() {
			return ticketRemain;
		}

		public String getDstStation() {
			return dstStation;
		}

	}

}
