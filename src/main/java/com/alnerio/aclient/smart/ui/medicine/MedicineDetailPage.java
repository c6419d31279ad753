/*
 * Fills and toggles a product detail panel that sits in the activity's layout under detail_page
 * and takes the place of a sibling view while shown. The constructor looks up the panel and wires
 * its back button to hide it again. showItemInf rebuilds two row groups from one ModeItemInf, each
 * row made by setItemDetail. setVisible swaps the panel with the sibling; filling the rows does
 * not itself show the page.
 */
package com.alnerio.aclient.smart.ui.medicine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.medicine.ModeItemInf;

/**
 * 药品详细信息页面
 */
public class MedicineDetailPage {
	private MedicineMainActivity rootActivity;
	private View currentView;
	/**
	 * The view hidden while this page is shown and restored when it closes.
	 */
	private View brothersView;
	private LayoutInflater mInflater;
	private ScrollView list_deatail_inf_panel;
	private LinearLayout list_deatail_inf;
	
	public MedicineDetailPage(MedicineMainActivity rootActivity, LayoutInflater inflater,View brothersView){
		this.rootActivity = rootActivity;
		this.mInflater = inflater;
		this.brothersView = brothersView;
		init();
	}
	/**
	 * Requires the activity's current layout to contain detail_page with its title bar, back
	 * button and scroll panel; otherwise findViewById returns null and the calls below throw.
	 */
	private void init(){
		currentView = rootActivity.findViewById(R.id.detail_page);
		Button back_Button = (Button) currentView.findViewById(R.id.btnQuit);
		((TextView)currentView.findViewById(R.id.grid_title_name)).setText("产品详情");
		back_Button.setText("返回");
		back_Button.setOnClickListener(new View.OnClickListener() {// 关闭详情页
			public void onClick(View v) {
			    setVisible(false);
			}
		});
		list_deatail_inf_panel = (ScrollView) currentView.findViewById(R.id.detail_scrool_panel);
		list_deatail_inf = (LinearLayout) list_deatail_inf_panel.findViewById(R.id.detail_panel);
	}
	
	/**
	 * 显示产品详细信息
	 * @param tempModeItem
	 */
	public void showItemInf(ModeItemInf tempModeItem){
		list_deatail_inf_panel.setVisibility(View.VISIBLE);
		// A null item leaves the previous rows in place and only makes the scroll panel visible.
		if(tempModeItem!=null){
			LinearLayout part_1 = (LinearLayout) list_deatail_inf_panel.findViewById(R.id.detail_panel_part1);
			// Cleared first so repeated calls replace the rows instead of appending to the
			// previous item's rows.
			part_1.removeAllViews();
			part_1.addView(setItemDetail("产品名:",""+tempModeItem.getCpm(),true));
			part_1.addView(setItemDetail("商品名:",""+tempModeItem.getSpm(),true));
			part_1.addView(setItemDetail("中文通用名:",""+tempModeItem.getZwtym(),true));
			part_1.addView(setItemDetail("英文通用名:",""+tempModeItem.getYwtym(),true));
			part_1.addView(setItemDetail("产品名编码:",""+tempModeItem.getCpmbm(),true));
			part_1.addView(setItemDetail("是否基药:",""+tempModeItem.getJy_desc(),true));
			// The price row is left out entirely when the field is null or blank. A non-numeric string
			// makes Double.parseDouble throw NumberFormatException.
			if(tempModeItem.getZbj()!=null&&!"".equals(tempModeItem.getZbj().trim())){
			   double money = Double.parseDouble(tempModeItem.getZbj());
			   // Prices are read as hundredths of a yuan: "1250" gives 1250/100 = 12.5 元. Zero or
			   // a negative value prints 暂无 instead of a price.
			   if(money>0){
			      part_1.addView(setItemDetail("中标价格:",(money/100)+" 元",true));
			   }else{
			      part_1.addView(setItemDetail("中标价格:","暂无",true));
			   }
			}
			if(tempModeItem.getZblsj()!=null&&!"".equals(tempModeItem.getZblsj().trim())){
				 double money = Double.parseDouble(tempModeItem.getZblsj());
				   if(money>0){
				      part_1.addView(setItemDetail("中标零售价:",(money/100)+" 元",true));
				   }else{
				      part_1.addView(setItemDetail("中标零售价:","暂无",true));
				   }				
			}
			if(tempModeItem.getZglsj()!=null&&!"".equals(tempModeItem.getZglsj().trim())){
				 double money = Double.parseDouble(tempModeItem.getZglsj().trim());
				   if(money>0){
				      part_1.addView(setItemDetail("最高零售价:",(money/100)+" 元",true));
				   }else{
				      part_1.addView(setItemDetail("最高零售价:","暂无",true));
				   }				
			}
			// The last row of each group passes false so no separator line follows it.
			part_1.addView(setItemDetail("规格:",""+tempModeItem.getGg(),false));
			LinearLayout part_2 = (LinearLayout) list_deatail_inf_panel.findViewById(R.id.detail_panel_part2);
			part_2.removeAllViews();
			part_2.addView(setItemDetail("支付类别:",""+tempModeItem.getZflb_desc(),true));
			part_2.addView(setItemDetail("转换比:",""+tempModeItem.getZhb(),true));
			part_2.addView(setItemDetail("标注剂型:",""+tempModeItem.getJx_desc(),true));
			part_2.addView(setItemDetail("包装材质:",""+tempModeItem.getDw(),true));
			part_2.addView(setItemDetail("生产企业:",""+tempModeItem.getScs_desc(),true));
			part_2.addView(setItemDetail("销售企业:",""+tempModeItem.getGys_desc(),true));
			part_2.addView(setItemDetail("是否处方药:",""+tempModeItem.getCfy_desc(),true));
			part_2.addView(setItemDetail("批准文号:",""+tempModeItem.getYppzwh(),false));
		}
	}
	/***
	 * 显示的数据项目
	 * @param name
	 * @param value
	 * @param isLine
	 * @return
	 */
	private View setItemDetail(String name,String value,boolean isLine){
		// Inflated without a parent, so the row gets its layout params from the LinearLayout it is
		// later added to.
		View itemView = mInflater.inflate(R.layout.midicine_detail_item_inf, null);
		((TextView)itemView.findViewById(R.id.name)).setText(name);
		// Blank or whitespace-only values are shown as 暂无; other values are shown with their
		// original spacing.
		if(value!=null&&!"".equals(value.trim())){
				((TextView)itemView.findViewById(R.id.value)).setText(value);
		}else{
				((TextView)itemView.findViewById(R.id.value)).setText("暂无");
		}
		// Both branches set visibility explicitly, so the result does not depend on the layout's
		// default for the separator.
		if(!isLine){
			itemView.findViewById(R.id.space_line).setVisibility(View.GONE);
		}else{
			itemView.findViewById(R.id.space_line).setVisibility(View.VISIBLE);
		}
		return itemView;
	}
	/**
	 * 设置界面的显示情况
	 * @param isvisibile
	 */
	public void setVisible(boolean isvisibile){
			// The two views are kept mutually exclusive: after each call exactly one of them is
			// visible.
			if(isvisibile){
		    	brothersView.setVisibility(View.GONE);
		        currentView.setVisibility(View.VISIBLE);
			}else{
				brothersView.setVisibility(View.VISIBLE);
		        currentView.setVisibility(View.GONE);
			}
	}
}
