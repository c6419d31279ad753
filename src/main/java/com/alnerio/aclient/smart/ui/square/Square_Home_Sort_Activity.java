/*
 * Shows one category from Square_Data's local category list as a list of subcategories; the
 * category is chosen by the index extra sent from the home screen. The header shows the category
 * name with a back button, and the search box starts a search scoped to the category key. Tapping
 * a row opens Square_Home_Sort_List_Activity with that row's key and value. If the list is missing
 * or the index is too large, the activity finishes at once.
 */
package com.alnerio.aclient.smart.ui.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.ui.util.Square_Data;

import java.util.Vector;

public class Square_Home_Sort_Activity extends BaseActivity{   
	private ListView listView;
	private Vector<Sort_Element> data_element;
	private String index;
	private BaiXingData sortData;
	private SortAdapter sortAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_sort_page);
		
		// The index arrives as a decimal string, so it is parsed before use.
		index = getIntent().getExtras().getString("index");
		int int_index = Integer.parseInt(index);
		
		Vector<BaiXingData> tempVectorBaiXingDatas = Square_Data.getInstance(this).getLocalSortDatas();
			// Guards against a null list or an index past its end; e.g. index 3 with three
			// categories finishes the activity.
			if(tempVectorBaiXingDatas!=null&&int_index<tempVectorBaiXingDatas.size()) {
			sortData =  tempVectorBaiXingDatas.get(int_index);
			
			//-----------------头部-----------------
			View temp_Sort_One_Top = findViewById(R.id.top_title_head);
			Button back_Button = (Button) temp_Sort_One_Top.findViewById(R.id.left_button);
			back_Button.setVisibility(View.VISIBLE);
			back_Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Square_Home_Sort_Activity.this.finish();
				}
			});
			TextView head_name = (TextView) temp_Sort_One_Top.findViewById(R.id.head_text);
			head_name.setText(""+sortData.getSelfName());
			View head_image =  temp_Sort_One_Top.findViewById(R.id.head_image);
			head_image.setVisibility(View.GONE);
			//-----------------搜索栏-------------
			final EditText search_input = (EditText) findViewById(R.id.search_input);
			Button searchButton = (Button) this.findViewById(R.id.search_button);
			searchButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Square_Home_Sort_Activity.this,
							Square_Home_Sort_List_Activity.class);
					intent.putExtra("title", "信息搜索");
					// type_index 2 marks a search within this category, which is passed as type.
					intent.putExtra("type_index", 2);
					intent.putExtra("type", sortData.getSelfKey());
					intent.putExtra("search_key", (""
							+ (search_input.getText().toString())));
					startActivity(intent);
				}
			});

			// --------------------------列表-------------------------------------
			listView = (ListView) findViewById(R.id.simple_list);
			sortAdapter = new SortAdapter(this);
			sortAdapter.showLeftIcon((byte)0);
			data_element = sortData.getDatas();
			sortAdapter.setVectorData(data_element);
			listView.setAdapter(sortAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int location, long id) {
					Intent intent = new Intent(Square_Home_Sort_Activity.this,
							Square_Home_Sort_List_Activity.class);
					// data_element is the same Vector given to the adapter, so list positions map
					// straight to its entries.
					Sort_Element temp_element = data_element.get(location);
					intent.putExtra("title", temp_element.getValues());
					// type_index 0 means browsing a subcategory: the row's value becomes the
					// title, and its key plus the category key select the listing.
					intent.putExtra("type_index", 0);
					intent.putExtra("key", temp_element.getKeys());
					intent.putExtra("type", sortData.getSelfKey());
					startActivity(intent);
				}
			});
		}else{
			this.finish();
		}
		
	}
}
