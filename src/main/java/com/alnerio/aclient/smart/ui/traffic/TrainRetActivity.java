/*
 * Shows the stop-by-stop timetable of one train, fetched off the UI thread. onCreate reads the
 * intent extras and starts the query through getTrainNumDetialInfo, which runs the network call in
 * an AsyncTask and shows the wait frame until it returns. It then builds one row per TrainItem
 * with setData2View. flagPrice is set in onPostExecute before any row is built, so every row of
 * one result follows the same decision on whether prices are shown.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.traffic.TrafficNetUtil;
import com.alnerio.aclient.smart.traffic.TrainItem;

import java.util.ArrayList;
import java.util.List;

public class TrainRetActivity extends MActivity {
	/**
	 * Set when the fetched list begins or ends at station number 1, and read by setData2View for
	 * each row to show or hide the price panel; stays false when the query returns null.
	 */
	private boolean flagPrice = false;
	private LinearLayout llayout = null;
	private FrameLayout fltdwait = null;
	private TextView tvTrainInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_train_ret);
		llayout = (LinearLayout) findViewById(R.id.llayout);
		fltdwait = (FrameLayout) findViewById(R.id.fltdwait);
		tvTrainInfo = (TextView) findViewById(R.id.ttinfo);
		findViewById(R.id.btntrainback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// ACTIVITY 0 queries by train id alone (query type 1, empty station strings); 1, as sent
		// by TrainS2SActivity, queries the segment between two stations (type 3); any other value
		// sets no title and sends no request.
		int actType = getIntent().getIntExtra("ACTIVITY", 0);
		if (actType == 0) {
			String tid = getIntent().getStringExtra("TRAIN_ID");
			String ttype = getIntent().getStringExtra("TTYPE");
			// The title is id and type joined directly, e.g. TRAIN_ID "K12" and TTYPE "(K)" show
			// "K12(K)".
			tvTrainInfo.setText(tid + ttype);
			getTrainNumDetialInfo(TrafficMainActivity.moduleUrl, 1, tid, "", "");
		} else if (actType == 1) {
			String tid = getIntent().getStringExtra("TRAIN_ID");
			String ttype = getIntent().getStringExtra("TTYPE");
			String sStart = getIntent().getStringExtra("SSTART_S");
			String sEnd = getIntent().getStringExtra("SETART_E");
			tvTrainInfo.setText(tid + ttype);
			getTrainNumDetialInfo(TrafficMainActivity.moduleUrl, 3, tid,
					sStart, sEnd);
		}
	}

	/**
	 * 获取车次详细信息
	 * 
	 * @param url
	 *            查询地址
	 * @param type
	 *            查询类型
	 * @param trainid
	 *            车次
	 * @param start
	 *            起始站
	 * @param end
	 *            目的站
	 */
	private void getTrainNumDetialInfo(final String url, final int type,
			final String trainid, final String start, final String end) {
		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
		// thread, so the views are touched only before and after the request.
		new AsyncTask<String, Void, List<TrainItem>>() {
			@Override
			protected void onPreExecute() {
				fltdwait.setVisibility(View.VISIBLE);
				llayout.setVisibility(View.GONE);
			}

			@Override
			protected List<TrainItem> doInBackground(String... params) {
				return TrafficNetUtil.getTrainDetialNums(url, type, trainid,
						start, end);
			}

			@Override
			protected void onPostExecute(List<TrainItem> result) {
				if (result != null) {
					// Prices are shown when station 1 is at either end of the list, so a list in
					// either order that includes the first station qualifies.
					if (result.get(0).getStationNum() == 1
							|| result.get(result.size() - 1).getStationNum() == 1) {
						flagPrice = true;
					}
					// Rows are appended in list order; llayout is not cleared first, so they
					// follow whatever it already holds.
					for (TrainItem trainItem : result) {
						llayout.addView(setData2View(trainItem));
					}
					llayout.setVisibility(View.VISIBLE);
					fltdwait.setVisibility(View.GONE);
				} else {
					// The list layout stays GONE from onPreExecute, so after the wait frame hides
					// only the toast is left.
					Toast.makeText(TrainRetActivity.this, "暂无该查询信息！",
							Toast.LENGTH_SHORT).show();
					fltdwait.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	/**
	 * 将车站信息填充到界面
	 * 
	 * @param trainItem
	 *            车站信息
	 */
	private View setData2View(TrainItem trainItem) {
		View itemView = LayoutInflater.from(TrainRetActivity.this).inflate(
				R.layout.traffic_tiinfo, null);
		((TextView) itemView.findViewById(R.id.tvSno)).setText("第 "
				+ trainItem.getStationNum() + "站");
		((TextView) itemView.findViewById(R.id.tvSname)).setText(trainItem
				.getStationName());
		String leavetime = trainItem.getLeaveTime();
		String arrtime = trainItem.getArriveTime();
		// A time counts as missing when it is null or the literal text "null", and is then shown
		// as "--:--" without the suffix.
		if (leavetime != null && !leavetime.equals("null")) {
			leavetime = leavetime + "离站";
		} else {
			leavetime = "--:--";
		}

		if (arrtime != null && !arrtime.equals("null")) {
			arrtime = arrtime + "到站";
		} else {
			arrtime = "--:--";
		}

		((TextView) itemView.findViewById(R.id.tvtstime)).setText(leavetime);
		((TextView) itemView.findViewById(R.id.tvtsetime)).setText(arrtime);
		((TextView) itemView.findViewById(R.id.tvmile)).setText("距首站里程:"
				+ trainItem.getMileage());
		if (flagPrice) {
			itemView.findViewById(R.id.ttspsid).setVisibility(View.VISIBLE);
			List<String> seatsList = new ArrayList<String>();
			// A price containing "-" counts as not offered and is skipped; the rest fill the slots
			// in this fixed order, e.g. with hard seat "-" the hard sleeper, soft seat and soft
			// sleeper go to tvprice1 to tvprice3 and tvprice4 is left untouched.
			if (!trainItem.getHardSeatPrice().contains("-")) {
				seatsList.add("硬座:" + trainItem.getHardSeatPrice());
			}
			if (!trainItem.getSp5().contains("-")) {
				seatsList.add("硬卧:" + trainItem.getSp5());
			}
			if (!trainItem.getSoftSeatPrice().contains("-")) {
				seatsList.add("软座:" + trainItem.getSoftSeatPrice());
			}
			if (!trainItem.getSp6().contains("-")) {
				seatsList.add("软卧:" + trainItem.getSp6());
			}
			// Four checks give a size from 0 to 4; with none offered the whole panel is hidden.
			switch (seatsList.size()) {
			case 0:
				itemView.findViewById(R.id.ttspsid).setVisibility(View.GONE);
				break;
			case 1:
				((TextView) itemView.findViewById(R.id.tvprice1))
						.setText(seatsList.get(0));
				break;
			case 2:
				((TextView) itemView.findViewById(R.id.tvprice1))
						.setText(seatsList.get(0));
				((TextView) itemView.findViewById(R.id.tvprice2))
						.setText(seatsList.get(1));
				break;
			case 3:
				((TextView) itemView.findViewById(R.id.tvprice1))
						.setText(seatsList.get(0));
				((TextView) itemView.findViewById(R.id.tvprice2))
						.setText(seatsList.get(1));
				((TextView) itemView.findViewById(R.id.tvprice3))
						.setText(seatsList.get(2));
				break;
			case 4:
				((TextView) itemView.findViewById(R.id.tvprice1))
						.setText(seatsList.get(0));
				((TextView) itemView.findViewById(R.id.tvprice2))
						.setText(seatsList.get(1));
				((TextView) itemView.findViewById(R.id.tvprice3))
						.setText(seatsList.get(2));
				((TextView) itemView.findViewById(R.id.tvprice4))
						.setText(seatsList.get(3));
				break;
			default:
				break;
			}// end switch

		} else {
			itemView.findViewById(R.id.ttspsid).setVisibility(View.GONE);
		}

		return itemView;
	}
}
