/*
 * Shows a paged list of shops for the category given in the "name" and "code" extras, filtered by
 * a region spinner and a subcategory spinner. onStart runs a worker thread that loads regions and
 * then subcategories through ShopMgr. The worker then posts message codes to the handler built in
 * initUI, which fills the spinners. Each spinner selection resets paging and calls getData, and a
 * list footer fetches the next page. loadSeq and loading keep stale or overlapping page loads from
 * changing the list.
 */
package com.alnerio.aclient.smart.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticatorActivity;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.Vector;

import org.json.JSONException;

public class BusinessShopSubListActivity extends MActivity {
	/**
	 * Holds every page loaded so far and is the same Vector the adapter shows; each spinner change
	 * clears it, and item clicks index into it by list position.
	 */
	private Vector<BusinessShopInfo> contentDatas = new Vector<BusinessShopInfo>();// 显示所需数据

	private BusinessShopInfoAdapter businessShopInfoAdapter;
	private Vector<String> regions_datas;
	private Vector<String> subcategory_datas;
	/**
	 * Holds only the latest page delivered by DATAINDEX, before it is appended to contentDatas.
	 */
	private Vector<BusinessShopInfo> nextDatas;
	private View shopCategory_wait_bar;

	private Spinner spinner_1, spinner_2;

	private ListView list_view;
	private Thread run_Thread;
	/**
	 * Handler message codes; besides these, -1 and 0 report failures that close the screen and 1
	 * reports that there are no subcategories.
	 */
	private final int REGIONSINDEX = 10;
	private final int SUBIONSINDEX = 20;
	private final int DATAINDEX = 30;
	private final int RE_DATAINDEX = 40;
	private final int NODATA = -40;
	/**
	 * Serves as the request code for the login screen and as the result code onActivityResult
	 * checks before it opens the add-shop screen.
	 */
	public static final int ADD_SHOP = 10;
	private Handler handler;
	private String name, code;
	/**
	 * These hold the current spinner selections; each stays null until its spinner reports a
	 * selection, and no page is requested until both are non-blank.
	 */
	private String category, region;
	/**
	 * Zero-based page index. Every spinner change resets it to 0 and each footer click adds 1;
	 * getData reads it when it is called.
	 */
	private int PAGE = 0;
	private static final int PAGESIZE = 20;
	/**
	 * Goes up by one on each getData call; replies carry it in arg1 and the handler drops any
	 * whose number no longer matches. Example: a page is loading as seq 3, the user picks another
	 * subcategory, getData makes seq 4, so the late seq 3 reply is discarded instead of being
	 * appended to the new list.
	 */
	private int loadSeq = 0;
	/**
	 * True from getData until a matching DATAINDEX or NODATA arrives; the footer ignores clicks
	 * while it is set, so only one next-page load runs at a time.
	 */
	private boolean loading = false;
	private LayoutInflater mInflater = null;
	private View nextPageView;
	private View moreProgressBarView;
	private TextView moreTextView;
	private Button right_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessshopsubsortlist);
		mInflater = LayoutInflater.from(this);
		name = getIntent().getStringExtra("name");
		code = getIntent().getStringExtra("code");
		initUI();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// If regions, subcategories or shown shops are empty, the thread fetches regions and
		// subcategories again; otherwise it only asks the handler to redisplay the data already
		// held.
		run_Thread = new Thread() {
			@Override
			public void run() {
				if (regions_datas == null || regions_datas.size() < 1 || subcategory_datas == null
						|| subcategory_datas.size() < 1 || contentDatas == null || contentDatas.size() < 1) {
					// 地区数据请求
					getRegsonDatas();
					// Subcategories are requested only when regions were loaded.
					if (regions_datas != null && regions_datas.size() > 0) {
						// 二级分类请求
						getSubcategory();
					}

				} else {
					// 已有数据，直接重新显示
					handler.sendEmptyMessage(RE_DATAINDEX);
				}

			}
		};
		run_Thread.start();
	}

	private void initUI() {
		// 标题部分初始化
		View top_headView = findViewById(R.id.top_head);
		Button left_bt = (Button) top_headView.findViewById(R.id.left_button);
		left_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		left_bt.setVisibility(View.VISIBLE);
		right_button = (Button) top_headView.findViewById(R.id.right_button);
		right_button.setText("添加商户");
		// The button stays hidden until SUBIONSINDEX finds a non-empty subcategory list.
		right_button.setVisibility(View.GONE);
		right_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-in users go straight to the add-shop screen; others go to the login
				// screen first, and onActivityResult continues from there.
				if (PersonCenterMgr.getInstance().isLogin()) {
					Intent intent = new Intent(BusinessShopSubListActivity.this, BusinessShopAddShop.class);
					startActivity(intent);
				} else {
					// 未登录
					Intent intent = new Intent(BusinessShopSubListActivity.this, AuthenticatorActivity.class);
					intent.putExtra("activity_from", ADD_SHOP);
					intent.putExtra("message", "");
					startActivityForResult(intent, ADD_SHOP);

				}
			}
		});

		TextView title = (TextView) top_headView.findViewById(R.id.head_text);
		title.setText("" + name);

		View search_list_panel = findViewById(R.id.search_list_panel);
		shopCategory_wait_bar = search_list_panel.findViewById(R.id.wait_progressbar);
		list_view = (ListView) search_list_panel.findViewById(R.id.simple_list);

		// 在最底部添加“浏览更多”
		nextPageView = mInflater.inflate(R.layout.more_layout, null);
		moreProgressBarView = nextPageView.findViewById(R.id.progress_bar);
		moreTextView = (TextView) nextPageView.findViewById(R.id.message_text);
		moreTextView.setText(R.string.more_text);
		// Added before setAdapter below; spinner selections remove and re-add it, and it is
		// removed once a short or empty page arrives.
		list_view.addFooterView(nextPageView);
		nextPageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until both spinners have a selection or while a load runs. PAGE is
				// advanced before getData, which snapshots it. A category equal to name or the
				// all-regions literal becomes a null filter.
				if (category == null || region == null || loading) {
					return;
				}
				// 改变提示文字
				moreProgressBarView.setVisibility(View.VISIBLE);
				moreTextView.setText(R.string.wait_text);
				PAGE++;
				getData(category.equals(name) ? null : category, region.equals("所有地区") ? null : region);
			}
		});

		businessShopInfoAdapter = new BusinessShopInfoAdapter(this);
		list_view.setAdapter(businessShopInfoAdapter);
		list_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(BusinessShopSubListActivity.this, businessshop_infActivity.class);
				// arg2 is the row position, which is used directly as the index into contentDatas,
				// the Vector the adapter shows.
				intent.putExtra("id", contentDatas.get(arg2).getId());
				intent.putExtra("name", contentDatas.get(arg2).getName());
				startActivity(intent);
			}
		});

		spinner_1 = (Spinner) findViewById(R.id.sp_1);
		spinner_2 = (Spinner) findViewById(R.id.sp_2);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Cases -1 and 0 both show the network error and close the screen; case 1 only
				// warns and keeps the screen open.
				case -1:// 系统异常
					Toast.makeText(BusinessShopSubListActivity.this, R.string.network_exception, Toast.LENGTH_SHORT)
							.show();
					finish();
					break;
				case 0:// 网络网络异常
					Toast.makeText(BusinessShopSubListActivity.this, R.string.network_exception, Toast.LENGTH_SHORT)
							.show();
					finish();
					break;
				case 1:// 暂无行业数据
					Toast.makeText(BusinessShopSubListActivity.this, R.string.catery_nodata_exception,
							Toast.LENGTH_SHORT).show();
					break;
				case REGIONSINDEX: // 地区指针触发

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(BusinessShopSubListActivity.this,
							android.R.layout.simple_spinner_item, regions_datas);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_1.setAdapter(adapter);
					// Each selection starts a fresh query: the footer is removed and re-added so
					// it appears once even after an earlier short page removed it, PAGE returns to
					// 0, and a new adapter and a cleared contentDatas drop the old results.
					spinner_1.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int id, long arg3) {
							// 显示相应地区的商户
							moreProgressBarView.setVisibility(View.GONE);
							moreTextView.setText(R.string.more_text);
							list_view.removeFooterView(nextPageView);
							list_view.addFooterView(nextPageView);
							PAGE = 0;
							businessShopInfoAdapter = new BusinessShopInfoAdapter(BusinessShopSubListActivity.this);
							list_view.setAdapter(businessShopInfoAdapter);
							contentDatas.clear();
							region = regions_datas.get(id);

							if (category != null && !"".equals(category.trim()) && region != null
									&& !"".equals(region.trim())) {
								shopCategory_wait_bar.setVisibility(View.VISIBLE);
								list_view.setVisibility(View.GONE);
								// Position 0 is sent as a null region; a category equal to name,
								// the entry getSubcategory puts first, is sent as a null category.
								if (id == 0) {
									getData(category.equals(name) ? null : category, null);
								} else {
									getData(category.equals(name) ? null : category, region);
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
					break;
				case SUBIONSINDEX:// 二级分类指针触发
					ArrayAdapter<String> sub_adapter = new ArrayAdapter<String>(BusinessShopSubListActivity.this,
							android.R.layout.simple_spinner_item, subcategory_datas);
					// The add-shop button is shown only when there is a subcategory list to choose
					// from.
					if (subcategory_datas != null && subcategory_datas.size() > 0) {
						right_button.setVisibility(View.VISIBLE);
					} else {
						right_button.setVisibility(View.GONE);
					}
					sub_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_2.setAdapter(sub_adapter);
					spinner_2.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, final View arg1, int id, long arg3) {
							// 显示相应的小类行业
							PAGE = 0;
							category = subcategory_datas.get(id);
							moreProgressBarView.setVisibility(View.GONE);
							moreTextView.setText(R.string.more_text);
							list_view.removeFooterView(nextPageView);
							list_view.addFooterView(nextPageView);
							businessShopInfoAdapter = new BusinessShopInfoAdapter(BusinessShopSubListActivity.this);
							list_view.setAdapter(businessShopInfoAdapter);
							contentDatas.clear();
							if (category != null && !"".equals(category.trim()) && region != null
									&& !"".equals(region.trim())) {
								shopCategory_wait_bar.setVisibility(View.VISIBLE);
								list_view.setVisibility(View.GONE);
								// Position 0 is the category name inserted by getSubcategory, so
								// the query uses a null subcategory.
								if (id == 0) {
									getData(null, region.equals("所有地区") ? null : region);
								} else {
									getData(category, region.equals("所有地区") ? null : region);
								}
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

					break;
					
				case DATAINDEX:// 请求内容部分数据
					// Replies from superseded loads are ignored and leave loading set, since the
					// newer getData already set it.
					if (msg.arg1 != loadSeq) {
						break;
					}
					loading = false;
					nextDatas = (Vector<BusinessShopInfo>) msg.obj;
					// A full page of PAGESIZE (20) rows means more may exist, so the footer goes
					// back to its idle text; fewer rows, e.g. 7, mark the last page and the footer
					// is removed. A last page of exactly 20 keeps the footer, and the next click
					// ends in NODATA.
					if (nextDatas.size() == PAGESIZE) {
						// 修改按钮状态
						moreProgressBarView.setVisibility(View.GONE);
						moreTextView.setText(R.string.more_text);
					} else {
						// 移出footview
						list_view.removeFooterView(nextPageView);
					}
					contentDatas.addAll(nextDatas);
					businessShopInfoAdapter.setData(contentDatas);
					shopCategory_wait_bar.setVisibility(View.GONE);
					list_view.setVisibility(View.VISIBLE);
					break;
				case RE_DATAINDEX:// 重新显示已有数据
					businessShopInfoAdapter.setData(contentDatas);
					shopCategory_wait_bar.setVisibility(View.GONE);
					list_view.setVisibility(View.VISIBLE);
					break;
					
				case NODATA:
					if (msg.arg1 != loadSeq) {
						break;
					}
					loading = false;
					shopCategory_wait_bar.setVisibility(View.GONE);
					// remove footer
					list_view.removeFooterView(nextPageView);
					// The toast shows only when nothing was loaded for this query; a NODATA after
					// earlier pages just drops the footer.
					if (contentDatas == null || contentDatas.size() <= 0) {
						Toast.makeText(BusinessShopSubListActivity.this, R.string.catery_exception, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				default:
					break;
				}
			}

		};

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result code equal to ADD_SHOP, whatever the request code, opens the add-shop screen.
		if(resultCode == ADD_SHOP){
			Intent intent = new Intent(BusinessShopSubListActivity.this, BusinessShopAddShop.class);
			startActivity(intent);
		}
	}

	/*********************************************************************************************************/
	/** ****************************缓存地区数据加载到界面**************************** */
	/*********************************************************************************************************/
	/**
	 * 缓存行业地区数据加载到界面
	 */
	private void getRegsonDatas() {
		// Up to three attempts, with a 500 ms sleep after each empty result; an interrupt returns
		// without posting anything, while a JSON error posts 0, which closes the screen.
		for (int i = 0; i < 3; i++) {
			try {
				regions_datas = ShopMgr.getRegions();
				if (regions_datas != null && regions_datas.size() > 0) {
					break;
				} else if (run_Thread != null) {
					Thread.sleep(500);// 休眠500毫秒
				}
			} catch (InterruptedException e) {
				LogUtil.e("business.", "InterruptedException", e);
				return;
			} catch (JSONException e) {
				handler.sendEmptyMessage(0);
				LogUtil.e("business.", "paraseJSONException", e);
				return;
			}
		}

		// After the loop, a non-empty list posts REGIONSINDEX and anything else posts -1.
		if (regions_datas != null && regions_datas.size() > 0) {
			handler.sendEmptyMessage(REGIONSINDEX);
		} else {
			handler.sendEmptyMessage(-1);
		}

	}

	/*********************************************************************************************************/
	/** ****************************获取数据加载到界面**************************** */
	/*********************************************************************************************************/

	/**
	 * 二级分类数据加载到界面
	 */
	private void getSubcategory() {

		try {

			// Each attempt calls ShopMgr.getSubcategory(code) again and only checks for null; the
			// check below calls it again for emptiness.
			for (int i = 0; i < 3; i++) {
				if (ShopMgr.getSubcategory(code) != null) {
					break;
				} else if (run_Thread != null) {
					Thread.sleep(500);// 休眠500毫秒
				}
			}

			if (ShopMgr.getSubcategory(code) == null || ShopMgr.getSubcategory(code).size() <= 0) {

				handler.sendEmptyMessage(1);
				return;
			} else {
				// The vector is cloned before name is inserted at position 0, so the added
				// whole-category entry goes only into this screen's copy.
				subcategory_datas = (Vector<String>) ShopMgr.getSubcategory(code).clone();
				if (subcategory_datas != null && subcategory_datas.size() > 0) {
					subcategory_datas.insertElementAt(name, 0);
					handler.sendEmptyMessage(SUBIONSINDEX);

				} else {
					handler.sendEmptyMessage(1);
				}
			}

		} catch (JSONException e) {
			handler.sendEmptyMessage(0);
			LogUtil.e("business.", "paraseJSONException", e);
		} catch (InterruptedException e) {
			LogUtil.e("business.", "InterruptedException", e);
		}

	}

	/**
	 * Loads one page on a new thread, with up to 3 attempts 500 ms apart, and hands it to the
	 * handler, which ignores it if a newer load has started. Unlike the region loader, an
	 * interrupt here sends 0 and closes the screen.
	 */
	private void getData(final String category, final String tempregion) {
		// seq and page are captured on the calling thread, so later PAGE changes or new loads do
		// not alter what this thread requests or how its reply is matched.
		final int seq = ++loadSeq;
		final int page = PAGE;
		loading = true;
		Thread dataThread = new Thread() {
			@Override
			public void run() {
				Vector<BusinessShopInfo> result = null;
				for (int i = 0; i < 3; i++) {
					try {
						result = ShopMgr.getSortBusinessShopInfo(code, category, tempregion, PAGESIZE, page);
						// An empty page is retried like a null one, so a query with no shops costs
						// three attempts and three 500 ms sleeps before NODATA.
						if (result != null && result.size() > 0) {
							break;
						} else {
							sleep(500);// 休眠500毫秒
						}
					} catch (InterruptedException e) {
						// Error replies carry no sequence number, so the handler acts on them even
						// if a newer load has started.
						handler.sendEmptyMessage(0);
						LogUtil.e("business.", "InterruptedException", e);
						return;
					} catch (JSONException e) {
						LogUtil.e("business.", "paraseJSONException", e);
						handler.sendEmptyMessage(0);
						return;
					}
				}

				if (result != null && result.size() > 0) {
					handler.obtainMessage(DATAINDEX, seq, 0, result).sendToTarget();
				} else {
					handler.obtainMessage(NODATA, seq, 0).sendToTarget();
				}
			}
		};
		dataThread.start();
	}

}
