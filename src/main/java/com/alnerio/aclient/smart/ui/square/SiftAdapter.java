/*
 * Backs a filter list from one of two sources: a vector of key/value pairs shown in two text
 * columns, or a plain string array shown in one column. Each setData call picks the source and the
 * row layout through the isSimple mode, then refreshes the list.
 */
package com.alnerio.aclient.smart.ui.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.Vector;

public class SiftAdapter extends BaseAdapter {

	private LayoutInflater mInflater;	
	private Vector<Sort_Element> Vector_datas;
	private String[] array_datas;
	/**
	 * Stays -1 until a setData call, so getCount reports zero rows before that; 0 selects the
	 * vector source and 1 the array source.
	 */
	private int  isSimple=-1;
	
	public SiftAdapter(Context context){
		this.mInflater=LayoutInflater.from(context);
	}

	public void setData(Vector<Sort_Element> datas){
		Vector_datas=datas;
		isSimple=0;
		notifyDataSetChanged();
	}
	
	public void setData(String[] datas){
		array_datas=datas;
		isSimple=1;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		// The count follows the data set chosen by the most recent setData call.
		return  isSimple==0 && Vector_datas != null ? Vector_datas.size() : isSimple==1 && array_datas!=null? array_datas.length:0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh view is inflated, with the layout for the current mode; a recycled view is
		// used as it comes.
		if(convertView==null){
			
			if(isSimple==0)
			{
				convertView=mInflater.inflate(R.layout.square_sift_list_item, null);	
			}
			else if(isSimple==1)
			{	
				convertView=mInflater.inflate(R.layout.square_sift_list_item2, null);	
			}
			
		}
		
		// Both the null check and the mode must match, so a vector left from an earlier setData is
		// ignored once array mode has been chosen.
		if(Vector_datas!=null && isSimple==0)
		{	
			Sort_Element tempSort_Element=Vector_datas.get(position);
			((TextView)(convertView.findViewById(R.id.left_mesage)))
			.setText(tempSort_Element.getKeys());
			
			((TextView)convertView.findViewById(R.id.right_msg)).setText(tempSort_Element.getValues());
		}
		else if(array_datas!=null && isSimple==1)
		{	
			((TextView)(convertView.findViewById(R.id.msg))).setText(array_datas[position]);
		}
		
		return convertView;
	}
	
}
