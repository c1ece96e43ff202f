/*
 * Drives the clean flow end to end under Robolectric. Each test registers fake packages and
 * processes, writes zero-filled files under the emulated external storage, and calls clean(),
 * which starts the main screen, taps clean, waits for the result layout and idles the main looper
 * so animations and delayed posts finish. The tests then check which files are gone, the result
 * and running-total text, the recorded analytics events, the drawer position and clicks, the
 * one-time milestone dialog, store and download intents, and the share dialog.
 */
package com.zenlanor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.monetization.cyads.entity.NativeAppWallAdsEntity;
import com.zenlanor.security.activity.FragmentLoaderActivity;
import com.zenlanor.security.controller.EndLayoutControllerImpl;
import com.zenlanor.security.junk.CleanedInfoManager;
import com.zenlanor.security.utils.DownloadService;
import com.zenlanor.security.utils.SharedPreferenceUtil;
import com.zenlanor.security.view.DrawerListView;
import com.dolphin.phone.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** Jobs 8 to 10: the clean, its result screen, the recommended-apps drawer and the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class CleanTest {

	private SecurityApplication mApp;
	private File mStorage;

	@Before
	public void setUp() {
		// The recorded event list is static and survives between tests, so it is emptied before
		// each one.
		ShadowFlurryAgent.events.clear();
		mApp = SecurityApplication.getInstance();
		mStorage = Environment.getExternalStorageDirectory();
	}

	/**
	 * flags lets a test mark a package with FLAG_SYSTEM.
	 */
	private void install(String pkg, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		shadowOf(mApp.getPackageManager()).installPackage(info);
	}

	/**
	 * Writes size zero bytes, so each file's length is exactly size and the cleaned totals can be
	 * predicted.
	 */
	private File file(String path, int size) throws Exception {
		File file = new File(mStorage, path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	/**
	 * Importance 100 is IMPORTANCE_FOREGROUND and 400 is IMPORTANCE_BACKGROUND in
	 * ActivityManager.RunningAppProcessInfo.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String pkg, int importance) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 0, new String[] { pkg });
		process.importance = importance;
		return process;
	}

	/** Starts the main screen, cleans, and lets the result animations run to their end. */
	private FragmentLoaderActivity clean() throws Exception {
		FragmentLoaderActivity main = Robolectric.buildActivity(FragmentLoaderActivity.class).setup().get();
		main.findViewById(R.id.btn_clean).performClick();
		UpgradeTest.waitFor(() -> main.findViewById(R.id.end_layout).getVisibility() == View.VISIBLE);
		// Five seconds of looper time lets the result screen's count-up and drawer animations
		// reach their end values before any assertion reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return main;
	}

	private static String text(FragmentLoaderActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void cleanDeletesJunkButNotIgnoredAppsAndShowsTheResult() throws Exception {
		install("com.example.notes", 0);
		install("com.example.keep", 0);
		// The package on the false list must keep its 6000-byte cache file. The one on the true
		// list is a running process that the expected MEMORY_BOOST count of 1 leaves out.
		SharedPreferenceUtil.updateIgnoreList(false, new java.util.HashSet<String>(Arrays.asList("com.example.keep")));
		SharedPreferenceUtil.updateIgnoreList(true, new java.util.HashSet<String>(Arrays.asList("com.example.music")));
		File cache1 = file("Android/data/com.example.notes/cache/a.tmp", 1000);
		File cache2 = file("Android/data/com.example.notes/cache/sub/b.tmp", 2000);
		File kept = file("Android/data/com.example.keep/cache/d.tmp", 6000);
		// com.gone.app is never installed, so its data folder counts as uninstall residue.
		File residual = file("Android/data/com.gone.app/files/c.dat", 3000);
		File apk1 = file("Download/x.apk", 4000);
		// The upper-case extension checks that ".APK" also counts as an apk.
		File apk2 = file("y.APK", 5000);
		ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.notes", 400), process("com.example.music", 400),
				process("com.example.shown", 100)));

		FragmentLoaderActivity main = clean();
		// Two getParentFile calls give Android/data/com.gone.app, so the whole residual folder
		// must be gone, not just the file.
		for (File gone : new File[] { cache1, cache2, residual.getParentFile().getParentFile(), apk1, apk2 }) {
			assertFalse(gone.getPath(), gone.exists());
		}
		assertTrue(kept.exists());
		// The deleted sizes are 1000 + 2000 + 3000 + 4000 + 5000 = 15000 bytes, and 15000 / 1024 =
		// 14.648, shown as 14.65KB.
		assertEquals("Cleaned 14.65KB this time", text(main, R.id.tv_this_time_size));
		assertEquals("14.65", text(main, R.id.tv_add_up_size));
		assertEquals("KB", text(main, R.id.tv_add_up_unit));
		// The event is matched as its name followed by the parameter map's toString, so the
		// expected map must be a HashMap holding the same entries. Junk files are the two notes
		// cache files and the apks are x.apk and y.APK. MEMORY_BOOST is 1: of the three processes,
		// the one on the true list and the foreground one are expected to be left out.
		assertTrue(ShadowFlurryAgent.events.toString(), ShadowFlurryAgent.events.contains("scan_categroy"
				+ new java.util.HashMap<String, String>() {{
					put("MEMORY_BOOST", "1");
					put("JUNK_FILES", "2");
					put("USELESS_APK", "2");
					put("UNISTALL_RESIDUAL", "1");
					put("AD_JUNK", "0");
				}}));

		DrawerListView drawer = (DrawerListView) main.findViewById(R.id.lv_drawer);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		// In its closed state the drawer sits low enough to leave only its first two children
		// showing; the 0.5 tolerance covers float rounding.
		assertEquals(drawer.getHeight() - drawer.getChildAt(0).getHeight() - drawer.getChildAt(1).getHeight(),
				drawer.getTranslationY(), 0.5f);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ib_btn_share).getVisibility());
		assertFalse(SharedPreferenceUtil.isFirstScan());

		// The second clean finds nothing, so it shows the no-junk message while the running total
		// stays at 14.65.
		main = clean();
		assertEquals("Your phone is clean, no junk found", text(main, R.id.tv_this_time_size));
		assertEquals("14.65", text(main, R.id.tv_add_up_size));
	}

	@Test
	public void crossingAMilestoneShowsTheLikeUsDialogOnce() throws Exception {
		SharedPreferenceUtil.setFirstScan(false);
		// 1073741824 is 2^30 bytes; starting 100 bytes short of it, the 200-byte apk takes the
		// running total across the 1G mark.
		CleanedInfoManager.getInstance().addCleanedSize(1073741824L - 100);
		file("a.apk", 200);
		clean();
		Dialog likeUs = ShadowDialog.getLatestDialog();
		assertEquals("Do you like Phone Clean?", ((TextView) likeUs.findViewById(R.id.dialog_title)).getText().toString());
		assertTrue(SharedPreferenceUtil.getShowLikeUsCleanJunk1G());
		// The dialog's negative button is the one that opens this app's store page.
		likeUs.findViewById(R.id.dialog_negative_btn).performClick();
		assertEquals("market://details?id=" + mApp.getPackageName(),
				shadowOf(SecurityApplication.getInstance()).getNextStartedActivity().getDataString());

		// reset clears the latest dialog, so a null afterwards proves that the second
		// crossing-free clean showed none.
		ShadowDialog.reset();
		file("b.apk", 200);
		clean();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void drawerOpensClosesAndSendsItemsToAStore() throws Exception {
		// These packages are installed before the clean so that the first item click can resolve
		// to the store app.
		install("com.android.vending", 0);
		install("com.google.android.gsf", ApplicationInfo.FLAG_SYSTEM);
		install("com.google.android.gsf.login", ApplicationInfo.FLAG_SYSTEM);
		FragmentLoaderActivity main = clean();
		DrawerListView drawer = (DrawerListView) main.findViewById(R.id.lv_drawer);
		// The drawer's adapter is expected to hold 7 entries in total.
		assertEquals(7, drawer.getCount());
		View share = main.findViewById(R.id.ib_btn_share);
		View arrow = main.findViewById(R.id.adapter_ib_arrow);

		// Tapping child 0 toggles the drawer; each tap is followed by one second of looper time so
		// the slide can finish. While the drawer is open, the share button and the arrow are
		// hidden.
		drawer.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isOpened());
		assertEquals(0f, drawer.getTranslationY(), 0f);
		assertEquals(View.GONE, share.getVisibility());
		assertEquals(View.GONE, arrow.getVisibility());
		drawer.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(drawer.isOpened());
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals(View.VISIBLE, arrow.getVisibility());

		drawer.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Back with the drawer open closes the drawer and leaves the activity running.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(drawer.isOpened());
		assertFalse(main.isFinishing());

		// Position 1 is the first app entity, the entry below the drawer's first child.
		NativeAppWallAdsEntity first = (NativeAppWallAdsEntity) drawer.getItemAtPosition(1);
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.vending", store.getComponent().getPackageName());
		assertEquals("market://details?id=" + first.getPackageName(), store.getDataString());

		// Once the store package is gone, the same click falls back to an intent with the
		// showmobodetail action.
		shadowOf(mApp.getPackageManager()).deletePackage("com.android.vending");
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		assertEquals("android.intent.action.showmobodetail", shadowOf(main).getNextStartedActivity().getAction());

		EndLayoutControllerImpl controller = controller(main);
		// An entity with "0" in the third field and an apk URL is downloaded directly through
		// DownloadService, not opened as an ad page.
		controller.doItemClick(1, new NativeAppWallAdsEntity("com.example.direct", "Direct", "0", "http://localhost/direct.apk", 0));
		Intent download = shadowOf(mApp).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		// Robolectric only records started services, so the service is built and run by hand to
		// check that it queues exactly one download request.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		DownloadManager downloads = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());

		// An entity with a non-"0" third field and an http URL opens the ad page behind a wait
		// dialog.
		controller.doItemClick(1, new NativeAppWallAdsEntity("com.example.ad", "Ad", "42", "http://localhost/ad", 0));
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// Eight seconds is enough for the controller's wait to time out; it then dismisses the
		// dialog and opens the store page for the package.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertFalse(wait.isShowing());
		Intent timeout = shadowOf(main).getNextStartedActivity();
		// Earlier starts are still queued, so they are skipped until the store-page intent for
		// com.example.ad turns up.
		while (timeout != null && !"market://details?id=com.example.ad".equals(timeout.getDataString())) {
			timeout = shadowOf(main).getNextStartedActivity();
		}
		assertEquals("android.intent.action.showmobodetail", timeout.getAction());

		// A redirect to the store, or a failed ad page, opens the store once: the timeout is off
		java.lang.reflect.Field field = EndLayoutControllerImpl.class.getDeclaredField("mWebView");
		field.setAccessible(true);
		android.webkit.WebView web = (android.webkit.WebView) field.get(controller);
		for (int error = 0; error < 2; error++) {
			controller.doItemClick(1, new NativeAppWallAdsEntity("com.example.ad", "Ad", "42", "http://localhost/ad", 0));
			android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
			if (error == 0) {
				client.shouldOverrideUrlLoading(web, "market://details?id=com.example.ad");
			} else {
				client.onReceivedError(web, -2, "host lookup", "http://localhost/ad");
			}
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Empties the queue of started activities so that the null check after the next wait
			// sees only starts that happened during that wait.
			while (shadowOf(main).getNextStartedActivity() != null) {
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			// No start after eight more seconds shows that the earlier redirect or error stopped
			// the timeout.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	static EndLayoutControllerImpl controller(FragmentLoaderActivity main) throws Exception {
		// Reads the private mEndLayoutController field from the fragment shown in
		// fragment_container.
		Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		java.lang.reflect.Field field = fragment.getClass().getDeclaredField("mEndLayoutController");
		field.setAccessible(true);
		return (EndLayoutControllerImpl) field.get(fragment);
	}

	@Test
	public void shareListsTextTargetsAndSendsTheMessage() throws Exception {
		// Registers three text/plain ACTION_SEND targets in this order, with the app's own package
		// as the resource package for their labels and icons.
		for (String name : new String[] { "Mail", "Chat", "Notes" }) {
			ResolveInfo target = new ResolveInfo();
			target.activityInfo = new ActivityInfo();
			target.activityInfo.packageName = "com.example." + name.toLowerCase();
			target.activityInfo.name = target.activityInfo.packageName + ".ShareActivity";
			target.nonLocalizedLabel = name;
			target.resolvePackageName = mApp.getPackageName();
			// Chat has no icon of its own: it gets the system default, not a bitmap
			target.iconResourceId = name.equals("Chat") ? 0 : R.drawable.ic_launcher;
			shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
		}
		FragmentLoaderActivity main = clean();
		main.findViewById(R.id.ib_btn_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.share_gridview);
		// Idling lets the grid adapter create its item views before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, grid.getCount());
		float itemHeight = mApp.getResources().getDimension(R.dimen.share_item_height);
		// The grid must be tall enough for at least two rows of items.
		assertTrue(grid.getLayoutParams().height >= 2 * itemHeight);
		// Child 1 is Chat because the grid keeps the order in which the targets were registered.
		View chat = grid.getChildAt(1);
		assertEquals("Chat", ((TextView) chat.findViewById(R.id.share_app_tv)).getText().toString());
		// Tapping a target closes the dialog and sends a targeted ACTION_SEND with the "Share"
		// subject and the share_src text.
		chat.findViewById(R.id.share_item_ll).performClick();
		assertFalse(dialog.isShowing());
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.example.chat", send.getComponent().getPackageName());
		assertEquals("Share", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.share_src), send.getStringExtra(Intent.EXTRA_TEXT));

		main.findViewById(R.id.ib_btn_share).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// The cancel text closes the dialog without sending anything.
		dialog.findViewById(R.id.cancel_tv).performClick();
		assertFalse(dialog.isShowing());
	}
}
