/*
 * Browses shop coupons ("privileges") through a ViewFlipper with three panes: 0 is the
 * region/category picker and search box, 1 is a coupon list, and 2 is one coupon's detail with its
 * shops. Each ShopMgr query returns through a DataReadyInterface callback. The callback fills
 * MyListAdapter (picker rows), ShopCouponAdapter (coupons) or BusinessShopsAdapter (shops) and
 * flips the pane. Shared fields hold the cached lists, the picker level (listTag), the last picked
 * row and per-list page indices, which paging and the back key both read. Starting with a
 * "couponId" extra skips browsing: the detail is loaded at once and back closes the activity.
 */
package com.alnerio.aclient.smart.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.util.DataReadyInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PrivilegeActivity extends MActivity {

	private ViewFlipper vFlipper;
	// 搜索参数
	private String listTag = "region";
	/**
	 * These tags are passed with each list to scAdapter.setData. doListMore reads the tag back
	 * through scAdapter.getType() to choose which query to page.
	 */
	private final String TAG_SEARCH_INPUT = "search_input";
	private final String TAG_SEARCH_SUBCATE = "search_cate";
	private final String TAG_SEARCH_AREA = "search_AREA";
	private final String TAG_HOT = "taghot";
	private final String TAG_NEW = "tagnew";
	private final String TAG_MY = "tagmy";

	/**
	 * Zero-based page indices sent to ShopMgr with a page size of 20. A new query resets its index
	 * to 0, and each "load more" tap adds one before requesting.
	 */
	private int index_search_input = 0;
	private int index_search_subcate = 0;
	private int index_search_area = 0;
	private int index_hot = 0;
	private int index_new = 0;
	TextView tvTitle;

	ListView lvList;
	ListView lvdata;
	ListView lvshops;
	Button btnpic;
	Button btnSearch;

	TextView tvlistTitle;
	RadioGroup rgArea;
	RadioGroup rgtype;

	MyListAdapter mAreaCateAdapter;
	ShopCouponAdapter scAdapter;
	BusinessShopsAdapter bsAdapter;

	/**
	 * Kept so that paging a TAG_SEARCH_INPUT list repeats the same keyword even if the input box
	 * has changed since.
	 */
	String searchkey = "";

	/**
	 * These are caches of the top picker levels; null means not loaded yet. A failed load leaves
	 * them null, so the next switch to that mode asks again.
	 */
	List<ListItem> cityAreas;
	List<ListItem> bcates;

	/**
	 * searchlist is shared by keyword, subcategory and business-area searches, so a new search of
	 * any kind replaces the other kinds' results. In every paging branch, doListMore removes the
	 * vector's last element before it appends the next page.
	 */
	Vector<BusinessShopCoupon> searchlist;
	Vector<BusinessShopCoupon> hotlist;
	Vector<BusinessShopCoupon> newlist;
	Vector<BusinessShopCoupon> myCoupons;

	/**
	 * This is the picker row tapped last. Its parent and name feed both the first subcategory or
	 * business-area query and every later page of that query.
	 */
	ListItem lastItem;

	/**
	 * A non-empty value puts the activity in single-detail mode, where init and onBackPressed
	 * behave differently.
	 */
	String coupid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessshop_privilege);
		vFlipper = (ViewFlipper) findViewById(R.id.vflayout);

		tvlistTitle = (TextView) findViewById(R.id.tvtypelist);

		rgArea = (RadioGroup) findViewById(R.id.rgarea);
		rgtype = (RadioGroup) findViewById(R.id.rgtype);

		lvdata = (ListView) findViewById(R.id.lvbusinessyhmain);
		lvList = (ListView) findViewById(R.id.lvbusinesslist);

		lvshops = (ListView) findViewById(R.id.lvbusinessshops);
		btnpic = (Button) findViewById(R.id.btnpic);

		btnSearch = (Button) findViewById(R.id.bt_search);
		// The search icon is placed on the button's right side; the zeros leave the other three
		// sides without drawables.
		btnSearch.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				R.drawable.shop_ic_btn_search,
				0);

		mAreaCateAdapter = new MyListAdapter();

		scAdapter = new ShopCouponAdapter(this, lvList);

		bsAdapter = new BusinessShopsAdapter(this);

		lvshops.setAdapter(bsAdapter);

		lvdata.setAdapter(mAreaCateAdapter);
		lvList.setAdapter(scAdapter);

		// Switches the picker between city regions and shop categories. A network fetch happens
		// only while the matching cache is still null; otherwise the cached rows are shown again
		// at once.
		rgArea.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.rddarea:
					listTag = "region";

					if (cityAreas == null) {
						ShopMgr.getRegions(new DataReadyInterface() {
							@Override
							public void onDataReady(Object Data) {
								// Dismissing the wait dialog is harmless when none is showing,
								// because dismissDlg checks isShowing first.
								dismissDlg();

								if (Data != null) {
									// Each region string becomes both the name and the code of a
									// "region" row with an empty parent. Tapping such a row drills
									// down to that region's business areas.
									List<String> regions = (List<String>) Data;

									cityAreas = new ArrayList<ListItem>();

									for (String str : regions) {
										cityAreas.add(new ListItem(str, str,
												"region", ""));
									}
									mAreaCateAdapter.setData(cityAreas);

								} else {
									WirelessApp
											.getInstance()
											.showToast(
													getString(R.string.network_exception));
								}
							}
						});

						// The wait dialog is opened after the request is issued, and the callback
						// above closes it.
						showWaitDialog(getString(R.string.weather_flush_content));
						
					} else {
						mAreaCateAdapter.setData(cityAreas);
					}
					break;

				case R.id.rdbarea:
					// Category rows keep the category code as their code. getSubCate later sends
					// that code and stores it as each subcategory row's parent.
					listTag = "cates";

					if (bcates == null) {
						ShopMgr.getBusinessShopCategory(new DataReadyInterface() {
							@Override
							public void onDataReady(Object Data) {
								dismissDlg();

								if (Data != null) {
									List<BusinessShopCategory> bcs = (List<BusinessShopCategory>) Data;
									bcates = new ArrayList<ListItem>();

									for (BusinessShopCategory bit : bcs) {
										bcates.add(new ListItem(bit.getName(),
												bit.getCode(), "cates", ""));
									}
									mAreaCateAdapter.setData(bcates);

								} else {
									WirelessApp
											.getInstance()
											.showToast(
													getString(R.string.network_exception));
								}
							}
						});

						showWaitDialog(getString(R.string.weather_flush_content));
						
					} else {
						mAreaCateAdapter.setData(bcates);
					}
					break;
				}

			}
		});

		// Selecting a tab decides what the flipper shows. The search tab returns to the picker and
		// resets the three search page indices. The new and hot tabs load page 0 only once and
		// then reuse the cached vector.
		rgtype.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.business_tab_search:
					vFlipper.setDisplayedChild(0);
					
					index_search_input = 0;
					index_search_subcate = 0;
					index_search_area = 0;
					break;

				case R.id.business_tab_new:

					// After a failed load newlist stays null, so setCouponListView receives null
					// and the next tap on this tab tries again.
					if (newlist == null) {
						// index_new is not reset here. A fetch only happens while newlist is null,
						// so the index is still 0 at that point, and later load-more pages keep
						// counting from it.
						ShopMgr.getNewPrivilege(ShopMgr.citycode,
								index_new,
								20,
								new DataReadyInterface() {
									@Override
									public void onDataReady(Object Data) {
										dismissDlg();

										if (Data != null) {

											newlist = (Vector<BusinessShopCoupon>) Data;
											if(newlist.size()==0){
												WirelessApp.getInstance().showToast("未搜到优惠信息");
											}
										} else {
											WirelessApp.getInstance().showToast("未搜到优惠信息");
										}
										setCouponListView("最新优惠信息",
												newlist,
												TAG_NEW);
									}
								});

						showWaitDialog(getString(R.string.weather_flush_content));
						
					}else{
						setCouponListView("最新优惠信息", newlist, TAG_NEW);
					}

					break;

				case R.id.business_tab_hot:
					
					if (hotlist == null) {
						ShopMgr.getHotPrivilege(ShopMgr.citycode, index_hot, 20,
								new DataReadyInterface() {

									@Override
									public void onDataReady(Object Data) {
										dismissDlg();

										if (Data != null) {

											hotlist = (Vector<BusinessShopCoupon>) Data;
											if(hotlist.size()==0){
												WirelessApp.getInstance().showToast("未搜到优惠信息");
											}
										} else {
											WirelessApp.getInstance().showToast("未搜到优惠信息");
										}
										setCouponListView("最热优惠信息",
												hotlist,
												TAG_HOT);
									}
								});

						showWaitDialog(getString(R.string.weather_flush_content));
						
					}else{
						setCouponListView("最热优惠信息", hotlist, TAG_HOT);
					}

					break;

				case R.id.business_tab_my:
					// Unlike the new and hot tabs, the "my" tab fetches again every time it is
					// selected.
					doMyTab();
					break;
				}

			}
		});

		// A picker tap either drills down or runs a query. For example, tapping region "R" sets
		// listTag to "rbusiness" and loads rows with parent "R". Tapping one of those rows, named
		// "B", then calls getBusinessAreaPrivilege(citycode, "R", "B", 0, 20).
		lvdata.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				lastItem = (ListItem) parent.getAdapter().getItem(position);

				String type = lastItem.getType();

				if (type.equals("cates")) {
					listTag = "subcate";
					getSubCate(lastItem.getCode());
				} else if (type.equals("subcate")) {
					index_search_subcate = 0;
					ShopMgr.getCatePrivilege(ShopMgr.citycode, lastItem
							.getParent(), lastItem.getName(),
							index_search_subcate, 20,
							new DataReadyInterface() {

								// No wait dialog is shown for this query. When Data is null only a
								// toast appears and the picker pane stays in place.
								@Override
								public void onDataReady(Object Data) {
										
											if (Data != null) {
												searchlist = (Vector<BusinessShopCoupon>) Data;
												if(searchlist.size()==0){
													WirelessApp.getInstance().showToast("未搜到优惠信息");
												}
												setCouponListView("搜索优惠信息",
														searchlist,
														TAG_SEARCH_SUBCATE);
											} else {
												WirelessApp.getInstance().showToast("未搜到优惠信息");
											}
									}
							});
				} else if (type.equals("region")) {
					listTag = "rbusiness";
					getRegionAreas(lastItem.getName());
				} else if (type.equals("rbusiness")) {
					index_search_area = 0;
					ShopMgr.getBusinessAreaPrivilege(ShopMgr.citycode,
							lastItem.getParent(), lastItem.getName(),
							index_search_area, 20,
							new DataReadyInterface() {

								@Override
								public void onDataReady(Object Data) {

										
											if (Data != null) {
												searchlist = (Vector<BusinessShopCoupon>) Data;
												if(searchlist.size()==0){
													WirelessApp.getInstance().showToast("未搜到优惠信息");
												}
												setCouponListView("搜索优惠信息",
														searchlist,
														TAG_SEARCH_AREA);
											} else {
												WirelessApp.getInstance().showToast("未搜到优惠信息");
											}
										
									 
								}
							});
				}
			}
		});

		// A coupon tap loads its detail, except for the row with id -100, which pages the current
		// list instead.
		lvList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final BusinessShopCoupon item = (BusinessShopCoupon) parent
						.getAdapter().getItem(position);
				// id -100 marks the "load more" row
				if (item.getId() == -100) {
					doListMore(item);
				} else {
					boolean isMy = false;
					if (rgtype.getCheckedRadioButtonId() == R.id.business_tab_my) {
						isMy = true;
					}

					// Coupons on the "my" tab are fetched with their coupon key and mode 1. All
					// other coupons use an empty key and mode 0, and the same ismy flag later
					// decides the detail button's behavior.
					if (isMy) {
						ShopMgr.getPrivilegeDetail(
								String.valueOf(item.getId()),
								item.getCouponKey(),
								1,
								new DataReadyInterface() {

									@Override
									public void onDataReady(Object Data) {

										if (Data != null) {
											setDetailView(
													(BusinessCouponDetail) Data,
													true);
										} else {
											WirelessApp
													.getInstance()
													.showToast(
															getString(R.string.network_exception));
										}
										// Pane 2 is shown even when the fetch fails; in that case
										// it still holds whatever detail was filled in earlier.
										vFlipper.setDisplayedChild(2);

									}
								});
						
					} else {
						ShopMgr.getPrivilegeDetail(
								String.valueOf(item.getId()), "", 0,
								new DataReadyInterface() {

									@Override
									public void onDataReady(Object Data) {

										if (Data != null) {
											setDetailView(
													(BusinessCouponDetail) Data,
													false);
										} else {
											WirelessApp
													.getInstance()
													.showToast(
															getString(R.string.network_exception));
										}
										vFlipper.setDisplayedChild(2);
									}
								});
					}
				}

			}
		});

		lvshops.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Opens the tapped shop's own page, passing its id and name as extras.
				BusinessShopInfo item = (BusinessShopInfo) parent
						.getAdapter().getItem(position);
				if (item != null) {
					 Intent it=new Intent(PrivilegeActivity.this,businessshop_infActivity.class);
					 it.putExtra("id", item.getId());
					 it.putExtra("name", item.getName());
					 startActivity(it);
				}
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The keyword is read from the input box on each click, and a new search always
				// starts at page 0.
				EditText eText = (EditText) findViewById(R.id.search_input);
				searchkey = eText.getText().toString();

				if (TextUtils.isEmpty(searchkey)) {
					WirelessApp.getInstance().showToast("请先输入商户名、地址 ...");
				} else {

					index_search_input = 0;

					ShopMgr.getSearchPrivilege(ShopMgr.citycode, searchkey,
							index_search_input, 20, new DataReadyInterface() {

								@Override
								public void onDataReady(Object Data) {

										// Here the list is shown before the empty-result toast. A
										// null result leaves the current pane unchanged.
										if (Data != null) {
											searchlist = (Vector<BusinessShopCoupon>) Data;
											setCouponListView("搜索优惠信息",
													searchlist,
													TAG_SEARCH_INPUT);
											if(searchlist.size()==0){
												WirelessApp.getInstance().showToast("未搜到优惠信息");
											}
										} else {
											WirelessApp.getInstance()
													.showToast("未搜到优惠信息");
										}
								}
							});

				}
			}
		});
		
		
		coupid = getIntent().getStringExtra("couponId");
		
		init();
	}
	
	/**
	 * In browse mode this loads regions for the picker with no wait dialog; the default listTag
	 * "region" already matches that level. In single-detail mode it hides the tab bar and loads
	 * only that coupon's detail.
	 */
	public void init(){
		if(TextUtils.isEmpty(coupid)){
			vFlipper.setDisplayedChild(0);
			ShopMgr.getRegions(new DataReadyInterface() {
				@Override
				public void onDataReady(Object Data) {
				
					if (Data != null) {
						List<String> regions = (List<String>) Data;
						cityAreas = new ArrayList<ListItem>();

						for (String str : regions) {
							cityAreas
									.add(new ListItem(str, str, "region", ""));
						}
						mAreaCateAdapter.setData(cityAreas);

					} else {
						WirelessApp.getInstance().showToast(
								getString(R.string.network_exception));
					}
				}
			});
		} else {
			rgtype.setVisibility(View.GONE);
			// Mode 0 with an empty key is the same request a non-"my" coupon tap makes, so the
			// detail's button offers download rather than use.
			ShopMgr.getPrivilegeDetail(String.valueOf(coupid), "", 0,
					new DataReadyInterface() {

						@Override
						public void onDataReady(Object Data) {

							if (Data != null) {
								setDetailView((BusinessCouponDetail) Data, false);
							} else {
								WirelessApp.getInstance().showToast(
										getString(R.string.network_exception));
							}
							vFlipper.setDisplayedChild(2);
						}
					});
		}
	}

	/**
	 * Loads the signed-in account's coupons, using the account name as the key. Without an
	 * account, or when the fetch fails, it shows whatever myCoupons already holds, which may be
	 * null.
	 */
	private void doMyTab() {
		CityAccount account = AuthenticationUtil.getAccountData(this);
		if (account == null) {
			WirelessApp.getInstance().showToast("你还没有设置帐号！");
			setCouponListView("我的优惠", myCoupons, TAG_MY);
		} else {
			
			String phnum = account.getAccountName();

			ShopMgr.getMyCoupons(phnum, new DataReadyInterface() {

				@Override
				public void onDataReady(Object Data) {

					dismissDlg();

					if (Data != null) {
						myCoupons = (Vector<BusinessShopCoupon>) Data;
					} else {
						WirelessApp.getInstance().showToast("未取到您下载的优惠！");
					}
					
						setCouponListView("我的优惠", myCoupons, TAG_MY);
					
				}
			});

			showWaitDialog(getString(R.string.weather_flush_content));
			
		}
	}

	/**
	 * Fetches the next page for whichever list type the coupon adapter currently holds, then
	 * appends it to that list's vector. A list tagged TAG_MY has no branch here, so its -100 row
	 * starts no request.
	 */
	private void doListMore(BusinessShopCoupon item) {
		
		String type = scAdapter.getType();
		
		if (type.equals(TAG_SEARCH_INPUT)) {
			index_search_input++;
			ShopMgr.getSearchPrivilege(
					ShopMgr.citycode,
					searchkey,
					index_search_input,
					20,
					new DataReadyInterface() {

						@Override
						public void onDataReady(Object Data) {
							 
							   // The vector's last element is removed before the new page is
							   // appended, and the removal happens whether or not the page
							   // arrived.
							   searchlist.remove(searchlist.size()-1);
								if (Data != null) {
									searchlist.addAll((Vector<BusinessShopCoupon>) Data);
								} else {
									WirelessApp.getInstance().showToast("没有更多的信息了");
								}
								
								// Only this branch calls scAdapter.setData directly, so the title
								// and the current pane stay as they are.
								scAdapter.setData(searchlist,type);
							
						}
					});
		} else if (type.equals(TAG_SEARCH_SUBCATE)) {
			index_search_subcate++;
			// Paging reuses lastItem, so it must still be the subcategory row that started this
			// list.
			ShopMgr.getCatePrivilege(ShopMgr.citycode, lastItem.getParent(),
					lastItem.getName(), index_search_subcate, 20,
					new DataReadyInterface() {

						@Override
						public void onDataReady(Object Data) {
							
							 searchlist.remove(searchlist.size()-1);	
								if (Data != null) {
									 searchlist.addAll((Vector<BusinessShopCoupon>) Data);
								} else {
									WirelessApp.getInstance().showToast("未搜到优惠信息");
								}
								setCouponListView("搜索优惠信息", searchlist,
										TAG_SEARCH_SUBCATE);
							
						}
					});
		} else if (type.equals(TAG_HOT)) {
			index_hot++;
			ShopMgr.getHotPrivilege(ShopMgr.citycode, index_hot, 20,
					new DataReadyInterface() {

						@Override
						public void onDataReady(Object Data) {

							hotlist.remove(hotlist.size()-1);
								if (Data != null) {
									hotlist.addAll((Vector<BusinessShopCoupon>) Data);
								} else {
									WirelessApp.getInstance().showToast("未搜到优惠信息");
								}
								setCouponListView("最热优惠信息", hotlist, TAG_HOT);
							
						}
					});
		} else if (type.equals(TAG_NEW)) {
			index_new++;
			ShopMgr.getNewPrivilege(ShopMgr.citycode, index_new, 20,
					new DataReadyInterface() {

						@Override
						public void onDataReady(Object Data) {
							
							newlist.remove(newlist.size()-1);
								if (Data != null) {
									newlist.addAll((Vector<BusinessShopCoupon>) Data);
								} else {
									WirelessApp.getInstance().showToast("未搜到优惠信息");
								}
								setCouponListView("最新优惠信息", newlist, TAG_NEW);
							
						}
					});
		} else if (type.equals(TAG_SEARCH_AREA)) {
			index_search_area++;
			// lastItem supplies the region (parent) and business area (name) that the first page
			// of this list used.
			ShopMgr.getBusinessAreaPrivilege(ShopMgr.citycode,
					lastItem.getParent(), lastItem.getName(), index_search_area,
					20, new DataReadyInterface() {

						@Override
						public void onDataReady(Object Data) {
							searchlist.remove(searchlist.size()-1);
								if (Data != null) {
									searchlist.addAll((Vector<BusinessShopCoupon>) Data);
								} else {
									WirelessApp.getInstance().showToast("未搜到优惠信息");
								}
								setCouponListView("搜索优惠信息", searchlist,
										TAG_SEARCH_AREA);
							
						}
					});
		}
	}

	/**
	 * Represents one picker row. Its type decides whether a tap drills down or runs a query. Its
	 * parent holds the category code (for "subcate") or the region name (for "rbusiness") of the
	 * level above; top-level rows have an empty parent.
	 */
	class ListItem {
		private String name;
		private String code;
		String type;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public ListItem(String n, String c, String t, String p) {
			name = n;
			code = c;
			type = t;
			parent = p;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getParent() {
			return parent;
		}

		public void setParent(String parent) {
			this.parent = parent;
		}

		private String parent;
	}

	/**
	 * Shows a coupon list in pane 1. The type tag handed to the adapter is what doListMore later
	 * checks when choosing a query.
	 */
	private void setCouponListView(String title, Vector<BusinessShopCoupon> list,
			String type) {
		tvlistTitle.setText(title);
	
		scAdapter.setData(list, type);
		
		vFlipper.setDisplayedChild(1);
	}

	/**
	 * Fills pane 2 from a fetched detail and does nothing when the detail or its coupon is null.
	 * These views are reused from one coupon to the next, so the button's visibility, enabled
	 * state, text and listener are all set again on every call.
	 */
	private void setDetailView(final BusinessCouponDetail pDetail,
			final boolean ismy) {
		if (pDetail != null) {

			final BusinessShopCoupon bCoupon = pDetail.getbCoupon();
			if (bCoupon != null) {
				((TextView) findViewById(R.id.tvtitle)).setText(bCoupon
						.getTitle());

				((TextView) findViewById(R.id.tvcontent)).setText(bCoupon
						.getContent());

				((TextView) findViewById(R.id.tvtimes)).setText(bCoupon
						.getStartDate()
						+ "--" + bCoupon.getEndDate());

				TextView tvtotel = (TextView) findViewById(R.id.totelnum);
				final Button btnButton = (Button) findViewById(R.id.btn_down);

				// The button is shown by default. For own non-tickets it is hidden below.
				btnButton.setVisibility(View.VISIBLE);

				// Tickets get the "quan" icon and show a total count. Other offers get the "hui"
				// icon and hide the count.
				if (bCoupon.isTicket()) {
					((TextView) findViewById(R.id.tvcontent))
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.shop_quan,
									0, 0, 0);
					tvtotel.setVisibility(View.VISIBLE);
					tvtotel.setText(Html
							.fromHtml("<font color=\"#7B7B7B\">总数：</font><font color=\"#CC9933\">"
									+ bCoupon.getTotal() + "</font>"));
				} else {
					((TextView) findViewById(R.id.tvcontent))
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.shop_hui,
									0, 0, 0);
					tvtotel.setVisibility(View.GONE);
					if (ismy) {
						btnButton.setVisibility(View.GONE);
					}
				}
				
				
				// Re-enabled here because an earlier used or void coupon may have left it
				// disabled.
				btnButton.setEnabled(true);
				String state = "下载到个人中心";
				if (ismy) {
					// Only own coupons read the status. A status of 0 offers "use", 1 (used) and
					// -1 (void) disable the button, and any other number keeps the download label.
					// A non-numeric status makes Integer.parseInt throw NumberFormatException.
					if (!TextUtils.isEmpty(bCoupon.getStatus())
							&& !bCoupon.getStatus().equals("null")) {
						int type = Integer.parseInt(bCoupon.getStatus());
						switch (type) {
						case 0:
							state = "使用该优惠券";
							break;
						case 1:
							state = "已使用";
							btnButton.setEnabled(false);
							break;
						case -1:
							state = "已作废";
							btnButton.setEnabled(false);
							break;
						}
					}

				}
				btnButton.setText(state);
				btnButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Own coupons ask for confirmation and then mark the coupon used. Other
						// coupons are downloaded to the account.
						if (ismy) {
							new AlertDialog.Builder(PrivilegeActivity.this)
									.setTitle(R.string.app_name)
									.setMessage(
											bCoupon.getTitle()
													+ "\n 您确定要使用该券吗？")
									.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													useMyCoupons(bCoupon);
												}
											})
									.setNegativeButton(
											android.R.string.cancel, null)
									.create().show();
						} else {
							downloadMyCoupons(bCoupon);
						}
					}
				});

				List<BusinessShopInfo> bShopInfos = pDetail.getbShopInfos();
				// A null shop list leaves the shops adapter holding the rows of the previously
				// shown detail.
				if (bShopInfos != null) {
					bsAdapter.setData(bShopInfos);
				}

				// An empty attachment, or the literal text "null", hides the picture button.
				// Otherwise the button opens the attachment URL in a WebView dialog.
				if (TextUtils.isEmpty(bCoupon.getAttachment())
						|| bCoupon.getAttachment().equals("null")) {
					btnpic.setVisibility(View.GONE);
				} else {
					btnpic.setVisibility(View.VISIBLE);
					btnpic.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							setCouponPic(bCoupon);

						}
					});
				}
			}

		}
	}

	/**
	 * Sends status "1", the same value the detail view treats as used, together with the coupon id
	 * and key. The button is disabled only when the response code is 0, but the server's message
	 * is shown as a toast either way.
	 */
	private void useMyCoupons(BusinessShopCoupon bCoupon) {
		ShopMgr.changeCouponStatus(
				String.valueOf(bCoupon.getId()),
				bCoupon.getCouponKey(),
				"1",
				new DataReadyInterface() {
					@Override
					public void onDataReady(Object Data) {
						if (Data != null) {
							ResponseMsg ret = (ResponseMsg) Data;
							if (ret.getCode() == 0) {
								Button btn = (Button) findViewById(R.id.btn_down);
								btn.setEnabled(false);
								btn.setText("已使用");
							}
							WirelessApp.getInstance().showToast(
									ret.getMessage());

						} else {
							WirelessApp.getInstance().showToast(
									getString(R.string.network_exception));
						}
					}
				});
	}

	/**
	 * Requires a configured account. On success only the server's message is shown, and the detail
	 * button is left unchanged.
	 */
	private void downloadMyCoupons(BusinessShopCoupon bCoupon) {
		CityAccount account = AuthenticationUtil.getAccountData(this);
		if (account == null) {
			WirelessApp.getInstance().showToast("你还没有设置帐号！");
		} else {

			ShopMgr.obtianCoupon(
					String.valueOf(bCoupon.getId()),
					account.getAccountName(),
					new DataReadyInterface() {
						@Override
						public void onDataReady(Object Data) {
							if (Data != null) {
								ResponseMsg ret = (ResponseMsg) Data;
								WirelessApp.getInstance().showToast(
										ret.getMessage());

							} else {
								WirelessApp.getInstance().showToast(
										getString(R.string.network_exception));
							}

						}
					});
		}
	}

	/**
	 * Built on the first picture request and kept, so later requests reuse the same dialog and
	 * WebView.
	 */
	private Dialog picDialog = null;

	private void setCouponPic(BusinessShopCoupon bCoupon) {
		if (picDialog == null) {
			picDialog = new AlertDialog.Builder(PrivilegeActivity.this)
					.create();
			View view = View.inflate(PrivilegeActivity.this,
					R.layout.businessshop_couponpic, null);

			final WebView wView = (WebView) view.findViewById(R.id.webv);
			Button brnButton = (Button) view.findViewById(R.id.btncancle);

			final ProgressBar pbBar = (ProgressBar) view
					.findViewById(R.id.pbar);
			// With caching off, every open of the picture loads it from the network again.
			wView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wView.getSettings().setSupportZoom(true);
			wView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// The bar is hidden once loading passes 85 percent; setCouponPic makes it
					// visible again for each new load.
					if (newProgress > 85) {
						pbBar.setVisibility(View.GONE);
					}
				}
			});
			brnButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					wView.stopLoading();
					if (picDialog != null) {
						picDialog.dismiss();
					}
				}
			});

			// show() comes before setContentView because an AlertDialog installs its own layout
			// when first shown, which would replace a view set earlier.
			picDialog.show();
			picDialog.setContentView(view);
		}
		// These views are looked up through the dialog, so the same code works whether the dialog
		// was just built or is being reused.
		final WebView dView = (WebView) picDialog.findViewById(R.id.webv);
		final ProgressBar pBar = (ProgressBar) picDialog.findViewById(R.id.pbar);

		dView.loadUrl(bCoupon.getAttachment());
		pBar.setVisibility(View.VISIBLE);
		
		if (!picDialog.isShowing()) {
			picDialog.show();
		}
	}

	/**
	 * Loads the subcategories of the category whose code is given. Each row stores that code as
	 * its parent, and getCatePrivilege later receives it as the category.
	 */
	private void getSubCate(final String cate) {
		ShopMgr.getShopSubCategory(cate, new DataReadyInterface() {

			@Override
			public void onDataReady(Object Data) {

				if (Data != null) {
					Vector<String> bcs = (Vector<String>) Data;
					List<ListItem> subcate = new ArrayList<ListItem>();

					for (String bit : bcs) {
						subcate.add(new ListItem(bit, bit, "subcate", cate));
					}
					mAreaCateAdapter.setData(subcate);

				} else {
					WirelessApp.getInstance().showToast(
							getString(R.string.network_exception));
				}

			}
		});
	}

	/**
	 * Loads the business areas of one region for the current city. Each row stores the region name
	 * as its parent, which getBusinessAreaPrivilege later sends along with the area name.
	 */
	private void getRegionAreas(final String region) {
		ShopMgr.getAreaBusiness(ShopMgr.citycode, region,
				new DataReadyInterface() {

					@Override
					public void onDataReady(Object Data) {
						
							if (Data != null) {
								List<String> bcs = (List<String>) Data;
								List<ListItem> hotbusiness = new ArrayList<ListItem>();

								for (String bit : bcs) {
									hotbusiness.add(new ListItem(bit, bit,
											"rbusiness", region));
								}
								mAreaCateAdapter.setData(hotbusiness);

							} else {
								WirelessApp.getInstance().showToast(
										getString(R.string.network_exception));
							}
						 
					}
				});
	}

	/**
	 * Back steps one pane or one picker level at a time. For example, on the search tab in
	 * category mode with listTag "subcate", back restores the category rows; a second back
	 * finishes the activity.
	 */
	@Override
	public void onBackPressed() {

		// Single-detail mode has no list to return to, so back closes the activity straight away.
		if(!TextUtils.isEmpty(coupid)){
			finish();
			return;
		}
		
		if (rgtype.getCheckedRadioButtonId() == R.id.business_tab_search) {
			if (vFlipper.getDisplayedChild() == 0) {
				if (rgArea.getCheckedRadioButtonId() == R.id.rddarea) {
					// Returning to the top level resets both search page indices, and listTag is
					// set back so the next back finishes.
					if (listTag.equals("rbusiness")) {
						index_search_subcate = 0;
						index_search_area = 0;
						listTag = "region";
						mAreaCateAdapter.setData(cityAreas);
					} else if (listTag.equals("region")) {
						finish();
					}
				} else if (rgArea.getCheckedRadioButtonId() == R.id.rdbarea) {
					if (listTag.equals("cates")) {
						finish();
					} else if (listTag.equals("subcate")) {
						index_search_subcate = 0;
						index_search_area = 0;
						listTag = "cates";
						mAreaCateAdapter.setData(bcates);
					}
				}
			} else {
				vFlipper.setDisplayedChild(vFlipper.getDisplayedChild()-1);
			}
		} else {
			// On the new, hot and "my" tabs the list in pane 1 is the first screen, so back there
			// finishes the activity, while from the detail pane it returns to the list.
			if (vFlipper.getDisplayedChild() == 1) {
				finish();
			} else {
				vFlipper.setDisplayedChild(vFlipper.getDisplayedChild()-1);
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		// The shared progress dialog is closed before the activity is destroyed so that it is not
		// left showing.
		dismissDlg();
		super.onDestroy();
		scAdapter.releaseBitmap();
	}

	/**
	 * Feeds lvdata with picker rows. setData stores the given list itself rather than copying it,
	 * so cityAreas and bcates are shown directly.
	 */
	class MyListAdapter extends BaseAdapter {

		private List<ListItem> cItens;

		public void setData(List<ListItem> ceItens) {
			cItens = ceItens;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cItens != null ? cItens.size() : 0;
		}

		@Override
		public ListItem getItem(int position) {
			return cItens != null ? cItens.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused.
			TextView tv = (TextView) View.inflate(PrivilegeActivity.this,
					android.R.layout.select_dialog_item, null);

			tv.setTextColor(Color.BLACK);
			tv.setPadding(10, 0, 0, 0);
			tv.setText(getItem(position).getName());
			return tv;
		}

	}
	/**
	 * A single ProgressDialog is created lazily and shared by every wait message. It is
	 * cancelable, so the user can close it before the callback does.
	 */
	private ProgressDialog dialog;
	public void showWaitDialog(String msg)
	{
		if(dialog == null){
			dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}
		dialog.setMessage(msg);
		if (!dialog.isShowing()){
				dialog.show();
		}
	}
	
	/**
	 * This is a no-op when no dialog exists or none is showing, so callbacks may call it even
	 * after a request that opened no dialog.
	 */
	public void dismissDlg(){
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
