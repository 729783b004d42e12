package com.obsavo.android;

import android.app.Activity;

import com.obsavo.android.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): Robolectric launches the app as Android does and this prints each screen that the
 * app reaches, with the texts it shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static final int MAX_SCREENS = 10;

	@Test
	public void start() {
		Activity screen = AppHost.launch();
		// Stops after MAX_SCREENS, or when a screen starts no further activity.
		for (int i = 0; i < MAX_SCREENS && screen != null; i++) {
			// let the screen's requests answer and its timers fall due, then tell what it shows
			AppHost.waitUntil(() -> false, 3000);
			// Then moves the clock 3 s forward so delayed posts fall due.
			AppHost.run(3000);
			System.out.println("screen: " + AppHost.describe(screen));
			screen = AppHost.follow();
		}
	}
}
