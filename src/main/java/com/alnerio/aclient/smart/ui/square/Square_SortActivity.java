/*
 * Shows a two-level category browser inside one activity. The top list (sort_Zer_View) shows
 * locally stored categories with icons, and the second list (sort_One_View) shows the
 * subcategories of the chosen one. viewContainer acts as a back stack of these views: show moves a
 * view to the top and leaves it visible, and hideView pops the top view and reveals the one below.
 * The search buttons and subcategory rows start Square_Home_Sort_List_Activity with type_index 1,
 * 2 or 0 and the matching extras. A message with code -1 also pops the stack and shows its text as
 * a toast.
 */
package com.alnerio.aclient.smart.ui.square;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.ui.util.Square_Data;

import java.util.HashMap;
import java.util.Vector;

/**
 * 第一页列表
 */
public class Square_SortActivity extends BaseActivity {

	/**
	 * sort_Zer_View is the top-level category page and sort_One_View the subcategory page; each
	 * contains its own list, search box and header.
	 */
	private View sort_One_View, sort_Zer_View;

	private ListView sort_One_ListView, sort_Zer_ListView;

	private SortAdapter sort_One_Adapter, sort_Zer_Adapter;

	private Button sort_One_Back_Button;

	private HashMap<String, Integer> sort_Zer_icons;

	/**
	 * Category data read from local storage in init; a top-level row's position indexes into this
	 * same local list.
	 */
	private Vector<BaiXingData> baiXingDatas;

	/**
	 * Key of the category currently shown on the subcategory page. It is set in show and read by
	 * that page's search button and row clicks.
	 */
	private String root_key;

	/**
	 * Back stack of visible pages; init seeds it with the top-level page at index 0, and the last
	 * element is the page on screen.
	 */
	private Vector<View> viewContainer = new Vector<View>();

	private Vector<Sort_Element> sort_One_Data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.square_sort_main);
		
		init();
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					hideView();
					// A duration of 1 equals Toast.LENGTH_LONG.
					Toast.makeText(Square_SortActivity.this, (String) msg.obj, 1).show();;
					break;

				default:
					break;
				}
			}
		};

	}

	/**
	 * 初始化
	 */
	private void init() {
		sort_One_View = findViewById(R.id.square_sort_one_home);
		sort_One_ListView = (ListView) sort_One_View
				.findViewById(R.id.simple_list);

		sort_Zer_View = findViewById(R.id.square_sort_zer_home);
		sort_Zer_ListView = (ListView) sort_Zer_View
				.findViewById(R.id.simple_list);
		sort_Zer_Adapter = new SortAdapter(this);
		//直接从本地获取数据
		baiXingDatas = Square_Data.getInstance(this).getLocalSortDatas();
		sort_Zer_icons = Square_Data.getInstance(this).getSort_Zer_icons();
		sort_Zer_Adapter.setIcon(sort_Zer_icons);
		// The top-level list uses icon mode 2 with the icon map; the subcategory list uses mode 0.
		sort_Zer_Adapter.showLeftIcon((byte) 2);
		sort_Zer_Adapter.setBaiXingData(baiXingDatas);
		sort_Zer_ListView.setAdapter(sort_Zer_Adapter);
		sort_Zer_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				show(sort_One_View, position);
			}

		});

		Button search_button = (Button) sort_Zer_View
				.findViewById(R.id.search_button);
		final EditText search_input = (EditText) sort_Zer_View
				.findViewById(R.id.search_input);
		search_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Square_SortActivity.this,
						Square_Home_Sort_List_Activity.class);
				intent.putExtra("title", "信息搜索");

				// 根据选中的类型来设置。
				intent.putExtra("type_index", 1);

				// A plain title search across all categories; prefixing "" keeps the extra a
				// non-null String.
				intent.putExtra("search_key", "" + search_input.getText().toString());

				startActivity(intent);
			}
		});
		viewContainer.add(0, sort_Zer_View);
		// The subcategory page stays hidden until a top-level row is clicked.
		sort_One_View.setVisibility(View.GONE);
	}

	/**
	 * 显示所在位置
	 * 
	 * @param tempView 要显示的view
	 * @param position 一级分类的位置
	 */
	private void show(View tempView, int position) {

		// Moves an already stacked view to the top instead of adding it twice. For example,
		// clicking a row turns [zer] into [zer, one], and pressing back pops it again to [zer].
		if (viewContainer.contains(tempView)) {
			int index = viewContainer.indexOf(tempView);
			if (index != (viewContainer.size() - 1)) {
				viewContainer.remove(index);
				viewContainer.add(tempView);
			}
		} else {
			viewContainer.add(tempView);
		}

		tempView.setVisibility(View.VISIBLE);
		if (tempView != sort_One_View) {
			sort_One_View.setVisibility(View.GONE);

		} else {
			// reSetTopHead assigns only its own parameter, so this field stays null and the header
			// set-up runs on every call. That set-up only re-applies visibility and the back
			// listener.
			if (sort_One_Back_Button == null) {
				reSetTopHead(sort_One_View, sort_One_Back_Button, 0);
			}
			// The search button, adapter and row listener are created on the first show only;
			// later calls only swap in new data.
			if (sort_One_Adapter == null) {
				final Button sort_One_search_button = (Button) sort_One_View
						.findViewById(R.id.search_button);
				final EditText sort_One_search_input = (EditText) sort_One_View
						.findViewById(R.id.search_input);
				sort_One_search_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Square_SortActivity.this,
								Square_Home_Sort_List_Activity.class);
						intent.putExtra("title", "信息搜索");

						// 根据选中的类型来设置。
						intent.putExtra("type_index", 2);

						intent.putExtra("type", root_key);

						intent.putExtra("search_key",
								sort_One_search_input.getText().toString());

						startActivity(intent);
					}
				});
				sort_One_Adapter = new SortAdapter(this);
				sort_One_Adapter
						.showLeftIcon((byte) 0);
				sort_One_ListView.setAdapter(sort_One_Adapter);
				sort_One_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								Intent intent = new Intent(Square_SortActivity.this,
										Square_Home_Sort_List_Activity.class);
								intent.putExtra("type_index", 0);
								// sort_One_Data is read at click time, so the position refers to
								// the category most recently shown.
								Sort_Element tempSort_Element = sort_One_Data
										.get(position);
								tempSort_Element.getKeys();
								intent.putExtra("title", ""
										+ tempSort_Element.getValues());
								intent.putExtra("key", ""
										+ tempSort_Element.getKeys());
								intent.putExtra("type", "" + root_key);
								startActivity(intent);
							}
						});
			}
			// position is the clicked top-level row, which indexes the same local list the top
			// adapter displays.
			BaiXingData sortData = Square_Data.getInstance(this).getLocalSortDatas()
					.get(position);
			root_key = sortData.getSelfKey();

			sort_One_Data = sortData.getDatas();
			sort_One_Adapter.setVectorData(sort_One_Data);
		}
		if (tempView != sort_Zer_View) {
			sort_Zer_View.setVisibility(View.GONE);
		}
	}
	
	private void reSetTopHead(final View tempView, Button back_Button,
			final int index) {

		View top_Heand_View = tempView.findViewById(R.id.top_title_head);
		back_Button = (Button) top_Heand_View.findViewById(R.id.left_button);
		back_Button.setVisibility(View.VISIBLE);

		back_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideView();
			}
		});
		// Hides the header image on the page whose header is being set up.
		View head_image = tempView
				.findViewById(R.id.head_image);
		head_image.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when only the top-level page is stacked, so it can never be hidden. With [zer,
	 * one] it removes and hides one, then shows zer.
	 */
	private void hideView() {
		int size = (viewContainer.size());
		if(size>1) {
			viewContainer.remove(size-1).setVisibility(View.GONE);
			viewContainer.get(size - 2).setVisibility(View.VISIBLE);
		}
	}
}
