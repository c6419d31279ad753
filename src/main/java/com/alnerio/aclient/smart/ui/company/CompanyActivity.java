/*
 * Lets the user browse companies for a chosen city: the city list is loaded first through ComUtil,
 * the city named by the "COMPANY_SEARCH" extra is picked (or a hard-coded fallback), and the
 * top-level categories for that city are then loaded. Three nested ViewFlippers hold the screens:
 * vfbase (main, company detail, city picker), vfpages (company list, category browser, search
 * results) and vfinfos (top categories, subcategories, companies inside the category browser). The
 * radio group switches between a recommended list, a paged list, category browsing and favorites
 * kept in SharedPreferences. Every request goes through ComUtil with a DataReadyCallback, where a
 * null list means failure, and one shared ProgressDialog is shown before a request and dismissed
 * in its callback. A row whose id is -1 acts as a "load more" marker, and its tag says which list
 * to extend.
 */
package com.alnerio.aclient.smart.ui.company;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.util.DataReadyCallback;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CompanyActivity extends MActivity implements View.OnClickListener {
	/**
	 * Child indices of vfbase: 0 is the main screen, 1 the company detail page and 2 the city
	 * list; the back key and the back buttons return to PAGE_BASE.
	 */
	public final int PAGE_BASE = 0;
	public final int PAGE_BASE_INFO = 1;
	public final int PAGE_BASE_CITY = 2;

	/**
	 * Child indices of vfpages, which must follow the layout order: plain company list, category
	 * browser, search results.
	 */
	private final int PAGE_COMPANY_NORMAL = 0;
	private final int PAGE_COMPANY_CATE = 1;
	private final int PAGE_COMPANY_SEARCH = 2;

	/**
	 * Child indices of vfinfos inside the category browser: top categories, subcategories,
	 * companies. LIST_LARGE_COMPANY (0) is also passed as the list type to mchildAdapter and
	 * mcAdapter.
	 */
	private final int LIST_LARGE_COMPANY = 0;
	private final int LIST_CHILD_COMPANY = 1;
	private final int LIST_DETIAL_COMPANY = 2;

	/**
	 * Created in initdata and kept for the activity's lifetime; it also holds the city list used
	 * by the city picker.
	 */
	private ComUtil mComUtil = null;
	/**
	 * Stays null until the city list has loaded, and the radio handler ignores selections until
	 * then.
	 */
	private CityItem mCityItem = null;
	/**
	 * Cached top-level categories; pagesView fetches them again only when both this list and
	 * mSortAdapter are empty.
	 */
	private List<CateItem> cates;
	/**
	 * Favorites parsed from preferences; context-menu positions index this list directly, so it
	 * must be the list mcomAdapter is showing.
	 */
	private List<ComItem> comsc;
	/**
	 * Recommended companies (list type 1), fetched once per city and reused until refreshCity
	 * clears them.
	 */
	private List<ComItem> comstj;
	/**
	 * Paged company list (type 2), which grows in place as "load more" rows are tapped.
	 */
	private List<ComItem> comszxjm;
	private RadioGroup rGroup;
	private Button btncity;
	private ListView lvcity;
	private ViewFlipper vfbase;
	private ViewFlipper vfpages;
	private ListView lvChilds, lvSort, lvcoms, lvSearch, lvproduct;
	private EpypAdapter cAdapter, mSortAdapter;
	private ComsAdapter mcomAdapter, searchAdapter, mcAdapter;
	private ProductAdapter pAdapter;
	private ListView lvComs;
	/**
	 * Id of the subcategory whose companies lvcoms shows, needed so that its "load more" row can
	 * request the next page of the same category.
	 */
	private long select_cate;
	private ViewFlipper vfinfos;
	/**
	 * index_jm, index_n and index_ss are 1-based page numbers for the paged list, the category
	 * company list and the search results; each is reset to 1 when its list starts over and in
	 * refreshCity.
	 */
	private int index_jm = 1;
	private int index_n = 1;
	private int index_ss = 1;
	/**
	 * Last submitted query; it is compared with the text box to decide whether a "more" row
	 * continues this query or starts a new one.
	 */
	private String searchInfo = "";
	/**
	 * Activity-scoped preferences holding favorites under the key "COMPANY", as '#'-separated
	 * records.
	 */
	private SharedPreferences sp_SC;
	private EpypAdapter mchildAdapter;
	/**
	 * Lazily created in showWaitDialog and reused for every request.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company);

		vfbase = (ViewFlipper) findViewById(R.id.vflayout);
		vfpages = (ViewFlipper) findViewById(R.id.vfmiddle);
		vfinfos = (ViewFlipper) findViewById(R.id.vfdinfos);
		cAdapter = new EpypAdapter(this);
		mSortAdapter = new EpypAdapter(this);
		((ListView) findViewById(R.id.lvComs)).setAdapter(cAdapter);
		// 搜索
		searchAdapter = new ComsAdapter(this);
		lvSearch = (ListView) findViewById(R.id.lvSearch);
		lvSearch.setAdapter(searchAdapter);
		// 企业列表
		lvComs = (ListView) findViewById(R.id.lvComs);
		mcomAdapter = new ComsAdapter(this);
		lvComs.setAdapter(mcomAdapter);
		// 分类搜索
		lvSort = (ListView) findViewById(R.id.lvlarge);
		lvChilds = (ListView) findViewById(R.id.lvmiddle);
		lvcoms = (ListView) findViewById(R.id.lvcomitem);
		lvproduct = (ListView) findViewById(R.id.lvproduct);

		lvSort.setAdapter(mSortAdapter);
		pAdapter = new ProductAdapter(this);
		lvproduct.setAdapter(pAdapter);
		lvcity = (ListView) findViewById(R.id.lvcities);

		btncity = (Button) findViewById(R.id.btnChangeCity);
		btncity.setOnClickListener(this);

		rGroup = (RadioGroup) findViewById(R.id.rgroup);
		// getPreferences gives a file private to this activity, so no other activity sees the
		// favorites.
		sp_SC = getPreferences(MODE_PRIVATE);
		// May be null when the extra is missing; it is only used to look up the initial city.
		areaname = getIntent().getStringExtra("COMPANY_SEARCH");
		// Must run after all views are looked up, since it registers listeners on them and its
		// callbacks write to them.
		initdata();
	}

	private void initdata() {
		mComUtil = new ComUtil();
		showWaitDialog(getString(R.string.weather_flush_content));
		// Categories are requested only from inside this callback, so mCityItem is set before
		// getCityCate uses its id.
		mComUtil.setCitiesData(new DataReadyCallback() {

			@Override
			public void dataReady(List<?> datas) {
				// A null or empty city list is reported as a failure to reach the server, and
				// nothing else loads.
				if (mComUtil.getCityItems() != null && !mComUtil.getCityItems().isEmpty()) {
					mCityItem = mComUtil.getCityFromCitylist(areaname);
					// An unmatched city name falls back to a fixed CityItem, so the page still has
					// a city to query.
					if (mCityItem == null) {
						mCityItem = new CityItem("\u82cf\u5dde\u5e02", 10942l, "S");
					}
					btncity.setText(mCityItem.getName());
					mComUtil.getCityCate(0l, mCityItem.getId(), new DataReadyCallback() {

						@Override
						public void dataReady(List<?> datas) {
							// The dialog shown before the city request stays up until this inner
							// callback, covering both requests.
							dismissDlg();
							if (datas != null) {
								cates = (List<CateItem>) datas;
								mSortAdapter.setData(cates, 1);
								vfinfos.setDisplayedChild(0);
								// The category browser is the first page shown, with vfinfos on
								// the top-level categories.
								vfpages.setDisplayedChild(1);
							} else {
								showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
							}
						}
					});
				} else {
					dismissDlg();
					showToast("Sorry,\u94fe\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff01");
				}
			}
		});

		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Selections made before a city is known do nothing, and no list is loaded.
				if (mCityItem != null) {
					RadioButton rdo = (RadioButton) findViewById(checkedId);
					if (rdo.isChecked()) {
						switch (group.getCheckedRadioButtonId()) {
						case R.id.rdtj:
							// An empty cached list counts as missing, so a city with no
							// recommended companies is queried again each time this button is
							// picked.
							if (comstj == null || comstj.isEmpty()) {
								showWaitDialog(getString(R.string.weather_flush_content));
								mComUtil.getComsList(0l, mCityItem.getId(), 1, 1, new DataReadyCallback() {

									@Override
									public void dataReady(List<?> datas) {
										dismissDlg();
										if (datas != null) {
											if (datas.size() == 0) {
												showToast("\u6682\u65e0\u6570\u636e");
											}
											comstj = (List<ComItem>) datas;
											mcomAdapter.setData(comstj, 1);
											lvComs.setSelection(0);
											vfpages.setDisplayedChild(0);
										} else {
											showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
										}
									}
								});
							} else {
								mcomAdapter.setData(comstj, 1);
								lvComs.setSelection(0);
								vfpages.setDisplayedChild(0);
							}
							break;
						case R.id.rdjm:
							if (comszxjm == null || comszxjm.isEmpty()) {
								showWaitDialog(getString(R.string.weather_flush_content));
								// The first request uses index_jm, which is 1 at the start and
								// again after refreshCity.
								mComUtil.getComsList(0l, mCityItem.getId(), 2, index_jm, new DataReadyCallback() {

									@Override
									public void dataReady(List<?> datas) {
										dismissDlg();
										if (datas != null) {
											if (datas.size() == 0) {
												showToast("\u6682\u65e0\u6570\u636e");
											}
											comszxjm = (List<ComItem>) datas;
											mcomAdapter.setData(comszxjm, 2);
											lvComs.setSelection(0);
											vfpages.setDisplayedChild(0);
										} else {
											showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
										}
									}
								});
							} else {
								mcomAdapter.setData(comszxjm, 2);
								lvComs.setSelection(0);
								vfpages.setDisplayedChild(0);
							}
							break;
						case R.id.rdss:
							// Only loads categories when none are cached; otherwise the category
							// browser shows whatever vfinfos page was last open.
							pagesView();
							vfpages.setDisplayedChild(1);
							break;
						case R.id.rdsc:
							// Favorites are re-read from preferences on each selection, so changes
							// saved from the detail page show up; the result is null when nothing
							// has been saved.
							comsc = getSClist();
							mcomAdapter.setData(comsc, 4);
							lvComs.setSelection(0);
							vfpages.setDisplayedChild(0);
							break;
						default:
							break;
						}
					}
				}
			}
		});

		// Registers the context menu for every mode, but onCreateContextMenu only adds items in
		// favorites mode.
		lvComs.setOnCreateContextMenuListener(this);

		lvComs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ComItem cItem = (ComItem) arg0.getAdapter().getItem(arg2);
				// Id -1 marks the trailing "more" row; only tag 2 (the paged list) is handled from
				// this list.
				if (cItem.getId() == -1) {
					int tag = cItem.getTag();
					if (tag == 2) {
						// The page number is advanced and the marker row, assumed to be last, is
						// removed before the request, so the new page's rows are appended directly
						// after the real ones.
						index_jm += 1;
						comszxjm.remove(comszxjm.size() - 1);
						showWaitDialog(getString(R.string.weather_flush_content));
						mComUtil.getComsList(0l, mCityItem.getId(), 2, index_jm, new DataReadyCallback() {

							@Override
							public void dataReady(List<?> datas) {
								dismissDlg();
								if (datas != null) {
									comszxjm.addAll((List) datas);
									mcomAdapter.setData(comszxjm, 2);
								} else {
									showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
								}
							}
						});
					}
				} else {
					setComInfoPage(cItem);
					vfbase.setDisplayedChild(PAGE_BASE_INFO);
				}
			}
		});

		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final ComItem cItem = (ComItem) arg0.getAdapter().getItem(arg2);
				if (cItem.getId() == -1) {
					// Tag 3 is the search list's "more" row. If the text box still holds the last
					// query, the next page is appended; if the text changed, a new search starts
					// from page 1 and replaces the results.
					if (cItem.getTag() == 3) {
						showWaitDialog(getString(R.string.weather_flush_content));
						String tmp = ((EditText) findViewById(R.id.search_input)).getText().toString();
						if (searchInfo.equals(tmp)) {
							final List<ComItem> tmpItems = ((ComsAdapter) arg0.getAdapter()).getDatas();
							index_ss += 1;
							mComUtil.getComSearch(searchInfo, mCityItem.getId(), index_ss, new DataReadyCallback() {

								@Override
								public void dataReady(List<?> datas) {
									dismissDlg();
									if (datas != null) {
										if (datas.size() == 0) {
											showToast("\u6682\u65e0\u6570\u636e");
										}
										// The marker row is removed by identity rather than by
										// position before the new page is appended.
										tmpItems.remove(cItem);
										tmpItems.addAll((List) datas);
										searchAdapter.setData(tmpItems, 3);
									} else {
										showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
									}
								}
							});
						} else {
							// Changed text restarts paging, so an edited query never continues the
							// old query's page count.
							index_ss = 1;
							searchInfo = tmp;
							mComUtil.getComSearch(searchInfo, mCityItem.getId(), index_ss, new DataReadyCallback() {

								@Override
								public void dataReady(List<?> datas) {
									dismissDlg();
									if (datas != null) {
										if (datas.size() == 0) {
											showToast("\u6682\u65e0\u6570\u636e");
										}
										searchAdapter.setData((List) datas, 3);
									} else {
										showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
									}
								}
							});
						}
					}
				} else {
					setComInfoPage(cItem);
					vfbase.setDisplayedChild(PAGE_BASE_INFO);
				}
			}
		});

		mchildAdapter = new EpypAdapter(this);
		lvChilds.setAdapter(mchildAdapter);
		// A top-category tap loads its subcategories by passing the category id as the parent,
		// without showing the wait dialog.
		lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				CateItem cItem = (CateItem) arg0.getAdapter().getItem(arg2);

				mComUtil.getCityCate(cItem.getId(), mCityItem.getId(), new DataReadyCallback() {

					@Override
					public void dataReady(List<?> datas) {
						if (datas != null) {
							mchildAdapter.setData((List) datas, LIST_LARGE_COMPANY);
							vfinfos.setDisplayedChild(1);
						} else {
							showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
						}
					}
				});
			}
		});

		mcAdapter = new ComsAdapter(this);
		lvcoms.setAdapter(mcAdapter);

		// A subcategory tap records its id for paging and restarts at page 1, then shows its
		// companies on vfinfos page 2.
		lvChilds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final CateItem cItem = (CateItem) arg0.getAdapter().getItem(arg2);
				select_cate = cItem.getId();
				// 新的分类从第一页开始
				index_n = 1;
				showWaitDialog(getString(R.string.weather_flush_content));
				mComUtil.getComsList(cItem.getId(), mCityItem.getId(), 0, index_n, new DataReadyCallback() {

					@Override
					public void dataReady(List<?> datas) {
						dismissDlg();
						if (datas != null) {
							if (datas.size() == 0) {
								showToast("\u6682\u65e0\u6570\u636e");
							}
							mcAdapter.setData((List) datas, 0);
							vfinfos.setDisplayedChild(2);
						} else {
							showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
						}
					}
				});
			}
		});

		lvcoms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final ComItem cItem = (ComItem) arg0.getAdapter().getItem(arg2);
				if (cItem.getId() == -1) {
					final List<ComItem> tmpItems = ((ComsAdapter) arg0.getAdapter()).getDatas();
					int tag = cItem.getTag();
					// Tag 0 marks the category company list's "more" row; the marker is dropped
					// from the adapter's own list and the next page of select_cate is appended to
					// that same list.
					if (tag == 0) {
						index_n += 1;
						tmpItems.remove(tmpItems.size() - 1);
						if (tmpItems != null) {
							showWaitDialog(getString(R.string.weather_flush_content));
							mComUtil.getComsList(select_cate, mCityItem.getId(), 0, index_n, new DataReadyCallback() {

								@Override
								public void dataReady(List<?> datas) {
									dismissDlg();
									if (datas != null) {
										tmpItems.addAll((List) datas);
										mcAdapter.setData(tmpItems, LIST_LARGE_COMPANY);
									} else {
										showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
									}
								}
							});
						}
					}
				} else {
					setComInfoPage(cItem);
					vfbase.setDisplayedChild(PAGE_BASE_INFO);
				}
			}
		});
		findViewById(R.id.btnbackcomd).setOnClickListener(this);
		findViewById(R.id.btnback_ccity).setOnClickListener(this);
		findViewById(R.id.btnbackcominfo).setOnClickListener(this);
		findViewById(R.id.btncomsearch).setOnClickListener(this);
		vfbase.setDisplayedChild(PAGE_BASE); // 第一页
	}

	/**
	 * Parses favorites: records are split on '#' and fields on ':', with limit -1 keeping empty
	 * trailing fields, so "7:Name::Street" gives four fields with an empty phone. Records without
	 * exactly four fields are skipped; a non-numeric id makes Long.parseLong throw. The result is
	 * null when the key is absent, and empty when the stored string is "". The format must match
	 * the ComItem.toString() values that saveSCData and the favorite button write.
	 */
	private List<ComItem> getSClist() {
		List<ComItem> list = null;
		if (sp_SC.contains("COMPANY")) {
			String[] coms = sp_SC.getString("COMPANY", "").split("#");
			list = new ArrayList<ComItem>();
			for (int i = 0; i < coms.length; i++) {
				ComItem comItem = new ComItem();
				String[] cc = coms[i].split(":", -1);
				if (cc != null && cc.length == 4) {
					comItem.setId(Long.parseLong(cc[0]));
					comItem.setName(cc[1]);
					comItem.setTel(cc[2]);
					comItem.setAddr(cc[3]);
					list.add(comItem);
				}
			}
		}
		return list;
	}

	private void pagesView() {
		// Fetches categories only when neither the adapter nor the cache has any, so repeated taps
		// on the category button don't refetch.
		if (mSortAdapter.getCount() == 0 && (cates == null || cates.isEmpty())) {
			showWaitDialog(getString(R.string.weather_flush_content));
			mComUtil.getCityCate(0l, mCityItem.getId(), new DataReadyCallback() {

				@Override
				public void dataReady(List<?> datas) {
					dismissDlg();
					if (datas != null) {
						cates = (List<CateItem>) datas;
						mSortAdapter.setData(cates, 1);
						vfinfos.setDisplayedChild(0);
					} else {
						showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
					}
				}
			});
		}
	}

	/**
	 * Loads one company's detail and rebinds every button on the detail page to that result, so
	 * each opening replaces the previous company's handlers.
	 */
	private void setComInfoPage(final ComItem cItem) {
		// The product button refetches only while pAdapter is empty, so the previous company's
		// products are cleared here and the list is hidden.
		if (pAdapter.getDatas() != null) {
			pAdapter.getDatas().clear();
		}
		lvproduct.setVisibility(View.GONE);
		showWaitDialog(getString(R.string.weather_flush_content));
		mComUtil.getComInfo(cItem, new DataReadyCallback() {

			@Override
			public void dataReady(List<?> datas) {
				dismissDlg();
				if (datas != null) {
					// Only the first returned item is used; an empty list leaves the page showing
					// the old values, with no message.
					if (datas != null && datas.size() > 0) {
						final ComItem ret = (ComItem) datas.get(0);
						String tmp = ret.getName().trim();
						((TextView) findViewById(R.id.tvcomName)).setText(TextUtils.isEmpty(tmp) ? "" : tmp);
						tmp = ret.getArea().trim();
						((TextView) findViewById(R.id.tvcomArea)).setText(TextUtils.isEmpty(tmp) ? "" : tmp);
						tmp = ret.getAddr().trim();
						((TextView) findViewById(R.id.tvcomAddr)).setText(TextUtils.isEmpty(tmp) ? "" : tmp);
						tmp = ret.getTel().trim();
						((TextView) findViewById(R.id.tvcomTel)).setText(TextUtils.isEmpty(tmp) ? "" : tmp);
						tmp = ret.getInfo();
						String tmp1 = ret.getIcbusiness();
						((TextView) findViewById(R.id.tvcominfo))
								.setText(((TextUtils.isEmpty(tmp) ? "" : tmp + "\n") + (TextUtils.isEmpty(tmp1) ? "" : tmp1.trim())).trim());
						findViewById(R.id.btnComsc).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String coms = "";
								if (sp_SC.contains("COMPANY"))
									coms = sp_SC.getString("COMPANY", "");
								// The duplicate check is a substring match of this record against
								// the whole stored string.
								if (coms.contains(ret.toString())) {
									showToast("\u5df2\u7ecf\u5728\u6536\u85cf\u5217\u8868\u4e2d");
								} else {
									if (!TextUtils.isEmpty(coms)) {
										coms += "#" + ret.toString();
									} else {
										coms = ret.toString();
									}

									// commit() writes synchronously, so the record is on disk
									// before the toast shows.
									sp_SC.edit().putString("COMPANY", coms).commit();
									showToast("\u6210\u529f\u6dfb\u52a0\u6536\u85cf");
								}
							}
						});
						// With no phone number, both the call and SMS buttons are hidden.
						if (TextUtils.isEmpty(ret.getTel())) {
							findViewById(R.id.btncomTelcall).setVisibility(View.GONE);
							findViewById(R.id.btncomTelsms).setVisibility(View.GONE);
						} else {
							findViewById(R.id.btncomTelcall).setVisibility(View.VISIBLE);
							findViewById(R.id.btncomTelcall).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ret.getTel())));
								}
							});
							// The SMS button is shown only for numbers exactly 11 characters long;
							// other numbers get only the dial button.
							if (ret.getTel().length() == 11) {
								findViewById(R.id.btncomTelsms).setVisibility(View.VISIBLE);
								findViewById(R.id.btncomTelsms).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Uri smsUri = Uri.parse("smsto:"+ret.getTel());
										Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
										it.putExtra("sms_body","");
										startActivity(it);
									}
								});
							} else {
								findViewById(R.id.btncomTelsms).setVisibility(View.GONE);
							}
						}

						if (TextUtils.isEmpty(ret.getHomepage())) {
							findViewById(R.id.vv0).setVisibility(View.GONE);
							findViewById(R.id.layoutpage1).setVisibility(View.GONE);
						} else {
							findViewById(R.id.vv0).setVisibility(View.VISIBLE);
							findViewById(R.id.layoutpage1).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.tvhomepage)).setText(ret.getHomepage());
						}

						if (TextUtils.isEmpty(ret.getWebaddr())) {
							findViewById(R.id.vvx).setVisibility(View.GONE);
							findViewById(R.id.layoutpage2).setVisibility(View.GONE);
						} else {
							findViewById(R.id.vvx).setVisibility(View.VISIBLE);
							findViewById(R.id.layoutpage2).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.tvnetAddr)).setText(ret.getWebaddr());
						}
						final Button btnMap = (Button) findViewById(R.id.btncomAddr);
						// The map button starts disabled and is enabled only when both coordinates
						// are present, so a previous company's handler can't fire without them.
						btnMap.setEnabled(false);
						if (!TextUtils.isEmpty(ret.getMapx()) && !TextUtils.isEmpty(ret.getMapy())) {
							btnMap.setEnabled(true);
							btnMap.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// When the maps package is installed, its activity is opened
									// on a web query of the coordinates; otherwise a generic geo:
									// URI is sent, and any exception, such as no app handling it,
									// is swallowed.
									if (checkGoogleMap()) {
										Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri
												.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + ret.getMapx() + "," + ret.getMapy()));
										i.addFlags(0);
										i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
										startActivity(i);
									} else {
										try {
											String point = "geo:" + ret.getMapx() + "," + ret.getMapy();
											Uri uri = Uri.parse(point);
											Intent it = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(it);
										} catch (Exception e) {
										}
									}
								}
							});
						}

						findViewById(R.id.btnproduct).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The button toggles the product list; page 1 of products is
								// fetched only the first time it is opened for this company.
								if (lvproduct.getVisibility() == View.GONE) {
									lvproduct.setVisibility(View.VISIBLE);
									if (pAdapter.isEmpty()) {
										mComUtil.getProducts(ret.getId(), 1, new DataReadyCallback() {

											@Override
											public void dataReady(List<?> datas) {
												if (datas != null && datas.size() > 0) {
													pAdapter.setData((List) datas);
													// After data arrives the list is resized to fit all
													// rows; with no products it collapses to a 10-pixel
													// strip.
													setListViewHeight(1);
												} else {
													showToast("\u8be5\u4f01\u4e1a\u6682\u672a\u63d0\u4f9b\u4ea7\u54c1\u5217\u8868!");
													setListViewHeight(-1);
												}
											}
										});
									}
								} else {
									lvproduct.setVisibility(View.GONE);
								}
							}
						});

						findViewById(R.id.btncomshare).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT, "\u5206\u4eab");
								intent.putExtra(Intent.EXTRA_TEXT, ret.getName() + "\n \u5730\u5740:" + ret.getArea() + ret.getAddr() + "\n \u7535\u8bdd:"
										+ ret.getTel() + "\n --[\u65e0\u7ebf\u57ce\u5e02]\u4e3a\u60a8\u670d\u52a1");
								startActivity(Intent.createChooser(intent, "\u597d\u53cb\u5206\u4eab"));
							}
						});
					}
				} else {
					showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
				}
			}
		});
	}

	/**
	 * Type -1 shrinks the product list to 10 pixels; any other value sets its height to the sum of
	 * the measured rows plus the dividers between them. For example, three 40-pixel rows with
	 * 1-pixel dividers give 120 + 2 = 122.
	 */
	private void setListViewHeight(int type) {
		if (type == -1) {
			ViewGroup.LayoutParams params = lvproduct.getLayoutParams();
			params.height = 10;
			lvproduct.setLayoutParams(params);
		} else {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = lvproduct.getAdapter();
			if (listAdapter != null && !listAdapter.isEmpty()) {
				int totalHeight = 0;
				int len = listAdapter.getCount();
				for (int i = 0; i < len; i++) {
					// Passing null as convertView inflates a fresh row for each measurement, so
					// adapter views on screen are not touched.
					View listItem = listAdapter.getView(i, null, lvproduct);
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}

				ViewGroup.LayoutParams params = lvproduct.getLayoutParams();
				params.height = totalHeight + (lvproduct.getDividerHeight() * (listAdapter.getCount() - 1));
				// listView.getDividerHeight()获取子项间分隔符占用的高度
				// params.height最后得到整个ListView完整显示需要的高度
				lvproduct.setLayoutParams(params);
			}
		}
	}

	/**
	 * Scans every installed package for the maps package name and stops at the first match.
	 */
	private boolean checkGoogleMap() {
		boolean isInstallGMap = false; // 用于标识手机中是否已经安装GoogleMap
		// 检测用户手机是否安装GoogleMap
		List<PackageInfo> packs = this.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			if ("com.google.android.apps.maps".equals(packs.get(i).packageName)) {
				isInstallGMap = true;
				break;
			}
		}
		return isInstallGMap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; the method falls back to the superclass only for other
		// keys.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int ix = vfbase.getDisplayedChild();
			// From the detail or city page, back returns to the main screen before any inner
			// flipper is considered.
			if (ix != PAGE_BASE) {
				vfbase.setDisplayedChild(PAGE_BASE);
			} else {
				int position = vfpages.getDisplayedChild();
				// From search results, back returns to the category browser when category mode is
				// checked, and to the plain list otherwise.
				if (position == PAGE_COMPANY_SEARCH) {
					if (rGroup.getCheckedRadioButtonId() == R.id.rdss) {
						vfpages.setDisplayedChild(PAGE_COMPANY_CATE);
					} else {
						vfpages.setDisplayedChild(PAGE_COMPANY_NORMAL);
					}
				} else {
					if (rGroup.getCheckedRadioButtonId() == R.id.rdss) {
						// In category mode, back steps down one vfinfos level and only finishes
						// from the top-level categories.
						int index = vfinfos.getDisplayedChild();
						if (index == LIST_LARGE_COMPANY) {
							finish();
						} else if (index == LIST_CHILD_COMPANY) {
							vfinfos.setDisplayedChild(LIST_LARGE_COMPANY);
						} else if (index == LIST_DETIAL_COMPANY) {
							vfinfos.setDisplayedChild(LIST_CHILD_COMPANY);
						}
					} else {
						finish();
					}
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnbackcomd:
			// Same steps as the back key, except that it does not look at vfbase, since this
			// button lives on the main screen.
			int position = vfpages.getDisplayedChild();
			if (position == PAGE_COMPANY_SEARCH) {
				if (rGroup.getCheckedRadioButtonId() == R.id.rdss) {
					vfpages.setDisplayedChild(PAGE_COMPANY_CATE);
				} else {
					vfpages.setDisplayedChild(PAGE_COMPANY_NORMAL);
				}
			} else {
				if (rGroup.getCheckedRadioButtonId() == R.id.rdss) {
					int index = vfinfos.getDisplayedChild();
					if (index == LIST_LARGE_COMPANY) {
						finish();
					} else if (index == LIST_CHILD_COMPANY) {
						vfinfos.setDisplayedChild(LIST_LARGE_COMPANY);
					} else if (index == LIST_DETIAL_COMPANY) {
						vfinfos.setDisplayedChild(LIST_CHILD_COMPANY);
					}
				} else {
					finish();
				}
			}
			break;
		case R.id.btnChangeCity:
			// The city adapter is built once, from ComUtil's city list, the first time the picker
			// opens.
			if (lvcity.getAdapter() == null || lvcity.getAdapter().isEmpty()) {
				lvcity.setAdapter(new ArrayAdapter<CityItem>(this, android.R.layout.select_dialog_item, mComUtil.getCityItems()));
				lvcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						CityItem tmp = (CityItem) arg0.getAdapter().getItem(arg2);
						// Picking the current city only closes the picker; a different id resets
						// every list through refreshCity.
						if (mCityItem.getId() != tmp.getId()) {
							mCityItem = tmp;
							btncity.setText(mCityItem.getName());
							refreshCity();
						}
						vfbase.setDisplayedChild(PAGE_BASE);
					}
				});
			}
			vfbase.setDisplayedChild(PAGE_BASE_CITY);
			lvcity.setSelection(0);
			break;
		case R.id.btncomsearch:
			searchinfo();
			break;
		case R.id.btnbackcominfo:
			vfbase.setDisplayedChild(PAGE_BASE);
			break;
		case R.id.btnback_ccity:
			vfbase.setDisplayedChild(PAGE_BASE);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears every cached list and page number for the new city. In category mode the categories
	 * are reloaded here; otherwise checking the category button fires the radio listener, which
	 * goes through pagesView.
	 */
	private void refreshCity() {
		if (comstj != null) {
			comstj.clear();
		}

		if (cates != null) {
			cates.clear();
		}
		if (comstj != null){
			comstj.clear();
		}
		if (comszxjm != null){
			comszxjm.clear();
		}
		
		if (comsc != null){
			comsc.clear();
		}
		searchInfo = "";
		index_ss = 1;
		index_jm = 1;
		index_n = 1;

		if (rGroup.getCheckedRadioButtonId() == R.id.rdss) {
			showWaitDialog(getString(R.string.weather_flush_content));
			mComUtil.getCityCate(0l, mCityItem.getId(), new DataReadyCallback() {

				@Override
				public void dataReady(List<?> datas) {
					dismissDlg();
					if (datas != null) {
						cates = (List<CateItem>) datas;
						mSortAdapter.setData(cates, 1);
						vfinfos.setDisplayedChild(0);
						vfpages.setDisplayedChild(1);
					} else {
						showToast("Sorry,\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01");
					}
				}
			});
		} else {
			rGroup.check(R.id.rdss);
		}
	}

	private void searchinfo() {
		// The query is stored before the request, so later "more" taps compare against it.
		searchInfo = ((EditText) findViewById(R.id.search_input)).getText().toString();
		if(TextUtils.isEmpty(searchInfo)){
			showToast("\u8bf7\u5148\u8f93\u5165\u4f01\u4e1a\u5173\u952e\u5b57\uff01");
		}else{
			// 新的搜索从第一页开始
			index_ss = 1;
			showWaitDialog(getString(R.string.weather_flush_content));
			mComUtil.getComSearch(searchInfo, mCityItem.getId(), index_ss, new DataReadyCallback() {

				@Override
				public void dataReady(List<?> datas) {
					dismissDlg();
					// An empty result is reported like a failure and leaves the current page in
					// place.
					if (datas != null && !datas.isEmpty()) {
						searchAdapter.setData((List) datas, 3);
						vfpages.setDisplayedChild(PAGE_COMPANY_SEARCH);
					}else{
						showToast("sorry\uff0c\u672a\u80fd\u627e\u5230\u5339\u914d\u7684\u4f01\u4e1a\u4fe1\u606f\uff01");
					}
				}
			});
		}
	}

	/**
	 * Replaced in onCreate by the intent extra, which may make it null.
	 */
	String areaname = "";

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Menu items exist only in favorites mode: item 0 moves a favorite to the top and item 1
		// deletes it.
		if (rGroup.getCheckedRadioButtonId() == R.id.rdsc) {
			menu.add(0, 0, 0, "\u7f6e\u9876");
			menu.add(0, 1, 0, "\u5220\u9664");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (rGroup.getCheckedRadioButtonId() == R.id.rdsc) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int index = info.position;
			// The long-pressed position indexes comsc directly, which works only because
			// mcomAdapter is showing comsc in this mode.
			ComItem tmp = comsc.get(index);
			switch (item.getItemId()) {
			case 0:
				// Moving to the top removes the item first and then inserts it at index 0; both
				// actions are saved at once.
				comsc.remove(index);
				comsc.add(0, tmp);
				mcomAdapter.setData(comsc, 4);
				lvComs.setSelection(0);
				saveSCData();
				break;
			case 1:
				comsc.remove(index);
				mcomAdapter.setData(comsc, 4);
				lvComs.setSelection(0);
				saveSCData();
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Rebuilds the whole stored string by joining each favorite's toString() with '#'; an empty
	 * list stores "", which getSClist reads back as an empty list.
	 */
	private void saveSCData() {
		if (comsc != null) {
			int len = comsc.size();
			String coms = "";
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					coms = comsc.get(0).toString();
				} else {
					coms += "#" + comsc.get(i).toString();
				}
			}

			sp_SC.edit().putString("COMPANY", coms).commit();
		}
	}
	
	public void showToast(CharSequence msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * One indeterminate, cancelable dialog is reused; a second call while it is showing only
	 * replaces the message.
	 */
	public void showWaitDialog(String msg){
		if(dialog==null){
			dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}
		dialog.setMessage(msg);
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * Safe to call when no dialog was ever created or it is already closed, which is why every
	 * callback can call it without checks.
	 */
	public void dismissDlg(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps a showing dialog from staying attached to the destroyed
		// activity's window.
		dismissDlg();
		super.onDestroy();
	}
}
