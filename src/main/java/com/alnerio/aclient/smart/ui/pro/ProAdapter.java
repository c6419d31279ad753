/*
 * Adapts a two-level list of ProItem groups, each holding its ProSubItem children, to an
 * expandable list widget. Until setData supplies a non-null list, every count is zero and every
 * getter returns null. Each row is a platform one-line TextView showing the item title, and group
 * rows swap their trailing icon with the expanded state. Ids are plain positions, and hasStableIds
 * reports false.
 */
package com.alnerio.aclient.smart.ui.pro;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.List;

public class ProAdapter extends BaseExpandableListAdapter {

    /**
     * Stays null until setData is called, so each accessor checks it first.
     */
    List<ProItem> pItems = null;
    LayoutInflater mInflater;
    Context mContext;

    ProAdapter(Context ct) {
        mContext = ct;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only the reference is stored, so later changes by the caller show up at the next redraw.
     */
    public void setData(List<ProItem> prItems) {
        pItems = prItems;
        // Makes the expandable list query the counts again and rebuild its rows.
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No bounds check here; positions are only valid because getChildrenCount limits the
        // children asked for.
        return pItems != null ? pItems.get(groupPosition).getPsitems()
                .get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, for example child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        TextView tvtext = (TextView) mInflater.inflate(
                android.R.layout.simple_expandable_list_item_1, null);
        tvtext.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.pro_sp_sel));
        tvtext.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.life_list_more, 0);
        tvtext.setTextColor(Color.BLACK);
        tvtext.setPadding(15, 8, 10, 8);
        tvtext.setTextSize(18);
        ProSubItem psItem = (ProSubItem) getChild(groupPosition, childPosition);
        // Concatenating with an empty string turns a null title into the text "null".
        tvtext.setText("" + psItem.getTitle());

        return tvtext;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return pItems != null ? pItems.get(groupPosition).getPsitems().size()
                : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {


        TextView tvtext = (TextView) mInflater.inflate(
                android.R.layout.simple_expandable_list_item_1, null);
        tvtext.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.pro_ep_sel));
        tvtext.setTextColor(0XFF0065B7);
        tvtext.setPadding(10, 10, 10, 10);
        ProItem pItem = (ProItem) getGroup(groupPosition);
        tvtext.setText("" + pItem.getTitle());
        tvtext.setTextSize(20);
        // The list redraws the group view on expand and collapse, so this choice flips the arrow
        // each time.
        if (isExpanded) {
            tvtext.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mContext.getResources().getDrawable(R.drawable.travel_selected_true), null);
        } else {
            tvtext.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mContext.getResources().getDrawable(R.drawable.travel_selected), null);
        }

        return tvtext;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions and change meaning whenever setData replaces the list.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True lets child clicks reach the list's child click listener.
        return true;
    }
}
