/*
 * Hosts the subway screen. It refreshes the traffic module URL and city id from the maintained
 * module map when a traffic entry exists. It then hands them to a SubwayMView that draws into the
 * ViewFlipper and shows its first page.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.os.Bundle;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.MaintainMgr;

public class SubwayActivity extends MActivity {

	SubwayMView sbView;
	ViewFlipper vFlipper;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.subway_main);

		if (MaintainMgr.getInstance().moduleItems.containsKey("traffic")) {

			ModuleItem parentItem = MaintainMgr.getInstance().moduleItems.get("traffic");
			TrafficMainActivity.moduleUrl = parentItem.getModuleUrl();
			TrafficMainActivity.wcityid = parentItem.getWorkCityId();

		}
		vFlipper = (ViewFlipper) findViewById(R.id.vflayout);
		sbView = new SubwayMView(this, vFlipper);

		// Without a traffic entry, the static values TrafficMainActivity already holds are used.
		sbView.setViewData(TrafficMainActivity.moduleUrl,"1",TrafficMainActivity.wcityid);
		sbView.showView(0);
	}

	public void onBackPressed() {
		super.onBackPressed();

		// After the inherited back handling, the screen also finishes when the flipper holds a
		// single child.
		if (vFlipper.getChildCount() == 1) {
			this.finish();
		}
	}

}
