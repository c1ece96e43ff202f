/*
 * Stand-in for the upgrade library com.zenlanor.client.UpAndAuLib, which no registry serves:
 * a small working replacement written from this app's calls (see README).
 */
package com.zenlanor.client.UpAndAuLib.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/** The upgrade description that the upgrade server answers with. */
public class ULibResponse {
	private final int mVersionCode;
	private final String mVersionName;
	private final int mLevel;
	private final String mDescription;
	private final String mApkUrl;

	/** Parses {"versionCode", "versionName", "level", "description", "apkUrl"}. */
	public ULibResponse(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mVersionCode = o.getInt("versionCode");
		mVersionName = o.optString("versionName");
		mLevel = o.optInt("level");
		mDescription = o.optString("description");
		mApkUrl = o.optString("apkUrl");
	}

	public int getmVersionCode() {
		return mVersionCode;
	}

	public String getmVersionName() {
		return mVersionName;
	}

	public int getmLevel() {
		return mLevel;
	}

	public String getmDescription() {
		return mDescription;
	}

	public String getmApkUrl() {
		return mApkUrl;
	}
}
