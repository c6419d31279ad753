/*
 * Shows three tabbed trip lists, each hosting a list page built from category records that an
 * earlier screen stored in the shared Travel_Date holder. onCreate first builds one Intent per
 * category in prepareIntent, then adds the tabs in setupIntent, and only then checks the radio
 * button picked by the "type_count" extra. Checking that button fires onCheckedChanged, which
 * switches the TabHost by tag. The activity closes itself if any of the three categories is
 * missing or the extra is not 0, 1 or 2.
 */
package com.alnerio.aclient.smart.ui.travel;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.ActivityMgr;
import com.alnerio.aclient.smart.travel.bin.TravelType;
import com.alnerio.aclient.smart.ui.util.Travel_Date;

import java.util.Vector;

public class Travel_Way_Main extends TabActivity implements RadioGroup.OnCheckedChangeListener {
    // 创建RadioGroup对象
    private RadioGroup radioGroup;

    private RadioButton radioButton_1;

    private RadioButton radioButton_2;

    private RadioButton radioButton_3;

    private Vector<TravelType> datas;

    // 声名3个Intent对象
    private Intent sort_intent;

    private Intent long_intent;

    private Intent split_intent;

    private final String TAB_TAG_SORT = "sort";

    private final String TAB_TAG_LONG = "long";

    private final String TAB_TAG_SPLIT = "split";

    private int count_type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selects the starting tab: 0 picks the first radio button, 1 the second and 2 the third;
        // any other value ends the activity further down.
        count_type = getIntent().getExtras().getInt("type_count");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.travel_main);
        radioGroup = (RadioGroup) findViewById(R.id.main_tab);
        this.radioButton_1 = (RadioButton) radioGroup.findViewById(R.id.radio_button0);
        this.radioButton_2 = (RadioButton) radioGroup.findViewById(R.id.radio_button1);
        this.radioButton_3 = (RadioButton) radioGroup.findViewById(R.id.radio_button2);
        mainTab = (RadioGroup) findViewById(R.id.main_tab);
        // The listener must be set before setChecked runs below, or the initial check would not
        // move the TabHost to the chosen tab.
        mainTab.setOnCheckedChangeListener(this);

        if (prepareIntent()) {
            // Tabs must exist before a radio button is checked, because checking one calls
            // setCurrentTabByTag on mTabHost, which is assigned only here.
            setupIntent();
            if (count_type == 0) {
                this.radioButton_1.setChecked(true);
            } else if (count_type == 1) {
                this.radioButton_2.setChecked(true);
            } else if (count_type == 2) {
                this.radioButton_3.setChecked(true);
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
        ActivityMgr.getInstance().pushActivity(this);
    }

    // 准备要启动的Activity
    private boolean prepareIntent() {
        boolean isReady = false;
        datas = Travel_Date.getInstatnce().getDatas();
        if ((datas != null) && (datas.size() >= 3)) {
            for (int i = 0; i < datas.size(); i++) {
                TravelType tempTravelType = datas.get(i);
                if ((tempTravelType.getType() != null) && (tempTravelType.getType().trim().equals("国内短线"))) {
                    sort_intent = new Intent(Travel_Way_Main.this, Travel_Way_Page.class);
                    sort_intent.putExtra("title", "国内短线");
                    // The category id goes to the list page as a string, so an id of 12 is sent as
                    // "12".
                    sort_intent.putExtra("parentType", "" + tempTravelType.getId());
                    sort_intent.putExtra("type", 0);
                } else if ((tempTravelType.getType() != null)
                        && (tempTravelType.getType().trim().equals("国内长线"))) {
                    long_intent = new Intent(Travel_Way_Main.this, Travel_Way_Page.class);
                    long_intent.putExtra("title", "国内长线");
                    long_intent.putExtra("parentType", "" + tempTravelType.getId());
                    long_intent.putExtra("type", 0);
                } else if ((tempTravelType.getType() != null)
                        && (tempTravelType.getType().trim().equals("出境路线"))) {
                    split_intent = new Intent(Travel_Way_Main.this, Travel_Way_Page.class);
                    split_intent.putExtra("title", "出境旅游");
                    split_intent.putExtra("parentType", "" + tempTravelType.getId());
                    split_intent.putExtra("type", 0);
                }
            }
            if ((sort_intent != null) && (long_intent != null) && (split_intent != null)) {
                isReady = true;
            }
        }
        return isReady;
    }

    /**
     * Adds tabs in a fixed order under the tags that onCheckedChanged looks up, so a tag here and
     * its case there must stay in step.
     */
    private void setupIntent() {
        mTabHost = this.getTabHost();
        TabHost localTabHost = this.mTabHost;
        localTabHost.addTab(buildTabSpec(TAB_TAG_SORT, R.string.main_home,
                R.drawable.travel_onfont, sort_intent));
        localTabHost.addTab(buildTabSpec(TAB_TAG_LONG, R.string.main_news,
                R.drawable.travel_onfont, long_intent));
        localTabHost.addTab(buildTabSpec(TAB_TAG_SPLIT, R.string.main_my_info,
                R.drawable.travel_onfont, split_intent));

    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
            final Intent content) {
        return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
                .setContent(content);
    }

    private RadioGroup mainTab;

    private TabHost mTabHost;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio button id to the tag of its tab; ids outside the three buttons leave the
        // current tab unchanged.
        switch (checkedId) {
        case R.id.radio_button0:
            mTabHost.setCurrentTabByTag(TAB_TAG_SORT);
            break;
        case R.id.radio_button1:
            mTabHost.setCurrentTabByTag(TAB_TAG_LONG);
            break;
        case R.id.radio_button2:
            mTabHost.setCurrentTabByTag(TAB_TAG_SPLIT);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the push in onCreate, as the add in onStart is paired with the delete in
        // onStop.
        ActivityMgr.getInstance().popActivity(this);
    }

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
