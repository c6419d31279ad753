/*
 * Binds a list of CenterItem entries to rows of the person_center_item layout for a list view.
 * setData swaps in the list and a flag, then triggers a redraw. getView then renders each row,
 * choosing its info text and background by the item's key. Row views are reused through a
 * ViewHolder stored in the view tag.
 */
package com.alnerio.aclient.smart.sync.syncadapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.List;

/**
 * Person page item display
 */
public class PersonAdapter extends BaseAdapter{
	private Context context;
	private List<CenterItem> cItens;
	private LayoutInflater listContainer;
	/**
	 * When false, the row keyed "personsend" gets a flat background colour instead of the wset_sel
	 * drawable.
	 */
	private boolean hasNum;
	public PersonAdapter(Context c){
		context=c;
        listContainer = LayoutInflater.from(context);
	}
	/**
	 * The list is kept by reference, so later changes to it show only after another setData or
	 * notifyDataSetChanged call.
	 */
	public void setData(List<CenterItem> ceItens,boolean hasnum){
		cItens=ceItens;
		hasNum=hasnum;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return cItens!=null?cItens.size():0;
	}

	@Override
	public Object getItem(int position) {
		return cItens!=null?cItens.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
		// A row is inflated and its two TextViews cached in a new ViewHolder only when no recycled
		// view is offered; otherwise the holder is read back from the tag.
		if(convertView == null){
            convertView = listContainer.inflate(R.layout.person_center_item, null);
            viewHolder = new ViewHolder();

            viewHolder.tvmdname = (TextView)convertView.findViewById(R.id.tvmdName);
            viewHolder.tvmdinfo = (TextView)convertView.findViewById(R.id.tvmdinfo);

            //set view tag
            convertView.setTag(viewHolder);
        }else {
            //get view tag
           	viewHolder = (ViewHolder)convertView.getTag();
        }
		CenterItem cItem = cItens.get(position);
    	viewHolder.tvmdname.setText(cItem.getMdName());
    	
    	// The key must be non-null, because equals is called on it. For "loveprint" the info line
    	// shows mdState inside a coloured HTML span, so a null state is rendered as the text null.
    	if(cItem.getMdKey().equals("loveprint")){
    		 viewHolder.tvmdinfo.setText(Html.fromHtml("当前状态: <font color=\"#004B97\">" + cItem.getMdState() + "</font>"));
    	}else{
    		 viewHolder.tvmdinfo.setText(cItem.getMdinfo());
    	}

		// Both branches set a background, so a recycled row never keeps the background of the row
		// it showed before.
		if(cItem.getMdKey().equals("personsend")&&!hasNum){
			convertView.setBackgroundColor(0xffd0d0d0);
		}else
			convertView.setBackgroundResource(R.drawable.wset_sel);
		return convertView;
	}

    public class ViewHolder{
        TextView tvmdname;
        TextView tvmdinfo;
    }
}
