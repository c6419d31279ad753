/*
 * Drives the medicine catalog home screen: a wait panel until category data arrives, then
 * collapsible category sections whose entries open a drill-down list page, plus a search bar that
 * opens a result page or an advanced search page. Each sub-page is created on first use and reused
 * afterwards. The state field records which sub-page was opened last so the back-key handler can
 * route the press to it. onPostExecute must be called with the loaded data to replace the wait
 * panel with the sections.
 */
package com.alnerio.aclient.smart.ui.medicine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.medicine.ModeItem;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * 医疗大全界面
 */
public class MedicineHomePage {
	private MedicineMainActivity rootActivity;
	private View rootView;
	private ScrollView scrollView;
	private LayoutInflater mInflater;
	private LinearLayout home_current_page;
	/**
	 * Values for state; 0 means no sub-page is open.
	 */
	private final int medicineIncludePageVisible = 1;
	private final int medicineSearchPageVisible = 2;
	private final int medicineSortPageVisible = 3;
	private MedicineIncludePage medicineIncludePage;//部分显示的目录
	private MedicineSearchPage medicineSearchPage;//查找界面
	private MedicineSortPage medicineSortPage;//多查询详细信息界面

    private int state = 0;
	public MedicineHomePage(MedicineMainActivity rootActivity,LayoutInflater mInflater, View rootView) {
		this.mInflater = mInflater;
		this.rootView = rootView;
		this.rootActivity = rootActivity;
		init();
	}
    private void init(){
    	// Starts with the wait panel shown and the section list hidden until onPostExecute
    	// delivers data.
    	rootView.setVisibility(View.VISIBLE);
        View topView = rootView.findViewById(R.id.pagetitlebar);
    	rootView.findViewById(R.id.wait_panel).setVisibility(View.VISIBLE);
    	scrollView = (ScrollView)rootView.findViewById(R.id.scroll_bar_panel);
    	scrollView.setVisibility(View.GONE);
    	home_current_page = (LinearLayout) scrollView.findViewById(R.id.home_current_page);
    	Button back_Button = (Button) topView.findViewById(R.id.btnQuit);
    	back_Button.setText("返回");
    	back_Button.setOnClickListener(new View.OnClickListener() {// 退出当前界面
			public void onClick(View v) {
				rootActivity.finish();
			}
		});
    	searchInit(rootView);
    }
    /**
     * With state 0 the back key closes the activity. The search and sort pages handle their own
     * back action. The include page is hidden here. Any other state does nothing here.
     */
    public void blackAction(){
        if(state==0){
    	   rootActivity.finish();
        }else if(state == this.medicineSearchPageVisible){
        	medicineSearchPage.backAction(this);
        }else if(state == medicineSortPageVisible){
        	medicineSortPage.backAction();
        }else if(state == medicineIncludePageVisible){
        	state = 0;
        	// The page's own back button may have closed it already; then back closes the activity.
        	if(rootActivity.findViewById(R.id.include_page).getVisibility() == View.VISIBLE){
        		medicineIncludePage.setVisible(false);
        	}else{
        		rootActivity.finish();
        	}
        }
    }
    
    private void searchInit(final View currentView){
		View searchView = currentView.findViewById(R.id.search_bar);
		Button detailBt = (Button) searchView.findViewById(R.id.detail_but);
		detailBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Created on the first click and kept, so later clicks reuse the same instance.
				if(medicineSearchPage ==null){
				medicineSearchPage = new MedicineSearchPage(rootActivity,mInflater,currentView);
				}
				state = medicineSearchPageVisible ;
				medicineSearchPage.setVisible(true);
			}
		});
		Button searchBt = (Button) searchView.findViewById(R.id.simple_but);
		searchBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText inputtest = (EditText) currentView.findViewById(R.id.input);
				if(medicineSortPage==null){
					medicineSortPage = new MedicineSortPage(rootActivity,mInflater,currentView);
				}
				// Empty input shows a toast and leaves state unchanged. The text is not trimmed,
				// so input made only of spaces is still searched.
				String midiicne_str = inputtest.getEditableText().toString();
				if(midiicne_str!=null&&!midiicne_str.equals("")){
					// All-digit input goes in as the first search argument, anything else as the
					// second: "12345" fills the first, "ab12" the second. The text is URL-encoded
					// before it is passed on.
					if(isNumber(midiicne_str)){
					   medicineSortPage.getSimpleSearchResult(URLEncoder.encode(midiicne_str), "","","","");
					}else{
					   medicineSortPage.getSimpleSearchResult("", URLEncoder.encode(midiicne_str),"","","");
					}
					state = medicineSortPageVisible;
					medicineSortPage.setVisible(true);
				}else{
					Toast.makeText(rootActivity, "请输入产品名字或者编号", Toast.LENGTH_LONG).show();
				}
			}
		});

	}
	
	/**
	 * Only resets state to 0 so the next back press closes the activity; no view's visibility
	 * changes here.
	 */
	public void setVisible(){
        state = 0;
	}
	
	/**
	 * True only when every char is an ASCII digit 0–9. An empty string also returns true, which
	 * the caller rules out by checking for empty input first.
	 */
	private boolean isNumber(String str){
		char[] charT = str.toCharArray();
		for(int i =0;i<charT.length;i++){
			if('0'!=charT[i]&&'1'!=charT[i]&&'2'!=charT[i]&&'3'!=charT[i]&&'4'!=charT[i]
			    &&'5'!=charT[i]&&'6'!=charT[i]&&'7'!=charT[i]&&'8'!=charT[i]&&'9'!=charT[i]){
				return false;
			}
		}
		return true;
	}

	/**
	 * result must not be null. Sections are appended, not replaced, so a second call adds a second
	 * set below the first.
	 */
	public void onPostExecute(Vector<ModeItem> result) {
		rootView.findViewById(R.id.wait_panel).setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		int size = result.size();
		for(int i=0;i<size;i++){
			ModeItem tempModeItem = result.get(i);
			Vector<ModeItem> tempResult =tempModeItem.getDatas();
			// Categories without a name or without children are skipped: three items where one has
			// an empty child Vector produce two sections.
			if(tempModeItem.getName()!=null&&tempResult!=null&&tempResult.size()>0){
			  home_current_page.addView(setItemView(true,tempModeItem.getName().trim(),tempResult));
			}
		}
	}
	/**
	 * 显示分类
	 * @param isopen
	 * @param typename
	 * @param result
	 * @return
	 */
	private View setItemView(boolean isopen,String typename,Vector<ModeItem> result){
		View itView = mInflater.inflate(R.layout.midicine_home_item, null);
		LinearLayout listView = (LinearLayout) itView.findViewById(R.id.siteGrid);
		CheckBox btnsite = (CheckBox) itView.findViewById(R.id.sitebtn);
		btnsite.setText(typename);
		// The listener is registered before setChecked so that setting the initial check state can
		// run it when the value changes.
		btnsite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					listView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.GONE);
				}
			}
		});
		// Every section is built with isopen true, so all start expanded.
		btnsite.setChecked(isopen);
		listView.removeAllViews();
		int size = result.size();
		for(int i=0;i<size;i++){
			ModeItem tempModeItem = result.get(i);
			if(tempModeItem!=null&&tempModeItem.getName()!=null){
				View tempView = getRowView(tempModeItem);
				if(tempView!=null){
						listView.addView(tempView);
				}
			}
		}
		return itView;
	}
	/**
	 * 显示分类中的项目
	 * @param modeItem
	 * @return
	 */
	private View getRowView(final ModeItem modeItem) {
		// Returns null for a null or nameless item; setItemView already filters these and also
		// skips a null result.
		if(modeItem!=null&&modeItem.getName()!=null){
			View v = mInflater.inflate(R.layout.site_row_item, null);
			LinearLayout row_item = (LinearLayout) v.findViewById(R.id.row_item);
			RelativeLayout relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.midicine_home_list_item, null);
			TextView textView = (TextView) relativeLayout.findViewById(R.id.message);
			textView.setText(modeItem.getName());
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// Created on the first click with rootView as the view it hides; the same
					// instance serves every category, and setData replaces its list.
					if(medicineIncludePage ==null){
						medicineIncludePage = new MedicineIncludePage(rootActivity,mInflater,rootView);
					}
					Vector<ModeItem> tempVector = modeItem.getDatas();
					// state moves to the include page only when there are children to show;
					// otherwise a toast appears and state is unchanged.
					if(tempVector!=null&&tempVector.size()>0){
					   medicineIncludePage.setData(modeItem.getDatas());
					   state = medicineIncludePageVisible;
					   medicineIncludePage.setVisible(true);
					}else{
						rootActivity.showToast("暂未提供该类信息！");
					}
				}
			});
			row_item.addView(relativeLayout);
			return v;
		}
		return null;
	}
}
