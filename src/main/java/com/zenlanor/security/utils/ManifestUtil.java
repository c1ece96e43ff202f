package com.zenlanor.security.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtil {
	private static final String META_CHANNEL_ID = "CHANNEL_ID";

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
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
