/*
 * Binds a list of shop reviews to rows of the businessshop_inf_commer_list layout. The caller
 * hands in the whole review Vector through setData, which refreshes the list. getView then fills
 * each row from the review at that position, putting fallbacks in place of blank or missing
 * fields.
 */
package com.alnerio.aclient.smart.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.Vector;

/***
 * 加载商户评论配置器
 * 
 *
 */
public class Businessshop_inf_commer_list_Adapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Null until setData is called; getCount reports 0 in the meantime, so the list asks for no
	 * rows.
	 */
	private Vector<BusinessShopComment> comment_Datas;// 存放商户评论信息
	public Businessshop_inf_commer_list_Adapter(LayoutInflater mInflater) {
		super();
		this.mInflater = mInflater;
	}
	public void setData(Vector<BusinessShopComment> comment_Datas){
		this.comment_Datas = comment_Datas;
		this.notifyDataSetChanged();
	}
	public int getCount() {
		return comment_Datas != null? comment_Datas.size():0;
	}
	public BusinessShopComment getItem(int position) {
		return comment_Datas.get(position);
	}
	public long getItemId(int position) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = mInflater.inflate(R.layout.businessshop_inf_commer_list,null);
		// The row layout's inf_more view is hidden on every row, including recycled ones.
		convertView.findViewById(R.id.inf_more).setVisibility(View.GONE);
		BusinessShopComment businessShopComment = getItem(position);
		// A null, empty or whitespace-only nickname shows as 匿名 instead.
		if(businessShopComment.getNickName() != null && !"".equals(businessShopComment.getNickName().trim()) )
			((TextView)convertView.findViewById(R.id.nickName)).setText(""+businessShopComment.getNickName());
		else
			((TextView)convertView.findViewById(R.id.nickName)).setText("匿名");
		((TextView)convertView.findViewById(R.id.create_time)).setText(""+businessShopComment.getCreateTime());
		// Star text that is null, blank or the word null in any letter case gives a rating of 1;
		// any other text is parsed, so "4.5" shows four and a half stars.
		if(businessShopComment.getStarLevel() != null && !"".equals(businessShopComment.getStarLevel().trim()) && !"null".equalsIgnoreCase(businessShopComment.getStarLevel().trim()) )
			((RatingBar)convertView.findViewById(R.id.leve_bar)).setRating(Float.parseFloat(businessShopComment.getStarLevel()) );
		else
			((RatingBar)convertView.findViewById(R.id.leve_bar)).setRating(1 );
		// With no usable price the line is set to empty text, so a recycled row does not keep the
		// previous review's price.
		if(businessShopComment.getAvgPrice() != null && !"".equals(businessShopComment.getAvgPrice().trim()) && !"null".equalsIgnoreCase(businessShopComment.getAvgPrice().trim()))
			((TextView)convertView.findViewById(R.id.arage_name)).setText("人均消費 :" + businessShopComment.getAvgPrice());
		else
			((TextView)convertView.findViewById(R.id.arage_name)).setText("");
		if(businessShopComment.getComment() != null && !"".equals(businessShopComment.getComment().trim()) && !"null".equalsIgnoreCase(businessShopComment.getComment().trim()) )
			((TextView)convertView.findViewById(R.id.comment)).setText(""+businessShopComment.getComment());
		else
			((TextView)convertView.findViewById(R.id.comment)).setText("");
		return convertView;
	}
}
