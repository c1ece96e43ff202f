/*
 * Performs one clean pass and records what it freed. clean first kills background processes whose
 * packages are not on the memory ignore list. It then walks the folders under Android/data on
 * external storage, skipping the cache ignore list: folders of packages no longer installed are
 * deleted whole, and installed packages have the contents of their cache folder deleted. Last, it
 * tries to delete every .apk file anywhere under external storage and stamps the end time. The
 * byte total and per-type counts build up in fields, so each pass needs a new instance.
 */
package com.zenlanor.security.junk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.SparseIntArray;

import com.zenlanor.security.utils.SharedPreferenceUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 清理垃圾：后台进程、应用缓存、卸载残留、无用安装包；忽略列表中的应用不清理
 */
public class JunkCleaner {

	/**
	 * Keys for the per-type counts.
	 */
	public static final int MEMORY_BOOST = 7;
	public static final int JUNK_FILES = 11;
	public static final int UNISTALL_RESIDUAL = 12;
	public static final int USELESS_APK = 13;
	public static final int AD_JUNK = 17;

	private final Context mContext;
	/**
	 * A missing key reads as 0.
	 */
	private final SparseIntArray mCategoryCounts = new SparseIntArray();
	private long mTotalSize;
	private long mScanEndTime;

	public JunkCleaner(Context context) {
		mContext = context;
	}

	/**
	 * 执行清理，在工作线程中调用
	 */
	public void clean() {
		killBackgroundProcesses();

		Set<String> installed = new HashSet<String>();
		for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
			installed.add(info.packageName);
		}
		Set<String> cacheIgnoreList = SharedPreferenceUtil.getIgnoreList(false);
		File storage = Environment.getExternalStorageDirectory();
		File[] appDirs = new File(storage, "Android/data").listFiles();
		if (appDirs != null) {
			for (File appDir : appDirs) {
				String pkg = appDir.getName();
				if (!appDir.isDirectory() || cacheIgnoreList.contains(pkg)) {
					continue;
				}
				if (!installed.contains(pkg)) {
					// Type 0 keeps the files inside from being counted one by one; the whole
					// folder counts once as a residual.
					mTotalSize += delete(appDir, 0);
					count(UNISTALL_RESIDUAL);
				} else {
					// Only the entries of the cache subfolder are deleted; the cache folder itself
					// stays.
					File[] cacheFiles = new File(appDir, "cache").listFiles();
					for (int i = 0; cacheFiles != null && i < cacheFiles.length; i++) {
						mTotalSize += delete(cacheFiles[i], JUNK_FILES);
					}
				}
			}
		}
		cleanApks(storage);
		mScanEndTime = System.currentTimeMillis();
	}

	private void killBackgroundProcesses() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		Set<String> memoryIgnoreList = SharedPreferenceUtil.getIgnoreList(true);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (int i = 0; processes != null && i < processes.size(); i++) {
			ActivityManager.RunningAppProcessInfo process = processes.get(i);
			// Importance values grow as a process matters less, so this skips foreground and
			// visible processes and acts on those ranked below them.
			if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || process.pkgList == null) {
				continue;
			}
			boolean killed = false;
			for (String pkg : process.pkgList) {
				// This app's own package is never killed, even when it shares a process.
				if (!pkg.equals(mContext.getPackageName()) && !memoryIgnoreList.contains(pkg)) {
					am.killBackgroundProcesses(pkg);
					killed = true;
				}
			}
			if (killed) {
				// Counted once per process, however many of its packages were killed.
				count(MEMORY_BOOST);
			}
		}
	}

	private void cleanApks(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				// Recursion follows every directory level under storage.
				cleanApks(files[i]);
			} else if (files[i].getName().toLowerCase().endsWith(".apk")) {
				mTotalSize += delete(files[i], USELESS_APK);
			}
		}
	}

	/**
	 * 删除文件或目录，返回释放的字节数；type不为0时每删除一个文件计数一次
	 */
	private long delete(File file, int type) {
		long size = 0;
		// Children are deleted first so a directory is empty when its own delete is tried; for a
		// plain file listFiles returns null and the loop is skipped.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			size += delete(children[i], type);
		}
		boolean isFile = file.isFile();
		// The length is read before delete, since a deleted file reports 0, and directories add
		// nothing themselves. Example: a folder with files of 100 and 50 bytes returns 150 and,
		// with a nonzero type, adds 2 to that count.
		long length = isFile ? file.length() : 0;
		if (file.delete() && isFile) {
			size += length;
			if (type != 0) {
				count(type);
			}
		}
		return size;
	}

	private void count(int type) {
		// The first count for a type stores 1, since a missing key reads as 0.
		mCategoryCounts.put(type, getCategoryCount(type) + 1);
	}

	public int getCategoryCount(int type) {
		return mCategoryCounts.get(type);
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public long getScanEndTime() {
		return mScanEndTime;
	}
}
