/*
 * Binds a Vector of ModeItemInf records to a list, one inflated row per record showing its
 * insurance code, product name, the getDw field and a producer line. setDatas swaps the backing
 * Vector and redraws; until it is called the list has no rows.
 */
package com.alnerio.aclient.smart.ui.medicine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.medicine.ModeItemInf;

import java.util.Vector;

public class AdapterMedicineDetail  extends BaseAdapter {
		private LayoutInflater mInflater;
		public AdapterMedicineDetail(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return modeItemInf_Datas!=null?modeItemInf_Datas.size():0;
		}
		/**
		 * Held by reference exactly as passed to setDatas; null counts as an empty list.
		 */
		private Vector<ModeItemInf> modeItemInf_Datas;
		public void setDatas(Vector<ModeItemInf> modeItem_Datas){
			this.modeItemInf_Datas = modeItem_Datas;
			this.notifyDataSetChanged();
		}

		@Override
		public ModeItemInf getItem(int index) {
			return modeItemInf_Datas.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int index, View converView, ViewGroup parent) {
			// A recycled row keeps the texts and visibility of the record it showed before, so
			// every field below is written again.
			if(converView==null){
				converView = mInflater.inflate(R.layout.midicine_detail_item, null);
			}
			TextView m_title = (TextView) converView.findViewById(R.id.medicine_name);
			final ModeItemInf tempModeItemInf = getItem(index);
			((TextView)converView.findViewById(R.id.medicine_number)).setText("医保编码:"+tempModeItemInf.getCpmbm());
			((TextView)converView.findViewById(R.id.medicine_name)).setText(""+tempModeItemInf.getCpm());
			((TextView)converView.findViewById(R.id.medicine_else)).setText(""+tempModeItemInf.getDw());
			// Reset to visible first because a recycled row may have had this line hidden. The
			// trimmed producer description is preferred, the supplier description is the fallback,
			// and the line is hidden when both are null or blank.
			converView.findViewById(R.id.medicine_address).setVisibility(View.VISIBLE);
			if(tempModeItemInf.getScs_desc()!=null&&!"".equals(tempModeItemInf.getScs_desc().trim())){
				((TextView)converView.findViewById(R.id.medicine_address)).setText("生产企业:"+tempModeItemInf.getScs_desc().trim());
			}else{
				if(tempModeItemInf.getGys_desc()!=null&&!"".equals(tempModeItemInf.getGys_desc().trim())){
					((TextView)converView.findViewById(R.id.medicine_address)).setText("生产企业:"+tempModeItemInf.getGys_desc().trim());
				}else{
					converView.findViewById(R.id.medicine_address).setVisibility(View.GONE);
				}
			}
			m_title.setText(tempModeItemInf.getCpm());
			return converView;
		}

	}
