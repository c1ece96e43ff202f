/*
 * Measures how wide a TextView must be for some text, and decides when the cumulative cleaned size
 * should bring up the like-us dialog.
 */
package com.zenlanor.security.utils;

import android.content.Context;
import android.widget.TextView;

public class Utils {

	/**
	 * 1024 cubed bytes.
	 */
	private static final long GB = 1073741824L;

	/**
	 * 文字在该TextView中所需的宽度（像素，含左右padding）
	 */
	public static float getTextViewDp(Context context, TextView textView, String text) {
		return textView.getPaint().measureText(text) + textView.getPaddingLeft() + textView.getPaddingRight() + 1;
	}

	/**
	 * 累计清理量达到1G、5G、10G时各提示一次好评对话框
	 */
	public static boolean isShowLikeUsDialog(long totalCleanedSize) {
		// Only the highest threshold reached is checked, so a total that jumps from below 1G to 6G
		// gives one dialog, for 5G, and leaves the 1G flag unset.
		if (totalCleanedSize >= 10 * GB) {
			if (SharedPreferenceUtil.getShowLikeUsCleanJunk10G()) {
				return false;
			}
			SharedPreferenceUtil.updateShowLikeUsCleanJunk10G(true);
			return true;
		} else if (totalCleanedSize >= 5 * GB) {
			if (SharedPreferenceUtil.getShowLikeUsCleanJunk5G()) {
				return false;
			}
			SharedPreferenceUtil.updateShowLikeUsCleanJunk5G(true);
			return true;
		} else if (totalCleanedSize >= GB) {
			if (SharedPreferenceUtil.getShowLikeUsCleanJunk1G()) {
				return false;
			}
			SharedPreferenceUtil.updateShowLikeUsCleanJunk1G(true);
			return true;
		}
		return false;
	}
}
