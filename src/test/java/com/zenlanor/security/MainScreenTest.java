/*
 * Checks the main screen's title and settings popup, the settings screen's remind checkboxes, the
 * two ignore lists, the about screen and the volunteer list under Robolectric. Most tests follow a
 * start with next(), which asserts which activity was launched and then builds it from that very
 * intent, so extras set by the caller reach the new screen. The shadowed analytics event list is
 * cleared before each test because it is static.
 */
package com.zenlanor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.security.activity.AboutActivity;
import com.zenlanor.security.activity.FragmentLoaderActivity;
import com.zenlanor.security.activity.IgnoreListActivity;
import com.zenlanor.security.activity.SettingActivity;
import com.zenlanor.security.activity.VolunteerListActivity;
import com.zenlanor.security.view.StickyLayout;
import com.dolphin.phone.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 3 to 7: main screen, settings popup, settings, ignore lists, about and volunteers. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private FragmentLoaderActivity mMain;

	@Before
	public void setUp() {
		ShadowFlurryAgent.events.clear();
		mMain = Robolectric.buildActivity(FragmentLoaderActivity.class).setup().get();
	}

	/**
	 * Fails unless the next recorded start targets the given class. It then builds and sets up
	 * that activity from the recorded intent.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private PopupWindow openPopup() {
		mMain.findViewById(R.id.title_right_btn).performClick();
		// The popup is looked up through the application shadow's most recent PopupWindow, not
		// through a field of the activity.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private int settingIcon(PopupWindow popup) {
		TextView setting = (TextView) popup.getContentView().findViewById(R.id.setting_tv);
		// Index 0 of getCompoundDrawables is the left drawable; the shadow reports the resource it
		// was created from.
		return shadowOf(setting.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void popupOpensSettingsAndAboutAndBackDismissesIt() {
		assertEquals("Phone Clean", ((TextView) mMain.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.title_right_btn).getVisibility());

		PopupWindow popup = openPopup();
		// Back with the popup showing only dismisses the popup and does not finish the activity.
		mMain.onBackPressed();
		assertFalse(popup.isShowing());
		assertFalse(mMain.isFinishing());

		popup = openPopup();
		// Before the settings screen has been opened, the setting entry shows an icon other than
		// ic_setting. After one visit it shows ic_setting.
		assertFalse(settingIcon(popup) == R.drawable.ic_setting);
		popup.getContentView().findViewById(R.id.setting_tv).performClick();
		assertFalse(popup.isShowing());
		next(mMain, SettingActivity.class);
		assertEquals(R.drawable.ic_setting, settingIcon(openPopup()));

		openPopup().getContentView().findViewById(R.id.about_tv).performClick();
		AboutActivity about = next(mMain, AboutActivity.class);
		assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
		about.findViewById(R.id.ll_title_left).performClick();
		assertTrue(about.isFinishing());

		// With no popup showing, back finishes the main screen.
		mMain.onBackPressed();
		assertTrue(mMain.isFinishing());
	}

	@Test
	public void settingsKeepTheRemindFlagsAndReportThemOnBack() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox residual = (CheckBox) settings.findViewById(R.id.residual_junks_remind_checkbox);
		// Both remind checkboxes start ticked by default.
		assertTrue(residual.isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.useless_apk_remind_checkbox)).isChecked());
		residual.performClick();

		// A fresh SettingActivity shows the unticked residual box, so the click was persisted, not
		// just kept in the view.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CheckBox) settings.findViewById(R.id.residual_junks_remind_checkbox)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.useless_apk_remind_checkbox)).isChecked());
		settings.findViewById(R.id.ll_title_left).performClick();
		assertTrue(settings.isFinishing());
		// Leaving through the title's back area records one event per flag, with hasOpen set to
		// its current state.
		assertTrue(ShadowFlurryAgent.events.contains("setting2_uninstalljunk{hasOpen=false}"));
		assertTrue(ShadowFlurryAgent.events.contains("setting2_installapk{hasOpen=true}"));
	}

	@Test
	public void eachIgnoreListKeepsItsOwnTicks() {
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		notes.applicationInfo.nonLocalizedLabel = "Notes";
		shadowOf(mMain.getPackageManager()).installPackage(notes);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// ignore_layout_rl opens the cache ignore list and memory_ignore_layout_rl opens the
		// memory list. A tick in one must not appear in the other.
		settings.findViewById(R.id.ignore_layout_rl).performClick();
		IgnoreListActivity cache = next(settings, IgnoreListActivity.class);
		assertEquals("Cache ignore list", ((TextView) cache.findViewById(R.id.titleTextView)).getText().toString());
		CheckBox row = notesRow(cache);
		assertFalse(row.isChecked());
		row.performClick();

		settings.findViewById(R.id.ignore_layout_rl).performClick();
		assertTrue(notesRow(next(settings, IgnoreListActivity.class)).isChecked());
		settings.findViewById(R.id.memory_ignore_layout_rl).performClick();
		IgnoreListActivity memory = next(settings, IgnoreListActivity.class);
		assertEquals("Memory ignore list", ((TextView) memory.findViewById(R.id.titleTextView)).getText().toString());
		assertFalse(notesRow(memory).isChecked());
	}

	private static CheckBox notesRow(IgnoreListActivity list) {
		ListView listView = (ListView) list.findViewById(R.id.lv_ignore_list);
		// Idling lets the list lay out its rows. Only laid-out children are searched, so the Notes
		// row must be on screen.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < listView.getChildCount(); i++) {
			CheckBox row = (CheckBox) listView.getChildAt(i);
			if ("Notes".equals(row.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("Notes is not listed");
	}

	@Test
	public void volunteersAlternateColoursUnderAStickyHeader() {
		VolunteerListActivity volunteers = Robolectric.buildActivity(VolunteerListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView names = (ListView) volunteers.findViewById(R.id.lv_namelist);
		assertEquals(6, names.getCount());
		assertEquals("Alex Sample", ((TextView) names.getChildAt(0)).getText().toString());
		// Row backgrounds are plain ColorDrawables: even rows share one colour and odd rows use
		// another.
		int even = ((ColorDrawable) names.getChildAt(0).getBackground()).getColor();
		int odd = ((ColorDrawable) names.getChildAt(1).getBackground()).getColor();
		assertFalse(even == odd);
		assertEquals(even, ((ColorDrawable) names.getChildAt(2).getBackground()).getColor());

		StickyLayout sticky = (StickyLayout) volunteers.findViewById(R.id.sticky_layout);
		View header = sticky.getChildAt(0);
		int open = header.getHeight();
		// An upward drag collapses part of the header; the downward drag that follows must restore
		// its full height.
		drag(sticky, 300, 100);
		assertTrue(header.getHeight() < open);
		drag(sticky, 100, 400);
		assertEquals(open, header.getHeight());
		volunteers.findViewById(R.id.ll_title_left).performClick();
		assertTrue(volunteers.isFinishing());
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Ten equal steps: 20px each for the 300-to-100 drag and 30px each for the 100-to-400
		// drag.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, toY, 0));
		// Idling after ACTION_UP runs the layout pass that the header resizes requested, so
		// getHeight reflects them.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
