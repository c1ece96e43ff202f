/*
 * Keeps the running Application in a static field for code that has no Context, and on each
 * process start schedules a repeating alarm that starts UpgradeCheckService. getInstance returns
 * null until onCreate has run, and SharedPreferenceUtil relies on it.
 */
package com.zenlanor.security;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenlanor.security.alarm.UpgradeCheckService;

public class SecurityApplication extends Application {

	public static final String ALARM_UPGRADE_ACTION = "com.zenlanor.action.ALARM_UPGRADE_ACTION";

	private static SecurityApplication sInstance;

	public static SecurityApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		setUpgradeAlarm();
	}

	/**
	 * 每天检查一次升级
	 */
	private void setUpgradeAlarm() {
		Intent intent = new Intent(this, UpgradeCheckService.class);
		intent.setAction(ALARM_UPGRADE_ACTION);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every launch,
		// so setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device; the first check comes an hour after launch, then daily.
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
