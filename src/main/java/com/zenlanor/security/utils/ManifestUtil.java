/*
 * Reads this app's version code and its integer CHANNEL_ID meta-data from the manifest, returning
 * 0 when either cannot be read.
 */
package com.zenlanor.security.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {
	private static final String META_CHANNEL_ID = "CHANNEL_ID";

	public static int getVersionCode(Context context) {
		PackageInfo info = AppUtil.getPackageInfo(context, context.getPackageName());
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 渠道号，manifest中的meta-data CHANNEL_ID
	 */
	public static int getChannelID(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getInt(META_CHANNEL_ID);
		} catch (Exception e) {
			return 0;
		}
	}
}
