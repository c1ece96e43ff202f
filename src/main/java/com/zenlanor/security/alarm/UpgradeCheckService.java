/*
 * Runs an upgrade check when started with the alarm upgrade action, and posts a notification if a
 * newer version is reported. checkUpgrade asks UpgradeAndAuxiliaryLib to load its sync cache. The
 * library's callback then stops the service and, for a non-null response, passes the version code
 * to showNotification. The notification opens SplashActivity when tapped. It is built with the old
 * constructor below Honeycomb and with Notification.Builder otherwise.
 */
package com.zenlanor.security.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryCallback;
import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryLib;
import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;
import com.zenlanor.security.SecurityApplication;
import com.zenlanor.security.activity.SplashActivity;
import com.dolphin.phone.clean.R;

public class UpgradeCheckService extends Service {
	/**
	 * Fixed ID, so each new upgrade notification replaces the one posted before it instead of
	 * adding a second.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; returning null refuses every bind request.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or any other action is ignored.
		if (intent != null && intent.getAction() != null && SecurityApplication.ALARM_UPGRADE_ACTION.equals(intent.getAction())) {
			checkUpgrade();
		}
		// Not sticky: the next alarm starts the check again, and the service stops once it is done.
		return START_NOT_STICKY;
	}

	/**
	 * The service has no other work, so it stays alive until the library invokes this callback.
	 */
	private void checkUpgrade() {
		Log.i("lihua", "checkUpgrade---------");
		UpgradeAndAuxiliaryLib.getInstance().loadSyncCache(getApplicationContext(), new UpgradeAndAuxiliaryCallback() {
			@Override
			public void onCallback(ULibResponse response) {
				// Called before the null check so the service ends on both outcomes; stopSelf only
				// requests the stop, so the code below still runs.
				stopSelf();
				// A null response is treated as no upgrade available.
				if (response == null) {
					Log.i("lihua", "checkUpgrade------noUpgrade");
					return;
				}

				// Concatenation with an empty string turns the numeric version code into the text
				// shown after the label.
				showNotification(response.getmVersionCode() + "");

			}
		});
	}

	@SuppressLint("NewApi")
	private void showNotification(String versionCode) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义通知栏展现的内容信息

		Notification notification;
		// Notification.Builder only exists from Honeycomb (API 11), so older platforms use the
		// deprecated constructor with setLatestEventInfo.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification(R.drawable.ic_launcher, getString(R.string.new_version_tips), System.currentTimeMillis());
			Intent intent = new Intent(this, SplashActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			notification.setLatestEventInfo(this, getString(R.string.new_version_tips), getString(R.string.upgrade_enable_versionvalue)
					+ " " + versionCode, pendingIntent);
		} else {
			Notification.Builder builder = new Notification.Builder(this);
			// FLAG_UPDATE_CURRENT reuses any existing PendingIntent with request code 0 and
			// refreshes its contents instead of creating another.
			PendingIntent contentIndent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT);

			// setAutoCancel removes the notification once it is tapped; the ticker and the title
			// use the same string.
			builder.setContentIntent(contentIndent).setSmallIcon(R.drawable.ic_launcher).setTicker(getString(R.string.new_version_tips))
					.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(getString(R.string.new_version_tips))
					.setContentText(getString(R.string.upgrade_enable_versionvalue) + " " + versionCode);
			// getNotification works from API 11, whereas build needs a later API level.
			notification = builder.getNotification();
		}

		notificationManager.notify(NOTIFICATION_ID, notification);
	}

}
