/*
 * Supplies list rows for ComItem companies, showing the name plus address and telephone lines that
 * are hidden when empty. setData installs the caller's list and may append a "更多..." row with id
 * -1. getView recognises that id and centers the row's text without the icon.
 */
package com.alnerio.aclient.smart.ui.company;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.List;

public class ComsAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater listContainer;
	/**
	 * Holds the caller's list itself, not a copy; a null list shows no rows.
	 */
	private List<ComItem> lists = null;

	public ComsAdapter(Context ct) {
		context = ct;
		listContainer = LayoutInflater.from(context);
	}

	/**
	 * The "more" row is appended only when type is neither 1 nor 4 and the length is a multiple of
	 * 10: 10 items become 11 rows, while 7 items stay 7. It is added to the caller's list object.
	 */
	public void setData(List<ComItem> list, int type) {
		if (list != null && list.size() > 0 && type != 1 && type != 4) {

			ComItem tmpend = new ComItem();
			tmpend.setName("更多...");
			tmpend.setTag(type);

			// Id -1 is the marker getView uses to style the "more" row.
			tmpend.setId(-1);
			lists = list;
			if (list.size() % 10 == 0)
				lists.add(tmpend);
		} else
			lists = list;
		this.notifyDataSetChanged();
	}

	public List<ComItem> getDatas() {

		return lists;
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists != null ? lists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			// 获取coms_item布局文件的视图
			convertView = listContainer.inflate(R.layout.coms_item, null);

			holder = new ViewHolder();
			holder.tvname = (TextView) convertView.findViewById(R.id.tvepname);
			holder.tvaddr = (TextView) convertView.findViewById(R.id.tvaddr);
			holder.tvtel = (TextView) convertView.findViewById(R.id.tvtel);
			holder.ivmore = (ImageView) convertView
					.findViewById(R.id.ivepIcon);

			// 设置控件集到convertView
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ComItem item = lists.get(position);
		holder.tvname.setText(item.getName());

		// Both branches set gravity and icon visibility because a recycled view keeps whatever the
		// previous row set.
		if(item.getId() == -1)
		{
			holder.tvname.setGravity(Gravity.CENTER);
			holder.ivmore.setVisibility(View.GONE);
		}else
		{
			holder.tvname.setGravity(Gravity.LEFT);
			holder.ivmore.setVisibility(View.VISIBLE);
			holder.ivmore.setBackgroundResource(R.drawable.life_list_more);
		}
		
		// An empty or null address hides the line instead of showing a bare label.
		if(TextUtils.isEmpty(item.getAddr()))
			holder.tvaddr.setVisibility(View.GONE);
		else{
			holder.tvaddr.setVisibility(View.VISIBLE);
			holder.tvaddr.setText("地址:"+item.getAddr());
		}
		if(TextUtils.isEmpty(item.getTel()))
			holder.tvtel.setVisibility(View.GONE);
		else{
			holder.tvtel.setVisibility(View.VISIBLE);
			holder.tvtel.setText("电话:"+item.getTel());
		}
		return convertView;
	}

	class ViewHolder {

		TextView tvname;
		TextView tvaddr;
		TextView tvtel;
		ImageView ivmore;
	}
}
