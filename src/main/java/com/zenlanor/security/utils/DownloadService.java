/*
 * Started service that queues one download for each start and then stops.
 */
package com.zenlanor.security.utils;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * 把extra "cdn_url"中的下载地址交给系统DownloadManager
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an empty url both skip the download.
		String url = intent == null ? null : intent.getStringExtra("cdn_url");
		if (!TextUtils.isEmpty(url)) {
			DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			downloadManager.enqueue(new DownloadManager.Request(Uri.parse(url)));
		}
		// With this startId the service stops only if no later start has arrived, so overlapping
		// requests still run.
		stopSelf(startId);
		// The service is not restarted after the system kills it.
		return START_NOT_STICKY;
	}
}
