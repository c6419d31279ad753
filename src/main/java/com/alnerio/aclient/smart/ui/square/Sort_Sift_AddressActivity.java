/*
 * Lets the user pick one value for a single filter criterion. The index extra chooses the listed
 * string array and the header text: 0 regions, 1 prices chosen by parent and child type, 2 areas,
 * 3 layouts. A tap returns a display name and a code to Sort_SiftActivity, then the activity
 * finishes.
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

public class Sort_Sift_AddressActivity extends BaseActivity {
	private ListView listView;
	private SiftAdapter tempSiftAdapter;
	private int index;//0=地点，1=价格，2=面积，3=户型
	private String[] datas=null;
	private String  parent_type;
	private String   child_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.square_sort_sift_layout);
		
		Bundle bundle=this.getIntent().getExtras();
		
		parent_type=bundle.getString("parent_type");
		child_type=bundle.getString("child_type");

		index=bundle.getInt("index");
		
		View temp_Sift_Top=findViewById(R.id.top_title_head);
		Button back_Button=(Button)temp_Sift_Top.findViewById(R.id.left_button);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Sort_Sift_AddressActivity.this.finish();
			}
		});
		
		temp_Sift_Top.findViewById(R.id.head_image).setVisibility(View.GONE);

		listView=(ListView)findViewById(R.id.simple_list);
		
		if(index==0)//地址切换
		{	
			datas = getResources().getStringArray(R.array.square_ea);
			((TextView)temp_Sift_Top.
					findViewById(R.id.head_text)).setText("选择地点");
		}
		else if (index == 1)//价格
		{
			((TextView)temp_Sift_Top.
			findViewById(R.id.head_text)).setText("选择价格");
			
			// Within fcxx, the two sale types use the sale price array, and every other child
			// type, known or not, gets the short-rent array.
			if ("fcxx".equals(parent_type)) {
				if ("fcxx_csf".equals(child_type)|| "fcxx_qgf".equals(child_type)) 
				{
					datas = getResources().getStringArray(
							R.array.square_sell_price_name);
				}
				else if ("fcxx_hzf".equals(child_type)
						|| "fcxx_dzf".equals(child_type)
						|| "fcxx_czf".equals(child_type)
						|| "fcxx_qzf".equals(child_type)) 
				{
					datas = getResources().getStringArray(
							R.array.square_rent_short_price_name);

				}else
				{
					datas = getResources().getStringArray(
							R.array.square_rent_short_price_name);
					
				}
			} else if ("qzzp".equals(parent_type)) 
			{
				// For a parent type other than fcxx or qzzp, datas stays null.
				datas = getResources().getStringArray(
						R.array.square_job_price_name);
			}

		}
		else if(index==2)//面积
		{
			((TextView)temp_Sift_Top.
			findViewById(R.id.head_text)).setText("选择面积");
			datas = getResources().getStringArray(R.array.square_range_name);
			
		}
		else if(index==3)//户型
		{
			((TextView)temp_Sift_Top.
			findViewById(R.id.head_text)).setText("选择户型");
			datas = getResources().getStringArray(R.array.square_house_type);
		}
		
		// If no branch above filled datas, it is still null, and the adapter then shows zero rows.
		tempSiftAdapter=new SiftAdapter(this);
		tempSiftAdapter.setData(datas);
		listView.setAdapter(tempSiftAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent();
				intent.setClass(Sort_Sift_AddressActivity.this, 
						Sort_SiftActivity.class);
				Bundle b = new Bundle();
				
				// Row 0 is the no-filter choice: its name is the criterion's default and its code
				// is -1, the same values Sort_SiftActivity uses on reset.
				if(arg2==0)
				{	
					if(index==0)
					{	
						b.putString("name", "苏州");
					}
					else
					{	
						b.putString("name", "不限");
					}
					b.putString("value", "-1");
				}
				else
				{	
					b.putString("name", ""+Sort_Sift_AddressActivity
					.this.datas[arg2]);
					
					// Region codes are shifted down by one, so the first region after the default
					// row gets 0; other criteria use the row position. Example: tapping row 3
					// gives code 2 for a region and code 3 for a price.
					if(index==0)
					{	
						b.putString("value", ""+(arg2-1));
					}
					else
					{	
						b.putString("value", ""+arg2);
					}
				}
			
				intent.putExtras(b);
				// The criterion index is sent as the result code; Sort_SiftActivity ignores it and
				// uses its own saved row index.
				Sort_Sift_AddressActivity.this
				.setResult(Sort_Sift_AddressActivity.this.index, intent);

				Sort_Sift_AddressActivity.this.finish();
			}
		});
	}


}
