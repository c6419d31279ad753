package com.alnerio.aclient.smart.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.alnerio.aclient.smart.service.BackService;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.android.internal.telephony.ISms;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWebView;

/**
 * WirelessApp as Robolectric runs it (it takes Test + the manifest's application class), on the
 * host's device, a phone: the bindService of startBackService gets the real BackService's binder,
 * as on a device. The device has an SD card (the app's data root and its logs), so its files stay
 * in the run's own folders; a SIM that stubs/data/home.json knows (13912345678); and an SMS
 * service, a plain stand-in, so that Robolectric's SmsManager records the texts sent.
 */
public class TestWirelessApp extends WirelessApp {

	/** The SIM's subscriber id: stubs/data/home.json gives it the number 13912345678. */
	public static final String IMSI = "460001234567890";

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		// a new process: no account cached by an earlier test's app
		AuthenticationUtil.setAccountData(null);
		super.onCreate();
	}

	@Override
	public void startBackService() {
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BackService.class),
				Robolectric.setupService(BackService.class).onBind(new Intent(this, BackService.class)));
		super.startBackService();
	}

	/**
	 * The device's page renderer, a plain stand-in (robolectric.properties shadows every WebView
	 * with it): Robolectric's WebView renders nothing; a device's gives the page's picture (empty
	 * here), which site pages take for their shortcut's snapshot.
	 */
	@Implements(WebView.class)
	public static class RenderedWebView extends ShadowWebView {
		@Implementation
		protected Picture capturePicture() {
			return new Picture();
		}
	}
}
