/*
 * Shows paged shop search results for a keyword passed in the launching Intent. onCreate builds
 * the header and list, then getData fetches one page on a background thread and posts a result
 * code to the handler, which appends the page to datas and hands the whole list to the adapter. A
 * "more" footer under the list asks for the next page by advancing page and calling getData again.
 * The loading flag is set before each fetch and cleared when the handler runs, so footer clicks
 * never start a second fetch while one is pending. The header buttons close the screen or open the
 * add-shop screen, and tapping a row opens the detail screen with that shop's id and name.
 */
package com.alnerio.aclient.smart.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.Vector;

import org.json.JSONException;

public class BusinessShopSearchListActivity extends MActivity {

	private Handler handler;
	// 错误
	private static final int ERROR = -1;
	// 更新数据
	private static final int RESULT = 10;
	// 没有数据
	private static final int NODATA = 0;

	// 定义默认一页20条数据
	private static final int PAGESIZE = 20;

	// 定义数据
	private Vector<BusinessShopInfo> datas = new Vector<BusinessShopInfo>();
	
	/**
	 * Page returned by the latest fetch; the worker thread writes it and the handler reads it only
	 * after RESULT is posted.
	 */
	private Vector<BusinessShopInfo>next_datas;

	private View list_wait_bar;

	private ListView list_view;
	
	// page
	private int page = 0;
	// 是否正在加载
	private boolean loading = false;
	// 关键词和citycode
	private String searchkey;
	private String citycode;
	private String tag;
	//变量定义
	private BusinessShopInfoAdapter businessShopInfoAdapter;
	private TextView moreTextView;
	private View moreProgressBarView;
	private View nextPageView;
	//通用
	private LayoutInflater mInflater = null;
	private View search_bar;
	private View shopCategory_wait_bar;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		handler = new Handler();
		setContentView(R.layout.businessshopsearch_bynearlayout);
		//获得关键词和citycode
		search_bar  = findViewById(R.id.search_bar);
		search_bar.setVisibility(View.GONE);	
		searchkey = getIntent().getStringExtra("searchkey");
		citycode = getIntent().getStringExtra("citycode");
		tag = getIntent().getStringExtra("tag");
		//初始化界面
		initList();
		//处理消息
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cleared for every message code, including errors, so the footer accepts the next
				// click.
				loading = false;
				switch (msg.what) {
				case NODATA:
					Toast.makeText(BusinessShopSearchListActivity.this, 
							"当前没有数据！", Toast.LENGTH_SHORT).show();
					list_view.removeFooterView(nextPageView);
					break;
				case RESULT:
					datas.addAll(next_datas);
					// A full page of 20 means more results may follow, so the footer goes back to
					// its "more" state; a shorter page, such as the last 5 of 45 results, is taken
					// as the end and the footer is removed.
					if (next_datas.size() == PAGESIZE) {
						moreProgressBarView.setVisibility(View.GONE);
						moreTextView.setText(R.string.more_text);
					} else {
						list_view.removeFooterView(nextPageView);
					}
					list_wait_bar.setVisibility(View.GONE);
					list_view.setVisibility(View.VISIBLE);
					// The adapter always gets the whole accumulated list, not only the new page.
					businessShopInfoAdapter.setData(datas);
					break;
				case ERROR:
					Toast.makeText(BusinessShopSearchListActivity.this,
								"数据异常！", Toast.LENGTH_SHORT).show();
						// A parse failure on any page closes the screen, including pages fetched
						// after the first.
						finish();
					break;
				}
			}
		};		   
		// The wait bar covers the list until the first RESULT arrives and the handler swaps them
		// back.
		list_wait_bar.setVisibility(View.VISIBLE);
		list_view.setVisibility(View.GONE);
		getData();
	}
	

	
	/**
	 * 初始化界面
	 */
	private void initList() {
		View headView = findViewById(R.id.top_head);

		Button left_bt = (Button) headView.findViewById(R.id.left_button);
	    left_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		left_bt.setVisibility(View.VISIBLE);
		//通用
		Button right_button = (Button)headView.findViewById(R.id.right_button);
		right_button.setText("添加商户");
		right_button.setVisibility(View.VISIBLE);		
		right_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusinessShopSearchListActivity.this,BusinessShopAddShop.class);
				startActivity(intent); 
			}

		}); 	
		TextView head_text =(TextView)headView.findViewById(R.id.head_text);
		// The title uses searchkey as it came from the Intent, so a missing extra shows as "null".
		head_text.setText("搜索-"+searchkey+"结果");
		
		View list_panel = findViewById(R.id.search_list_panel);

		list_wait_bar = list_panel.findViewById(R.id.wait_progressbar);
		list_view = (ListView) list_panel.findViewById(R.id.simple_list);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BusinessShopSearchListActivity.this,businessshop_infActivity.class);
				// The position indexes datas directly; this lines up because the footer is the
				// only extra view and it sits after all the rows.
				intent.putExtra("id",datas.get(position).getId()); 
				intent.putExtra("name",datas.get(position).getName());
				startActivity(intent);
			}

		});

		businessShopInfoAdapter = new BusinessShopInfoAdapter(this);

		// 更多的布局初始化
		nextPageView = mInflater.inflate(R.layout.more_layout, null);
		moreProgressBarView = nextPageView.findViewById(R.id.progress_bar);
		moreTextView = (TextView) nextPageView.findViewById(R.id.message_text);

		moreTextView.setText(R.string.more_text);
		list_view.addFooterView(nextPageView);

		nextPageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while a fetch is pending, so page cannot advance twice for one
				// request.
				if (loading) {
					return;
				}
				moreProgressBarView.setVisibility(View.VISIBLE);
				moreTextView.setText(R.string.wait_text);
				// The page number is advanced before the fetch and is not rolled back if that page
				// comes back empty.
				page++;
				getData();
			}
		});

		list_view.setAdapter(businessShopInfoAdapter);
	}

	/**
	 * 获得数据
	 */
	private void getData() {
		loading = true;

		new Thread() {

			public void run() {
				try {
					// Tries up to three times and stops at the first non-empty page; a
					// JSONException leaves the loop at once with no further retries.
					for (int i = 0; i < 3; i++) {
						next_datas = ShopMgr.getSearchData(searchkey, page,
								PAGESIZE);
						if (next_datas != null && next_datas.size() > 0) 
						{
							break;
						}
					}
					// A null or empty result after all attempts sends NODATA, which shows a toast
					// and removes the footer.
					if (next_datas == null || next_datas.size() <= 0) {
						// 如果没有数据
						handler.sendEmptyMessage(NODATA);
					} else {
						handler.sendEmptyMessage(RESULT);
					}
				} catch (JSONException e) {
					LogUtil.e("business.", "paraseJSONException", e);
					handler.sendEmptyMessage(ERROR);
				}
			}

		}.start();

	}



}
