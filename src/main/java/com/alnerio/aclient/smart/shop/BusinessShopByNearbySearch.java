/*
 * Lists shops near a point, twenty at a time, filtered by a chosen radius and by the category code
 * and search key passed in the Intent. onStart takes the point from the Intent, or else from
 * LocationMgr and then from getAddressByCW, and each successful path posts message 20 to the
 * handler. Message 20 fills the distance spinner, and each spinner selection runs getCurrentData,
 * which resets paging and calls getData on a background thread. getData posts its result back
 * tagged with the loadSeq current when it started. The handler appends each page to contentDatas
 * and manages the "more" footer that requests the next page.
 */
package com.alnerio.aclient.smart.shop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.ReceiveListener;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.loc.AddrItem;
import com.alnerio.aclient.smart.loc.LocationMgr;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.util.DataReadyInterface;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.Vector;

import org.json.JSONException;

public class BusinessShopByNearbySearch extends MActivity {
	
	private TextView title_text;
	private BusinessShopInfoAdapter businessShopInfoAdapter = null;
	private ListView list_view = null;
	private LayoutInflater mInflater = null;
	private View nextPageView;
	private Vector<BusinessShopInfo> nextDatas;
	private View moreProgressBarView;
	private TextView moreTextView;
	private ProgressDialog pDialog;
	private Spinner chooser_distance;
	private Vector<String> distances = new Vector<String>();
	private Vector<String> distances_byMi = new Vector<String>();
	private Vector<BusinessShopInfo> contentDatas = new Vector<BusinessShopInfo>();
	private Handler handler;
	private View shopCategory_wait_bar;
	private String searchkey;
	private String pointx;
	private String pointy;
	private String address;
	private boolean is_first = true;
	/**
	 * Rows per request; a page of exactly this many is taken to mean more rows may follow.
	 */
	private static final int PAGESIZE = 20;
	private String distance;
	/**
	 * Message code for a loaded page; the handler also knows -2 for a JSON failure, -1 for no rows
	 * and 20 for a known location.
	 */
	private final int DATAINDEX = 30;
	/**
	 * Page index sent to the server, reset to 0 on each new distance and raised by one per footer
	 * tap.
	 */
	private int page = 0;
	/**
	 * Generation counter raised by getCurrentData; every load message carries in arg1 the value it
	 * started under, and the handler ignores messages that no longer match.
	 */
	private int loadSeq = 0;
	/**
	 * True while a footer-triggered load is running, so repeated taps cannot advance page twice.
	 */
	private boolean loadingMore = false;
	private String name;
	private String code;
	private AddrItem addrItem;
	private LocationMgr lMgr;
	private int isFirstCount = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.businessshop_search_nearby_list);
		name = getIntent().getStringExtra("name");
		code = getIntent().getStringExtra("code");
		searchkey = getIntent().getStringExtra("searchkey");
		pointx = getIntent().getStringExtra("pointx");
		pointy = getIntent().getStringExtra("pointy");
		address = getIntent().getStringExtra("address");
		// Trimmed once here so every request sends the key without surrounding whitespace.
		if (searchkey != null) {
			searchkey = searchkey.trim();
		}
		View top_headView = findViewById(R.id.top_head);
		Button left_bt = (Button) top_headView.findViewById(R.id.left_button);
		left_bt.setVisibility(View.VISIBLE);
		left_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Results of a load that a newer distance query replaced are dropped.
				if (msg.what != 20) {
					// Message 20 comes from sendEmptyMessage with arg1 0, which would stop
					// matching once a selection raises loadSeq, so only load messages are checked.
					if (msg.arg1 != loadSeq) {
						return;
					}
					// A current result ends any footer load, so the footer accepts the next tap.
					loadingMore = false;
				}
				switch (msg.what) {
				case -2:
					if (pDialog != null) {
						pDialog.dismiss();
					}
					// On failure the footer is removed, and no more pages are offered until a new
					// selection adds it again.
					list_view.removeFooterView(nextPageView);
					shopCategory_wait_bar.setVisibility(View.GONE);
					list_view.setVisibility(View.VISIBLE);
					Toast.makeText(BusinessShopByNearbySearch.this,
							R.string.network_exception, Toast.LENGTH_SHORT)
							.show();
					break;
				case -1:
					if (pDialog != null) {
						pDialog.dismiss();
					}

					list_view.removeFooterView(nextPageView);
					shopCategory_wait_bar.setVisibility(View.GONE);
					list_view.setVisibility(View.VISIBLE);
					Toast.makeText(BusinessShopByNearbySearch.this,
							R.string.rank_exception, Toast.LENGTH_SHORT).show();
					break;
				case DATAINDEX:
					if (pDialog != null) {
						pDialog.dismiss();
					}

					// nextDatas is the page carried by this message and is appended before the
					// adapter gets the whole list.
					nextDatas = (Vector<BusinessShopInfo>) msg.obj;
					contentDatas.addAll(nextDatas);
					// For example, 20 rows keep the footer and reset it to its idle text, while 12
					// rows mark the last page and remove the footer.
					if (nextDatas.size() == PAGESIZE) {
						moreProgressBarView.setVisibility(View.GONE);
						moreTextView.setText(R.string.more_text);
					} else {
						list_view.removeFooterView(nextPageView);
					}
					// The adapter always gets the whole accumulated list, not just the new page.
					businessShopInfoAdapter.setData(contentDatas);
					list_view.setVisibility(View.VISIBLE);
					break;
				case 20:
					// location is known: offer the distance choices
					if (pointx != null && !"0.0".equals(pointx.trim())
							&& !"".equals(pointx.trim()) && pointy != null
							&& !"".equals(pointy.trim())
							&& !"0.0".equals(pointy.trim())) {
						// A usable point is non-null, non-blank and not "0.0" in both coordinates;
						// the spinner set up here leads to the first query.
						reSetAdapter();
					} else {
						chooser_distance.setVisibility(View.GONE);
						shopCategory_wait_bar.setVisibility(View.GONE);
						if (pDialog != null) {
							pDialog.dismiss();
						}
						Toast.makeText(BusinessShopByNearbySearch.this,
								R.string.local_exception, Toast.LENGTH_SHORT)
								.show();
						// Without a point there is nothing to search near, so the screen closes.
						finish();
					}
					break;
				default:
					break;
				}
			}

		};
		View search_list_panel = findViewById(R.id.search_list_panel);
		shopCategory_wait_bar = search_list_panel
				.findViewById(R.id.wait_progressbar);
		list_view = (ListView) search_list_panel.findViewById(R.id.simple_list);
		shopCategory_wait_bar.setVisibility(View.GONE);
		businessShopInfoAdapter = new BusinessShopInfoAdapter(
				BusinessShopByNearbySearch.this);
		nextPageView = mInflater.inflate(R.layout.more_layout, null);
		moreProgressBarView = nextPageView.findViewById(R.id.progress_bar);
		moreTextView = (TextView) nextPageView.findViewById(R.id.message_text);
		moreTextView.setText(R.string.more_text);
		// The footer is attached before the first adapter is set below.
		list_view.addFooterView(nextPageView);
		nextPageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingMore) {
					return;
				}
				loadingMore = true;
				moreProgressBarView.setVisibility(View.VISIBLE);
				moreTextView.setText(R.string.wait_text);
				// page is raised before getData, which copies it, so the request asks for the next
				// page.
				page++;
				getData(distance, code);
			}

		});

		list_view.setAdapter(businessShopInfoAdapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BusinessShopByNearbySearch.this,
						businessshop_infActivity.class);
				// position indexes contentDatas directly, which lines up because the list adds no
				// header views.
				intent.putExtra("id",
						contentDatas.get(position).getId());
				intent.putExtra("name", contentDatas.get(position).getName());
				startActivity(intent);
			}

		});

		title_text = (TextView) top_headView.findViewById(R.id.head_text);
		title_text.setText(R.string.nearbysearch);
		initData();
		// The first entry, 500, is the radius until the spinner reports a selection.
		distance = distances_byMi.get(0);
		chooser_distance = (Spinner) findViewById(R.id.sp_1);
		// The dialog is shown while the location is still unknown; the handler's outcomes or a
		// failed location lookup dismiss it.
		showDialog();
	}

	private void reSetAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, distances);
		chooser_distance.setVisibility(View.VISIBLE);
		chooser_distance.setAdapter(adapter);

		chooser_distance
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// position picks the metre value paired with the shown label; position 2
						// gives "1500".
						distance = distances_byMi.get(position);
						// Every selection restarts paging from page 0 for the new radius.
						getCurrentData();
						showDialog();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (contentDatas == null) {
			contentDatas = new Vector<BusinessShopInfo>();
		}
		// The location lookup runs only while no rows are loaded, so coming back to the screen
		// after a result does not query again.
		if (contentDatas.size() < 1) {
			if (pointy != null && !"".equals(pointy.trim())
					&& !"0.0".equals(pointy.trim())
					&& pointx != null
					&& !"".equals(pointx.trim())
					&& !"0.0".equals(pointx.trim())) {
				handler.sendEmptyMessage(20);
			} else {
				lMgr = new LocationMgr(this, "detail");
				if (ShopMgr.OPEN_GPS) {
					lMgr.openGPS();
				}
				lMgr.startLocation(new ReceiveListener() {
					@Override
					public void onReceive(String content) {
						// Location updates stop after the first reading.
						lMgr.closeGPS();
						lMgr.stopLocation();
						addrItem = lMgr.parseAddr(content);
						if (addrItem != null) {
							pointx = String.valueOf(addrItem.getPointx());
							pointy = String.valueOf(addrItem.getPointy());
							handler.sendEmptyMessage(20);
						} else {
							// If the reading cannot be parsed into an address, a second lookup is
							// tried.
							getAddressByCW(lMgr);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// lMgr exists only when onStart had to look the location up.
		if (lMgr != null) {
			lMgr.closeGPS();
			lMgr.stopLocation();
		}
	}

	@Override
	protected void onDestroy() {
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Second location attempt through getLocationByCW; a null result shows a location error and
	 * closes the screen, and a result sets pointx and pointy and posts message 20 like the other
	 * paths.
	 */
	private void getAddressByCW(final LocationMgr locationByCoor) {
		locationByCoor.getLocationByCW(new DataReadyInterface() {
			@Override
			public void onDataReady(Object obj) {
				boolean is_local_finish = true;
				if (obj != null) {
					addrItem = (AddrItem) obj;
					if (addrItem != null) {
						is_local_finish = false;
					}
				}
				if (is_local_finish) {
					if (pDialog != null) {
						pDialog.dismiss();
					}
					Toast.makeText(BusinessShopByNearbySearch.this,
							R.string.local_exception, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					pointx = String.valueOf(addrItem.getPointx());
					pointy = String.valueOf(addrItem.getPointy());
					handler.sendEmptyMessage(20);
				}
			}
		});
	}

	/**
	 * Creates the dialog once and reuses it, so every dismiss call acts on the same dialog.
	 */
	private void showDialog() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage(getResources().getString(R.string.data_get));
		}
		pDialog.show();
	}

	private void getCurrentData() {
		// Removing the footer first keeps just one footer, since the last page or a failure may
		// already have removed it.
		list_view.removeFooterView(nextPageView);
		list_view.addFooterView(nextPageView);
		businessShopInfoAdapter = new BusinessShopInfoAdapter(
				BusinessShopByNearbySearch.this);
		list_view.setAdapter(businessShopInfoAdapter);
		page = 0;
		// Raising loadSeq makes the handler drop results of any load still running.
		loadSeq++;
		// A footer load cut off by this reset never delivers, so the flag is cleared here.
		loadingMore = false;
		contentDatas.clear();
		// The list stays hidden until the first page's message shows it.
		list_view.setVisibility(View.GONE);
		getData(distance, code);
	}

	/**
	 * Fills two parallel lists: distances holds the spinner labels and distances_byMi the metre
	 * values sent to the server, index for index.
	 */
	private void initData() {
		distances.add("500米以下");
		distances_byMi.add("500");
		distances.add("1000米以下");
		distances_byMi.add("1000");
		distances.add("1500米以下");
		distances_byMi.add("1500");
		distances.add("2500米以下");
		distances_byMi.add("2500");
		distances.add("3500米以下");
		distances_byMi.add("3500");
		distances.add("5000米以下");
		distances_byMi.add("5000");
	}

	private void getData(final String distance, final String category1) {
		// seq and page are copied on the calling thread, so the request and its tag stay fixed
		// even if a new selection changes loadSeq or page meanwhile.
		final int seq = loadSeq;
		final int reqPage = page;
		new Thread() {
			@Override
			public void run() {
				JSONException jsonException = null;
				InterruptedException interruptedException = null;
				int i = 0;
				Vector<BusinessShopInfo> result = null;
				try {
					// up to three attempts, half a second apart
					while (i < 3) {
						
						result = ShopMgr.getDataByDistance(pointy,
								pointx, distance, category1,
								searchkey, reqPage, PAGESIZE);
						// A null or empty result counts as a failed attempt; for example, two
						// empty replies and then a page of rows ends the loop on the third try.
						if (result != null && result.size() > 0) {
							break;
						}
						sleep(500);
						i++;
					}
					if (result != null && result.size() > 0) {
						// The message carries seq in arg1 and the rows in obj.
						handler.sendMessage(handler.obtainMessage(DATAINDEX, seq, 0, result));
					} else if (contentDatas != null && contentDatas.size() > 0) {
						handler.sendMessage(handler.obtainMessage(-1, seq, 0));
					} else {
						
						handler.sendMessage(handler.obtainMessage(-1, seq, 0));
					}
				} catch (JSONException e) {
					jsonException = e;
					LogUtil.e("business.", "paraseJSONException", jsonException);
					// A parse failure gives -2, which the handler shows as a network error.
					handler.sendMessage(handler.obtainMessage(-2, seq, 0));

				} catch (InterruptedException e) {
					interruptedException = e;
					interruptedException.printStackTrace();
				}
			}
		}.start();
	}

}
