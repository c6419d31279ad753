/*
 * Shows a paged list of DatasMode items fetched as JSON. onCreate builds a base query URL from the
 * launch extras according to type_index: 0 uses a category key, 1 a title search, 2 a title search
 * within a type, and 3 a filtered search assembled by getSearchUrl. nextUrlPage advances page and
 * getNextPage appends the page number and item count. getSearchData then parses that page on a
 * worker thread into more_vector_Datas and reports a result code that the handler matches. The
 * handler appends the page to vector_Datas, passes it to SortAdapter and keeps the footer row only
 * while isMore holds. The filter button opens Sort_SiftActivity or a place dialog that relaunches
 * this activity with type_index 3.
 */
package com.alnerio.aclient.smart.ui.square;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.alnerio.aclient.smart.square.square_bin.DatasMode;
import com.alnerio.aclient.smart.square.square_json.Json_DatasMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONException;

//分类信息列表页activity
public class Square_Home_Sort_List_Activity extends BaseActivity {

	/**
	 * Shown as the header text; onCreate prefixes it with "" so a missing title displays as
	 * "null".
	 */
	private String title;// 抬头标题

	private AlertDialog.Builder place_builder;

	private View wait_panel_bar;

	//点击加载更多...
	private View moreProgressBarView, nextPageView;

	private TextView moreTextView;

	/**
	 * Index of the place last picked in the dialog, sent on as qy minus one. Picking index 0 sends
	 * "-1", which getSearchUrl skips as no place filter, and index 3 sends "2".
	 */
	private int tempPlace_Value;// 地点下标
	
	/**
	 * Result code for a failed page load, matched by its own case in the handler apart from the
	 * default success case.
	 */
	final private int ERROR = -1;

	/**
	 * 关键字 根据此关键字获取相应的数据
	 */
	private String key = "";

	/**
	 * root_type格式，比如：fcxx qzzp
	 */
	private String root_type = "";
	
	private LayoutInflater mInflater;
	/**
	 * 创建activity方式  0:表示根据父类的id和父的标题 
	 *                 1：...搜索关键字
	 *                 2：...查找相应的子列表数据
	 *                 3：...查找筛选后的关键字
	 */
	private int type_index = -1;

	/**
	 * 搜索关键字
	 */
	private String search_key = "";

	/**
	 * 当前页
	 */
	private int page = 0;

	private ListView listView;

	private SortAdapter sortAdapter;

	// 存放数据的容器
	private Vector<DatasMode> vector_Datas;

	/**
	 * Set when a footer click starts a fetch and cleared in getSearchData's finally block, so
	 * further clicks are ignored until the running fetch ends either way.
	 */
	private boolean isLock = false;

	/**
	 * Page size sent as _itemCount; a page returning fewer items than this ends paging.
	 */
	final private int MAXCOUNT = 20;

	/**
	 * Holds only the most recently fetched page; the worker thread writes it and the handler's
	 * default case appends it to vector_Datas.
	 */
	private Vector<DatasMode> more_vector_Datas;// 更多页数据容器

	/**
	 * url 根据此地址获取json数据
	 */
	private String url;

	/**
	 * Cleared by the worker once a short page arrives; while true the last list position is the
	 * footer row rather than an item.
	 */
	private boolean isMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		// The launching intent must carry extras with at least title and type_index; the other
		// keys read depend on type_index.
		Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
		type_index = extras.getInt("type_index");

		// Category listing: the key from the first-level list becomes the _searchType filter.
		if (type_index==0) {
			root_type = extras.getString("type");
			key = extras.getString("key");
			// paramString对应当前一级列表项的key值
			url = "http://square-api.example/android_api_list_info.jsp?paramString=_searchType/"
					+ key;
		} else if (type_index==1) {
			search_key = extras.getString("search_key");
			// The term is URL-encoded so it can sit inside the query path; for example "a b"
			// becomes "a+b".
			url = "http://square-api.example/android_api_list_info.jsp?paramString=/_title/"
					+ encodeTerm(search_key);
		} else if (type_index==2) {
			search_key = extras.getString("search_key");
			root_type = extras.getString("type");
			url = "http://square-api.example/android_api_list_info.jsp?paramString=/_title/"
					+ encodeTerm(search_key) + "/_searchType/" + root_type;
		} else if(type_index==3){
			// Filtered results come from the extras put by the place dialog or the filter screen
			// (qy, ca, cb, cc, child_type, search_key).
			url = getSearchUrl(extras);
		}
		setContentView(R.layout.square_sort_second_list_page);

		View top_Heand_View = findViewById(R.id.top_title_head);

		Button back_Button = (Button) top_Heand_View.findViewById(R.id.left_button);
		//设置返回的按钮可见
		back_Button.setVisibility(View.VISIBLE);

		back_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Square_Home_Sort_List_Activity.this.finish();
			}
		});
		// Filtered results get no filter button, so filtering is not offered again from this
		// screen.
		if(type_index!=3){
			Button sift_Button = (Button) top_Heand_View.findViewById(R.id.right_button);
			sift_Button.setVisibility(View.VISIBLE);
			sift_Button.setText("筛选");
	
			// 弹出筛选结果
			sift_Button.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// Opens the detailed filter screen when root_type is "fcxx" with a key other
					// than the three excluded ones, or root_type is "qzzp" with any key. Every
					// other case, including a plain title search where root_type is "", falls back
					// to the place dialog.
					if ((isNotNull(root_type)
							&& root_type.equals("fcxx")
							&& isNotNull(key)
							&& !key.equals("fcxx_sp")
							&& !key.equals("fcxx_xzl") 
							&& !key.equals("fcxx_cf") )
								|| (isNotNull(root_type)
							&& root_type.equals("qzzp") && isNotNull(key))) {
						Intent Sort_SiftActivity = new Intent(Square_Home_Sort_List_Activity.this,
								Sort_SiftActivity.class);
						Sort_SiftActivity.putExtra("parent_type", "" + root_type);
						Sort_SiftActivity.putExtra("child_type", "" + key);
						Sort_SiftActivity.putExtra("search_key", "" + search_key);
						startActivity(Sort_SiftActivity);
					} else {
						showPlaceDialog();
					}
				}
			});
		}
		TextView head_text = (TextView) top_Heand_View
				.findViewById(R.id.head_text);
		
		head_text.setText("" + title);

		View head_image = top_Heand_View
				.findViewById(R.id.head_image);
		head_image.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.simple_list);
		
		/******************点击加载更多的footer view****************************************/
		nextPageView = mInflater.inflate(R.layout.more_layout, null);
		moreProgressBarView = nextPageView.findViewById(R.id.progress_bar);
		moreTextView = (TextView) nextPageView.findViewById(R.id.message_text);
		moreTextView.setText("更多...");
		listView.addFooterView(nextPageView);// 设置页脚view
		// Kept hidden until the first page has arrived, so the empty list shows no "more" row.
		nextPageView.setVisibility(View.GONE);
		sortAdapter = new SortAdapter(this);
		//显示第二页列表的item布局
		sortAdapter.setItemLayout(R.layout.square_sort_second_list_item);
		listView.setAdapter(sortAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {				
				//不是更多数据操作
				if ((!isMore)
						|| (position != (vector_Datas.size()))) {
					
					Intent intent = new Intent(Square_Home_Sort_List_Activity.this,
							Square_Home_Sort_Inf_Activity.class);
					
					DatasMode tempDatasMode = vector_Datas.get(position);
					intent.putExtra("id", ""+tempDatasMode.getId());
					
					// The item is flagged and the adapter refreshed before leaving, so the row
					// redraws with that flag when the user returns.
					tempDatasMode.setShow(false);
					
					// 更改adapter
					sortAdapter.notifyDataSetChanged();
					startActivity(intent);
				//更多数据操作	
				} else if (isMore
						&& (position == (vector_Datas.size()))) {
					// Shows the progress state and locks before fetching; the lock is released
					// only by the worker's finally block.
					if (!isLock) {
						moreProgressBarView.setVisibility(View.VISIBLE);
						moreTextView.setText("请稍等...");
						isLock = true;
						nextUrlPage();
					}
				}
			}
		});
		wait_panel_bar = findViewById(R.id.wait_progressbar);
		wait_panel_bar.setVisibility(View.VISIBLE);
		wait_panel_bar.findViewById(R.id.wait_bar).setVisibility(View.VISIBLE);
		/*********************************消息处理************************************************************/
		handler=new Handler(){
			@Override
			public void handleMessage(final Message msg){
				switch(msg.what){ 
				// On failure the page counter has already been rolled back, so a footer click
				// retries the same page. The wait panel is hidden only when nothing has loaded
				// yet; otherwise the loaded rows stay visible.
				case ERROR:
					Toast.makeText(Square_Home_Sort_List_Activity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					if (vector_Datas == null) {
						vector_Datas = new Vector<DatasMode>();
					}
					if (vector_Datas.size() == 0) {
						wait_panel_bar.setVisibility(View.GONE);
					}
					nextPageView.setVisibility(View.VISIBLE);
					moreProgressBarView.setVisibility(View.GONE);
					moreTextView.setText("更多...");
					break;
				default: 
					// When the last page was short, the footer is taken off the list for good,
					// which also changes how onItemClick reads positions.
					if (isMore) {
						nextPageView.setVisibility(View.VISIBLE);
						moreProgressBarView.setVisibility(View.GONE);
						moreTextView.setText("更多...");
					} else {
						listView.removeFooterView(nextPageView);
						nextPageView.setVisibility(View.GONE);
					}

					if (vector_Datas == null) {
						vector_Datas = new Vector<DatasMode>();
					}
					
					// Appends the new page to the accumulated items; pages build up in request
					// order.
					vector_Datas.addAll(more_vector_Datas);

					// If the first page comes back empty, the spinner is swapped for the no-data
					// view instead of hiding the panel.
					if (vector_Datas != null && vector_Datas.size() > 0) {
						wait_panel_bar.setVisibility(View.GONE);
					} else {
						wait_panel_bar.findViewById(R.id.wait_bar).setVisibility(View.GONE);
						wait_panel_bar.findViewById(R.id.show_no_date).setVisibility(View.VISIBLE);
					}

					if (sortAdapter != null) {
						sortAdapter.setDataMode(vector_Datas);
					}
				} 
			}
		};
	
		// 下一页
		nextUrlPage();
	}

	/**
	 * 减少重复代码
	 * @param str
	 * @return
	 */
	private boolean isNotNull(String str){
		// Treats null, "" and the literal "null" as empty. The literal matters because callers
		// build extras with "" + value, which turns a null into "null".
		return (str != null) && !"".equals(str) && !"null".equals(str);
	}

	/**
	 * Null passes through unchanged. UTF-8 is always available on the platform, so the fallback to
	 * the raw string is not reached in practice.
	 */
	private String encodeTerm(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
	/**
	 * 获取搜索url
	 * 
	 * @param extras
	 * @return
	 */
	private String getSearchUrl(Bundle extras) {

		// Each of qy, ca, cb and cc is appended only when it is not "-1", so all four extras must
		// be present. For example, qy "2", the others "-1", child_type "k" and no search text give
		// paramString=/_qy/2/_searchType/k.
		StringBuffer buf = new StringBuffer();
		buf.append("http://square-api.example/android_api_list_info.jsp?paramString=");

		String qy = extras.getString("qy");
		String ca = extras.getString("ca");
		String cb = extras.getString("cb");
		String cc = extras.getString("cc");
		extras.getString("parent_type");
		String child_type = extras.getString("child_type");
		String key_search = extras.getString("search_key");

		if (!qy.equals("-1")) {
			buf.append("/_qy/");
			buf.append(qy);
		}
		if (!ca.equals("-1")) {
			buf.append("/_ca/");
			buf.append(ca);
		}
		if (!cb.equals("-1")) {
			buf.append("/_cb/");
			buf.append(cb);
		}
		if (!cc.equals("-1")) {
			buf.append("/_cc/");
			buf.append(cc);
		}
		if (child_type != null && !"".equals(child_type)
				&& !"null".equals(child_type)) {
			buf.append("/_searchType/");
			buf.append(child_type);
		}
		if (key_search != null && !"".equals(key_search.trim())
				&& !"null".equals(key_search.trim())) {
			buf.append("/_title/");
			buf.append(encodeTerm(key_search));
		}
		return buf.toString();
	}

	/**
	 * 获取下一页
	 */
	private void nextUrlPage() {
		// page starts at 0, so the first call requests page 1. getSearchData decrements it again
		// on any failure.
		page++;
		getNextPage(page, MAXCOUNT);
	}

	/**
	 * 获取下一页
	 * @param count
	 */
	private void getNextPage(int page,int count) {

		// For page 2 this yields url + "/_pageNum/2/_itemCount/20".
		String nowUrl = url + "/_pageNum/" + page + "/_itemCount/" + count;
		// 获取数据
		getSearchData(nowUrl);
	}

	/**
	 * 获取搜索的数据
	 */
	private void getSearchData(final String url) {

		// The HTTP request and parsing run off the main thread. The outcome is reported through
		// sendMessage with code 0 or ERROR, which the handler's switch matches.
		new Thread() {
			@Override
			public void run() {

				Json_DatasMode json_mode = new Json_DatasMode();
				try {
					json_mode.jsonHttp(url);
					more_vector_Datas = json_mode.getDatas();
					// A null page rolls page back and is reported as an error.
					if(more_vector_Datas != null) {
						if (vector_Datas == null) {
							vector_Datas = new Vector<DatasMode>();
						}
						// A page shorter than MAXCOUNT, such as 12 items, marks the end of the
						// data.
						int size = more_vector_Datas.size();
						// 如果少于MAXCOUNT条则不显示更多项
						if (MAXCOUNT > size) {
							isMore = false;
						}
						sendMessage(0, null);
					} else {
						// A null page is undone like an exception, so the next footer click asks
						// for the same page number.
						page--;
						sendMessage(ERROR, "数据加载失败");
					}
				} catch (JSONException e) {
					page--;
					sendMessage(ERROR, e.getMessage());
				} catch (Exception e) {
					page--;
					sendMessage(ERROR, e.getMessage());
				}finally{
					// Runs on success and on every failure path, so paging can resume either way.
					isLock = false;
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (vector_Datas != null && vector_Datas.size() > 0) {
			vector_Datas.clear();
		}
		System.gc();
	}

	/**
	 * 地址筛选框
	 */
	private void showPlaceDialog() {
		// The builder is created once and reused for later openings; tempPlace_Value keeps the
		// last choice between openings.
		if (place_builder == null) {
			String[] place = getResources().getStringArray(R.array.square_ea);
			place_builder = new AlertDialog.Builder(this);
			place_builder.setTitle("地点选框");
			place_builder.setSingleChoiceItems(place, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							tempPlace_Value = which;
						}
					});
			place_builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Intent Sift_List_Intent = new Intent(Square_Home_Sort_List_Activity.this,
									Square_Home_Sort_List_Activity.class);

							Sift_List_Intent.putExtra("title", "筛选结果");

							// 根据选中的类型来设置。
							Sift_List_Intent.putExtra("parent_type", ""
									+ root_type);
							// 根据父类key，加载数据。
							Sift_List_Intent.putExtra("child_type", "" + key);
							// 设置搜索的关键字
							Sift_List_Intent
									.putExtra("search_key", search_key);

							// Shifts the dialog index down by one, so the first entry becomes
							// "-1", which means no place filter.
							Sift_List_Intent.putExtra("qy", "" + (tempPlace_Value-1));
							// Relaunches this activity in filtered mode, where getSearchUrl reads
							// these extras.
							Sift_List_Intent.putExtra("type_index", 3);
							
							//默认为 -1，表示不限
							Sift_List_Intent.putExtra("ca", "-1");
							Sift_List_Intent.putExtra("cb", "-1");
							Sift_List_Intent.putExtra("cc", "-1");
						
							startActivity(Sift_List_Intent);
						}
					});
			place_builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
		place_builder.create().show();
	}
}
