/*
 * Stand-in for the upgrade library com.zenlanor.client.UpAndAuLib, which no registry serves:
 * a small working replacement written from this app's calls (see README).
 */
package com.zenlanor.client.UpAndAuLib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/** True when there is an active, connected network. */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
