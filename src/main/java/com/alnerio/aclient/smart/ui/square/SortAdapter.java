/*
 * Adapts four kinds of list data for one ListView: a string array, a vector of key/value pairs, a
 * vector of BaiXingData entries, or a vector of DatasMode listings. show_simple separates the
 * string array from the other three. Among those, getCount and getView both take the first
 * non-null vector in the order pairs, entries, listings, whichever setter ran last. getCount
 * stamps the current time, which getView compares with each listing's top time to choose the
 * pinned label.
 */
package com.alnerio.aclient.smart.ui.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.square.square_bin.DatasMode;
import com.alnerio.aclient.smart.square.square_bin.User;

import java.util.HashMap;
import java.util.Vector;

public class SortAdapter extends BaseAdapter {

	private LayoutInflater mInflater;	
	/**
	 * Layout inflated for each new row; setItemLayout changes it and also leaves string-array
	 * mode, while recycled views keep the layout they were inflated with.
	 */
	private int  item=R.layout.square_sort_list_item;
	private HashMap<String,Integer> sort_Zer_icons;
	private String[]  simple_date;
	private Vector<Sort_Element> Vector_datas;
	private Vector<BaiXingData>  baiXingData;
	private Vector<DatasMode>     vector_mode_datas;
	private byte   isLeftShow=1;//默认显示0=不显示，1=显示默认，2=显示某个图片
	private long  current_time;//当前系统时间
	private boolean show_simple=true;
	
	public SortAdapter(Context context){
		this.mInflater=LayoutInflater.from(context);
	}
	
	public void setIcon(HashMap<String,Integer> icons)
	{	
		sort_Zer_icons=icons;
	}
	
	/**
	 * With a null array the mode still switches to strings, but no refresh is requested.
	 */
	public void setSimpleData(String[] datas)
	{	
		simple_date=datas;
		show_simple=true;
		
			if(simple_date!=null)
			{	
				notifyDataSetChanged();	
			}
	}

	public void setVectorData(Vector<Sort_Element> datas)
	{	
		Vector_datas=datas;
		show_simple=false;
		if(Vector_datas!=null)
		{	
			notifyDataSetChanged();	
		}
	}
	
	public void setBaiXingData(Vector<BaiXingData> datas)
	{
		baiXingData=datas;
		show_simple=false;
		if(baiXingData!=null)
		{	
			notifyDataSetChanged();	
		}
	}
	
	public void setDataMode(Vector<DatasMode> datas)
	{	
		vector_mode_datas=datas;
		show_simple=false;
		if(vector_mode_datas!=null)
		{	
			notifyDataSetChanged();	
		}
	}

	public void setDataModeType(int dataType)
	{	
	}

	
	public void setItemLayout(int itemLayout)
	{
			item=itemLayout;
			show_simple=false;
	}
	
	public void showLeftIcon(byte isShow)
	{	
		isLeftShow=isShow;
	}

	
	/**
	 * Refreshes current_time, so the pinned check in getView uses the moment of the last count
	 * query rather than the moment a row is bound.
	 */
	public int getCount() {
		
		current_time=System.currentTimeMillis();
	
		
		// Example: after setVectorData(v) and then setBaiXingData(b), both non-null, the count is
		// v.size(), because the pair vector is checked first.
		return  show_simple&&simple_date!=null?simple_date.length:
			
			!show_simple&&Vector_datas!=null?Vector_datas.size():
				!show_simple&&baiXingData!=null?baiXingData.size():
					!show_simple
					&&vector_mode_datas!=null?vector_mode_datas.size():0;
		
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView=mInflater.inflate(item, null);
		}
		// Every layout used with this adapter must contain inf_image, since its visibility is set
		// for every mode.
		ImageView tempImage=(ImageView)convertView.findViewById(R.id.inf_image);
		
		
		if(isLeftShow==0)
		{	
			tempImage.setVisibility(View.GONE);
		}
		else
		{
			tempImage.setVisibility(View.VISIBLE);
		}
		
		if(show_simple&&simple_date!=null)
		{	
			 ((TextView)convertView.findViewById(R.id.msg)).
			 setText(simple_date[position]);//首先处理简单的文字显示
		}
		else if(!show_simple&&Vector_datas!=null)
		{	
			Sort_Element tempSort_Element=Vector_datas.get(position);
			((TextView)(convertView.findViewById(R.id.msg)))
			.setText(""+ tempSort_Element.getValues());
		}
		else if(!show_simple&&baiXingData!=null)
		{	
			BaiXingData tempBaiXingData=baiXingData.get(position);
			((TextView)(convertView.findViewById(R.id.msg)))
			.setText(""+ tempBaiXingData.getSelfName());
			
			// Mode 2 shows the icon mapped from the entry key; with no mapping the image is
			// cleared, so a recycled row does not keep an earlier row's icon.
			if(isLeftShow==2)
			{	
				if(sort_Zer_icons!=null&& sort_Zer_icons.containsKey(tempBaiXingData.getSelfKey()))
				{
					tempImage.setImageResource
					(sort_Zer_icons.get(tempBaiXingData.getSelfKey()));
				}
				else
				{
					tempImage.setImageDrawable(null);
				}
			}
		}
		else if(!show_simple&&vector_mode_datas!=null)
		{
			DatasMode temp_House=vector_mode_datas.get(position);
			TextView  topTextView=(TextView)convertView.findViewById(R.id.top_is);
			// Made visible first because a recycled row may have been hidden by the no-source
			// branch below.
			topTextView.setVisibility(View.VISIBLE);
			//1:是否置顶判断 
			if((temp_House.getTopTime()-current_time)>0)
			{	
				if(!"".equals(temp_House.getSrc().trim()))
				{	
					topTextView.setText("[置顶  "+temp_House.getSrc()+"]");
				}
				else
				{	
					topTextView.setText("[置顶]");
				}
			}
			else
			{	
				// Neither pinned nor sourced, so the label is hidden.
				if("".equals(temp_House.getSrc().trim())){
					topTextView.setVisibility(View.GONE);
				}else  
				{
					topTextView.setText("["+temp_House.getSrc()+"]");
				}
			}
			
			((TextView)convertView.findViewById(R.id.inf_title))
			.setText(temp_House.getGq()+" "+temp_House.getTitle());//信息标题
			
			// Listings whose parent type is fcxx show the address; all others show the
			// description.
			if("fcxx".equals(temp_House.getParent_type().trim()))
			{	
				((TextView)convertView.findViewById(R.id.inf_msg))
				.setText(""+temp_House.getDz());//信息内容地址
			}
			else
			{	
				((TextView)convertView.findViewById(R.id.inf_msg))
				.setText(""+temp_House.getDesc());//信息内容描述
			}
			
			((TextView)convertView.findViewById(R.id.right_msg)).
			setText(""+temp_House.getPrice());//右侧价格
		
			String[]  image_urls=temp_House.getpUrls();
			if(image_urls!=null &&image_urls.length>0)
			{
				convertView.findViewById(R.id.is_show_pic)
				.setVisibility(View.VISIBLE);//有图片时显示
			}
			else
			{
				convertView.findViewById(R.id.is_show_pic)
				.setVisibility(View.GONE);
			}
			
			// For listing rows this overrides the isLeftShow visibility set above; INVISIBLE keeps
			// the image's space in the layout.
			if(temp_House.isShow())
			{
				convertView.findViewById(R.id.inf_image).setVisibility(View.VISIBLE);
			}
			else
			{
				convertView.findViewById(R.id.inf_image).setVisibility(View.INVISIBLE);
			}
			
			//设置传过来的用户信息
		User user=temp_House.getUser();
		// Builds prefix plus contact: the user name with a colon when present, otherwise the label
		// of the contact kind. Only the first non-empty of phone, mobile, MSN, QQ and email is
		// shown; with none, a placeholder follows any name prefix. Example: empty name, empty
		// phone, mobile set gives the mobile label, a colon, then the number.
		String tempInf="";
		String tempUser=null;
		if(user.getUser_name()!=null&&!"".equals(user.getUser_name()))
		{
			tempUser=user.getUser_name()+":";
		}
		
		if(user.getPhone()!=null&&!"".equals(user.getPhone()))
		{
			if(tempUser==null)
			{
				tempUser="电话"+":";
			}
			tempInf+=user.getPhone();
		}else 
			if(user.getMobile()!=null&&!"".equals(user.getMobile()))
		{
			if(tempUser==null)
			{
				tempUser="手机"+":";
			}
			tempInf+=user.getMobile();
		}
		else 
			if(user.getMSN()!=null&&!"".equals(user.getMSN()))
		{
			if(tempUser==null)
			{
				tempUser="MSN"+":";
			}
			tempInf+=user.getMSN();
		}
		else 
			if(user.getQq()!=null&&!"".equals(user.getQq()))
		{
			if(tempUser==null)
			{
				tempUser="QQ"+":";
			}
			tempInf+=user.getQq();
		}
		else
			if(user.getEmail()!=null&&!"".equals(user.getEmail()))
		{
				if(tempUser==null)
				{
					tempUser="Email"+":";
				}
				tempInf+=user.getEmail();
		}
		else
		{
			tempInf+="暂无";
		}
			
		((TextView)convertView.findViewById(R.id.inf_time)).setText((tempUser!=null?tempUser:"")+tempInf);//联系方式
		}
		
		
		return convertView;
	}
	
}
