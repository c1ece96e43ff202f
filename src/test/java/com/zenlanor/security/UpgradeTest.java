/*
 * Runs the upgrade flow end to end against a loopback HTTP server that serves a version-2 upgrade
 * description and a 100000-byte APK. setUp points the manifest meta-data UPGRADE_SERVER_URL at
 * that server, so the library's sync, cache and download all go there. The tests mix two clocks.
 * idleFor advances Robolectric's paused main looper to fire delayed splash steps. waitFor sleeps
 * in real time for the library's background threads, then drains the looper so their posted
 * callbacks run.
 */
package com.zenlanor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryCallback;
import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryLib;
import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;
import com.zenlanor.security.activity.FragmentLoaderActivity;
import com.zenlanor.security.activity.SplashActivity;
import com.zenlanor.security.alarm.UpgradeCheckService;
import com.dolphin.phone.clean.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Jobs 1 and 2: the splash screen's upgrade offer and the upgrade notice, against a local upgrade server. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	private HttpServer mServer;
	/**
	 * Read on the server's handler thread and written by the test thread, hence volatile; false
	 * turns the APK answer into a 404 with no body.
	 */
	private volatile boolean mApkAvailable = true;
	private final byte[] mApk = new byte[100000];
	private SecurityApplication mApp;

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final String base = "http://localhost:" + mServer.getAddress().getPort();
		mServer.createContext("/upgrade.json", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// versionCode 2 must exceed the installed versionCode, because the library only
				// hands back a strictly newer description. apkUrl is built from base so that it
				// follows the chosen port.
				send(exchange, 200, ("{\"versionCode\":2,\"versionName\":\"2.0.0\",\"level\":0,"
						+ "\"description\":\"Faster clean\",\"apkUrl\":\"" + base + "/app.apk\"}").getBytes("UTF-8"));
			}
		});
		mServer.createContext("/app.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				send(exchange, mApkAvailable ? 200 : 404, mApkAvailable ? mApk : new byte[0]);
			}
		});
		mServer.start();
		mApp = SecurityApplication.getInstance();
		PackageInfo self = shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName());
		// The library reads this key from the application meta-data on each sync, so it must be
		// set before any splash or sync runs.
		self.applicationInfo.metaData.putString("UPGRADE_SERVER_URL", base + "/upgrade.json");
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
		// HttpServer treats length -1 as no body, while 0 would mean chunked, so an empty 404 must
		// use -1.
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about ten seconds of real time), idling the main looper
	 * each round; the final assert fails the test if the condition never held.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static boolean opensMain(SplashActivity splash) {
		// getNextStartedActivity removes the intent it returns, so each call sees only the starts
		// made since the previous check.
		Intent next = shadowOf(splash).getNextStartedActivity();
		return next != null && FragmentLoaderActivity.class.getName().equals(next.getComponent().getClassName());
	}

	/** Caches the server's answer through the library, as a start with network does. */
	private void syncUpgrade() throws Exception {
		// The callback runs on the main looper with null unless the server's version is newer, so
		// waiting for a non-null result also proves the description was cached.
		final ULibResponse[] result = new ULibResponse[1];
		UpgradeAndAuxiliaryLib.getInstance().sync(mApp, new UpgradeAndAuxiliaryCallback() {
			@Override
			public void onCallback(ULibResponse response) {
				result[0] = response;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
	}

	@Test
	public void startSyncsThenOffersTheUpgradeOnceAndCancelOpensMain() throws Exception {
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With no cache the splash hands over at 2000 ms: not at 1900, but after 100 more.
		idleFor(1900);
		assertFalse(opensMain(first));
		idleFor(100);
		assertTrue(opensMain(first));
		final ULibResponse[] cached = new ULibResponse[1];
		// The first start's sync writes the cache on a background thread, so the cache is re-read
		// until it yields the description; the idle call runs the posted callback.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				UpgradeAndAuxiliaryLib.getInstance().loadSyncCache(mApp, new UpgradeAndAuxiliaryCallback() {
					public void onCallback(ULibResponse response) {
						cached[0] = response;
					}
				});
				shadowOf(Looper.getMainLooper()).idle();
				return cached[0] != null;
			}
		});

		SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With a cached newer version, the second start shows the offer instead of opening main,
		// and it keeps waiting even after six seconds.
		idleFor(100);
		assertEquals("New version: 2.0.0", ((TextView) second.findViewById(R.id.upgrade_version_tv)).getText().toString());
		assertEquals("Faster clean", ((TextView) second.findViewById(R.id.upgrade_desc_tv)).getText().toString());
		idleFor(6000);
		assertFalse(opensMain(second));
		second.findViewById(R.id.upgrade_cancel_btn).performClick();
		idleFor(0);
		assertTrue(opensMain(second));

		SplashActivity third = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleFor(2000);
		// The third start shows no offer views, so the offer appears once per version.
		assertNull(third.findViewById(R.id.upgrade_version_tv));
		assertTrue(opensMain(third));
	}

	@Test
	public void upgradeRetriesAFailedDownloadThenInstalls() throws Exception {
		syncUpgrade();
		// The APK answer now fails with 404, so the download ends with a null path.
		mApkAvailable = false;
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleFor(100);
		final View upgrade = splash.findViewById(R.id.upgrade_btn);
		upgrade.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, upgrade.getVisibility());

		mApkAvailable = true;
		upgrade.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		ProgressBar bar = (ProgressBar) splash.findViewById(R.id.upgrade_progress);
		// The server sends a content length, so the bar's maximum and its final progress both
		// equal the 100000 bytes.
		assertEquals(mApk.length, bar.getMax());
		assertEquals(mApk.length, bar.getProgress());
		// The install intent must carry the APK MIME type and point at a file as long as the
		// served APK.
		Intent install = shadowOf(mApp).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(mApk.length, new java.io.File(install.getData().getPath()).length());
	}

	@Test
	public void channel1001UpgradesThroughTheStoreApp() throws Exception {
		syncUpgrade();
		// Channel 1001, with the store package installed, sends the upgrade button to the store
		// app instead of a download.
		shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
				.applicationInfo.metaData.putInt("CHANNEL_ID", 1001);
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(mApp.getPackageManager()).installPackage(store);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleFor(100);
		splash.findViewById(R.id.upgrade_btn).performClick();
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals("com.android.vending", intent.getPackage());
		assertEquals("market://details?id=" + mApp.getPackageName(), intent.getDataString());
	}

	@Test
	public void backCancelsThePendingMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Back is pressed before the delay ends, and six seconds later no main screen has been
		// started.
		splash.onBackPressed();
		idleFor(6000);
		assertFalse(opensMain(splash));
	}

	@Test
	public void alarmSetAtStartPostsTheNoticeOnlyWhenNewer() throws Exception {
		AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		// Application start already scheduled this alarm; the saved intent of its pending intent
		// is reused to start the service directly.
		Intent alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(UpgradeCheckService.class.getName(), alarm.getComponent().getClassName());
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

		Robolectric.buildService(UpgradeCheckService.class, alarm).create().startCommand(0, 1);
		idleFor(0);
		assertEquals(0, shadowOf(notifications).size());

		syncUpgrade();
		Robolectric.buildService(UpgradeCheckService.class, alarm).create().startCommand(0, 2);
		idleFor(0);
		Notification notice = shadowOf(notifications).getAllNotifications().get(0);
		// The notice shows the version code 2, not the name 2.0.0.
		assertEquals("New version: 2", shadowOf(notice).getContentText().toString());
	}
}
