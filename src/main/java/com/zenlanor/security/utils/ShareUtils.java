/*
 * Finds which activities accept ACTION_SEND for image or plain-text content, and opens the app's
 * ShareLayout dialog with the given titles, text and image path.
 */
package com.zenlanor.security.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zenlanor.security.share.ShareLayout;

import java.util.List;

public class ShareUtils {

	/** 可以分享图片的应用 */
	public static List<ResolveInfo> getSharePicApps(Context context) {
		return getShareApps(context, "image/*");
	}

	/** 可以分享文字的应用 */
	public static List<ResolveInfo> getShareTextApps(Context context) {
		return getShareApps(context, "text/plain");
	}

	private static List<ResolveInfo> getShareApps(Context context, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		// Flags 0 return every matching activity, not only those marked default.
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	/**
	 * 打开分享对话框
	 */
	public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText, String imgPath) {
		new ShareLayout(context).showShareLayout(activityTitle, msgTitle, msgText, imgPath);
	}
}
