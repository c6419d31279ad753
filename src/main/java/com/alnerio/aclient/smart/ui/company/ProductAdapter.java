/*
 * Shows ProductItem rows with four text fields each, for name, summary, description and price, and
 * each field is prefixed with a fixed label. setData swaps in a new list and triggers a redraw.
 * getDatas hands back that same list. getView fills rows, reusing views through a ViewHolder kept
 * in each view's tag.
 */
package com.alnerio.aclient.smart.ui.company;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
    /**
     * Null until setData runs, and getCount reports 0 in that case.
     */
    private List<ProductItem> lists = null;
    private Context context;
    private LayoutInflater listContainer;

    public ProductAdapter(Context ct) {
        context = ct;
        listContainer = LayoutInflater. from(context);
    }

    public void setData(List<ProductItem> list) {
        lists = list; 
        notifyDataSetChanged();
    }
    
    /**
     * Returns the same list reference that was given to setData, not a copy.
     */
    public List<ProductItem> getDatas() {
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
        return position;
    }

    class ViewHolder {
        TextView tvname;
        TextView tvsumm;
        TextView tvcontent;
        TextView tvprice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The four text views are looked up and cached only when a new row is inflated. Recycled
        // rows take their holder from the tag.
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.coms_product, null);
            holder = new ViewHolder();
            holder.tvname = (TextView) convertView.findViewById(R.id.tvppname);
            holder.tvsumm = (TextView) convertView.findViewById(R.id.tvsummary);
            holder.tvcontent = (TextView) convertView.findViewById(R.id.tvcontent);
            holder.tvprice = (TextView) convertView.findViewById(R.id.tvpprice);
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductItem item = lists.get(position);
        holder.tvname.setText("商品名:"+item.getName());
        holder.tvsumm.setText("商品简介:"+item.getSummary());
        // The content is parsed as HTML and flattened to plain text so that tags are not shown.
        // Because trim is applied after the label is added, it only removes whitespace at the end
        // of the text.
        holder.tvcontent.setText(("商品描述:"+Html.fromHtml(item.getContent()).toString()).trim());
        holder.tvprice.setText("价格:"+item.getPrice());
        return convertView;
    }
}
