/*
 * Reads and writes every setting, flag, counter and ignore list through one private preferences
 * file reached via the Application singleton, so none of these calls work before
 * SecurityApplication.onCreate has run. Each write uses commit, which blocks the calling thread
 * until it is stored. The two remind settings and first scan default to true; the other flags
 * default to false.
 */
package com.zenlanor.security.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlanor.security.SecurityApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * 应用的所有设置与标志，保存在同一个SharedPreferences文件中
 */
public class SharedPreferenceUtil {

	private static final String PREFS_NAME = "security_settings";

	private static SharedPreferences getPrefs() {
		// The framework keeps one instance per file name, so fetching it on each call is cheap.
		return SecurityApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static boolean getBoolean(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	private static void putBoolean(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	public static boolean getSettingRemindUnistallFlag() {
		return getBoolean("setting_remind_unistall", true);
	}

	public static void updateSettingRemindUnistallFlag(boolean flag) {
		putBoolean("setting_remind_unistall", flag);
	}

	public static boolean getSettingRemindInstallFlag() {
		return getBoolean("setting_remind_install", true);
	}

	public static void updateSettingRemindInstallFlag(boolean flag) {
		putBoolean("setting_remind_install", flag);
	}

	public static boolean getClickSettingFlag() {
		return getBoolean("click_setting", false);
	}

	public static void updateClickSettingFlag(boolean flag) {
		putBoolean("click_setting", flag);
	}

	public static boolean hasStatOpenDrawer() {
		return getBoolean("stat_open_drawer", false);
	}

	public static void setStatDrawerFlag(boolean flag) {
		putBoolean("stat_open_drawer", flag);
	}

	public static boolean isFirstScan() {
		return getBoolean("first_scan", true);
	}

	public static void setFirstScan(boolean flag) {
		putBoolean("first_scan", flag);
	}

	public static boolean getShowLikeUsCleanJunk1G() {
		return getBoolean("like_us_1g", false);
	}

	public static void updateShowLikeUsCleanJunk1G(boolean flag) {
		putBoolean("like_us_1g", flag);
	}

	public static boolean getShowLikeUsCleanJunk5G() {
		return getBoolean("like_us_5g", false);
	}

	public static void updateShowLikeUsCleanJunk5G(boolean flag) {
		putBoolean("like_us_5g", flag);
	}

	public static boolean getShowLikeUsCleanJunk10G() {
		return getBoolean("like_us_10g", false);
	}

	public static void updateShowLikeUsCleanJunk10G(boolean flag) {
		putBoolean("like_us_10g", flag);
	}

	public static long getTotalCleanedSize() {
		// 0 until the first clean is recorded.
		return getPrefs().getLong("total_cleaned_size", 0);
	}

	public static void updateTotalCleanedSize(long size) {
		getPrefs().edit().putLong("total_cleaned_size", size).commit();
	}

	/**
	 * @param isMemory true：内存忽略列表；false：缓存忽略列表
	 */
	public static Set<String> getIgnoreList(boolean isMemory) {
		// The set from getStringSet must not be modified, so it is copied, and callers can change
		// the returned set freely.
		return new HashSet<String>(getPrefs().getStringSet(isMemory ? "memory_ignore_list" : "cache_ignore_list",
				new HashSet<String>()));
	}

	public static void updateIgnoreList(boolean isMemory, Set<String> pkgs) {
		// Callers pass a copy made by getIgnoreList, so the stored set is replaced by another
		// object and the change is saved.
		getPrefs().edit().putStringSet(isMemory ? "memory_ignore_list" : "cache_ignore_list", pkgs).commit();
	}

	/**
	 * 每个已安装的版本只提示一次升级：第一次询问返回true，之后返回false
	 */
	public static boolean isAlert(int versionCode) {
		// Example: the first call with 12 stores 12 and returns true, a second call with 12
		// returns false, and a call with 13 returns true again. The default -1 makes the first
		// real version code alert.
		if (getPrefs().getInt("alert_version_code", -1) == versionCode) {
			return false;
		}
		getPrefs().edit().putInt("alert_version_code", versionCode).commit();
		return true;
	}
}
