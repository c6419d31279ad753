/*
 * Runs the shop home screen as one ViewFlipper whose panels are wired once in initUI: the home
 * icon grid, a city chooser, a shared search/nearby panel, a ranking list and a favourites list.
 * Tapping a grid icon picks a panel by substrings of that item's key and records its position in
 * selectedIndex, which onStart and the back key read to reload data or return home. Each fetch
 * runs on a background thread that retries up to three times, stores its result in a shared field
 * and posts a what-code to the main-thread handler, which dismisses the progress dialog and binds
 * that field or shows an empty message. The nearby mode also starts a location lookup whose
 * address fills the panel's bottom bar, with a second lookup when the first reply can't be parsed.
 * Search fields switch their button between voice and text mode as their text changes, and speech
 * results return through onActivityResult as a dropdown of choices.
 */
package com.alnerio.aclient.smart.shop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.location.ReceiveListener;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.loc.AddrItem;
import com.alnerio.aclient.smart.loc.LocationMgr;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.ui.market.ApplicationBean;
import com.alnerio.aclient.smart.util.DataReadyInterface;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;

/**
 * 商家首页面 展示内容:城市选择、搜索、常用导航、选择后的城市列表、根据搜索条件显示的商家列表、店铺类别的显示
 */
public class BusinessShopMainActivity extends MActivity {

	/**
	 * What-codes that the worker threads post to handler, one per panel; handler also uses 0 for
	 * home data loaded and -1 for a network or parse failure.
	 */
	private static final int CHOOSER_CITY = 10;
	private static final int SEARCH_STATE = 20;
	private static final int RANKLIST_STATE = 30;
	private static final int FLLOWER_STATE = 40;
	private static final int CHOOSER_RANK = 50;
	private ViewFlipper main_flipper;
	private LayoutInflater mInflater =null;
	/** 语音识别请求码 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE_MAIN = 1000;
	/**
	 * Each voice request code names the field that receives the speech result; onActivityResult
	 * maps MAIN, SEARCH and NEAR to main_search_input, search_input_bynear and search_key.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE_SEARCH = 1001;
	private static final int VOICE_RECOGNITION_REQUEST_CODE_NEAR = 1002;
	
	/**
	 * Home grid items, written by the getDatas thread and read by position in the grid click
	 * handler and in onStart.
	 */
	private Vector<BusinessNavigate> datas;
	private Vector<BusinessShopCity> cityDatas;
	/**
	 * Backing list of rankListAdapter; the handler refills it from tempRanking_list_datas so this
	 * list changes only on the main thread.
	 */
	private Vector<BusinessShopChart> ranking_list_datas = new Vector<BusinessShopChart>();
	/**
	 * Category code used for the ranking fetch; it starts at "10" and is replaced by the code
	 * picked in the ranking category dialog.
	 */
	private String shopCategory = "10";// 排行榜分类代码
	/**
	 * Written by the getRanking_listData thread and copied into ranking_list_datas by the
	 * RANKLIST_STATE case.
	 */
	private Vector<BusinessShopChart> tempRanking_list_datas;
	/**
	 * Favourite category names shown in the favourites list; each item click sends the name at
	 * that position.
	 */
	private Vector<String> fllower_sortDatas = new Vector<String>();// 我的收藏
	/**
	 * Written by the getFlowwerData thread and copied into fllower_sortDatas by the FLLOWER_STATE
	 * case.
	 */
	private Vector<String> temp_fllower_sortDatas;
	private BusinessShopMainGridAdapter adapter;
	private ChooserCityAdapter chooserCityAdapter;
	private ArrayAdapter<String> autoAdapter;

	/**
	 * Created on the main thread in onCreate, so handleMessage runs there; every fetch thread
	 * posts to it, and the first fetch starts from onStart after onCreate has assigned it.
	 */
	public Handler handler;
	private ProgressDialog pDialog;
	// 搜索的视图
	private Vector<BusinessShopCategory> searchShopCategoryDatas;
	private ShopCategoryAdapter shopCategoryAdapter;
	private RankListAdapter rankListAdapter;

	private AutoCompleteTextView main_search_input, search_key, search_input_bynear;
	private View mainView, chooserCityView, search_bar_bynear,search_bottom_part, by_neary_seach_bar;
	private View searchView;
	private Button rankRight_bt,flush_bt_pic, by_neary_seach_bt1;
	private View rankinglistView;
	private View fllower_layout;
	private View ranking_list_wait_bar, choosercity_wait_bar,
			shopCategory_wait_bar, fllower_layout_list_wait_bar;
	private ListView chooser_list_city_view;
	private ListView ranking_list_view;
	private ListView fllower_layout_list_view;
	private ListView shopCategory_list_view;
	private ArrayAdapter<String> adapter_1;
	
	/**
	 * Dialog labels built from searchShopCategoryDatas only while this is null, so later category
	 * reloads keep the first set of labels.
	 */
	private String[] foods_Array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessshopflewmain);

		// The first '#'-separated part of param_a sets how many shop comments ShopMgr keeps; see
		// getMessageSize for the fallback.
		String param_a = getIntent().getStringExtra("param_a");

		ShopMgr.COMMENTMESSAGESIZE = getMessageSize(param_a);

		ShopMgr.ModeUrl = getIntent().getStringExtra("module_url");

		// A non-blank work_cityid wins over cityid; when it is missing or blank the cityid extra
		// is trimmed, so that extra is then required.
		work_id = getIntent().getStringExtra("work_cityid");
		if (work_id != null && !"".equals(work_id.trim())) {
			ShopMgr.citycode = work_id.trim();
		} else {
			ShopMgr.citycode = getIntent().getStringExtra("cityid").trim();
		}

		mInflater = LayoutInflater.from(this);
		initUI();

		// Every message first dismisses the progress dialog shown at the end of onCreate, then
		// binds the field that the posting thread filled.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (pDialog != null) {
					pDialog.dismiss();
				}
				switch (msg.what) {
				case 0:// 首页数据获取成功
					adapter.setData(datas);
					break;
				// An empty city list shows a toast and flips back one panel instead of leaving an
				// empty chooser on screen.
				case CHOOSER_CITY:

					choosercity_wait_bar.setVisibility(View.GONE);
					chooser_list_city_view.setVisibility(View.VISIBLE);

					if (cityDatas != null && cityDatas.size() > 0) {
						chooserCityAdapter.setData(cityDatas);
					} else {
						Toast.makeText(BusinessShopMainActivity.this, "当前没有城市",
								Toast.LENGTH_SHORT).show();
						main_flipper.showPrevious();
					}
					break;
				// Reached after getSearchShopCategory's attempts end, so an empty list here means
				// all three attempts came back empty.
				case SEARCH_STATE:// 当前城市的搜索业务分类

					shopCategory_wait_bar.setVisibility(View.GONE);
					shopCategory_list_view.setVisibility(View.VISIBLE);

					if (searchShopCategoryDatas != null
							&& searchShopCategoryDatas.size() > 0) {
						shopCategoryAdapter.setData(searchShopCategoryDatas);
					} else {
						Toast.makeText(BusinessShopMainActivity.this,
								"当前没有数据！", Toast.LENGTH_SHORT).show();
					}
					break;

				case RANKLIST_STATE:

					// The list object is reused instead of replaced because rankListAdapter and
					// the item click handler both read ranking_list_datas.
					if (ranking_list_datas == null) {
						ranking_list_datas = new Vector<BusinessShopChart>();
					}
					ranking_list_datas.clear();
					if (tempRanking_list_datas != null
							&& tempRanking_list_datas.size() > 0) {
						ranking_list_datas.addAll(tempRanking_list_datas);
						ranking_list_wait_bar.setVisibility(View.GONE);
						ranking_list_view.setVisibility(View.VISIBLE);
						rankListAdapter.setData(ranking_list_datas);
					} else {

						// On an empty result the wait bar stays visible but swaps its spinner for
						// the "no information" text, and the list is hidden.
						ranking_list_wait_bar.setVisibility(View.VISIBLE);
						ranking_list_wait_bar.findViewById(R.id.wait_bar)
								.setVisibility(View.GONE);
						ranking_list_wait_bar.findViewById(R.id.show_no_date)
								.setVisibility(View.VISIBLE);
						((TextView) ranking_list_wait_bar
								.findViewById(R.id.show_no_date))
								.setText("目前暂无信息！");
						ranking_list_view.setVisibility(View.GONE);

					}

					break;
				case FLLOWER_STATE:
					if (fllower_sortDatas == null) {
						fllower_sortDatas = new Vector<String>();
					}
					fllower_sortDatas.clear();

					if (temp_fllower_sortDatas != null
							&& temp_fllower_sortDatas.size() > 0) {

						fllower_layout_list_wait_bar.setVisibility(View.GONE);
						fllower_layout_list_view.setVisibility(View.VISIBLE);

						// The favourites are also handed to DataFactory, and a fresh ArrayAdapter
						// is built each time so the list shows the refilled vector.
						fllower_sortDatas.addAll(temp_fllower_sortDatas);
						
						DataFactory.getInstance().setFllowerDatas(
								fllower_sortDatas);

						adapter_1 = new ArrayAdapter<String>(
								BusinessShopMainActivity.this,
								R.layout.businessshop_collect_simple_text,
								fllower_sortDatas);

						fllower_layout_list_view.setAdapter(adapter_1);

					} else {

						// Same empty-state swap as the ranking case: the spinner inside the wait
						// bar is hidden and the no-favourites text is shown.
						fllower_layout_list_wait_bar.setVisibility(View.VISIBLE);
						fllower_layout_list_wait_bar.findViewById(R.id.wait_bar).setVisibility(View.GONE);
						fllower_layout_list_wait_bar.findViewById(R.id.show_no_date).setVisibility(View.VISIBLE);
						fllower_layout_list_view.setVisibility(View.GONE);

						((TextView) fllower_layout_list_wait_bar.findViewById(R.id.show_no_date)).setText("目前暂无收藏任何信息！");

					}

					break;
				// Posted after the ranking button had to fetch categories first; with none
				// available the dialog is skipped and the right button is hidden.
				case CHOOSER_RANK:
					if (searchShopCategoryDatas != null
							&& searchShopCategoryDatas.size() > 0) {
						showRankChooserDialog(rankRight_bt);
					} else {

						Toast.makeText(BusinessShopMainActivity.this,
								"已暂停排行榜活动！", Toast.LENGTH_SHORT).show();
						rankRight_bt.setVisibility(View.INVISIBLE);
					}

					break;
				case -1:// 网络异常
					Toast.makeText(BusinessShopMainActivity.this,
							R.string.network_exception, Toast.LENGTH_SHORT)
							.show();
					break;

				}
			};
		};
		// The spinner shows as soon as the activity is built; the first handler message, the
		// location callback or onDestroy dismisses it.
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(getResources().getString(R.string.data_get));

		pDialog.show();

	}

	/**
	 * 商家点评信息保存条数
	 */
	private int getMessageSize(String param_a) {
		if (param_a != null) {
			String[] size = param_a.split("#");
			if (size != null && size.length > 0) {
				try {
					return Integer.parseInt(size[0]);
				} catch (Exception e) {
					Log.e("error_message", "" + e.getMessage());
				}
			}
		}
		return 20;
	}

	/**
	 * Raw work_cityid extra read in onCreate; only its trimmed value reaches ShopMgr.citycode.
	 */
	String work_id;


	/**
	 * On each start, a panel that is still open (selectedIndex > 0) refetches its data when its
	 * list is empty, except favourites, which refetch every time; on the home panel the grid data
	 * loads when missing, which is how the first load starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		
		if (selectedIndex > 0) {
			// selectedIndex is the grid position plus one, so subtracting one gives back the
			// tapped item.
			BusinessNavigate tempBusinessNavigate = datas.get(selectedIndex - 1);
			String key = tempBusinessNavigate.getKey();
			// Branch order matters: a key that contains both "nearby" and "search" is handled as
			// nearby.
			if (key.contains("nearby")) {
				if (searchShopCategoryDatas == null
						|| searchShopCategoryDatas.size() < 1) {
					getSearchShopCategory();
					getLocation_Address();
				}
			} else if (key.contains("search")) {
				if (searchShopCategoryDatas == null
						|| searchShopCategoryDatas.size() < 1) {
					getSearchShopCategory();
				}
			} else if (key.contains("chart")) {

				Log.e("chart", "chart");
				Log.e("shopCategory", "" + shopCategory);

				// The ranking list refetches only when empty, using the last chosen category, or
				// "10" if shopCategory was cleared.
				if (ranking_list_datas == null || ranking_list_datas.size() < 1) {
					if (shopCategory == null) {

						shopCategory = "10";
					}
					getRanking_listData(shopCategory);
				}

			} else if (key.contains("favor")) {
				getFlowwerData();
			}
		} else {

			if (datas == null || datas.size() < 1) {
				getDatas();
			}

		}
	}

	
	/**
	 * Each panel is found inside the flipper and wired once; the flipper's own child order decides
	 * what showPrevious in the city chooser returns to.
	 */
	private void initUI() {

		// 主面板
		main_flipper = (ViewFlipper) findViewById(R.id.main_flipper);
		mainView = main_flipper.findViewById(R.id.main);
		initMainPanel(mainView);

		// 城市选择面板
		chooserCityView = main_flipper.findViewById(R.id.choose_city_panel);
		initChooserCity(chooserCityView);

		// 搜索界面
		searchView = main_flipper.findViewById(R.id.search_key_panel);
		initSearchPanel(searchView);

		// 排行榜界面
		rankinglistView = main_flipper.findViewById(R.id.ranking_list);
		initRanking_list(rankinglistView);

		// 我的收藏界面
		fllower_layout = main_flipper.findViewById(R.id.fllower_layout);
		initFlowwer(fllower_layout);

	}

	
	/**
	 * -1 until a grid tap opens the shared search panel; 0 means nearby mode and 1 search mode,
	 * and the category click reads it to choose the next screen.
	 */
	private int search_nearbysearch = -1;

	
	/**
	 * Wires the panel shared by nearby and search modes; the grid click later shows either the
	 * nearby bar with the location strip or the plain search bar.
	 */
	private void initSearchPanel(View view) {

		View top_headView = view.findViewById(R.id.top_head);
		Button left_bt = (Button) top_headView.findViewById(R.id.left_button);

		left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the home panel by its index in the flipper; selectedIndex is not reset
				// here, only in backAction.
				int index = main_flipper.indexOfChild(mainView);
				main_flipper.setDisplayedChild(index);
			}
		});
		
		by_neary_seach_bar = view.findViewById(R.id.by_neary_seach_bar);
		by_neary_seach_bt1 = (Button) by_neary_seach_bar.findViewById(R.id.by_neary_seach_bt_1);
		search_key = ((AutoCompleteTextView) by_neary_seach_bar.findViewById(R.id.by_neary_seach_bt_2));
		
		search_key.addTextChangedListener(new AutoWatcher(search_key,by_neary_seach_bt1));
		search_key.setOnItemClickListener(new AutoItemClick(search_key,by_neary_seach_bt1));
		
		// The button's tag holds its mode: "speck" for voice input, "search" for text search, and
		// isVoiceState reads it on click. Without voice support, a tap on the field can offer the
		// voice download notice once.
		if(FunctionUtil.isSportVoice(this)){
			by_neary_seach_bt1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.shop_ic_btn_speck, 0);
			by_neary_seach_bt1.setTag("speck");
		}else{
			by_neary_seach_bt1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.shop_ic_btn_search, 0);
			by_neary_seach_bt1.setTag("search");
			search_key.setOnClickListener(new FocusChange());
		}
		
		by_neary_seach_bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice mode starts recognition with the NEAR code, so the spoken text comes back
				// into search_key.
				if (isVoiceState((Button) v)) {// 语音输入
					startVoiceRecognitionActivity(VOICE_RECOGNITION_REQUEST_CODE_NEAR);
				} else {
					// toString on the editable text does not return null, so in practice only the
					// blank check rejects input.
					if (search_key.getEditableText()
							.toString() == null
							|| "".equals(search_key.getEditableText()
									.toString().trim())) {
						Toast.makeText(BusinessShopMainActivity.this,
								R.string.search_key, Toast.LENGTH_LONG)
								.show();
						return;
					}

					// Empty name and code mean a keyword search; coordinates and address come from
					// the last location fix, or are empty strings while addrItem is still null.
					Intent intent = new Intent(
							BusinessShopMainActivity.this,
							BusinessShopByNearbySearch.class);
					intent.putExtra("name", "");// - 业务范围名称(可以为空)
					intent.putExtra("code", "");// - 业务范围CODE
					intent.putExtra("pointx", ""
							+ (addrItem != null ? addrItem.getPointx()
									: ""));// - 经度
					intent.putExtra("pointy", ""
							+ (addrItem != null ? addrItem.getPointy()
									: ""));// - 纬度
					intent.putExtra("address", "" + (addrItem != null
							? addrItem.getAddress() : ""));// - 地址
					intent.putExtra("searchkey", ""
							+ search_key.getEditableText().toString());
					startActivity(intent);
				}
			}
		});
		
		
		left_bt.setVisibility(View.VISIBLE);

		// 搜索条
		search_bar_bynear = view.findViewById(R.id.search_bar);
		search_input_bynear = (AutoCompleteTextView) search_bar_bynear
				.findViewById(R.id.search_input);
		
		final Button search_bt = (Button) search_bar_bynear.findViewById(R.id.bt_search);
		
		search_input_bynear.addTextChangedListener(new AutoWatcher(search_input_bynear,search_bt));
		search_input_bynear.setOnItemClickListener(new AutoItemClick(search_input_bynear,search_bt));
		
		if(FunctionUtil.isSportVoice(this)){
			search_bt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.shop_ic_btn_speck, 0);
			search_bt.setTag("speck");
		}else{
			search_bt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.shop_ic_btn_search, 0);
			search_bt.setTag("search");
			search_input_bynear.setOnClickListener(new FocusChange());
		}
		
		search_bt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same voice-or-search switch for the plain search bar; the tag
								// extra is built with string concatenation, so an untagged field
								// sends the text "null".
								if (isVoiceState((Button) v)) {// 语音输入
									startVoiceRecognitionActivity(VOICE_RECOGNITION_REQUEST_CODE_SEARCH);
								} else {
									String str = search_input_bynear
											.getEditableText().toString();
									if (str != null && !"".equals(str.trim())) {
										Intent intent = new Intent(
												BusinessShopMainActivity.this,
												BusinessShopSearchListActivity.class);
										intent.putExtra("searchkey", str.trim());
										intent.putExtra("citycode",
												ShopMgr.citycode);
										intent.putExtra("tag",
												"" + search_input_bynear.getTag());
										startActivity(intent);
									} else {
										Toast.makeText(
												BusinessShopMainActivity.this,
												R.string.search_key,
												Toast.LENGTH_SHORT).show();
									}
								}

							}
						});

		TextView title_text = (TextView) top_headView
				.findViewById(R.id.head_text);
		title_text.setText("相关搜索");
		
		// The category list gets its adapter again on every grid tap for nearby or search; data is
		// bound either here via the handler or directly from the cached list.
		View search_list_panel = view.findViewById(R.id.search_list_panel);
		shopCategory_wait_bar = search_list_panel.findViewById(R.id.wait_progressbar);
		shopCategory_list_view = (ListView) search_list_panel.findViewById(R.id.simple_list);

		shopCategoryAdapter = new ShopCategoryAdapter(this,shopCategory_list_view);

		
		// The location strip and its refresh button are looked up on the whole activity rather
		// than inside this panel.
		search_bottom_part=findViewById(R.id.bottom_part);
		
		flush_bt_pic=(Button)findViewById(R.id.flush_bt);
		
		// Refresh restarts the location lookup, which stops any lookup still running first.
		flush_bt_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getLocation_Address();
			}
		});
		
		// The click position indexes searchShopCategoryDatas, the same list handed to
		// shopCategoryAdapter. In nearby mode (0) it opens the nearby search with the category and
		// the current location; otherwise it opens the sub-list for that category.
		shopCategory_list_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						BusinessShopCategory tempBusinessShopCategory = searchShopCategoryDatas
								.get(arg2);

						if (search_nearbysearch == 0) {
						
							Intent intent = new Intent(
									BusinessShopMainActivity.this, BusinessShopByNearbySearch.class);
							intent.putExtra("name",
									"" + tempBusinessShopCategory.getName());// - 业务范围名称(可以为空)
							intent.putExtra("code",
									"" + tempBusinessShopCategory.getCode());// - 业务范围CODE
							intent.putExtra("pointx", ""
									+ (addrItem != null ? addrItem.getPointx()
											: ""));// - 经度
							intent.putExtra("pointy", ""
									+ (addrItem != null ? addrItem.getPointy()
											: ""));// - 纬度
							intent.putExtra(
									"address",
									""
											+ (addrItem != null ? addrItem
													.getAddress() : ""));// - 地址
							intent.putExtra("searchkey", "");
							startActivity(intent);
						
						} else {
							Intent intent = new Intent(
									BusinessShopMainActivity.this,
									BusinessShopSubListActivity.class);
							intent.putExtra("name",
									"" + tempBusinessShopCategory.getName());
							intent.putExtra("code",
									"" + tempBusinessShopCategory.getCode());
							startActivity(intent);
						
						}
					}
				});
	}

	/**
	 * 获取按钮输入状态，如果为语音输入返回true
	 */
	private boolean isVoiceState(Button v) {
		// Returns true only when the tag is exactly "speck"; a button with no tag counts as search
		// mode.
		return "speck".equals((String) v.getTag()) ? true : false;
	}

	private LocationMgr lMgr;

	/**
	 * Makes up to three attempts, sleeping 500 ms after each empty one, writing straight into the
	 * shared field. SEARCH_STATE is posted even when all attempts are empty, so the handler shows
	 * the no-data toast. A JSONException stops the attempts and posts -1.
	 */
	private void getSearchShopCategory() {

		new Thread() {
			public void run() {
				try {

					for (int i = 0; i < 3; i++) {
						searchShopCategoryDatas = ShopMgr
								.getBusinessShopCategory();
						if (searchShopCategoryDatas != null
								&& searchShopCategoryDatas.size() > 0) {
							break;
						} else {
							try {
								sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
					handler.sendEmptyMessage(SEARCH_STATE);
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);

				}
			};
		}.start();
	}

	/**
	 * 选择城市视图界面
	 *
	 * @param view
	 */
	private void initChooserCity(View view) {

		View top_headView = view.findViewById(R.id.top_head);
		Button left_bt = (Button) top_headView.findViewById(R.id.left_button);

		left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		left_bt.setVisibility(View.VISIBLE);

		TextView title_text = (TextView) top_headView
				.findViewById(R.id.head_text);
		title_text.setText("选择城市");

		View list_panel = view.findViewById(R.id.list_panel);
		choosercity_wait_bar = list_panel.findViewById(R.id.wait_progressbar);

		chooser_list_city_view = (ListView) list_panel
				.findViewById(R.id.simple_list);

		chooser_list_city_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// cityDatas is read at the clicked position, so it must be the same list
						// that was last passed to chooserCityAdapter.
						main_flipper.showPrevious();
						chooser_bt.setText("商家导航-"
								+ cityDatas.get(arg2).getName());
					}
				});

		chooserCityAdapter = new ChooserCityAdapter(this);

		chooser_list_city_view.setAdapter(chooserCityAdapter);

	}

	/**
	 * 获取排行榜界面
	 *
	 * @param view
	 */
	private void initRanking_list(View view) {
		View top_headView = view.findViewById(R.id.top_head);

		Button left_bt = (Button) top_headView.findViewById(R.id.left_button);

		left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = main_flipper.indexOfChild(mainView);
				main_flipper.setDisplayedChild(index);
			}
		});
		left_bt.setVisibility(View.VISIBLE);

		rankRight_bt = (Button) top_headView.findViewById(R.id.right_button);
		rankRight_bt.setText("排行榜");
		rankRight_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only a null list starts a fetch here; an empty but non-null list goes straight
				// to the dialog. After the fetch, CHOOSER_RANK decides whether the dialog opens.
				if (searchShopCategoryDatas == null) {
					new Thread() {
						public void run() {// 获取排行榜分类
							try {

								for (int i = 0; i < 3; i++) {
									searchShopCategoryDatas = ShopMgr
											.getBusinessShopCategory();
									if (searchShopCategoryDatas != null
											&& searchShopCategoryDatas.size() > 0) {
										break;
									} else {
										// Here an interrupted sleep leaves the loop through the
										// catch, so the thread ends without posting any message.
										sleep(500);
									}
								}
								handler.sendEmptyMessage(CHOOSER_RANK);
							} catch (JSONException e) {

								handler.sendEmptyMessage(-1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				} else {
					showRankChooserDialog(rankRight_bt);
				}
			}
		});
		rankRight_bt.setVisibility(View.VISIBLE);

		TextView title_text = (TextView) top_headView
				.findViewById(R.id.head_text);
		title_text.setText("排行榜");

		View list_panel = view.findViewById(R.id.list_panel);
		ranking_list_wait_bar = list_panel.findViewById(R.id.wait_progressbar);
		ranking_list_view = (ListView) list_panel
				.findViewById(R.id.simple_list);

		ranking_list_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// Every chart field is sent as a string through "" + value, so a null
						// field arrives as "null".
						Intent intent = new Intent(
								BusinessShopMainActivity.this,
								BusinessShopRankActivity.class);

						BusinessShopChart tempBusinessShopChart = ranking_list_datas
								.get(arg2);

						intent.putExtra("src", "rank_page");
						intent.putExtra("title",
								"排行榜-" + tempBusinessShopChart.getChartName());
						intent.putExtra("charttype", ""
								+ tempBusinessShopChart.getChartType());
						intent.putExtra("chartName", ""
								+ tempBusinessShopChart.getChartName());
						intent.putExtra("citycode", ""
								+ tempBusinessShopChart.getCityCode());

						intent.putExtra("orderfield", ""
								+ tempBusinessShopChart.getOrderField());
						intent.putExtra("ordersequence", ""
								+ tempBusinessShopChart.getOrderSequence());
						intent.putExtra("size", ""
								+ tempBusinessShopChart.getPageSize());
						intent.putExtra("pagenumber", ""
								+ tempBusinessShopChart.getPageNumber());

						startActivityForResult(intent, RESULT_OK);
					}
				});

		rankListAdapter = new RankListAdapter(this);

		ranking_list_view.setAdapter(rankListAdapter);

	}

	
	/**
	 * 选择排行榜的弹出框
	 *
	 * @param right_bt
	 */
	private void showRankChooserDialog(final Button right_bt ) {

		if (foods_Array == null && searchShopCategoryDatas != null && searchShopCategoryDatas.size() > 0) {
			int size = searchShopCategoryDatas.size();
			foods_Array = new String[size];
			for (int i = 0; i < size; i++) {
				if (searchShopCategoryDatas.get(i) != null) {
					foods_Array[i] = searchShopCategoryDatas.get(i)
							.getName();
				} else {
					foods_Array[i] = "出错";
				}
			}
		}
		// The dialog opens only once categories exist; otherwise a toast says the other ranking
		// types are paused.
		if (searchShopCategoryDatas != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("排行榜分类");
			builder.setSingleChoiceItems(foods_Array, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							if (searchShopCategoryDatas.get(arg1) != null) {
								right_bt.setText(foods_Array[arg1]);
								// The old chart is cleared from the adapter and the backing list
								// before the new fetch, so it is not shown under the new
								// category's title while loading.
								rankListAdapter.setData(null);
								ranking_list_datas.clear();
								rankListAdapter.notifyDataSetChanged();
								shopCategory = ""
										+ searchShopCategoryDatas.get(arg1)
												.getCode();
								getRanking_listData(shopCategory);
								arg0.dismiss();

							} else {
								Toast.makeText(BusinessShopMainActivity.this,
										"暂时暂停该类型的排行榜！", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
		} else {
			Toast.makeText(BusinessShopMainActivity.this, "已暂停其他类型的排行榜活动！",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 从接口获取排行榜数据
	 *
	 * @param code 排行榜分类代码
	 */
	private void getRanking_listData(final String code) {

		new Thread() {
			public void run() {
				try {

					for (int i = 0; i < 3; i++) {
						tempRanking_list_datas = ShopMgr
								.getBusinessShopChart(code);
						if (tempRanking_list_datas != null
								&& tempRanking_list_datas.size() > 0) {

							break;

						} else {
							sleep(500);
						}
					}
					handler.sendEmptyMessage(RANKLIST_STATE);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}

			};
		}.start();
	}

	/**
	 * 获取收藏夹录视图界面
	 *
	 * @param view
	 */
	private void initFlowwer(View view) {
		View top_headView = view.findViewById(R.id.top_head);
		Button left_bt = (Button) top_headView.findViewById(R.id.left_button);

		left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = main_flipper.indexOfChild(mainView);
				main_flipper.setDisplayedChild(index);
			}
		});
		left_bt.setVisibility(View.VISIBLE);

		TextView title_text = (TextView) top_headView
				.findViewById(R.id.head_text);
		title_text.setText("我的收藏");

		View list_panel = view.findViewById(R.id.search_list_panel);
		fllower_layout_list_wait_bar = list_panel
				.findViewById(R.id.wait_progressbar);
		fllower_layout_list_view = (ListView) list_panel
				.findViewById(R.id.simple_list);

		fllower_layout_list_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						Intent intent = new Intent(
								BusinessShopMainActivity.this,
								BusinessShopRankActivity.class);

						intent.putExtra("src", "collect_page");
						intent.putExtra("title",
								"我的收藏-" + fllower_sortDatas.get(arg2));
						intent.putExtra("category2", ""
								+ fllower_sortDatas.get(arg2));

						startActivityForResult(intent, RESULT_OK);
					}
				});
	}

	/**
	 * 获取收藏夹数据
	 */
	public void getFlowwerData() {

		new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 3; i++) {
						// 从收藏夹中获取
						temp_fllower_sortDatas = ShopMgr.getFllowsSorstClass();

						if (temp_fllower_sortDatas != null
								&& temp_fllower_sortDatas.size() > 0) {
							break;
						} else {
							sleep(500);
						}
					}
					handler.sendEmptyMessage(FLLOWER_STATE);
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			};
		}.start();

	}

	/**
	 * Home panel city button; its label starts with the app's current city and is replaced by the
	 * city picked in the chooser.
	 */
	private Button chooser_bt = null;

	/**
	 * 首页面
	 *
	 * @param view
	 */
	private void initMainPanel(View view) {
		chooser_bt = (Button) view.findViewById(R.id.choose_city);
		chooser_bt.setText("商家导航-"
					+ WirelessApp.getInstance().getCurrentCity());

		// Looked up on the whole activity, so it resolves to the first view with id search_input
		// in the layout tree, not necessarily the one inside this panel's search bar.
		main_search_input = (AutoCompleteTextView) findViewById(R.id.search_input);
		
		View search_main = view.findViewById(R.id.search_bar);
		final Button search_bt = (Button) search_main.findViewById(R.id.bt_search);
		
		main_search_input.addTextChangedListener(new AutoWatcher(main_search_input,search_bt));
		main_search_input.setOnItemClickListener(new AutoItemClick(main_search_input,search_bt));
		
		// Voice support starts the button in voice mode; otherwise it starts in search mode, the
		// field takes focus and a tap can show the voice notice.
		if(FunctionUtil.isSportVoice(this)){
			search_bt.setTag("speck");
			search_bt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.shop_ic_btn_speck, 0);
		}else{
			search_bt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.shop_ic_btn_search, 0);
			search_bt.setTag("search");
			main_search_input.requestFocus();
			main_search_input.setOnClickListener(new FocusChange());
		}
		
		search_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice mode starts recognition for the main field; text mode opens the search
				// list with the trimmed text and city code, or shows a toast when blank.
				if (isVoiceState((Button) v)) {// 语音输入
					startVoiceRecognitionActivity(VOICE_RECOGNITION_REQUEST_CODE_MAIN);

				} else {
					String str = main_search_input.getEditableText().toString();
					if (str != null && !"".equals(str.trim())) {
						Intent intent = new Intent(BusinessShopMainActivity.this, BusinessShopSearchListActivity.class);

						intent.putExtra("searchkey", str.trim());
						intent.putExtra("citycode", ShopMgr.citycode);
						startActivity(intent);
					}
					else 
						Toast.makeText(BusinessShopMainActivity.this, R.string.search_key,Toast.LENGTH_SHORT).show();
				}
			}
		});


		// GridView view
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		// The grid stays empty until the handler's case 0 passes it datas.
		adapter = new BusinessShopMainGridAdapter(this, gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {// 图标的点击操作

					// Stored as position plus one so that 0 can mean "home panel showing".
					// Example: tapping the third icon (position 2) stores 3, and onStart reads
					// datas.get(2).
					selectedIndex = arg2 + 1;

					BusinessNavigate tempBusinessNavigate = datas.get(arg2);

					String key = tempBusinessNavigate.getKey();

					// Nearby mode shows the nearby bar and the location strip, hides the plain
					// search bar, sets mode 0 and uses cached categories when present, otherwise
					// shows the spinner and fetches.
					if (key.contains("nearby")) { 

						int index_0 = main_flipper.indexOfChild(searchView);


						
						by_neary_seach_bar.setVisibility(View.VISIBLE);
						search_bottom_part.setVisibility(View.VISIBLE);
						search_bar_bynear.setVisibility(View.GONE);
						
						
						
						main_flipper.setDisplayedChild(index_0);
						search_nearbysearch = 0;

						shopCategory_list_view.setAdapter(shopCategoryAdapter);

						if (searchShopCategoryDatas == null) {
							shopCategory_wait_bar.setVisibility(View.VISIBLE);
							shopCategory_list_view.setVisibility(View.GONE);
							getSearchShopCategory();
						} else {
							shopCategory_wait_bar.setVisibility(View.GONE);
							shopCategory_list_view.setVisibility(View.VISIBLE);
							shopCategoryAdapter
									.setData(searchShopCategoryDatas);
						}

						// While the GPS prompt is enabled, "是" turns GPS on and a ticked checkbox
						// stops future prompts; "否" turns GPS off for this lookup and keeps
						// prompting. Both buttons start the location lookup, as does the branch
						// without a prompt, which uses the last OPEN_GPS setting.
						if (ShopMgr.IS_SHOW_OPEN_GPS) {
							View chooser_GPS_layout = mInflater.inflate(R.layout.businessshop_dialog_item, null);
							final CheckBox checkBox = (CheckBox) chooser_GPS_layout.findViewById(R.id.open);
							new AlertDialog.Builder(BusinessShopMainActivity.this).setTitle("选取定位方式")
									.setView(chooser_GPS_layout).setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ShopMgr.OPEN_GPS = true;
											if (checkBox.isChecked()) {
												ShopMgr.IS_SHOW_OPEN_GPS = false;
											} else {
												ShopMgr.IS_SHOW_OPEN_GPS = true;
											}
											dialog.dismiss();
											getLocation_Address();
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ShopMgr.OPEN_GPS = false;
											getLocation_Address();
										}
									}).show();
						} else {
							getLocation_Address();
						}

					} else if (key.contains("search")) {
						int index_1 = main_flipper.indexOfChild(searchView);
						search_input_bynear.setText("");
						search_input_bynear.setHint("输入商户名,地址...");
						search_nearbysearch = 1;

						by_neary_seach_bar.setVisibility(View.GONE);
						search_bottom_part.setVisibility(View.GONE);
						search_bar_bynear.setVisibility(View.VISIBLE);
						
						
						main_flipper.setDisplayedChild(index_1);
						shopCategory_list_view.setAdapter(shopCategoryAdapter);

						if (searchShopCategoryDatas == null) {
							shopCategory_wait_bar.setVisibility(View.VISIBLE);
							shopCategory_list_view.setVisibility(View.GONE);
							getSearchShopCategory();
						} else {
							shopCategory_wait_bar.setVisibility(View.GONE);
							shopCategory_list_view.setVisibility(View.VISIBLE);
							shopCategoryAdapter
									.setData(searchShopCategoryDatas);
						}
					} else if (key.contains("chart")) {

						// The wait bar is reset to its spinner because an earlier empty result may
						// have left the no-information text showing; the chart is refetched on
						// every tap.
						int index_2 = main_flipper.indexOfChild(rankinglistView);

						ranking_list_wait_bar.setVisibility(View.VISIBLE);
						ranking_list_wait_bar.findViewById(R.id.wait_bar)
								.setVisibility(View.VISIBLE);
						ranking_list_wait_bar.findViewById(R.id.show_no_date)
								.setVisibility(View.GONE);

						ranking_list_view.setVisibility(View.GONE);
						rankRight_bt.setVisibility(View.VISIBLE);

						main_flipper.setDisplayedChild(index_2);

						getRanking_listData(shopCategory);

					} else if (key.contains("favor")) { // 我的收藏

						// The spinner is shown only when nothing is cached; otherwise the previous
						// favourites stay visible while the refetch runs.
						int index_6 = main_flipper.indexOfChild(fllower_layout);
						main_flipper.setDisplayedChild(index_6);
						if (fllower_sortDatas == null || fllower_sortDatas.isEmpty()) {
							fllower_layout_list_wait_bar
									.setVisibility(View.VISIBLE);
							fllower_layout_list_view.setVisibility(View.GONE);
							fllower_layout_list_wait_bar.findViewById(
									R.id.wait_bar).setVisibility(View.VISIBLE);
							fllower_layout_list_wait_bar.findViewById(
									R.id.show_no_date).setVisibility(
									View.GONE);
						}
						getFlowwerData();

					} else if (key.contains("history")) {

						Intent intent = new Intent(
								BusinessShopMainActivity.this,
								BusinessShopRankActivity.class);

						intent.putExtra("src", "history_page");
						intent.putExtra("title", "最近浏览");

						startActivityForResult(intent, RESULT_OK);
					} else if (key.contains("coupon")) {// 优惠券

						Intent intent = new Intent(
								BusinessShopMainActivity.this,
								PrivilegeActivity.class);
						startActivity(intent);

					}
				}
			});
		}

	/**
	 * Stops any previous LocationMgr before building a new one so only one lookup runs at a time,
	 * and enables GPS only when ShopMgr.OPEN_GPS is set. The strip shows its in-progress part
	 * until a reply arrives.
	 */
	private void getLocation_Address() {

		if (lMgr != null) {
			lMgr.closeGPS();
			lMgr.stopLocation();
		}
		lMgr = new LocationMgr(this, "detail");
		if (ShopMgr.OPEN_GPS) {
			lMgr.openGPS();
		}

		search_bottom_part.findViewById(R.id.bottom_part_2).setVisibility(View.VISIBLE);
		search_bottom_part.findViewById(R.id.bottom_part_1).setVisibility(View.GONE);
		// The listener treats the first reply as final: it stops location updates, then parses the
		// reply into addrItem and falls back to getAddressByCW when parsing yields null.
		lMgr.startLocation(new ReceiveListener() {
			@Override
			public void onReceive(String arg0) {

				// Also dismisses the progress dialog, since the location reply can arrive before
				// any fetch message.
				if (pDialog != null) {
					pDialog.dismiss();
				}
				lMgr.closeGPS();
				lMgr.stopLocation();

				addrItem = lMgr.parseAddr(arg0);

				if (addrItem != null) {
					search_bottom_part.findViewById(R.id.bottom_part_2).setVisibility(View.GONE);
					search_bottom_part.findViewById(R.id.bottom_part_1).setVisibility(View.VISIBLE);
					search_bottom_part.setVisibility(View.VISIBLE);
					addrItem.getAddress();
					((TextView) search_bottom_part.findViewById(R.id.bottom_part_1).findViewById(R.id.local_text)).setText("" + addrItem.getAddress());
				} else {
					getAddressByCW(lMgr);
				}

			}
		});

	}

	/**
	 * Last resolved location; null until a lookup succeeds, and nearby intents send empty strings
	 * while it is null.
	 */
	private AddrItem addrItem = null;

	/**
	 * Stops GPS and location updates so a pending lookup does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		if (pDialog != null) {
			pDialog.dismiss();
		}
		if (lMgr != null) {
			lMgr.closeGPS();
			lMgr.stopLocation();
		}
		super.onDestroy();
	}


	/**
	 * Second lookup used after a parse failure; a null result keeps addrItem null and puts the
	 * location-error text in the strip, while a result shows its address.
	 */
	private void getAddressByCW(LocationMgr lMgr) {
		lMgr.getLocationByCW(new DataReadyInterface() {

			@Override
			public void onDataReady(Object obj) {

				// Stays true unless the callback delivered an object, which is then cast to
				// AddrItem, so obj must be an AddrItem or null.
				boolean is_local_finish = true;
				if (obj != null) {
					addrItem = (AddrItem) obj;
					if (addrItem != null) {
						is_local_finish = false;
					}
				}
				search_bottom_part.findViewById(R.id.bottom_part_2)
						.setVisibility(View.GONE);
				if (is_local_finish) {
					((TextView) search_bottom_part
							.findViewById(R.id.bottom_part_1).findViewById(
									R.id.local_text))
							.setText(R.string.local_exception);
				} else {
					search_bottom_part.findViewById(R.id.bottom_part_1)
							.setVisibility(View.VISIBLE);
					search_bottom_part.setVisibility(View.VISIBLE);
					addrItem.getAddress();
					((TextView) search_bottom_part
							.findViewById(R.id.bottom_part_1).findViewById(
									R.id.local_text)).setText(""
							+ addrItem.getAddress());
				}
			}
		});

	}

	/**
	 * 后退动作
	 */
	private void backAction() {

		// 如果是第一层，则结束页面
		if (selectedIndex == 0) {
			this.finish();
			DataFactory.getInstance().clearData();
		} else { // 如果不是第一层。则后退上一层
			int index = main_flipper.indexOfChild(mainView);
			main_flipper.setDisplayedChild(index);
			selectedIndex = 0;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys return false without reaching the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAction();
			flag = true;
		}
		return flag;
	}

	/**
	 * 0 means the home panel is showing; n > 0 means grid position n - 1 was opened last.
	 */
	private int selectedIndex = 0;

	/**
	 * 从接口获取首页面数据
	 */
	public void getDatas() {
		new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 3; i++) {
						datas = ShopMgr.getMainDatas();
						if (datas != null && datas.size() > 0) {
							break;
						}
					}
					DataFactory.getInstance().setMainIconData(datas);

					if (datas != null && datas.size() > 0) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);
					LogUtil.e("business.", "paraseJSONException", e);
				}
			};

		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code picks the field that gets the speech results; those results become its
		// dropdown so the user picks one, and AutoItemClick then sets the button's mode.
		if (resultCode == RESULT_OK) {
			AutoCompleteTextView atView = null;
			switch (requestCode) {
			case VOICE_RECOGNITION_REQUEST_CODE_MAIN:
				atView=main_search_input;
				break;
			case VOICE_RECOGNITION_REQUEST_CODE_SEARCH:
				atView=search_input_bynear;
				break;
			case VOICE_RECOGNITION_REQUEST_CODE_NEAR:
				atView=search_key;
				break;
			}
			ArrayList<String> matches = data
					.getStringArrayListExtra((RecognizerIntent.EXTRA_RESULTS));
			autoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, matches);
			atView.setAdapter(autoAdapter);
			atView.setDropDownVerticalOffset(5);
			atView.showDropDown();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The request code passed in is what onActivityResult uses to route the result to a field.
	 */
	private void startVoiceRecognitionActivity(int requestCode) {
		/**
		 * ACTION_RECOGNIZE_SPEECH:用来启动一个Activity来提示用户说话，
		 * 识别结果返回到本页面的onActivityResult()。
		 * 也可以通过{@link android.speech.RecognizerIntent#EXTRA_PROMPT}
		 * 来给定一个自定义的提示文本。
		 */
		Intent intent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		// 设置模式
		/*
		 * EXTRA_LANGUAGE_MODEL:定义你所说的话的语言模式， 有两种方式：LANGUAGE_MODEL_FREE_FORM 和
		 * LANGUAGE_MODEL_WEB_SEARCH.
		 */
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition");
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Limits the voice download notice to one showing per activity instance, on top of the saved
	 * preference.
	 */
	boolean isnoticed = false;
	/**
	 * The "speakvoice" preference means "show the notice": ticking the checkbox stores false, and
	 * the box starts ticked when the preference is already false. OK asks WirelessApp to download
	 * and install the voice app.
	 */
	private void showNoticeDlg() {
		View view = View.inflate(this, R.layout.businessshop_dialog_item, null);
		TextView tvdetail = (TextView) view.findViewById(R.id.message_text);
		CheckBox cb = (CheckBox) view.findViewById(R.id.open);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sPreferences = WirelessApp.getInstance().getSettings();
				sPreferences.edit().putBoolean("speakvoice", !isChecked).commit();
			}
		});
		tvdetail.setText("需要下载Google Voice来支持语音输入，是否下载？");
		boolean isNotice = WirelessApp.getInstance().getSettings().getBoolean("speakvoice", true);		
		cb.setChecked(!isNotice);
		new AlertDialog.Builder(this)
		.setView(view)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ApplicationBean appItem = new ApplicationBean();
				appItem.setName("语音搜素");
				appItem.setVersion("2.1.4");
				appItem.setDownloadUrl1("https://downloads.example/apk/voicesearch.apk");
				WirelessApp.getInstance().downloadAndInstallApps(Collections.singletonList(appItem));
			}
		})
		.setNegativeButton(android.R.string.cancel, null)
		.create()
		.show();
	}
	
	/**
	 * Click listener on a search field: shows the voice notice only when the preference allows it
	 * and it has not been shown yet.
	 */
	class FocusChange implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			boolean isrNotice = WirelessApp.getInstance().getSettings().getBoolean("speakvoice", true);
			if(isrNotice && !isnoticed){
				isnoticed = true;
				showNoticeDlg();
			}
		}
	}
	
	/**
	 * Keeps a search field's button in step with its text and loads suggestions. Example: typing
	 * "c" into an empty field differs from the old text, so the button turns to search mode and
	 * suggestions for "c" are requested; deleting that "c" turns it back to voice mode when voice
	 * is supported.
	 */
	class AutoWatcher implements TextWatcher{
		CharSequence sbtart="";
		AutoCompleteTextView actv;
		Button btnsearch;
		
		public AutoWatcher(AutoCompleteTextView actv,Button btn){
			this.actv = actv;
			this.btnsearch = btn;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Records the text before the edit so afterTextChanged can skip changes that leave the
			// text the same.
			sbtart = s.subSequence(0, s.length());
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Identical text before and after, such as a replacement with the same string, changes
			// neither the mode nor the suggestions.
			if(s==null || (s.toString().equals(sbtart.toString()))) return;
			if(TextUtils.isEmpty(s) && FunctionUtil.isSportVoice(BusinessShopMainActivity.this)){
				btnsearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.shop_ic_btn_speck, 0);
				btnsearch.setTag("speck");
			}else{
				btnsearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.shop_ic_btn_search, 0);
				btnsearch.setTag("search");
				// Suggestions are requested for the full current text within the active city; a
				// null reply leaves the dropdown unchanged.
				ShopMgr.getSearchWords(s.toString(), ShopMgr.citycode, new DataReadyInterface() {
					
					@Override
					public void onDataReady(Object obj) {
						if(obj!=null){
							// The reply is cast unchecked, so getSearchWords must deliver a
							// List<String>.
							autoAdapter = new ArrayAdapter<String>(BusinessShopMainActivity.this, android.R.layout.simple_dropdown_item_1line, (List<String>)obj);				
						    actv.setAdapter(autoAdapter);
						    actv.setDropDownVerticalOffset(5);
						    actv.showDropDown();
						}
					}
				});
			}
		}
		
	}
	
	/**
	 * When a suggestion or speech match is picked, sets the button's mode from the picked text:
	 * empty text with voice support gives voice mode, anything else search mode.
	 */
	class AutoItemClick implements AdapterView.OnItemClickListener{
		AutoCompleteTextView actv;
		Button btnsearch;

		public AutoItemClick(AutoCompleteTextView actv,Button btn){
			this.actv = actv;
			this.btnsearch = btn;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The cast requires the dropdown's adapter to hold strings, which holds for both
			// adapters this activity builds.
			String msg = (String) arg0.getAdapter().getItem(arg2);
			if(TextUtils.isEmpty(msg) && FunctionUtil.isSportVoice(BusinessShopMainActivity.this)){
				btnsearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.shop_ic_btn_speck, 0);
				btnsearch.setTag("speck");
			}else{
				btnsearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.shop_ic_btn_search, 0);
				btnsearch.setTag("search");
			}
		}
	}
}
