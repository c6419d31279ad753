/*
 * Drives the advanced search form inside the search_page view: it reads a numeric code, a name and
 * an address from three input rows. On search it shows a lazily created MedicineSortPage and asks
 * it for the first page of results. Visibility is swapped with a sibling view, and the state field
 * records whether the result page is on top so backAction knows whether Back closes the form or
 * the results.
 */
package com.alnerio.aclient.smart.ui.medicine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;

import java.net.URLEncoder;

public class MedicineSearchPage {
	private MedicineSortPage medicineSortPage;
	private MedicineMainActivity rootActivity;
	private LayoutInflater mInflater;
	private View brothersView ;
	private View currentView;
	/**
	 * 0 while the form is showing, medicineSortPage_Visible (1) once a search has opened the
	 * result page.
	 */
	private int state = 0;
    private final int medicineSortPage_Visible = 1;
	private EditText numberEditText;
	private EditText nameEditText;
	private EditText addressEditText;

	public MedicineSearchPage(MedicineMainActivity rootActivity,
			LayoutInflater mInflater, View brothersView) {
		this.rootActivity = rootActivity;
		this.mInflater = mInflater;
		this.brothersView = brothersView;
		init();
	}

	private void init() {
		currentView=rootActivity.findViewById(R.id.search_page);
		
		Button back_Button = (Button) currentView.findViewById(R.id.btnQuit);
		back_Button.setText("返回");
		back_Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisible(false);
			}
		});
		
		TextView title_TextView = (TextView) currentView
				.findViewById(R.id.grid_title_name);
		title_TextView.setText("高级搜素");
		
		numberEditText = getEditText(currentView.findViewById(R.id.one_part));
		nameEditText = getEditText(currentView.findViewById(R.id.two_part));
		addressEditText = getEditText(currentView.findViewById(R.id.three_part));
		
		
		Button search_Button = (Button) currentView.findViewById(R.id.four_part)
				.findViewById(R.id.search_bt);
		search_Button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(medicineSortPage==null){
					medicineSortPage = new MedicineSortPage(rootActivity,
							mInflater, currentView);
				}

				String number = numberEditText.getEditableText().toString();
				// The code field may be empty, since isNumber returns true for an empty string,
				// but any non-digit such as "12a" stops the search with a toast.
				if(number!=null&&!isNumber(number.trim()))
					Toast.makeText(rootActivity,"医药编码只能为数字",1).show();
				else{
					String name = nameEditText.getEditableText().toString();
					String address = addressEditText.getEditableText().toString();
	               	  
					// At least one field must be non-empty; name and address are URL-encoded, and
					// mtid and mtids are passed empty so the sort page leaves mtid out of the
					// query.
					if(!(number==null||number.equals(""))||(name!=null&&!name.equals(""))||(address!=null&&!address.equals(""))){
						state = medicineSortPage_Visible;
						medicineSortPage.setVisible(true);
						medicineSortPage.getSimpleSearchResult(number.trim(),URLEncoder.encode(name),URLEncoder.encode(address),"", "");
					}else{
						Toast.makeText(rootActivity,"请输入有效的信息",1).show();
					}
				}
				              
			}
		});
		
        
	}

	/**
	 * Checks each character against '0'..'9', so only ASCII digits pass; a sign, a decimal point
	 * or a full-width digit fails.
	 */
	private boolean isNumber(String number) {
		char[] charT =number.toCharArray();
		boolean yes = true;
		for(int i = 0; i<charT.length; i++){
			if(charT[i]<'0'||charT[i]>'9'){
				yes = false;
				break;
			}
		}
		return yes;
	}

	/**
	 * Each input row's layout holds its EditText under the shared id input, so the row view scopes
	 * the lookup.
	 */
	private EditText getEditText(View currentView) {
		return  (EditText)currentView.findViewById(R.id.input);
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
	 * From the form, Back returns to the home page. From the results, Back goes to the sort page,
	 * which hides itself and shows this form again; state is reset then, so the next Back returns
	 * to the home page.
	 */
	public void backAction(MedicineHomePage medicineHomePage) {
     if (state == 0) {
			setVisible(false);
			medicineHomePage.setVisible();
		    } else if (state==medicineSortPage_Visible) {
				medicineSortPage.backAction(this);
				setVisible();
				
			}
	}

	public void setVisible() {
		state = 0;
	}
}
