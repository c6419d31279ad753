/*
 * Drives the travel home screen: a search form, four category buttons and up to five recommended
 * routes. onCreate copies the service URL and city ids into Travel_Set, wires the views, then
 * starts one background thread that loads categories and then recommendations. Results return
 * through the handler: code 0 enables the category buttons through isUse, code 1 redraws the
 * recommendation slots, and code -1 shows a toast. Categories are kept in the shared Travel_Date
 * so that Travel_Way_Main can build its tabs from them, and onDestroy clears that store and the
 * image cache.
 */
package com.alnerio.aclient.smart.ui.travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.travel.bin.TravelSearchInfo;
import com.alnerio.aclient.smart.travel.bin.TravelType;
import com.alnerio.aclient.smart.travel.json.Json_Factory;
import com.alnerio.aclient.smart.ui.square.BaseActivity;
import com.alnerio.aclient.smart.ui.square.WebActivity;
import com.alnerio.aclient.smart.ui.util.AsyncImageLoader;
import com.alnerio.aclient.smart.ui.util.Travel_Date;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class Traver_Home_Page extends BaseActivity {

	private Json_Factory json_Factory ;

	/**
	 * Set once category data has loaded; until then the three category buttons that open
	 * Travel_Way_Main do nothing when tapped.
	 */
	private boolean isUse = false;

	/**
	 * Filled by getRecommendDatas on the worker thread and drawn on the UI thread by reSetData.
	 */
	private Vector<TravelSearchInfo> dataModes = new Vector<TravelSearchInfo>();

	private EditText price_EditText;
	private EditText day_EditText;
	private EditText place_EditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_homepage_layout);
		Bundle bundle = getIntent().getExtras();
		// These static values are read later by the request builders in getDatas and
		// getRecommendDatas.
		Travel_Set.url = bundle.getString("module_url");
		Travel_Set.workCityId = bundle.getString("work_cityid");
		Travel_Set.cityId = bundle.getString("cityid");
		View search_layout = this
				.findViewById(R.id.search_layout);
		Button search_button = (Button) search_layout
				.findViewById(R.id.search_button);
		View tempView = search_layout.findViewById(R.id.price_layout);
		((TextView) tempView.findViewById(R.id.label)).requestFocus();
		price_EditText = (EditText) tempView.findViewById(R.id.editText);
		View layout1 = search_layout.findViewById(R.id.day_layout);
		day_EditText = (EditText) layout1.findViewById(R.id.editText);
		View layout2 = search_layout.findViewById(R.id.scenic_spots_layout);
		place_EditText = (EditText) layout2.findViewById(R.id.editText);

		search_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String day = day_EditText.getEditableText().toString();
				String price = price_EditText.getEditableText().toString();
				String place = place_EditText.getEditableText().toString();
				// An empty day field is allowed; a filled one must parse as an integer of at least
				// 1, so "0" shows the range toast and "abc" shows the format toast.
				if (!(day == null || "".equals(day.trim()))) {
					try {
						if (Integer.parseInt(day.trim()) < 1) {
							Toast.makeText(Traver_Home_Page.this, "如果您输入天数，则天数必须大于0!", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
						Toast.makeText(Traver_Home_Page.this, "请检查您输入的数据是否正确！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (!(price == null || "".equals(price.trim()))) {
					try {
						// The price is parsed without trimming, so " 50" fails and shows the
						// format toast, while "0" is accepted.
						if (Integer.parseInt(price) < 0) {
							Toast.makeText(Traver_Home_Page.this, "如果您输入价格，价格必须大于或者等于0!", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
						Toast.makeText(Traver_Home_Page.this, "请检查您输入的数据是否正确！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				try {
					Intent intent = new Intent(Traver_Home_Page.this,
							Travel_Way_Page.class);
					intent.putExtra("title", "查询结果");
					// Type -1 with the raw price, day and place strings opens Travel_Way_Page as a
					// search; empty fields are sent as empty strings.
					intent.putExtra("type", -1);
					intent.putExtra("price", price);
					intent.putExtra("day", day);
					intent.putExtra("place", place);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(Traver_Home_Page.this, "请检查您输入的数据是否正确111！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		tempView = findViewById(R.id.short_distance_bar);
		// The second argument picks the target and the third is the tab index: 0, 1 and 2 open the
		// matching tab of Travel_Way_Main, and type 1 opens the agency list directly.
		getTravelBt(tempView, 0, 0);

		tempView = findViewById(R.id.long_distance_bar);
		getTravelBt(tempView, 0, 1);

		tempView = findViewById(R.id.plight_distance_bar);
		getTravelBt(tempView, 0, 2);

		tempView = findViewById(R.id.trade_bar);
		getTravelBt(tempView, 1, 0);

		// Created before the worker thread starts, so messages sent from that thread are handled
		// on the UI thread where views may be touched.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					Toast.makeText(Traver_Home_Page.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				case 0:
		
					isUse = true;
					break;
				case 1:
					reSetData(dataModes);
					break;
				default:
					break;
				}
			}

		};

		View advert_view = findViewById(R.id.gallery_image);
		advert_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("param_wap_url", "http://www.travel-center.example");
				intent.putExtra("param_wap_title", "等待");
				intent.setClass(Traver_Home_Page.this, WebActivity.class);
				startActivity(intent);
			}
		});

		new Thread() {
			@Override
			public void run() {
				// Runs in this order because getRecommendDatas uses the json_Factory that getDatas
				// creates.
				getDatas();
				getRecommendDatas();
			}
		}.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the list is still empty, so all five slots are hidden until message
		// 1 redraws them.
		reSetData(dataModes);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataModes != null) {
			// Removes from the end so each index stays valid while the vector shrinks, and calls
			// destoryData on every removed item.
			for (int i = dataModes.size() - 1; i >= 0; i--) {
				TravelSearchInfo tempTravelSearchInfo = dataModes.remove(i);
				tempTravelSearchInfo.destoryData();
			}
		}
		Travel_Date.getInstatnce().clearData();
		AsyncImageLoader.clearData();
	}

	/**
	 * Fills five fixed slots from the list: with 0 items all are hidden; with 3 items slots 0 to 2
	 * are filled and 3 and 4 hidden; with 5 or more only the first five are shown. A null entry
	 * hides its slot.
	 */
	private void reSetData(Vector<TravelSearchInfo> dataModes) {
		View commandView = findViewById(R.id.recommend_layout);
		int size = dataModes.size();
		View[] views = new View[5];
		views[0] = commandView.findViewById(R.id.recommend_1);
		views[1] = commandView.findViewById(R.id.recommend_2);
		views[2] = commandView.findViewById(R.id.recommend_3);
		views[3] = commandView.findViewById(R.id.recommend_4);
		views[4] = commandView.findViewById(R.id.recommend_5);
		if (size < 1) {
			for (int i = 0; i < 5; i++) {
				views[i].setVisibility(View.GONE);
			}
		} else if (size < 5 && size > 0) {
			for (int i = size; i < 5; i++) {
				views[i].setVisibility(View.GONE);
			}
			for (int i = 0; i < size; i++) {
				if (dataModes.get(i) != null) {
					views[i].setVisibility(View.VISIBLE);
					reSetModeOne(dataModes.get(i), views[i]);
				} else {
					views[i].setVisibility(View.GONE);
				}
			}
		} else {
			for (int i = 0; i < 5; i++) {
				if (dataModes.get(i) != null) {
					views[i].setVisibility(View.VISIBLE);
					reSetModeOne(dataModes.get(i), views[i]);
				} else {
					views[i].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * A missing title hides the whole slot, while a missing price shows placeholder text instead
	 * of hiding it.
	 */
	private void reSetModeOne(final TravelSearchInfo travelSearchInfo,
			View tempView) {
		final String id = travelSearchInfo.getId();
		String title = travelSearchInfo.getTitle();
		TextView t;
		if (title != null) {
			t = (TextView) tempView.findViewById(R.id.message_title);
			t.setText(title.trim());
		} else {
			tempView.setVisibility(View.GONE);
		}
		String value = travelSearchInfo.getPrice();
		if (value != null) {
			t = (TextView) tempView.findViewById(R.id.unit_value);
			t.setText(value.trim());
		} else {
			t = (TextView) tempView.findViewById(R.id.unit_value);
			t.setText("暂无");
		}

		tempView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Traver_Home_Page.this,
						Travel_Way_Inf_Page.class);
				// The id is joined to an empty string, so a null id is sent as the text "null".
				intent.putExtra("id", "" + id);
				startActivity(intent);
			}
		});
	}

	private void getDatas() {
		if (json_Factory == null) {
			json_Factory = new Json_Factory();
		}
		Vector<TravelType> datas = null;
		if (datas == null) {
			datas = new Vector<TravelType>();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("workcityid", ""
				+ Travel_Set.workCityId));
		params.add(new BasicNameValuePair("cityid", "" + Travel_Set.cityId));

		HttpPost httpPost = Command.getHttpPost(Travel_Set.url,
				"travel.type", params);
		try {
			datas = json_Factory.getTravelTypesFromContent(
					NetworkUtilities.doHttpPost(httpPost), datas);
			// An empty result shows a toast and leaves isUse false; any other result is stored in
			// Travel_Date and the buttons are enabled.
			if (datas != null && datas.size() < 1) {
				sendMessage(-1, "当前无数据！");
			} else {
				isUse = true;
				Travel_Date.getInstatnce().setDatas(datas);
				sendMessage(0, null);
			}
		} catch (Exception e) {
			// Any network or parse failure is shown as a toast carrying the exception message.
			sendMessage(-1, e.getMessage());
		}

	}

	private void getRecommendDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("workcityid", ""
				+ Travel_Set.workCityId));
		params.add(new BasicNameValuePair("cityid", "" + Travel_Set.cityId));
		HttpPost httpPost = Command.getHttpPost(Travel_Set.url,
				"travel.recommand.line", params);
		try {
			// The current vector is passed in and replaced by the parser's result, which message 1
			// then draws through reSetData.
			dataModes = json_Factory.getSearchResultFromContent(
					NetworkUtilities.doHttpPost(httpPost), dataModes);
			if (dataModes != null) {
				sendMessage(1, null);
			}
		} catch (Exception e) {
			sendMessage(-1, e.getMessage());
		}

	}

	/**
	 * Returns the button after attaching its click listener; type and count are captured as finals
	 * for use inside that listener.
	 */
	private Button getTravelBt(View tempView, final int type, final int count) {
		Button button = (Button) tempView.findViewById(R.id.image_1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 0) {
					if (isUse) {
						Intent intent = new Intent(Traver_Home_Page.this,
								Travel_Way_Main.class);
						intent.putExtra("type_count", count);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(Traver_Home_Page.this,
							Travel_Way_Page.class);
					intent.putExtra("title", "旅行社推荐");
					intent.putExtra("type", type);
					startActivity(intent);
				}
			}
		});
		return button;
	}

}
