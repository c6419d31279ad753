/*
 * Hosts three settings pages in a ViewFlipper and shows the one named by the SETTING_INDEX extra
 * (default 0); a ChangeName extra of 0 also starts the account-name flow.
 */
package com.alnerio.aclient.smart.sync.authenticator;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;

public class SettingActivity extends MActivity{

	ViewFlipper vflipper;
	
	View sendView;
	
	AccountView accountView;
	
	MsgcenterView mcView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personset);
		int siIndex = getIntent().getIntExtra("SETTING_INDEX", 0);
		// The default of 10 means the rename flow runs only when a caller passes 0 explicitly.
		changeName = getIntent().getIntExtra("ChangeName", 10);
		vflipper = (ViewFlipper) findViewById(R.id.vflipper);
		sendView = new SendView(this).getView();
		accountView = new AccountView(this);
		mcView = new MsgcenterView(this);
		// Insertion order fixes the child indices: 0 is account, 1 is push settings.
		vflipper.addView(accountView.getView());
		vflipper.addView(sendView);
		vflipper.addView(mcView.getView());
		// index 2 is the message center page
		if(siIndex==2){
			mcView.setData();
		}
		vflipper.setDisplayedChild(siIndex);
		if(changeName==0){
			accountView.handleAccountNameset();
		}
		
		
		
	}
	
	/**
	 * Overwritten in onCreate before it is read.
	 */
	int changeName = 0;
}
