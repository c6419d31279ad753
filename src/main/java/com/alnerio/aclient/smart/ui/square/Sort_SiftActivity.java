/*
 * Shows the filter criteria for one listing category and turns them into search extras. getData
 * builds the rows: region first, then salary for qzzp, or price, area and layout otherwise, each
 * with a display value and a code of -1. Tapping a row saves its index in data_index and opens
 * Sort_Sift_AddressActivity for a result, and onActivityResult writes the returned name and code
 * into that row. Reset restores the defaults, and submit sends up to four codes as qy, ca, cb and
 * cc to the result list.
 */
package com.alnerio.aclient.smart.ui.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.Vector;

public class Sort_SiftActivity extends BaseActivity {
	
	private ListView  listView;
	private SiftAdapter  tempSiftAdapter;
	private Vector<Sort_Element> Vector_datas;
	private int data_index=-1;
	private String  parent_type;
	private String   child_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.square_sort_sift_layout);
		// The launching intent must carry extras with parent_type, because getData calls equals on
		// it.
		Bundle bundle= this.getIntent().getExtras();
		parent_type=bundle.getString("parent_type");
		child_type=bundle.getString("child_type");
		
		View temp_Sift_Top=findViewById(R.id.top_title_head);
		Button back_Button=(Button)temp_Sift_Top.findViewById(R.id.left_button);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Sort_SiftActivity.this.finish();
			}});
		
		((TextView)temp_Sift_Top.findViewById(R.id.head_text)).setText("信息筛选");
		temp_Sift_Top.findViewById(R.id.head_image).setVisibility(View.GONE);
		
		Button reset_Button=(Button)temp_Sift_Top.findViewById(R.id.right_button);
		reset_Button.setVisibility(View.VISIBLE);
		reset_Button.setText("重置");
		
		reset_Button.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				reSetValues();
			}});
		
		Button  submit_Button=(Button)findViewById(R.id.submit_bt);
		submit_Button.setText("确定");
		submit_Button.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent  intent=new Intent(Sort_SiftActivity.this,
						Square_Home_Sort_List_Activity.class);
				
				intent.putExtra("title", "筛选结果");
				// Concatenating with an empty string turns a null type into the text null rather
				// than passing null.
				intent.putExtra("parent_type", ""+parent_type);
				intent.putExtra("child_type", ""+child_type);
				intent.putExtra("type_index",3);
				intent.putExtra("search_key", "");
				
				// Positions map to keys in order: 0 to qy, 1 to ca, 2 to cb, 3 to cc, and absent
				// positions send -1. For qzzp only two rows exist, so ca carries the salary code
				// and cb and cc are -1.
				int size=Vector_datas.size();
				if(size>0)
				{
					intent.putExtra("qy",Vector_datas.get(0).getOtherValues());
				}else{
					intent.putExtra("qy","-1");
				}
				
				if(size>1)
				{
					intent.putExtra("ca",Vector_datas.get(1).getOtherValues());
				}else{
					intent.putExtra("ca","-1");
				}
				
				if(size>2)
				{
					intent.putExtra("cb",Vector_datas.get(2).getOtherValues());
				}else{
					intent.putExtra("cb","-1");
				}
				
				if(size>3)
				{
					intent.putExtra("cc",Vector_datas.get(3).getOtherValues());
				}
				else{
					intent.putExtra("cc","-1");
				}
				
				startActivity(intent);
			}});

		listView=(ListView)findViewById(R.id.simple_list);
		tempSiftAdapter=new SiftAdapter(this);
		tempSiftAdapter.setData(getData());
		listView.setAdapter(tempSiftAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent  intent=new Intent(Sort_SiftActivity.this,
						Sort_Sift_AddressActivity.class);
				intent.putExtra("index", arg2);
				intent.putExtra("parent_type", ""+parent_type);
				intent.putExtra("child_type", ""+child_type);
				// Saved so onActivityResult knows which row the returned choice belongs to; the
				// request code is not checked there.
				data_index=arg2;
				startActivityForResult(intent, 2);
			}

		});
	}
	
	
	private Vector<Sort_Element> getData(){
		
		// Replaces the field on each call, so the adapter, submit and the result handler all work
		// on this same vector.
		Vector_datas=new Vector<Sort_Element>();
		Sort_Element tempSort_Element=
			new Sort_Element("区域:", "苏州");
		tempSort_Element.setOtherValues("-1");
		Vector_datas.add(tempSort_Element);


		
		if(parent_type.equals("qzzp")){
			//招聘时候
			Sort_Element tempSort_Element1=
				new Sort_Element("薪水范围:", "不限");
			tempSort_Element1.setOtherValues("-1");
			Vector_datas.add(tempSort_Element1);
			
		}else{
			
			Sort_Element tempSort_Element1=
				new Sort_Element("价格:", "不限");

			tempSort_Element1.setOtherValues("-1");
			Vector_datas.add(tempSort_Element1);
			
			Sort_Element tempSort_Element2=
				new Sort_Element("面积:", "不限");

			tempSort_Element2.setOtherValues("-1");
			Vector_datas.add(tempSort_Element2);
			
			Sort_Element tempSort_Element3=
				new Sort_Element("户型:", "不限");

			tempSort_Element3.setOtherValues("-1");
			Vector_datas.add(tempSort_Element3);
		}
		
		return Vector_datas;
	}
	
	/**
	 * Restores the getData defaults: row 0 gets the region default, every other row the no-limit
	 * text, and every code goes back to -1. data_index returns to its state before any row was
	 * tapped.
	 */
	private void reSetValues()
	{	
		data_index=-1;
		if(Vector_datas!=null)
		{	
			int size=Vector_datas.size();
			for(int i=0;i<size;i++)
			{	
				Sort_Element tempSort_Element=Vector_datas.get(i);
				if(i==0)
				{	
					tempSort_Element.setValues("苏州");
				}else
				{	
					tempSort_Element.setValues("不限");
				}
				tempSort_Element.setOtherValues("-1");
			}
			
			if(tempSiftAdapter!=null)
			{
				tempSiftAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 子菜单返回结果处理方法
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that carries data is applied, whatever its request and result codes. Example:
		// picking the third price entry sets the row text to that entry and its code to 2.
		if(data_index>-1 && data!=null)
		{	
			Sort_Element tempSort_Element=
				Vector_datas.get(data_index);
			Bundle  b=data.getExtras();
			String name=b.getString("name");
			String temp_value=b.getString("value");
			
			tempSort_Element.setValues(name);
			tempSort_Element.setOtherValues(temp_value);
			tempSiftAdapter.notifyDataSetChanged();
		}
	}

}
