/*
 * An Android screen that lists procedure types in two tabs (personal and company), searches them,
 * and shows one item's details. Network calls run on plain background threads through ProMgr, and
 * the results come back to the UI thread as Messages on mHandler. The message codes are: 10 shows
 * the wait dialog, 1 is a type list with the tab in arg1, 2 is a detail item, 3 is search results,
 * and 0 is a network failure. Each tab's list is cached in pItems or cItems after its first
 * successful load.
 */
package com.alnerio.aclient.smart.ui.pro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WapPageActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.util.AsyncImageLoader;

import java.util.List;

/**
 * 办事类型
 */
public class ProcedureAcrivity extends MActivity {
	ProAdapter mAdapter;
	ListView lvsearch;
	ExpandableListView eptypes;
	EditText etSearch;
	ProDetialView prodDlg;
	RadioGroup rGroup;
	AsyncImageLoader aLoader;
	List<ProItem> pItems,cItems;
	TextView tvtip;
	/**
	 * The onCreate method replaces both defaults with intent extras, so either can become null
	 * when an extra is missing.
	 */
	private String mUrl="",wCitid="320500";
	private ProMgr mProMgr;
	private ProgressDialog dialog;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops a stale type list: arg1 is 0 for personal and 1 for company. Example: the
			// personal list is loading when the user taps the company tab, then the arg1=0 result
			// arrives. Because 0 != 1, it is ignored, and the dialog is left for the company
			// result to dismiss.
			if (msg.what == 1 && msg.arg1 != (rGroup.getCheckedRadioButtonId() == R.id.rdper ? 0 : 1)) {
				return;
			}
			dismissDlg();
			if (msg.what == 1) {
				// A null list means all three load attempts failed. Null and empty both show the
				// no-data text.
				if (msg.obj == null||((List<ProItem>)msg.obj).size()==0) {
					showNodata();
					return;
				}
				showTypes();
				mAdapter.setData((List<ProItem>)msg.obj);
				// Collapses all groups so a reloaded list never shows groups expanded from the
				// other tab.
				closeEPgroup();
			}else if(msg.what==2){
				doDetial((ProSubItem)msg.obj);
			}else if(msg.what==3){
				if(msg.obj==null){
					WirelessApp.getInstance().showToast(getString(R.string.network_exception));
					showNodata();
				}
				List<ProSubItem> pSubItems=(List<ProSubItem>)msg.obj;
				// An empty result list shows the no-data text along with a toast.
				if(pSubItems==null||pSubItems.size()<=0){
					showNodata();
					WirelessApp.getInstance().showToast("未搜到相应信息");
					return;
				}
				// An ArrayAdapter given only a layout id expects that layout to be a TextView, and
				// it fills each row from the item's toString().
				ArrayAdapter<ProSubItem> psAdapter = new ArrayAdapter<ProSubItem>(ProcedureAcrivity.this, R.layout.pro_search_item, pSubItems);
				lvsearch.setAdapter(psAdapter);
				showSearchs();
			}else if(msg.what==0){
				WirelessApp.getInstance().showToast(getString(R.string.network_exception));
			}else if(msg.what==10){
				// Each loader posts this right after starting its thread. The next result message
				// dismisses the dialog.
				showWaitDialog("数据加载中，请稍等");
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.procedure_main);
		mUrl = getIntent().getStringExtra("module_url");
		wCitid= getIntent().getStringExtra("work_cityid");
		rGroup=(RadioGroup)findViewById(R.id.progroup);
		lvsearch=(ListView)findViewById(R.id.lvsearch);
		eptypes=(ExpandableListView)findViewById(R.id.eltypes);
		etSearch=(EditText)findViewById(R.id.etprosearch);
		tvtip=(TextView)findViewById(R.id.no_data);
		mAdapter=new ProAdapter(this);
		eptypes.setAdapter(mAdapter);
		mProMgr=new ProMgr();
		aLoader=new AsyncImageLoader(this);
		// Tapping a tab checks it and reloads, even if it was already checked. A cached list is
		// reposted without any network call.
		findViewById(R.id.rdper).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((RadioButton)findViewById(R.id.rdper)).setChecked(true);
				doOnRGchanged(rGroup);
			}
		});
		findViewById(R.id.rdcom).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((RadioButton)findViewById(R.id.rdcom)).setChecked(true);
				doOnRGchanged(rGroup);
			}
		});
		eptypes.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Returning true marks the child click as handled.
				ProSubItem pSubItem=(ProSubItem)mAdapter.getChild(groupPosition, childPosition);
				doOnChildClick(pSubItem);
				return true;
			}
		});
		lvsearch.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ProSubItem pSubItem= (ProSubItem)arg0.getAdapter().getItem(arg2);
				doOnChildClick(pSubItem);
			}
		});
		findViewById(R.id.btnprosearch).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		findViewById(R.id.btnproback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProcedureAcrivity.this.finish();				
			}
		});
		((RadioButton)findViewById(R.id.rdper)).setChecked(true);
		// The initial load always starts on the personal tab.
		doOnRGchanged(rGroup);
	}
	private void doSearch(){
		final String key=etSearch.getText().toString();
		if(TextUtils.isEmpty(key)){
			WirelessApp.getInstance().showToast(getString(R.string.search_key));
			return;
		}
		// Matches the type codes that doOnRGchanged passes to getProItems.
		final String type=rGroup.getCheckedRadioButtonId()==R.id.rdper?"0":"1";
		new Thread(){
			@Override
			public void run() {
				super.run();
				// A null result is reported as a network failure (code 0), while an empty list
				// goes through code 3 and shows no-data.
				List<ProSubItem> items=mProMgr.getProSearchItems(mUrl, wCitid, type, key);
				if(items==null){
					mHandler.sendEmptyMessage(0);
				}else{
					mHandler.sendMessage(Message.obtain(mHandler, 3,items));
				}
			}
		}.start();
		mHandler.sendEmptyMessage(10);
	}
	private void doDetial(ProSubItem psItem){
		String wepurl=psItem.getWepurl();
		// Only URLs containing "http:" open in WapPageActivity. An "https:" URL does not contain
		// that substring, so it goes to the dialog instead.
		if(!TextUtils.isEmpty(wepurl)&&wepurl.contains("http:")){
			Intent it=new Intent();
			it.putExtra("param_wap_url", wepurl);
			it.putExtra("param_wap_title", "");
			it.setClass(this, WapPageActivity.class);
			this.startActivity(it);
		}else{
			// The detail dialog is created once and reused, and setData refreshes its content for
			// each item.
			if(prodDlg==null){
				prodDlg=new ProDetialView(this);
				prodDlg.setLoader(aLoader);
			}
			prodDlg.setData(psItem);
			if(!prodDlg.isShowing()){
				prodDlg.show();
			}
		}
	}
	private void closeEPgroup(){
		for(int i=0;i<mAdapter.getGroupCount();i++){
			eptypes.collapseGroup(i);
		}
	}
	private void doOnChildClick(final ProSubItem psItem){
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Details are fetched by item id whether the click came from the type list or from
				// the search results.
				ProSubItem psDetialItem=mProMgr.getProSItemDetial(mUrl, wCitid, psItem.getId());
				if(psDetialItem==null){
					mHandler.sendEmptyMessage(0);
				}else{
					mHandler.sendMessage(Message.obtain(mHandler, 2,psDetialItem));
				}
			}
		}.start();
		mHandler.sendEmptyMessage(10);
	}
	private void doOnRGchanged(RadioGroup group){
		showTypes();
		if(group.getCheckedRadioButtonId()==R.id.rdper){
			if(pItems==null){
				new Thread(){
					@Override
					public void run() {
						super.run();
						// Makes up to three attempts and stops at the first non-null list. The
						// list is stored in the shared field, so later tab switches reuse it.
						for(int i=0;i<3;i++){
							if(pItems!=null)
								break;
							pItems=mProMgr.getProItems(mUrl, wCitid, "0");
						}
						// arg1=0 tags this result as the personal list for the stale-result check
						// in handleMessage.
						mHandler.sendMessage(Message.obtain(mHandler, 1, 0, 0, pItems));
					}
				}.start();
				mHandler.sendEmptyMessage(10);
			}else{
				// The cached list still goes through the handler, so it takes the same setData and
				// collapse path as a fresh load.
				mHandler.sendMessage(Message.obtain(mHandler, 1, 0, 0, pItems));
			}
			
		}else{
			if(cItems==null){
				new Thread(){
					@Override
					public void run() {
						super.run();
						for(int i=0;i<3;i++){
							if(cItems!=null)
								break;
							cItems=mProMgr.getProItems(mUrl, wCitid, "1");
						}
						mHandler.sendMessage(Message.obtain(mHandler, 1, 1, 0, cItems));
					}
				}.start();
				mHandler.sendEmptyMessage(10);
			}else{
				// arg1=1 tags the company list.
				mHandler.sendMessage(Message.obtain(mHandler, 1, 1, 0, cItems));
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the cached lists and the image loader's data when the screen is destroyed.
		if(pItems!=null){
			pItems.clear();
			pItems=null;
		}
		if(cItems!=null){
			cItems.clear();
			cItems=null;
		}
		if(aLoader!=null){
			aLoader.clearData();
		}
	}
	@Override
	public void onBackPressed() {
		// While search results are visible, back returns to the type list. Only a second press
		// finishes the screen.
		if(lvsearch.getVisibility()==View.VISIBLE){
			lvsearch.setVisibility(View.GONE);
			eptypes.setVisibility(View.VISIBLE);
		}else{
			super.onBackPressed();
		}
			
	}
	/**
	 * Each of the three show methods makes exactly one of the type list, search list and no-data
	 * text visible.
	 */
	private void showTypes(){
		eptypes.setVisibility(View.VISIBLE);
		tvtip.setVisibility(View.GONE);
		lvsearch.setVisibility(View.GONE);
	}
	private void showSearchs(){
		lvsearch.setVisibility(View.VISIBLE);
		tvtip.setVisibility(View.GONE);
		eptypes.setVisibility(View.GONE);
	}
	private void showNodata(){
		tvtip.setVisibility(View.VISIBLE);
		eptypes.setVisibility(View.GONE);
		lvsearch.setVisibility(View.GONE);
	}
	public void showWaitDialog(String msg) {
		// The dialog is created lazily and kept. Later calls only change its message and show it
		// if it is hidden.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}
		dialog.setMessage(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	public void dismissDlg() {
		// This is safe to call when no dialog was ever created.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
