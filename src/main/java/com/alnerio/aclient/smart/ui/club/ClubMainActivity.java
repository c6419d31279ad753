/*
 * Activity that hosts the club pages. It reads a module url and a city id from its launch intent,
 * builds an empty vertical container and opens MainPanel, which then loads its data. Pages replace
 * each other through showCurrentView, and the back key goes to the panel.
 */
package com.alnerio.aclient.smart.ui.club;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alnerio.aclient.smart.main.MActivity;

public class ClubMainActivity extends MActivity {
	/**
	 * 模块的url
	 */
	private String modeUrl;
	private LinearLayout root_view;

	private MainPanel mainPanel; // 天翼俱乐部页面
	/**
	 * 用户等级
	 */
	private String userLevel;

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	/**
	 * 城市id
	 */
	private String citycode;
	private String work_id;
	private boolean isVip = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modeUrl = getIntent().getStringExtra("module_url");
		work_id = getIntent().getStringExtra("work_cityid");
		// A non-blank work_cityid wins; otherwise the cityid extra must be present, because it is
		// trimmed without a null check.
		if (work_id == null || "".equals(work_id.trim())) {
			citycode = getIntent().getStringExtra("cityid").trim();
		} else {
			citycode = work_id.trim();
		}

		root_view = new LinearLayout(this);
		root_view.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		root_view.setLayoutParams(params);
		setContentView(root_view);
		initView();
	}

	public String getCityCode() {
		return citycode;
	}

	public String getModeUrl() {
		return modeUrl;
	}

	private void initView() {
		mainPanel = new MainPanel(this);
		mainPanel.setVisible(true);
		mainPanel.getData();

	}

	public final void showCurrentView(View currentView) {
		if (root_view != null) {
			// Only one page is shown at a time; the previous one is removed first.
			root_view.removeAllViews();
			root_view.addView(currentView);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the panel exists it handles back and the key is consumed; the finish branch
			// goes on to return false.
			if (mainPanel != null) {
				mainPanel.backAction();
				return true;
			} else {
				this.finish();
			}
		}
		return false;
	}
	
	protected void onStop() {
		super.onStop();
	}
}
