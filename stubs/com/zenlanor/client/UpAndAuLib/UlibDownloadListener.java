/*
 * Stand-in for the upgrade library com.zenlanor.client.UpAndAuLib, which no registry serves:
 * a small working replacement written from this app's calls (see README).
 */
package com.zenlanor.client.UpAndAuLib;

/** Progress of an APK download; onFinish gets the file path, or null when it failed. */
public interface UlibDownloadListener {
	void onPublish(long current, long total);

	void onFinish(String path);
}
