/*
 * Stand-in for the ad SDK com.zenlanor.monetization.cyads, an ad service that is not rebuilt here
 * (see README): it only logs the clicks that the app reports.
 */
package com.zenlanor.monetization.cyads;

import android.util.Log;

import com.zenlanor.monetization.cyads.entity.NativeAppWallAdsEntity;

public class CyAds {
	private static final CyAds sInstance = new CyAds();

	public static CyAds getInstance() {
		return sInstance;
	}

	public void handleNativeAdsClick(NativeAppWallAdsEntity entity) {
		Log.i("CyAds", "ad click: " + entity.getPackageName() + " " + entity.getClickId());
	}
}
