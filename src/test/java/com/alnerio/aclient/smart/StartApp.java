/*
 * Runs the whole start-up once under Robolectric and records the result. NATIVE graphics mode lets
 * the decor view draw real pixels into the bitmap that is saved.
 */
package com.alnerio.aclient.smart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnerio.aclient.smart.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stub server, then the application and its launcher activity under
 * Robolectric, on a device that knows where it is (-Dlat, -Dlng; Suzhou by default). Saves the
 * screen as target/screenshots/start.png and prints the texts shown. Run alone with -Dtest=StartApp.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// A property that is not a number makes parseDouble throw and fails the test before the
		// app starts.
		here.setLatitude(Double.parseDouble(System.getProperty("lat", "31.30")));
		here.setLongitude(Double.parseDouble(System.getProperty("lng", "120.62")));
		Context app = RuntimeEnvironment.getApplication();
		// The location is set under the network provider only, so that is the only provider that
		// has a last known fix for the app to find.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// No city is passed, so no saved city is written, and the app has to derive its city from
		// the location set above.
		MainActivity home = AppHost.home(null);
		View decor = home.getWindow().getDecorView();
		// By now AppHost.home has waited for the grid to be shown, so the decor view has been laid
		// out; createBitmap rejects a width or height of zero.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target/screenshots/start.png");
		// Creates the screenshots folder when it is missing; when it already exists, the call has
		// no effect.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			// The test fails if compress returns false. PNG is lossless, so the quality of 100 has
			// no effect on the output.
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		System.out.println("screen saved: " + out.getAbsolutePath());
		printTexts(decor);
	}

	private static void printTexts(View v) {
		// Stops at a hidden view, so the texts of hidden views and of all their children are not
		// printed.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
