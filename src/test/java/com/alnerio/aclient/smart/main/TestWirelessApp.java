package com.alnerio.aclient.smart.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.alnerio.aclient.smart.service.BackService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * WirelessApp as Robolectric runs it (it takes Test + the manifest's application class): the
 * bindService of startBackService gets the real BackService's binder, as on a device. The device
 * has an SD card (the app's data root and its logs), so its files stay in the run's own folders.
 */
public class TestWirelessApp extends WirelessApp {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}

	@Override
	public void startBackService() {
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BackService.class),
				Robolectric.setupService(BackService.class).onBind(new Intent(this, BackService.class)));
		super.startBackService();
	}
}
