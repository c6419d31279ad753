/*
 * Shows a ModeItem tree one level at a time in a list that replaces a sibling view. setData
 * installs the root list; tapping an entry with children descends into them, and tapping a leaf
 * opens the sort page for that item. The back button climbs through getParentModeItem until the
 * root list is reached, then hides the page. datas and currentModeItem are the navigation state
 * read by both listeners, and the page has its own search bar wired like the home page's.
 */
package com.alnerio.aclient.smart.ui.medicine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.medicine.ModeItem;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * 医疗包含的药品列表界面
 */
public class MedicineIncludePage {
	
	private MedicineMainActivity rootActivity;
	private View currentView;
	private View brothersView;
	private LayoutInflater mInflater;
	private ListView listView;

	private MedicineSearchPage medicineSearchPage;//查找界面
	private MedicineSortPage medicineSortPage;//   多查询详细信息界面
	private AdapterMedicine adapterMedicine;
	/**
	 * The root list from setData; compared by reference to tell when navigation is back at the
	 * top.
	 */
	private Vector<ModeItem>  datas; 
	/**
	 * The node whose children the list currently shows, or null at the root.
	 */
	private ModeItem currentModeItem;
    
	public MedicineIncludePage(MedicineMainActivity rootActivity, LayoutInflater inflater,View brothersView){
		this.rootActivity = rootActivity;
		this.mInflater = inflater;
		this.brothersView = brothersView;
		init();
	}
	private void init(){
		currentView = rootActivity.findViewById(R.id.include_page);
		Button back_Button = (Button) currentView.findViewById(R.id.btnQuit);
		back_Button.setText("返回");
		back_Button.setOnClickListener(new View.OnClickListener() {// 返回至上一层目录
			public void onClick(View v) {
			    // Climbs one level while the shown list is not the root list. Once the current
			    // node's children are the root Vector itself, or no node is current, back hides
			    // the page.
			    if(currentModeItem!=null&&currentModeItem.getDatas()!=datas){
			    	currentModeItem = currentModeItem.getParentModeItem();
			    	if(currentModeItem!=null){
			            adapterMedicine.setData(currentModeItem.getDatas());
			    	}
			    }else{
				    setVisible(false);
			    }
			}
		});
		// The list needs no loading, so the wait panel in this layout is hidden at once.
		currentView.findViewById(R.id.wait_panel).setVisibility(View.GONE);
		adapterMedicine = new AdapterMedicine(rootActivity);
		listView = (ListView) currentView.findViewById(R.id.list_panel);
		listView.setAdapter(adapterMedicine);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// The tapped entry becomes current before deciding whether to descend or open it.
				currentModeItem = (ModeItem)arg0.getAdapter().getItem(position);
				if(currentModeItem!=null&&currentModeItem.getDatas()!=null&&currentModeItem.getDatas().size()>0){
				   adapterMedicine.setData(currentModeItem.getDatas());
				}else{
					if(medicineSortPage==null){
						medicineSortPage = new MedicineSortPage(rootActivity,mInflater,currentView);
					}
					medicineSortPage.setVisible(true);
					medicineSortPage.setData(currentModeItem);
					// A leaf does not change the shown list, so current moves back to its parent
					// to keep matching the visible level for the back button.
					currentModeItem = currentModeItem.getParentModeItem();
				}
			}
			
		});
		searchInit(currentView);
	}
	
	/**
	 * Same digit check as on the home page: an empty string gives true but is rejected by the
	 * caller.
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
	
	private void searchInit(final View currentView){
		View searchView = currentView.findViewById(R.id.search_bar);
		Button detailBt = (Button) searchView.findViewById(R.id.detail_but);
		detailBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(medicineSearchPage ==null){
				medicineSearchPage = new MedicineSearchPage(rootActivity,mInflater,currentView);
				}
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
				String midiicne_str = inputtest.getEditableText().toString();
				if(midiicne_str!=null&&!midiicne_str.equals("")){
					if(isNumber(midiicne_str)){
					   medicineSortPage.getSimpleSearchResult(URLEncoder.encode(midiicne_str), "","","","");
					
				        }else{
					   medicineSortPage.getSimpleSearchResult("", URLEncoder.encode(midiicne_str),"","","");
					}
					// Opens the sort page over this list without changing this page's navigation
					// state.
					medicineSortPage.setVisible(true);
				}else{
					Toast.makeText(rootActivity, "请输入产品名字或者编号", Toast.LENGTH_LONG).show();
				}
			}
		});

	}
	
	public void setData(Vector<ModeItem>  datas){
		this.datas = datas;
		// Resets navigation to the root, so back from a fresh list hides the page instead of
		// climbing the previous tree.
		currentModeItem = null;
		if(adapterMedicine!=null){
	       adapterMedicine.setData(datas);
		}
	}

	/**
	 * 设置界面的显示情况
	 * @param isvisibile
	 */
	public void setVisible(boolean isvisibile){
			// Keeps the list page and its sibling mutually exclusive after each call.
			if(isvisibile){
		    	brothersView.setVisibility(View.GONE);
		        currentView.setVisibility(View.VISIBLE);
			}else{
				brothersView.setVisibility(View.VISIBLE);
		        currentView.setVisibility(View.GONE);
			}
	}
}
