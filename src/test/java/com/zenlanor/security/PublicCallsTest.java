/*
 * Exercises the public AdClickHelper and AppUtil calls as an outside caller would, checking the
 * intents, services, download requests, dialogs and toasts they produce. Packages and intent
 * resolutions are registered on the Robolectric package manager, and each started activity is read
 * from the application shadow's queue through started().
 */
package com.zenlanor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanor.security.utils.AdClickHelper;
import com.zenlanor.security.utils.AppUtil;
import com.zenlanor.security.utils.DownloadService;
import com.dolphin.phone.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: what a caller of AdClickHelper and AppUtil gets. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	private SecurityApplication mApp;
	private Activity mCaller;

	@Before
	public void setUp() {
		mApp = SecurityApplication.getInstance();
		mCaller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void install(String pkg, int flags, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		info.applicationInfo.nonLocalizedLabel = label;
		// sourceDir is set so that getPkgPath has a path to return.
		info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
		shadowOf(mApp.getPackageManager()).installPackage(info);
	}

	private void resolve(String uri, String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		// Makes one exact ACTION_VIEW URI resolve to the given package, with a ".Main" activity
		// name.
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	private Intent started() {
		return shadowOf(mApp).getNextStartedActivity();
	}

	@Test
	public void storeLinksOpenTheStoreAppOrStayImplicit() {
		String link = "market://details?id=com.example.game";
		// With no resolver registered, a market link is started as an implicit view intent with no
		// component.
		AdClickHelper.newAdClickHelper(mCaller).onAdClick(link, "com.example.game");
		Intent implicit = started();
		assertEquals(link, implicit.getDataString());
		assertNull(implicit.getComponent());

		resolve(link, "com.android.vending");
		AdClickHelper.newAdClickHelper(mCaller).onAdClick(link, "com.example.game");
		// Once the store package resolves the link, the intent names that activity explicitly.
		assertEquals("com.android.vending.Main", started().getComponent().getClassName());
	}

	@Test
	public void otherLinksFollowRedirectsBehindTheWaitDialog() throws Exception {
		AdClickHelper helper = AdClickHelper.newAdClickHelper(mCaller);
		// A non-market link shows the wait dialog and loads the URL into a private WebView, read
		// here by reflection.
		helper.onAdClick("http://localhost/ad", "com.example.game");
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		java.lang.reflect.Field field = AdClickHelper.class.getDeclaredField("mAdClickWebView");
		field.setAccessible(true);
		WebView webView = (WebView) field.get(helper);
		assertEquals("http://localhost/ad", shadowOf(webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// An http redirect is taken over and loaded in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost/next"));
		assertEquals("http://localhost/next", shadowOf(webView).getLastLoadedUrl());
		// A store web URL ends the redirect chain and is started as a view intent.
		client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.example.game");
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game", started().getDataString());

		// A download started from the ad page becomes one DownloadManager request.
		shadowOf(webView).getDownloadListener().onDownloadStart("http://localhost/game.apk", "", "", "", 10);
		assertEquals(1, shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

		// A load error dismisses the wait dialog and falls back to the market link for the
		// package.
		client.onReceivedError(webView, -2, "host lookup", "http://localhost/next");
		assertFalse(wait.isShowing());
		assertEquals("market://details?id=com.example.game", started().getDataString());

		helper.onAdClick("http://localhost/ad2", "com.example.game");
		// The wait dialog's negative button cancels the click. A redirect that arrives afterwards
		// is not followed, so the last loaded URL stays the second ad URL.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		webView = (WebView) field.get(helper);
		client.shouldOverrideUrlLoading(webView, "http://localhost/after-cancel");
		assertEquals("http://localhost/ad2", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void packageChecksOnInstalledMissingAndSystemPackages() {
		// FLAG_STOPPED on notes and FLAG_SYSTEM on phone are the inputs for isPkgStopped and
		// isSystemApp.
		install("com.example.notes", ApplicationInfo.FLAG_STOPPED, "Notes");
		install("com.example.phone", ApplicationInfo.FLAG_SYSTEM, "Phone");
		Intent details = AppUtil.getPackageDetailsIntent("com.example.notes");
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.notes", details.getDataString());

		assertTrue(AppUtil.isAppInstalled("com.example.notes"));
		assertFalse(AppUtil.isAppInstalled("com.example.missing"));
		// An empty package name counts as not installed.
		assertFalse(AppUtil.isAppInstalled(""));
		assertTrue(AppUtil.isSystemApp("com.example.phone"));
		assertFalse(AppUtil.isSystemApp("com.example.notes"));
		assertFalse(AppUtil.isSystemApp("com.example.missing"));
		// The ":remote" suffix is stripped before the lookup, so the label is found. An unknown
		// package returns its own name.
		assertEquals("Notes", AppUtil.getLabelByPkgName("com.example.notes:remote"));
		assertEquals("com.example.missing", AppUtil.getLabelByPkgName("com.example.missing"));
		assertEquals("/data/app/com.example.notes.apk", AppUtil.getPkgPath("com.example.notes"));
		// A missing package yields null rather than a path.
		assertNull(AppUtil.getPkgPath("com.example.missing"));
		assertTrue(AppUtil.isPkgStopped(mApp, "com.example.notes"));
		assertFalse(AppUtil.isPkgStopped(mApp, "com.example.phone"));
		assertEquals("1.0.0", AppUtil.getAppVersionName());
	}

	@Test
	public void openersStartWhatTheyNameOrToastWhenNothingOpens() {
		AppUtil.openGooglePlay(mCaller, "com.example.game");
		assertEquals("com.android.vending", started().getComponent().getPackageName());
		AppUtil.openMoboGenine(mCaller, "com.example.game");
		assertEquals(AppUtil.MOBO_ACTION, started().getAction());
		AppUtil.openFacebook(mCaller);
		// Without the app installed, openFacebook opens a web page. Once the package is installed
		// and its link resolves, it uses the fb scheme.
		assertTrue(started().getDataString().startsWith("https://www.facebook.com/"));
		install("com.facebook.katana", 0, "Facebook");
		resolve("fb://page/000000000000000", "com.facebook.katana");
		AppUtil.openFacebook(mCaller);
		assertEquals("fb", started().getData().getScheme());
		AppUtil.openBrower(mCaller, "http://localhost/page");
		assertEquals("http://localhost/page", started().getDataString());
		AppUtil.startNetworkSettting(mCaller);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
		// With this system property set, startNetworkSettting opens general settings instead of
		// wireless settings.
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
		AppUtil.startNetworkSettting(mCaller);
		assertEquals(Settings.ACTION_SETTINGS, started().getAction());
		AppUtil.installPkg("/sdcard/game.apk");
		// installPkg starts an intent with the apk MIME type.
		assertEquals("application/vnd.android.package-archive", started().getType());

		AppUtil.downloadFromURL(mCaller, "http://localhost/game.apk");
		Intent download = shadowOf(mApp).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		// downloadFromURL hands the URL to DownloadService in the cdn_url extra and shows a toast.
		assertEquals("http://localhost/game.apk", download.getStringExtra("cdn_url"));
		assertEquals("开始下载，请稍后", ShadowToast.getTextOfLatestToast());

		// checkActivities(true) makes unresolvable starts fail, so the openers must catch the
		// failure and show the "No app found" toast instead.
		shadowOf(mApp).checkActivities(true);
		AppUtil.openGooglePlay(mCaller, "com.example.game");
		assertEquals("No app found to open this", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts makes sure the second toast comes from openMoboGenine and is not
		// left over from openGooglePlay.
		ShadowToast.reset();
		AppUtil.openMoboGenine(mCaller, "com.example.game");
		assertEquals("No app found to open this", ShadowToast.getTextOfLatestToast());
	}
}
