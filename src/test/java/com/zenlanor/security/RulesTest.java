/*
 * Checks three rules that the result screen uses: how byte counts are formatted, which junk sizes
 * answer yes to the like-us prompt, and what a first scan stores. The last test builds the real
 * main activity and drives the end-layout controller with a fixed 6.5 GB scan. It then reads the
 * stored flags back.
 */
package com.zenlanor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenlanor.security.activity.FragmentLoaderActivity;
import com.zenlanor.security.controller.ActivityLifeCircleHelper;
import com.zenlanor.security.controller.EndLayoutControllerImpl;
import com.zenlanor.security.utils.SharedPreferenceUtil;
import com.zenlanor.security.utils.SizeUtil;
import com.zenlanor.security.utils.Utils;
import com.dolphin.phone.clean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The size format, the like-us milestones and the first-scan flags that the result screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * One gigabyte in bytes (1024 cubed), kept as a long so that products such as 6 * GB stay in
	 * range.
	 */
	private static final long GB = 1073741824L;

	@Test
	public void sizesEndInATwoLetterUnit() {
		assertEquals("0.00KB", SizeUtil.formatSize(0, 2));
		// One byte is 1/1024 KB, about 0.001, which rounds to zero at two decimals, so the format
		// shows a less-than bound instead of 0.00.
		assertEquals("<0.01KB", SizeUtil.formatSize(1, 2));
		assertEquals("1.50KB", SizeUtil.formatSize(1536, 2));
		assertEquals("5.00MB", SizeUtil.formatSize(5 * 1024 * 1024, 2));
		assertEquals("3.00GB", SizeUtil.formatSize(3 * GB, 2));
	}

	@Test
	public void eachMilestonePromptsOnce() {
		// Order matters here. As the test name says, each milestone prompts once, so 2, 7 and 20
		// GB answer no right after 1, 6 and 10 GB answered yes.
		assertFalse(Utils.isShowLikeUsDialog(GB - 1));
		assertTrue(Utils.isShowLikeUsDialog(GB));
		assertFalse(Utils.isShowLikeUsDialog(2 * GB));
		assertTrue(Utils.isShowLikeUsDialog(6 * GB));
		assertFalse(Utils.isShowLikeUsDialog(7 * GB));
		assertTrue(Utils.isShowLikeUsDialog(10 * GB));
		assertFalse(Utils.isShowLikeUsDialog(20 * GB));
	}

	@Test
	public void aLargeFirstScanRecordsItsMilestoneWithoutPrompting() {
		final FragmentLoaderActivity main = Robolectric.buildActivity(FragmentLoaderActivity.class).setup().get();
		EndLayoutControllerImpl.EndLayoutControllerHelper scan = new EndLayoutControllerImpl.EndLayoutControllerHelper() {
			public int getCategoryCount(int type) {
				return 1;
			}

			public long getTotalSize() {
				// 6.5 GB lies between the 5 GB and 10 GB milestones, so only the 5G flag is
				// expected to be set below.
				return 6 * GB + GB / 2;
			}

			public long getScanEndTime() {
				return System.currentTimeMillis();
			}
		};
		ActivityLifeCircleHelper live = new ActivityLifeCircleHelper() {
			public boolean checkActivityIsLive() {
				return !main.isFinishing();
			}
		};
		main.findViewById(R.id.clean_layout).setVisibility(android.view.View.GONE);
		new EndLayoutControllerImpl(main, main.findViewById(R.id.end_layout), scan, live).show();
		// Advances the paused main looper five seconds so the controller's posted and delayed
		// steps run before the flags are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(SharedPreferenceUtil.isFirstScan());
		assertTrue(SharedPreferenceUtil.getShowLikeUsCleanJunk5G());
		assertFalse(SharedPreferenceUtil.getShowLikeUsCleanJunk1G());
		assertFalse(SharedPreferenceUtil.getShowLikeUsCleanJunk10G());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
