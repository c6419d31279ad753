/*
 * Shows hotline entries in an expandable list. Each group is a HotlineTypeInfo shown by its
 * category, and its children are the HotlineInfo items from its hotline list, each shown as a
 * title and a phone number. setData replaces the group list and triggers a redraw. Group rows are
 * built and styled in code with an arrow that reflects the expanded state, while child rows are
 * inflated from a layout and reused.
 */
package com.alnerio.aclient.smart.ui.convenience;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.List;

public class ConvenienceAdapter extends BaseExpandableListAdapter {

    /**
     * Null until setData runs, and the group and child counts report 0 in that case.
     */
    List<HotlineTypeInfo> pItems = null;
    Context mContext;
    LayoutInflater mInflater;
    
    ConvenienceAdapter(Context ct) {
        mContext = ct;
        mInflater = LayoutInflater.from(mContext);
    }
    
    public void setData(List<HotlineTypeInfo> prItems) {
        pItems = prItems;
        notifyDataSetChanged();
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return pItems != null ? pItems.get(groupPosition).getHotlineListDatas().get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions only, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.convenience_list_item, null);             
            // The selector background is set only when a row is first inflated, and recycled rows
            // keep it.
            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pro_sp_sel));
        }
        final HotlineInfo psItem = (HotlineInfo) getChild(groupPosition, childPosition);
        final TextView tvname = (TextView) convertView.findViewById(R.id.title);
        // Concatenating with an empty string turns any value into text, so a null value is shown
        // as "null".
        tvname.setText(""+psItem.getTitle());
        final TextView tvphone = (TextView) convertView.findViewById(R.id.phone);
        tvphone.setText(""+psItem.getPhone());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the list, the group or the group's hotline list is null, so a missing
        // category simply shows no children.
        return pItems != null && pItems.get(groupPosition) != null && pItems.get(groupPosition).getHotlineListDatas() != null ? pItems.get(groupPosition).getHotlineListDatas().size() : 0;
    }

    @Override
    public HotlineTypeInfo getGroup(int groupPosition) {
        return pItems != null ? pItems.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return pItems != null ? pItems.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // A fresh TextView is inflated on every call and convertView is not reused, so all the
        // styling below is applied each time.
        final TextView tvtext = (TextView)  mInflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
        tvtext.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.convenience_sel));
        tvtext.setTextColor(Color.BLACK);
        tvtext.setPadding(10, 10, 10, 10);
        tvtext.setTextSize(18);  
        final HotlineTypeInfo pItem = getGroup(groupPosition);
        
        // Swaps the right-hand drawable between two images to show whether the group is open.
        if (isExpanded)
            tvtext.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.travel_selected_true), null);
        else
            tvtext.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.travel_selected), null);
        
        tvtext.setText(""+pItem.getCategory());
        return tvtext;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      // Every child row can be selected, so clicks on hotline entries are delivered.
      return true;
    }

}
