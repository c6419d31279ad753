/*
 * Hosts three tabs (home, sort and personal info), each backed by its own activity, and switches
 * between them from a RadioGroup. onCreate hooks up the listener, builds the three intents in
 * prepareIntent, and only then adds the tab specs in setupIntent, which needs those intents to
 * exist. The activity registers with ActivityMgr on create and destroy (push and pop) and on start
 * and stop (add and del).
 */
package com.alnerio.aclient.smart.ui.square;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.ActivityMgr;

public class Square_MainTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * tabs主对象
	 */
	private TabHost mTabHost;
	private RadioGroup mainTab;
	private Intent people_HomeIntent, people_InfoIntent, people_sortIntent;
	private static final String TAB_TAG_HOME = "tab_tag_home";
	/**
	 * Tag of the middle tab, which holds Square_SortActivity.
	 */
	private static final String TAB_TAG_NEWS = "tab_tag_sort";
	private static final String TAB_TAG_INFO = "tab_tag_info";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; the platform throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.square_main);
		
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		prepareIntent();
		setupIntent();
		ActivityMgr.getInstance().pushActivity(this);
	}
	
	/**
	 * 装载Activity(首页，分类，个人信息)
	 */
	private void prepareIntent() {
		people_HomeIntent = new Intent(this, Square_HomeActivity.class);
		people_sortIntent = new Intent(this, Square_SortActivity.class);
		people_InfoIntent = new Intent(this, Square_PeopleInfoActivity.class);
	}
	
	private void setupIntent() {
		this.mTabHost = getTabHost();
		TabHost localTabHost = this.mTabHost;
		localTabHost.addTab(buildTabSpec(TAB_TAG_HOME,
				R.string.main_home, R.drawable.travel_onfont,
				people_HomeIntent));
		localTabHost.addTab(buildTabSpec(TAB_TAG_NEWS,
				R.string.main_news, R.drawable.travel_onfont,
				people_sortIntent));
		localTabHost.addTab(buildTabSpec(TAB_TAG_INFO,
				R.string.main_my_info, R.drawable.travel_onfont,
				people_InfoIntent));
	}
	
	/**
	 * Builds a tab with a text label, an icon and an intent, so selecting the tab shows that
	 * activity.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	/**
	 * Each radio button id maps to one tab tag; any other id leaves the current tab unchanged.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:

			this.mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			break;
		case R.id.radio_button1:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_NEWS);
			break;
		case R.id.radio_button2:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_INFO);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityMgr.getInstance().popActivity(this);
	}

	/**
	 * Paired with onStop, so the manager records the activity while it is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityMgr.getInstance().addActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityMgr.getInstance().delActivity(this);
	}
}
