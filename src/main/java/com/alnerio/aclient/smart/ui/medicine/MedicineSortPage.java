/*
 * Shows a paged list of medicine records in the sort_page view, fed either by a chosen type
 * (setData) or by the search form's fields (getSimpleSearchResult). Each entry point clears the
 * accumulated list, resets the page counter and footer through reSetInit, then requests the first
 * page; the footer row requests the next page for whichever mode flag is set. Requests are posted
 * to the activity's Handler, and downLoad parses each JSON array response, appends it to
 * modeItemInf_Datas and decides whether the footer stays. Tapping a row opens a lazily built
 * MedicineDetailPage over this view.
 */
package com.alnerio.aclient.smart.ui.medicine;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.medicine.ModeItem;
import com.alnerio.aclient.smart.medicine.ModeItemInf;
import com.alnerio.aclient.smart.medicine.ModeItemInfJson;
import com.alnerio.aclient.smart.util.Network;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.json.JSONException;

public class MedicineSortPage{
	private MedicineMainActivity rootActivity;
	private LayoutInflater mInflater;
	private View brothersView ;
	private View currentView;
	private TextView moreTextView ;
	private ListView listView;
	private View moreProgressBarView;
	private View nextPageView;
	/**
	 * Accumulates every page fetched since the last setData or getSimpleSearchResult; the adapter
	 * is given this same vector.
	 */
	private Vector<ModeItemInf> modeItemInf_Datas = new Vector<ModeItemInf>();
	/**
	 * Last page requested, reset to 0 by each entry point and incremented before each request, so
	 * the first request asks for page 1.
	 */
	private int current_ModeItem_PageNumber = 0;
    private AdapterMedicineDetail adapterMedicineDetail;
    private MedicineDetailPage medicineDetailPage;
    private ModeItem current_ModeItem_Detail;
    /**
     * After an entry point runs, exactly one of isSimple and isDetail is true; with both false the
     * footer click requests nothing.
     */
    private boolean isSimple = false;
    private boolean isDetail= false;
    private String cpmbm;
	private String cpm;
	private String scs;
	private String mtid;
	private String mtids;
	private Handler handler;

	public MedicineSortPage(MedicineMainActivity rootActivity,
			LayoutInflater mInflater, View brothersView) {
		this.rootActivity = rootActivity;
		// Taken from the activity once, so the activity must have created its handler in onCreate
		// before this page is built.
		handler = this.rootActivity.getHandler();
		this.mInflater = mInflater;
		this.brothersView = brothersView;
		init();
	}

	public boolean isVisible() {
		return currentView.getVisibility()==View.VISIBLE;
	}

	public void backAction(MedicineSearchPage medicineSearchPage) {
		setVisible(false);
	}

	public void backAction() {
	}
	public void init(){
		currentView= rootActivity.findViewById(R.id.sort_page);
		Button back_Button = (Button) currentView.findViewById(R.id.btnQuit);
		back_Button.setText("返回");
		back_Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisible(false);
			}
		});
		
		adapterMedicineDetail = new AdapterMedicineDetail(rootActivity);
		listView = (ListView) currentView.findViewById(R.id.list_panel);
		
		nextPageView = mInflater.inflate(R.layout.more_layout, null);
		moreProgressBarView = nextPageView.findViewById(R.id.progress_bar);
		moreTextView = (TextView)nextPageView.findViewById(R.id.message_text);
		moreTextView.setText("更多...");
		nextPageView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				moreProgressBarView.setVisibility(View.VISIBLE);
				moreTextView.setVisibility(View.VISIBLE);
				moreTextView.setText("请稍等！");
				// The worker thread only calls nextPage, which posts to the activity's handler, so
				// the download and view changes run on the handler's thread.
				new Thread(){
					public void run(){
						nextPage();
					}
				}.start();
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The detail page is created on the first tap and reused for every later row.
				if(medicineDetailPage==null){
					medicineDetailPage = new MedicineDetailPage(rootActivity,
							mInflater, currentView );
				}
				ModeItemInf tempModeItemInf =(ModeItemInf) (arg0.getAdapter().getItem(arg2));
				medicineDetailPage.showItemInf(tempModeItemInf);
				medicineDetailPage.setVisible(true);
			}
		});
	}

    private void getListData(final int mtid,final int mtids, final int pageNum){
    	handler.post(new Runnable(){
    		public void run(){
    			 StringBuffer buf = new StringBuffer("?");
    			 // Ids below 1000000 are left out, so mtid 1000123, mtids 1000123 and page 2 give
    			 // ?mtid=1000123&mtids=1000123&pageNum=2; a pageNum of -1 is sent as page 1.
    			 if(mtid>=1000000){
    				 buf.append("mtid="+mtid);
    			 }
    			 if(mtids>=1000000){
    				 buf.append("&mtids="+mtids);
    			 }
    			 if(pageNum==-1){
    				 buf.append("&pageNum=1");
    			 }else{
    				 buf.append("&pageNum="+pageNum);
    			 }
    			 String url = Seting_Url.INF_URL+buf.toString();
    			 try {
					downLoad(url);
				} catch (Exception e) {
					Toast.makeText(MedicineSortPage.this.rootActivity,
							"服务器繁忙/网络异常，稍后重试！", Toast.LENGTH_SHORT).show();
				}
    		}
    	});
       
    }
    
    
	private void downLoad(String url) throws IOException, Exception {
		 Network netWork =
             Network.getNetwork(rootActivity);
		 InputStream tempInputStream = null;

         tempInputStream = netWork.httpGetData(url);
         
         String content = netWork.getContentStr(tempInputStream);
         if(content!=null){
        	 content = content.trim();
         }
         // Only a trimmed body longer than ten characters that starts with [ is parsed; a short
         // array such as [] falls to the next branch as an empty result, and anything else only
         // shows a toast.
         if (content != null&&content.length()>10&&content.startsWith("[")) {
				ModeItemInfJson tempModeItemJson = new ModeItemInfJson();
				try {
					Vector<ModeItemInf> next_ModeItemInf_Datas = tempModeItemJson
							.readJsonContent(content);
					if (next_ModeItemInf_Datas != null
							&& next_ModeItemInf_Datas.size() > 0) {
						int size_length = next_ModeItemInf_Datas.size();
						modeItemInf_Datas.addAll(next_ModeItemInf_Datas);
						adapterMedicineDetail.setDatas(modeItemInf_Datas);

						// A page of fewer than 30 items is taken as the last one and the footer is
						// removed; a page of 30 or more resets the footer to its idle text for
						// another click.
						if (size_length < 30) {
							listView.removeFooterView(nextPageView);
						} else {
							moreProgressBarView.setVisibility(View.GONE);
							moreTextView.setVisibility(View.VISIBLE);
							moreTextView.setText("更多...");
						}
						currentView.findViewById(
								R.id.wait_panel).setVisibility(
								View.GONE);
						currentView.findViewById(
								R.id.no_data_panel).setVisibility(
								View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else {
						Toast.makeText(rootActivity, "已经是最后一页！", Toast.LENGTH_SHORT)
								.show();
						listView.removeFooterView(nextPageView);
					}
				} catch (JSONException e) {
					Toast.makeText(rootActivity, "服务器数据格式返回错误！", Toast.LENGTH_SHORT)
						.show();
				}
			}else if (content != null && content.startsWith("[")) {
        		 // An empty array after earlier pages keeps the list visible; on the first page it
        		 // switches to the no-data panel.
        		 if (modeItemInf_Datas != null && modeItemInf_Datas.size() > 0) {
  					currentView.findViewById(
  							R.id.wait_panel).setVisibility(View.GONE);
  					listView.setVisibility(View.VISIBLE);
  					currentView.findViewById(
  							R.id.no_data_panel).setVisibility(View.GONE);
  				} else {
  					currentView.findViewById(
  							R.id.wait_panel).setVisibility(View.GONE);
  					listView.setVisibility(View.GONE);
  					currentView.findViewById(
  							R.id.no_data_panel).setVisibility(View.VISIBLE);
  				}
        		 nextPageView.setVisibility(View.GONE);
        		 listView.removeFooterView(nextPageView);
  				 adapterMedicineDetail.notifyDataSetChanged();
			}else {
				Toast.makeText(rootActivity, "服务器繁忙，稍后重试！", Toast.LENGTH_SHORT)
						.show();
			}
         
	}

	private void nextPage() {
		if(isDetail){
			current_ModeItem_PageNumber++;
			 // The chosen type's id is sent as both mtid and mtids.
			 getListData(current_ModeItem_Detail.getId()
						, current_ModeItem_Detail.getId()
						, current_ModeItem_PageNumber);
		}else if(isSimple){
			// simpleNext advances the page number itself
			simpleNext();
		}
	}

    public void setData(ModeItem moedeItem) {
		// Type mode: clears earlier results and flags, rebuilds footer and adapter, then requests
		// page 1 for moedeItem.
		current_ModeItem_PageNumber = 0;
    	current_ModeItem_Detail = moedeItem;
    	isDetail = true;
    	isSimple = false;
		modeItemInf_Datas.clear();
    	reSetInit();
		nextPage();
	}
	
   private void reSetInit(){
		currentView.findViewById(
				R.id.wait_panel).setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		moreProgressBarView.setVisibility(View.GONE);
		moreTextView.setVisibility(View.VISIBLE);
		moreTextView.setText("更多...");
		// Removing before adding keeps a reused list from getting a second footer; the adapter is
		// set afterwards, with the footer already in place.
		listView.removeFooterView(nextPageView);
		listView.addFooterView(nextPageView);
		listView.setAdapter(adapterMedicineDetail);
	}

	public void search() {
	}

	public void setVisible(boolean isVisible) {
		if(isVisible){
			brothersView.setVisibility(View.GONE);
			currentView.setVisibility(View.VISIBLE);
		}else{
			brothersView.setVisibility(View.VISIBLE);
			currentView.setVisibility(View.GONE);
		}
	}
	/**
	 * Clears only the stored query fields; the caller resets the page counter and list.
	 */
	public void reSet() {
		cpmbm = null;
		cpm =  null;
		scs =  null;
		mtid =  null;
		mtids =  null;
	}

	private void simpleNext() {
		handler.post(new Runnable(){
			public void run(){
				
				// Advanced inside the posted runnable, so the counter changes when the request
				// runs, not when simpleNext is called.
				current_ModeItem_PageNumber++;
			     StringBuffer buf = new StringBuffer("?");
			    // cpmbm is always sent, empty if absent, and mtids falls back to a fixed
			    // percent-encoded value; cpmbm 123 with everything else empty on the first request
			    // gives ?cpmbm=123&mtids=<that value>&pageNum=1.
			    buf.append("cpmbm=");
			    if (cpmbm != null) {
				    buf.append(cpmbm);
			    } else {
				    buf.append("");
			    }
			    if (cpm != null && !cpm.equals("")) {
				    buf.append("&cpm=");
				    buf.append(cpm);
			    }
			    if (scs != null && !scs.equals("")) {
				    buf.append("&scs=");
				    buf.append(scs);
			    }
			    if (mtid != null && !mtid.equals("")) {
				    buf.append("&mtid=");
				    buf.append(mtid);
			    }
			    buf.append("&mtids=");
			    if (mtids != null && !mtids.equals("")) {
				    buf.append(mtids);
			    } else {
				    buf.append("%E6%9A%82%E6%97%A0");
			    }
			    if (current_ModeItem_PageNumber < 2) {
				    buf.append("&pageNum=1");
			    } else{
				    buf.append("&pageNum="+current_ModeItem_PageNumber);
			    }
		    
			
			    String url = Seting_Url.INF_URL + buf.toString();


			    try {
				     downLoad(url);
			    } catch (IOException e) {
			    	Toast.makeText(MedicineSortPage.this.rootActivity, "服务器繁忙/网络异常，稍后重试！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				
			    } catch (Exception e) {
			    	Toast.makeText(MedicineSortPage.this.rootActivity, "服务器繁忙/网络异常，稍后重试！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				
			    }
			}
		});
	}

	/**
	 * Search mode: name and address arrive URL-encoded from the search form, and the stored values
	 * are reused by every later footer click.
	 */
	public void getSimpleSearchResult(String cpmbm, String cpm, String scs,
			String mtid, String mtids) {
		reSet();
		current_ModeItem_PageNumber = 0;
		modeItemInf_Datas.clear();
    	isDetail = false;
    	isSimple = true;
    	this.cpmbm = cpmbm;
		this.cpm = cpm;
		this.scs = scs;
		this.mtid = mtid;
		this.mtids = mtids;
		reSetInit();
		simpleNext();
	}
	

}
