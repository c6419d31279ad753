/*
 * Shows a list of travel lines or travel agencies, chosen by the integer "type" extra, loading the
 * data over HTTP on worker threads and drawing it through an inner adapter. Type 0 lists lines of
 * one category and offers a keyword box, type -1 lists lines filtered by price, day and place,
 * type 2 lists keyword results, and type 1 lists recommended agencies in one request. Line
 * requests all go through getSearchResult, which fills a temporary buffer, appends it to the shown
 * list on the UI thread and reports with sendMessage. The Handler built in onCreate then switches
 * the wait panel, the "more" footer and the adapter data. Paging shares the page, isMore and
 * isLock fields, and a footer click starts the next page only while no load is running.
 */
package com.alnerio.aclient.smart.ui.travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.travel.bin.TravelAgencyInfo;
import com.alnerio.aclient.smart.travel.bin.TravelSearchInfo;
import com.alnerio.aclient.smart.travel.json.Json_Factory;
import com.alnerio.aclient.smart.ui.square.BaseActivity;
import com.alnerio.aclient.smart.util.ListViewCache;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class Travel_Way_Page extends BaseActivity{
	private LayoutInflater mInflater; 
	private String title;
	private TextView moreTextView;
	private ListView listView;
	private Vector<TravelAgencyInfo> datas_AgencyInfo; 
	private Vector<TravelSearchInfo> datas_TravelSearchInfo,datas_TravelSearchInfo_Next ;//下一页数据的临时缓存
	private View moreProgressBarView; 
	private Travel_Way_Adapter travel_Way_Adapter;
	private View nextPageView,search_View,wait_panel_bar;
	private ListViewCache listViewCache; 
	/**
	 * Page size sent as the "size" parameter; a reply of exactly this many rows is taken to mean
	 * another page may follow.
	 */
	public static final int PAGECOUNT = 20;
	private int type;
	 
	/**
	 * Message code for a failed page load, handled apart from the success code 0 in the Handler.
	 */
	private final int ERROR = -1;
	private String price;
	private String day;
	private String place;
	private String keyWord;
	private String parentType;
	
	private boolean isMore = true;//根据返回的结果判断是否有下一页
	/**
	 * Set by a footer click before a next-page load and cleared when a reply is handled, so a
	 * second tap cannot start a parallel request for the same page.
	 */
	private  boolean isLock = false;
	/**
	 * Starts at -1 so the first increment asks for page 0; each worker decrements it on failure,
	 * so tapping the footer again retries the same page.
	 */
	private int page = -1;        //当前页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.square_sort_page);
		// The extras must carry "title" and "type"; the type picks one of the four branches below
		// and the adapter layout.
		Bundle bundle = getIntent().getExtras(); 
		title =  bundle.getString("title");
		type = bundle.getInt("type");
		search_View = findViewById(R.id.search_view);
		View top_Heand_View = findViewById(R.id.top_title_head);
		Button back_Button = (Button) top_Heand_View.findViewById(R.id.left_button);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Travel_Way_Page.this.finish();
			}
		});
		((TextView)top_Heand_View.findViewById(R.id.head_text)).setText(title);
		top_Heand_View.findViewById(R.id.head_image).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.simple_list);
		travel_Way_Adapter = new Travel_Way_Adapter();
		travel_Way_Adapter.setAdaptertType(type);
		listViewCache = new ListViewCache(this, listView);
		// The footer is inflated once and added before setAdapter, which older Android versions
		// require for footer views; it stays hidden until a first page reports more rows.
		nextPageView = mInflater.inflate(R.layout.more_layout, null);
		moreProgressBarView = nextPageView.findViewById(R.id.progress_bar);
		moreTextView = (TextView) nextPageView.findViewById(R.id.message_text);
		moreTextView.setText("更多...");
		listView.addFooterView(nextPageView);
		nextPageView.setVisibility(View.GONE);
		listView.setAdapter(travel_Way_Adapter); 
		
		wait_panel_bar = findViewById(R.id.wait_progressbar);
		wait_panel_bar.setVisibility(View.VISIBLE);
		wait_panel_bar.findViewById(R.id.wait_bar).setVisibility(View.VISIBLE);
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A reply after onDestroy finds the lists and the adapter released: nothing to show.
				if(travel_Way_Adapter == null)
					return;
				// Every reply, success or failure, unlocks paging and re-enables the list that the
				// footer click disabled.
				isLock  = false;
				listView.setEnabled(true);
				switch(msg.what){
				// On failure the footer is set back to "更多..." so the user can tap it to retry;
				// the worker has already rolled the page back.
				case ERROR:
					moreProgressBarView.setVisibility(View.GONE);
					moreTextView.setText("更多...");
					Toast.makeText(Travel_Way_Page.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 0:
					// Agencies arrive in a single request, so the footer is removed for good; an
					// empty result shows the no-data view inside the wait panel instead of the
					// list.
					if(type == 1){
						listView.removeFooterView(nextPageView);
						if(datas_AgencyInfo.size() <= 0){
							listView.setVisibility(View.GONE);
							wait_panel_bar.findViewById(R.id.wait_bar).setVisibility(View.GONE);
							wait_panel_bar.findViewById(R.id.show_no_date).setVisibility(View.VISIBLE);
						}else{
							wait_panel_bar.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						Travel_Way_Page.this.travel_Way_Adapter.setDatas_Agency(datas_AgencyInfo);
						
					}else if(datas_TravelSearchInfo.size() > 0 ){
						wait_panel_bar.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// isMore comes from the size of the last page: 20 rows keep the footer for
						// the next page, 7 rows remove it.
						if(isMore){
							nextPageView.setVisibility(View.VISIBLE);
							moreProgressBarView.setVisibility(View.GONE);
							moreTextView.setText("更多...");
						}else{
							listView.removeFooterView(nextPageView); 
						}
						Travel_Way_Page.this.travel_Way_Adapter.setDatas_Search(datas_TravelSearchInfo);
					}else{
						listView.setVisibility(View.GONE);
						wait_panel_bar.findViewById(R.id.wait_bar).setVisibility(View.GONE);
						wait_panel_bar.findViewById(R.id.show_no_date).setVisibility(View.VISIBLE);
					}
					
					break;
				// Code 1 only redraws the rows from the lists already held by the adapter.
				case 1:
					if(travel_Way_Adapter != null)
						travel_Way_Adapter.notifyDataSetChanged(); 
					break;
				}
			}
		}; 
		if(type == 0){
			final EditText search_input = (EditText) findViewById(R.id.search_input);
			search_input.setHint("请输入名称/价格");
			Button  searchButton = (Button) findViewById(R.id.search_button);
			searchButton.requestFocus();
			searchButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String key = search_input.getEditableText().toString(); 
					// A blank entry only shows a hint; any other text reopens this same activity
					// as type 2 with the trimmed keyword.
					if(key == null || "".equals(key.trim())){ 
						Toast.makeText(Travel_Way_Page.this, "请输入要搜索的信息！", Toast.LENGTH_SHORT).show();
					}else {
						Intent intent = new Intent(); 
						intent.setClass(Travel_Way_Page.this, Travel_Way_Page.class);
						intent.putExtra("title", "搜索结果");
						intent.putExtra("type", 2);
						intent.putExtra("keyWord", ""+key.trim());
						// An empty string rather than null is passed, because the type 2 branch
						// calls trim on this extra.
						intent.putExtra("parentType", parentType == null ? "" : parentType);
						startActivity(intent); 
					}
				}
			});
			
			search_View.setVisibility(View.VISIBLE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The footer is the row after the data, so a position equal to the row count
					// is the footer: with 20 rows, positions 0 to 19 open a line and 20 loads the
					// next page.
					if(isMore && position == datas_TravelSearchInfo.size()){
						if(!isLock){ 
							isLock  = true; 
							moreProgressBarView.setVisibility(View.VISIBLE);
							moreTextView.setText("请稍等...");
							listView.setEnabled(false);
							
							getNextPageType();
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(Travel_Way_Page.this, Travel_Way_Inf_Page.class);
						TravelSearchInfo tempTravelSearchInfo = datas_TravelSearchInfo.get(position);
						intent.putExtra("id",  ""+tempTravelSearchInfo.getId());
						startActivity(intent);
					}
				}
			});
			
			// Both lists must exist before the first load, since getSearchResult skips parsing
			// while the shown list is null.
			datas_TravelSearchInfo = new Vector<TravelSearchInfo>();
			datas_TravelSearchInfo_Next = new Vector<TravelSearchInfo>();
			// The "parentType" extra is required here; a blank value becomes null so no "type"
			// parameter is sent.
			parentType = bundle.getString("parentType").trim().equals("")? null : bundle.getString("parentType").trim();
			getNextPageType();
		}else if(type == 1){
			search_View.setVisibility(View.GONE);
			datas_AgencyInfo = new Vector<TravelAgencyInfo>();
			// Agencies load once on a worker thread; any exception is reported through sendMessage
			// with its message.
			new Thread(){
				@Override
				public void run() {
					try {
						getTravelAgencyInfoResult();
					} catch (JSONException e) {
						sendMessage(0, e.getMessage());
						e.printStackTrace();
					}catch (Exception e) {  
						sendMessage(0, e.getMessage());
						e.printStackTrace();
					}
				}
				
			}.start();
		}else if(type == -1){
			search_View.setVisibility(View.GONE);
			datas_TravelSearchInfo = new Vector<TravelSearchInfo>();
			datas_TravelSearchInfo_Next = new Vector<TravelSearchInfo>();
			
			// Type -1 callers must pass "price", "day" and "place"; blank ones become null and are
			// left out of the request.
			price = bundle.getString("price").trim().equals("")? null : bundle.getString("price").trim();
			day =  bundle.getString("day").trim().equals("")? null : bundle.getString("day").trim();
			place = bundle.getString("place").trim().equals("")? null : bundle.getString("place").trim();
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(isMore && position == datas_TravelSearchInfo.size()){
						if(!isLock){ 
							isLock  = true; 
							moreProgressBarView.setVisibility(View.VISIBLE);
							moreTextView.setText("请稍等...");
							getNextPageSearch();
							listView.setEnabled(false);
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(Travel_Way_Page.this, Travel_Way_Inf_Page.class);
						TravelSearchInfo tempTravelSearchInfo = datas_TravelSearchInfo.get(position);
						intent.putExtra("id",  ""+tempTravelSearchInfo.getId());
						startActivity(intent);
					}
				}
			});
			getNextPageSearch();
		}else if(type == 2){
			search_View.setVisibility(View.GONE);
			// The "keyWord" extra is required and is kept trimmed for the number test in
			// getNextPageTypeSearch.
			keyWord = bundle.getString("keyWord").trim();
			// As for type 0, a blank parentType becomes null so no "type" parameter is sent.
			parentType = bundle.getString("parentType").trim().equals("")? null : bundle.getString("parentType").trim();
			datas_TravelSearchInfo = new Vector<TravelSearchInfo>();
			datas_TravelSearchInfo_Next = new Vector<TravelSearchInfo>();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(isMore && position == datas_TravelSearchInfo.size()){
						if(!isLock){ 
							isLock  = true; 
							moreProgressBarView.setVisibility(View.VISIBLE);
							moreTextView.setText("请稍等...");
							listView.setEnabled(false);
							getNextPageTypeSearch();
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(Travel_Way_Page.this, Travel_Way_Inf_Page.class);
						TravelSearchInfo tempTravelSearchInfo = datas_TravelSearchInfo.get(position);
						intent.putExtra("id",  ""+tempTravelSearchInfo.getId());
						startActivity(intent);
					}
				}
			});
			getNextPageTypeSearch();
		}
		
	}
	@Override
	protected void onResume() {
		listViewCache.hideToVisible(listView);
		if(travel_Way_Adapter != null){
			travel_Way_Adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// The adapter's lists are released first, then the adapter is nulled, which the Handler
		// checks so a late reply is dropped.
		if(travel_Way_Adapter != null){
			if(type == 1){
				travel_Way_Adapter.setDatas_Agency(null);
			}else{
				travel_Way_Adapter.setDatas_Search(null);
			}
			travel_Way_Adapter = null;
		}
		if(datas_AgencyInfo != null){
			datas_AgencyInfo.clear();
			datas_AgencyInfo = null;
		}
		if(datas_TravelSearchInfo != null && datas_TravelSearchInfo.size() > 0){
			datas_TravelSearchInfo.clear();
			datas_TravelSearchInfo = null;
		}
		if(datas_TravelSearchInfo_Next != null){
			datas_TravelSearchInfo_Next.clear();
			datas_TravelSearchInfo_Next = null;
		}
		if(listViewCache != null){
			listViewCache.destory();
			listViewCache = null;
		}
		
		super.onDestroy();
	}
	/**
	 * Posts the work and current city ids under the method name "travel.recommand.agency" and lets
	 * Json_Factory parse the reply into datas_AgencyInfo; it blocks on the network, so it runs
	 * only on the worker thread started in onCreate.
	 */
	private void getTravelAgencyInfoResult() throws Exception{
		Json_Factory jsonFactory = new Json_Factory();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("workcityid", "" + Travel_Set.workCityId));
		params.add(new BasicNameValuePair("cityid", "" + Travel_Set.cityId));
		HttpPost httpPost = Command.getHttpPost(Travel_Set.url, "travel.recommand.agency", params);
		datas_AgencyInfo = jsonFactory.getTravelAgencyInfoFromContent(NetworkUtilities.doHttpPost(httpPost), datas_AgencyInfo);
		sendMessage(0, null);
	}
	
	/**
	 * Type 0 paging: the page is advanced before the thread starts so the request uses the new
	 * value, and rolled back if the request or parsing throws; only the category filter is sent.
	 */
	public void getNextPageType(){ 
		page++;
		
		new Thread(){
			@Override
			public void run() {
				try {
					getSearchResult(parentType,null,null,null,page,-1);
				} catch (JSONException e) {
					page--;
					sendMessage(ERROR, e.getMessage());
					e.printStackTrace();
				}catch (Exception e) {  
					page--;
					sendMessage(ERROR, e.getMessage());
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Type -1 paging: the same page and rollback rule as getNextPageType, sending the price, day
	 * and place filters instead of a category.
	 */
	public void getNextPageSearch(){
		page++;
		
		new Thread(){
			@Override
			public void run() { 
					try {
						getSearchResult(null,price,day,place,page,-1);
					} catch (JSONException e) {
						page--;
						sendMessage(ERROR, e.getMessage());
						e.printStackTrace();
					}catch (Exception e) { 
						page--;
						sendMessage(ERROR, e.getMessage());
						e.printStackTrace();
					}  

			}
		}.start();
	}
	/**
	 * Type 2 paging: the keyword is sent as exactly one filter, chosen on the worker thread by
	 * whether it parses as a number, along with the category.
	 */
	public void getNextPageTypeSearch(){
		page++;
		
		new Thread(){
			@Override
			public void run() {
				try { 
					// -1 marks a keyword that does not parse: "海南" and "3000元" search by place,
					// "3000" by price, "0" or "-5" by days; a literal "-1" also counts as a place
					// because it equals the marker.
					int count = -1;
					try { 
						count = Integer.parseInt(keyWord);
					} catch (Exception e) { 
					}
					// 关键字不是数字时按地点搜索，正数按价格，其余按天数
					if(count == -1)
						getSearchResult(parentType,null,null,keyWord,page,-1);
					else if(count >0)
						getSearchResult(parentType,keyWord,null,null,page,-1);
					else 
						getSearchResult(parentType,null,keyWord,null,page,-1); 
					
				} catch (JSONException e) {
					page--;
					sendMessage(ERROR, e.getMessage());
					e.printStackTrace();
				}catch (Exception e) { 
					page--;
					sendMessage(ERROR, e.getMessage());
					e.printStackTrace();
				}finally{
					// The lock is cleared on the worker as soon as the request ends, before the
					// Handler also clears it.
					isLock  = false;
				}
			}
		}.start();
	}
	
	/**
	 * Builds the "travel.line" request: the page is floored at 0, "size" is PAGECOUNT whenever
	 * count is below 1 as every caller passes -1, each filter is added only when non-null, and the
	 * city ids are always sent.
	 */
	private void getSearchResult(String type,String price, String days, String place, int page,int count) throws JSONException, Exception{
		
		Json_Factory jsonFactory = new Json_Factory();
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		if(page < 1){
			params.add(new BasicNameValuePair("page", String.valueOf(0)));
		}else{
			params.add(new BasicNameValuePair("page", String.valueOf(page)));
		}

		if(count < 1){
			params.add(new BasicNameValuePair("size", String.valueOf(PAGECOUNT)));
		}else{
			params.add(new BasicNameValuePair("place", String.valueOf(count)));
		}
		
		if(price != null)
			params.add(new BasicNameValuePair("price", String.valueOf(price)));
		if(place != null)
			params.add(new BasicNameValuePair("place", String.valueOf(place)));
		if(days != null)
			params.add(new BasicNameValuePair("days", String.valueOf(days)));
		if(type != null)
			params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("workcityid", "" + Travel_Set.workCityId));
		params.add(new BasicNameValuePair("cityid", "" + Travel_Set.cityId));
		HttpPost httpPost = Command.getHttpPost(Travel_Set.url, "travel.line", params);
		// Parsing is skipped once onDestroy has released the shown list; the success message below
		// is still sent.
		if(datas_TravelSearchInfo != null ){     
			datas_TravelSearchInfo_Next.clear();
			datas_TravelSearchInfo_Next = jsonFactory.getSearchResultFromContent(NetworkUtilities.doHttpPost(httpPost), datas_TravelSearchInfo_Next);
			int next_size = datas_TravelSearchInfo_Next.size() ;  
			// Only a full page keeps paging open: 20 rows set isMore, 19 or fewer end it.
			if(next_size == PAGECOUNT)
				isMore = true;
			else{
				isMore = false; 
			}
			// The rows are copied on the UI thread, where the adapter reads the shown list, ahead
			// of the message below.
			final Vector<TravelSearchInfo> rows = new Vector<TravelSearchInfo>(datas_TravelSearchInfo_Next);
			runOnUiThread(new Runnable() {
				public void run() {
					// The null check is repeated inside the Runnable because onDestroy may run
					// between posting and running it.
					for(int i=0 ; datas_TravelSearchInfo != null && i<next_size ; i++){
						TravelSearchInfo tempTravelSearchInfo = rows.get(i);
						datas_TravelSearchInfo.add(tempTravelSearchInfo);
					}
				}
			});
			// The buffer can be cleared at once because the Runnable appends from its own copy.
			datas_TravelSearchInfo_Next.clear();
		}
		// The Runnable was posted first, so the Handler sees the appended rows when it passes the
		// list to the adapter.
		sendMessage(0, null);
	}
	
	/**
	 * Holds either the agency list or the line list; its type, set once from the page type,
	 * chooses the row layout and which list getView reads.
	 */
	private class Travel_Way_Adapter extends BaseAdapter{
		private Vector<TravelAgencyInfo> datas_AgencyInfo;
		private Vector<TravelSearchInfo> datas_adapter;
		private int type = 0;
		
		public Travel_Way_Adapter(){ 
		}
		
		public void setDatas_Agency(Vector<TravelAgencyInfo> datas){  
			datas_AgencyInfo = datas;
			notifyDataSetChanged();
		}
		public void setDatas_Search(Vector<TravelSearchInfo>datas){
			datas_adapter = datas; 
			notifyDataSetChanged();
			// Reapplies the current selection after the data change so the list keeps its place
			// when a page is appended.
			Travel_Way_Page.this.listView.setSelection(Travel_Way_Page.this.listView.getSelectedItemPosition());
		}
		
		
		public void setAdaptertType(int type){
			this.type = type;
		}
		
		
		
		@Override
		public int getCount() { 
			// The line list wins when both are set; with neither set the list shows no rows.
			return  (datas_adapter != null)?datas_adapter.size():(datas_AgencyInfo != null)?datas_AgencyInfo.size():0 ;
		}
		/**
		 * getItem and getItemId carry no data; the click handlers read the page's line list
		 * directly by position.
		 */
		@Override
		public Object getItem(int position) { 
			return null;
		}
		@Override
		public long getItemId(int position) { 
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			// Rows are inflated only when no recycled view is given, so a reused row keeps its old
			// texts until the fields below overwrite them.
			if(convertView == null){
				if(type == 0 || type == -1 || type ==2){
					convertView = mInflater.inflate(R.layout.travel_way_list_item, null);
				}else if(type == 1){
					convertView = mInflater.inflate(R.layout.travel_house_item,
							null);
				}
			}
			
			TravelSearchInfo tempTravelSearchInfo;
			TravelAgencyInfo tempTravelAgencyInfo;
			View phone_part,address_part,date_part;
			String imageUrl = null;
			ImageView imageView = (ImageView) convertView.findViewById(R.id.three_top_pic);
			if(type == 0 || type == -1 || type ==2){
				tempTravelSearchInfo = datas_adapter.get(position);
				if(tempTravelSearchInfo != null){
					imageUrl = tempTravelSearchInfo.getImages();
					((TextView)convertView.findViewById(R.id.title)).setText("" + tempTravelSearchInfo.getTitle());
					
					((TextView)convertView.findViewById(R.id.price_part).findViewById(R.id.message_value)).setText("" + tempTravelSearchInfo.getPrice());
					((TextView)convertView.findViewById(R.id.day_count_part).findViewById(R.id.message_value)).setText("" + tempTravelSearchInfo.getDays());
					((TextView)convertView.findViewById(R.id.date_part).findViewById(R.id.message_inf)).setText("" + tempTravelSearchInfo.getTour_date());
					listViewCache.setImage(position, imageUrl, imageView, null);
				}
				
			}else if(type == 1){
				tempTravelAgencyInfo = datas_AgencyInfo.get(position);
				if(tempTravelAgencyInfo != null){
					imageUrl = tempTravelAgencyInfo.getLogoform();
					// The logo is used only when it contains "http"; otherwise the agency image is
					// used.
					if(imageUrl == null || imageUrl.indexOf("http") == -1){
						imageUrl= tempTravelAgencyInfo.getImage();
					}
					((TextView)convertView.findViewById(R.id.title)).setText("" + tempTravelAgencyInfo.getName());
					phone_part = convertView.findViewById(R.id.phone_part);
					String[] phones_Number =tempTravelAgencyInfo.getPhones();
					// Up to two phone numbers are shown side by side; an empty or null array shows
					// "暂无".
					if(phones_Number!= null){
						if(phones_Number.length >1){
							((TextView)phone_part.findViewById(R.id.message_unit)).setText(" " +phones_Number[0]+"  " +phones_Number[1]);
						}else if(phones_Number.length >0){
							((TextView)phone_part.findViewById(R.id.message_unit)).setText(" " +phones_Number[0]);
						}else{
							((TextView)phone_part.findViewById(R.id.message_unit)).setText("暂无");
						}
					}else{
						((TextView)phone_part.findViewById(R.id.message_unit)).setText("暂无");
					}
					
					address_part = convertView.findViewById(R.id.address_part);
					// A null or blank address shows "暂无", and the same rule applies to the
					// department shown in the date field.
					if(tempTravelAgencyInfo.getAddress()!= null && !("".equals(tempTravelAgencyInfo.getAddress().trim()))){
						((TextView)address_part.findViewById(R.id.message_unit)).setText("" +tempTravelAgencyInfo.getAddress().trim());
					}else{
						((TextView)address_part.findViewById(R.id.message_unit)).setText("暂无");
					}
					date_part = convertView.findViewById(R.id.date_part); 
					if(tempTravelAgencyInfo.getDept()!= null && !("".equals(tempTravelAgencyInfo.getDept().trim()))){
						((TextView)date_part.findViewById(R.id.message_unit)).setText("" +tempTravelAgencyInfo.getDept().trim());
					}else{
						((TextView)date_part.findViewById(R.id.message_unit)).setText("暂无");
					}
					listViewCache.setImage(position, imageUrl, imageView, null);
				}
			}
			imageView.setImageResource(R.drawable.life_three_test);
			return convertView;
		}
		 
	}
	
	
	
  
}
