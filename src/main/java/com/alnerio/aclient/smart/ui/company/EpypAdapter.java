/*
 * Shows a list of CateItem rows, each with its name and, depending on a mode value, an icon chosen
 * by the item's id. setData replaces the list and the mode together and triggers a redraw. getView
 * then fills rows, reusing views through a ViewHolder stored in each view's tag. Mode 0 hides the
 * icon, and mode 1 picks it from a fixed table of ids.
 */
package com.alnerio.aclient.smart.ui.company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.List;

public class EpypAdapter extends BaseAdapter {
    /**
     * Null until setData runs, and getCount and getItem treat null as an empty list.
     */
    private List<CateItem> lists = null;
    private Context context;
    private LayoutInflater listContainer;
    /**
     * Row display mode, where 0 hides icons and 1 shows an id-based icon. The constructor starts
     * it at 0.
     */
    private int apType;

    public EpypAdapter(Context ct) {
        context = ct;
        listContainer = LayoutInflater. from(context);
        apType = 0;
    }

    /**
     * Both the mode and the list are set before notifying, so the redraw that follows sees both
     * new values. The list is kept by reference.
     */
    public void setData(List<CateItem> list, int aptype) {
        apType = aptype;
        lists = list; 
        notifyDataSetChanged();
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
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    /**
     * Caches the two child views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView tvname;
        ImageView ivicon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and given a holder only when there is no view to recycle. Otherwise
        // the holder is read back from the tag.
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.ep_item, null);
            holder = new ViewHolder();
            holder.tvname = (TextView) convertView.findViewById(R.id.tvepname);
            holder.ivicon = (ImageView) convertView.findViewById(R.id.ivepIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CateItem item = lists.get(position);
        holder.tvname.setText(item.getName());
        if (apType == 0) {
            holder.ivicon.setVisibility(View.GONE);
        } else if (apType == 1) {
            // pick the icon by category id, falling back to the default one
            int id = R.drawable.comq;
            // Ids are compared as longs. For example, id 21004 gets comb, while any id not in this
            // chain keeps comq.
            if (item.getId() == 21758L) {
                id = R.drawable.comk;
            } else if (item.getId() == 23711L) {
                id = R.drawable.comm;
            } else if (item.getId() == 23140L) {
                id = R.drawable.comn;
            } else if (item.getId() == 23864L) {
                id = R.drawable.comc;
            } else if (item.getId() == 21413L) {
                id = R.drawable.comh;
            } else if (item.getId() == 24060L) {
                id = R.drawable.comd;
            } else if (item.getId() == 24196L) {
                id = R.drawable.como;
            } else if (item.getId() == 21473L) {
                id = R.drawable.comi;
            } else if (item.getId() == 21660L) {
                id = R.drawable.comj;
            } else if (item.getId() == 21004L) {
                id = R.drawable.comb;
            } else if (item.getId() == 21920L) {
                id = R.drawable.coml;
            } else if (item.getId() == 22187L) {
                id = R.drawable.comr;
            } else if (item.getId() == 20001L) {
                id = R.drawable.coma;
            } else if (item.getId() == 24333L) {
                id = R.drawable.comt;
            }
            holder.ivicon.setImageResource(id);
            // Set visible here because a recycled row may have been hidden while in mode 0.
            holder.ivicon.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
}
