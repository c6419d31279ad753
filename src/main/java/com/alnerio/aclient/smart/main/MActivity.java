/*
 * Base activity that reports its lifecycle to ActivityMgr: pushed on create and popped on destroy,
 * added on start and removed on stop, so subclasses get this tracking by extending it.
 */
package com.alnerio.aclient.smart.main;

import android.app.Activity;
import android.os.Bundle;

public class MActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityMgr.getInstance().pushActivity(this);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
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
