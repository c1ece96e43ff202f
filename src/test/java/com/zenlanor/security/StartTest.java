/*
 * Launches the splash screen with no active network and lets two seconds of main-looper time pass.
 * It then checks that the splash started the main activity. Finally it builds that activity from
 * the same intent and prints its title and the clean button's text.
 */
package com.zenlanor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.zenlanor.security.activity.FragmentLoaderActivity;
import com.zenlanor.security.activity.SplashActivity;
import com.dolphin.phone.clean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app from its launcher without network and reports the screen that it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesTheCleanScreen() {
		Context app = SecurityApplication.getInstance();
		// A null active network makes the device look offline, so the start takes its path without
		// an upgrade sync.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds is when the splash hands over; UpgradeTest shows that 1900 ms is not yet
		// enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FragmentLoaderActivity.class.getName(), next.getComponent().getClassName());
		// Built from the splash's intent so that the main activity sees the same extras a real
		// launch would.
		ActivityController<FragmentLoaderActivity> main = Robolectric.buildActivity(FragmentLoaderActivity.class, next).setup();
		View clean = main.get().findViewById(R.id.btn_clean);
		assertNotNull(clean);
		System.out.println("Reached: " + main.get().getClass().getSimpleName() + " showing the clean screen ("
				+ ((android.widget.TextView) main.get().findViewById(R.id.titleTextView)).getText() + ", button "
				+ ((android.widget.Button) clean).getText() + ")");
	}
}
