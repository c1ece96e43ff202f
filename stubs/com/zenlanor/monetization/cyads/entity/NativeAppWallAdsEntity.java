/*
 * Stand-in for the ad SDK com.zenlanor.monetization.cyads, an ad service that is not rebuilt here
 * (see README): an app-wall entry as the app reads it.
 */
package com.zenlanor.monetization.cyads.entity;

public class NativeAppWallAdsEntity {
	private final String mPackageName;
	private final String mTitle;
	private final String mClickId;
	private final String mUrl;
	private final int mPosition;

	public NativeAppWallAdsEntity(String packageName, String title, String clickId, String url, int position) {
		mPackageName = packageName;
		mTitle = title;
		mClickId = clickId;
		mUrl = url;
		mPosition = position;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getClickId() {
		return mClickId;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getPosition() {
		return mPosition;
	}
}
